/*
 * Turns Play Billing subscription offer details into ProductModel objects by parsing billing
 * periods such as P1M into a count and a PeriodType. fromDetails picks one offer by index. It
 * treats the offer's last pricing phase as the main period and any earlier phases as promotional
 * ones, and parses each through parsePeriod. ProductPeriod holds one parsed phase and is filled
 * through its static setters. PeriodType maps the unit letter to an approximate day count and to a
 * readable string resource.
 */
package com.mivonia.texttospeech.model;

import com.android.billingclient.api.ProductDetails;
import com.mivonia.texttospeech.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

public class ProductModel {

    /**
     * Group 1 is the count and group 2 is the unit letter, and the whole string must match: P3M
     * gives 3 and M.
     */
    public static final Pattern PERIOD_PATTERN = Pattern.compile(
            "P([0-9]+)([D|W|M|Y])", Pattern.CASE_INSENSITIVE);

    // 主要订阅周期

    public ProductPeriod mainPeriod;
    // 优惠订阅周期
    public ArrayList<ProductPeriod> periods;
    // 产品ID
    public String productId;
    // 优惠令牌
    public String offerToken;
    // 标题
    public String title;
    // 索引
    public int index;


    // 根据商品详情创建
    public static ProductModel fromDetails(ProductDetails details, int idx) {
        // Indexes the offer list directly, so idx must be inside its bounds. A null offer, or one
        // with no pricing phases, yields null.
        ProductDetails.SubscriptionOfferDetails detail = details.getSubscriptionOfferDetails().get(idx);
        if (detail == null || detail.getPricingPhases().getPricingPhaseList().isEmpty())
            return null;
        ProductModel product = new ProductModel();

        List<ProductDetails.PricingPhase> phases = detail.getPricingPhases().getPricingPhaseList();
        // 解析主要周期
        product.mainPeriod = parsePeriod(phases.get(phases.size() - 1));
        if ( product.mainPeriod == null)
            return null;
        // 解析其他周期
        if (phases.size() > 1) {
            product.periods = new ArrayList<>();
            for (int i = 0; i < phases.size() - 1; i++){
                ProductPeriod period = parsePeriod(phases.get(i));
                if (period != null) product.periods.add(period);
            }
        }

        product.productId = detail.getBasePlanId();
        product.offerToken = detail.getOfferToken();
        // The title comes from the outer details object, while id and offer token come from the
        // selected entry.
        product.title = details.getTitle();
        product.index = idx;

        return product;
    }

    // 解析周期
    public static ProductPeriod parsePeriod(ProductDetails.PricingPhase phase) {
        // The period is filled in step by step and discarded when the type is missing, so callers
        // never receive a ProductPeriod without a PeriodType.
        ProductPeriod period = new ProductPeriod();
        String periodStr = phase.getBillingPeriod();
        // 匹配周期格式
        Matcher matcher = PERIOD_PATTERN.matcher(periodStr);
        if (matcher.matches()) {
            ProductPeriod.setPeriodCount(period, Integer.parseInt(matcher.group(1)));
            ProductPeriod.setPeriodType(period, PeriodType.getPeriodByType(matcher.group(2)));
        }

        // periodType stays null either when the string does not match the pattern or when the unit
        // letter matches no PeriodType, and both cases count as failure.
        if (ProductPeriod.periodTypeOf(period) == null){
            Logger.error("ProductModel", "解析周期失败");
            return null;
        }
        // Copies the billing cycle count, formatted price, micros amount and recurrence mode
        // straight from the phase, with no conversion.
        ProductPeriod.setOrder(period, phase.getBillingCycleCount());
        ProductPeriod.setLabel(period, phase.getFormattedPrice());
        ProductPeriod.setPriceAmount(period, phase.getPriceAmountMicros());
        ProductPeriod.setRecurrenceMode(period, phase.getRecurrenceMode());
        return period;
    }

    public ProductPeriod getMainPeriod() {
        return mainPeriod;
    }

    public String getProductId() {
        return productId;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<ProductPeriod> getPeriods() {
        return periods;
    }

    public String getTitle() {
        return title;
    }

    public static class ProductPeriod {

        /**
         * Billing cycle count of the phase, as copied by parsePeriod.
         */
        public int order;
        public String label;
        // 周期数目
        public int periodCount;
        /**
         * Price in micros as reported by the billing library, so 4990000 stands for 4.99 in the
         * phase's currency.
         */
        public long priceAmount;
        // 周期类型
        public PeriodType periodType;
        /**
         * Recurrence mode value from the pricing phase, kept unchanged.
         */
        public int recurrenceMode;

        public int getOrder() {
            return order;
        }

        public String getLabel() {
            return label;
        }

        public PeriodType getPeriodType() {
            return periodType;
        }

        public long getPriceAmount() {
            return priceAmount;
        }

        // 获取周期类型
        public static PeriodType periodTypeOf(ProductPeriod period) {
            return period.periodType;
        }

        public static void setOrder(ProductPeriod period, int order) {
            period.order = order;
        }

        public static void setLabel(ProductPeriod period, String label) {
            period.label = label;
        }

        // 设置周期数目
        public static void setPeriodCount(ProductPeriod period, int periodCount) {
            period.periodCount = periodCount;
        }

        // 设置周期类型
        public static void setPeriodType(ProductPeriod period, PeriodType periodType) {
            period.periodType = periodType;
        }

        public static void setPriceAmount(ProductPeriod period, long priceAmount) {
            period.priceAmount = priceAmount;
        }

        public static void setRecurrenceMode(ProductPeriod period, int recurrenceMode) {
            period.recurrenceMode = recurrenceMode;
        }
    }

    // 周期类型枚举类
    public enum PeriodType {

        /**
         * Day counts are approximations: a month counts as 30 days and a year as 365.
         */
        YEARLY("Y", 365),
        MONTHLY("M", 30),
        WEEKLY("W", 7),
        DAILY("D", 1);

        private String type;
        // 天数
        private int days;

        PeriodType(String type, int days) {
            this.type = type;
            this.days = days;
        }

        /**
         * Compares the unit letter exactly and case-sensitively. Any other letter returns null,
         * which parsePeriod treats as a parse failure.
         */
        public static PeriodType getPeriodByType(String type) {
            for (PeriodType value : PeriodType.values()) {
                if (value.type.equals(type)) {
                    return value;
                }
            }
            return null;
        }

        // 获取可读字符串ID
        public static int getReadableStringId(PeriodType periodType) {
            // Each constant has its own case, so the unknown resource is returned only from the
            // default branch.
            switch (periodType) {
                case YEARLY:
                    return R.string.yearly;
                case MONTHLY:
                    return R.string.monthly;
                case WEEKLY:
                    return R.string.weekly;
                case DAILY:
                    return R.string.daily;
                default:
                    return R.string.unknown;
            }
        }

        // 获取周期的总天数
        public int getDays() {
            return days;
        }
    }

}
