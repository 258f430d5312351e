/*
 * Mutable, serializable record of token allowances for premium and pro reading and exporting, the
 * matching usage counters and a limiting flag. Values arrive either positionally through the
 * constructor or one at a time through setters. No method checks ranges or compares usage with
 * allowance, so callers must do that. DefaultContent builds its free and subscriber presets from
 * this class.
 */
package org.mivonia.commonlibrary.model;

import java.io.Serializable;

public class Content implements Serializable {

    /**
     * Holds -1, the same value DefaultContent passes as the subscriber premium-read allowance; it
     * is an int while the allowances are longs, so comparisons widen it.
     */
    public static final int UN_LIMIT_TOKEN = -1;

    /**
     * Allowance fields, one per tier and action; the setters accept any long, including negative
     * values.
     */
    private long premiumReadTokens, premiumExportTokens;
    private long proReadTokens, proExportTokens;
    private boolean isLimiting;
    /**
     * Usage counters that mirror the four allowances, in the same tier and action order.
     */
    private long usagePremiumReadTokens, usagePremiumExportTokens;
    private long usageProReadTokens, usageProExportTokens;

    /**
     * Takes nine positional arguments: four allowances (premium read, premium export, pro read,
     * pro export), then the limiting flag, then four usage counts in that same order. Every count
     * is a long, so swapped arguments still compile.
     */
    public Content(long premiumReadTokens, long premiumExportTokens, long proReadTokens, long proExportTokens, boolean isLimiting,
                   long usagePremiumReadTokens, long usagePremiumExportTokens, long usageProReadTokens, long usageProExportTokens) {
        this.premiumReadTokens = premiumReadTokens;
        this.premiumExportTokens = premiumExportTokens;
        this.proReadTokens = proReadTokens;
        this.proExportTokens = proExportTokens;
        this.isLimiting = isLimiting;
        this.usagePremiumReadTokens = usagePremiumReadTokens;
        this.usagePremiumExportTokens = usagePremiumExportTokens;
        this.usageProReadTokens = usageProReadTokens;
        this.usageProExportTokens = usageProExportTokens;
    }

    public long getPremiumExportTokens() {
        return premiumExportTokens;
    }

    public long getPremiumReadTokens() {
        return premiumReadTokens;
    }

    public long getProExportTokens() {
        return proExportTokens;
    }

    public long getProReadTokens() {
        return proReadTokens;
    }

    public long getUsagePremiumExportTokens() {
        return usagePremiumExportTokens;
    }

    public long getUsagePremiumReadTokens() {
        return usagePremiumReadTokens;
    }

    public long getUsageProExportTokens() {
        return usageProExportTokens;
    }

    public long getUsageProReadTokens() {
        return usageProReadTokens;
    }

    public boolean isLimiting() {
        return isLimiting;
    }

    public void setLimiting(boolean limiting) {
        isLimiting = limiting;
    }

    public void setPremiumExportTokens(long premiumExportTokens) {
        this.premiumExportTokens = premiumExportTokens;
    }

    public void setPremiumReadTokens(long premiumReadTokens) {
        this.premiumReadTokens = premiumReadTokens;
    }

    public void setProExportTokens(long proExportTokens) {
        this.proExportTokens = proExportTokens;
    }

    public void setProReadTokens(long proReadTokens) {
        this.proReadTokens = proReadTokens;
    }

    public void setUsagePremiumExportTokens(long usagePremiumExportTokens) {
        this.usagePremiumExportTokens = usagePremiumExportTokens;
    }

    public void setUsagePremiumReadTokens(long usagePremiumReadTokens) {
        this.usagePremiumReadTokens = usagePremiumReadTokens;
    }

    public void setUsageProExportTokens(long usageProExportTokens) {
        this.usageProExportTokens = usageProExportTokens;
    }

    public void setUsageProReadTokens(long usageProReadTokens) {
        this.usageProReadTokens = usageProReadTokens;
    }
}
