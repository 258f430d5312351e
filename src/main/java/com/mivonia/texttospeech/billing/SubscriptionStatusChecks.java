package com.mivonia.texttospeech.billing;

import org.mivonia.commonlibrary.model.SubscriptionStatus;

/**
 * Which card a subscription status calls for. A status owned by another account
 * (subAlreadyOwned) grants nothing here and only asks for a transfer.
 */
public final class SubscriptionStatusChecks {

    private SubscriptionStatusChecks() {
    }

    /** Entitled and not in its grace period. */
    public static boolean isActive(SubscriptionStatus status) {
        return status.isEntitlementActive() && !status.isGracePeriod() && !status.isSubAlreadyOwned();
    }

    /** Entitled while the payment is being retried. */
    public static boolean isInGracePeriod(SubscriptionStatus status) {
        return status.isEntitlementActive() && status.isGracePeriod() && !status.isSubAlreadyOwned();
    }

    public static boolean isGracePeriod(SubscriptionStatus status) {
        return isInGracePeriod(status);
    }

    /** No longer entitled. */
    public static boolean isExpired(SubscriptionStatus status) {
        return !status.isEntitlementActive();
    }

    /** Still entitled, but cancelled: it ends at activeUntil unless resubscribed. */
    public static boolean isExpiring(SubscriptionStatus status) {
        return status.isEntitlementActive() && !status.isWillRenew() && !status.isSubAlreadyOwned();
    }

    /** A cancelled subscription that can be restored before it ends. */
    public static boolean isRestorable(SubscriptionStatus status) {
        return isExpiring(status);
    }

    /** Bought with this store account but registered to another user. */
    public static boolean isTransferRequired(SubscriptionStatus status) {
        return status.isSubAlreadyOwned() && status.isLocalPurchase();
    }

    /** A store purchase the server has not yet registered to a signed-in account. */
    public static boolean isLoginRequired(SubscriptionStatus status) {
        return status.isLocalPurchase() && !status.isAcknowledged() && !status.isSubAlreadyOwned();
    }

    public static boolean isAccountHold(SubscriptionStatus status) {
        return !status.isEntitlementActive() && status.isAccountHold() && !status.isSubAlreadyOwned();
    }

    public static boolean isPaused(SubscriptionStatus status) {
        return !status.isEntitlementActive() && status.isPaused() && !status.isSubAlreadyOwned();
    }
}
