/*
 * Holds a list of SubscriptionStatus entries as one Serializable object; the list stays null until
 * setSubscriptions is called and is kept by reference.
 */
package org.mivonia.commonlibrary.model;

import java.io.Serializable;
import java.util.List;

public class SubscriptionStatusList implements Serializable {
    private List<SubscriptionStatus> subscriptions;

    public List<SubscriptionStatus> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<SubscriptionStatus> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
