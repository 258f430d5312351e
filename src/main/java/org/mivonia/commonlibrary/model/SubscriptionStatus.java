/*
 * A plain bean for one subscription's state, with a getter and a setter per field and no checks,
 * so any value a JSON mapper or caller writes is kept as it is. SubscriptionDataSource stores each
 * instance whole as Gson JSON keyed by field name, so renaming a field changes the stored key, and
 * rows saved under the old name read that value back as its default.
 */
package org.mivonia.commonlibrary.model;

import java.io.Serializable;

/**
 * One subscription as the server reports it for the signed-in user (field names are the JSON
 * keys), plus the local flag set when the store's purchases include its product.
 */
public class SubscriptionStatus implements Serializable {
    private String product;
    private String purchaseToken;
    /**
     * The JSON key keeps the is prefix of this field, while the accessors drop it
     * (isEntitlementActive, setEntitlementActive).
     */
    private boolean isEntitlementActive;
    private boolean willRenew;
    /**
     * Boxed, so a JSON null or setActiveUntilMillisec(null) can be stored; it starts at 0 for a
     * fresh object.
     */
    private Long activeUntilMillisec = 0L;
    private boolean isFreeTrial;
    private boolean isGracePeriod;
    private boolean isAccountHold;
    private boolean isPaused;
    /**
     * Unlike activeUntilMillisec this is a primitive, so it can never hold null and reads 0 when
     * unset.
     */
    private long autoResumeTimeMillis;
    private boolean subAlreadyOwned;
    private boolean isLocalPurchase;
    private boolean isAcknowledged;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public boolean isEntitlementActive() {
        return isEntitlementActive;
    }

    public void setEntitlementActive(boolean entitlementActive) {
        isEntitlementActive = entitlementActive;
    }

    public boolean isWillRenew() {
        return willRenew;
    }

    public void setWillRenew(boolean willRenew) {
        this.willRenew = willRenew;
    }

    /**
     * Never returns null: a null field reads as 0, so callers can compare the result with a time
     * without a null check.
     */
    public Long getActiveUntilMillisec() {
        return activeUntilMillisec == null ? Long.valueOf(0L) : activeUntilMillisec;
    }

    public void setActiveUntilMillisec(Long activeUntilMillisec) {
        this.activeUntilMillisec = activeUntilMillisec;
    }

    public boolean isFreeTrial() {
        return isFreeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        isFreeTrial = freeTrial;
    }

    public boolean isGracePeriod() {
        return isGracePeriod;
    }

    public void setGracePeriod(boolean gracePeriod) {
        isGracePeriod = gracePeriod;
    }

    public boolean isAccountHold() {
        return isAccountHold;
    }

    public void setAccountHold(boolean accountHold) {
        isAccountHold = accountHold;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public long getAutoResumeTimeMillis() {
        return autoResumeTimeMillis;
    }

    public void setAutoResumeTimeMillis(long autoResumeTimeMillis) {
        this.autoResumeTimeMillis = autoResumeTimeMillis;
    }

    public boolean isSubAlreadyOwned() {
        return subAlreadyOwned;
    }

    public void setSubAlreadyOwned(boolean subAlreadyOwned) {
        this.subAlreadyOwned = subAlreadyOwned;
    }

    public boolean isLocalPurchase() {
        return isLocalPurchase;
    }

    public void setLocalPurchase(boolean localPurchase) {
        isLocalPurchase = localPurchase;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        isAcknowledged = acknowledged;
    }

    /**
     * Prints the raw activeUntilMillisec, so a null shows as "null" here even though the getter
     * gives 0; the purchase token, trial, resume time and acknowledged flag are left out.
     */
    @Override
    public String toString() {
        return "SubscriptionStatus{product=" + product + ", active=" + isEntitlementActive + ", willRenew=" + willRenew
                + ", activeUntil=" + activeUntilMillisec + ", grace=" + isGracePeriod + ", hold=" + isAccountHold
                + ", paused=" + isPaused + ", alreadyOwned=" + subAlreadyOwned + ", local=" + isLocalPurchase + "}";
    }
}
