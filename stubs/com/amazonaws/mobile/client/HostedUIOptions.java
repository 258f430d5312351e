// Stand-in for com.amazonaws.mobile.client.HostedUIOptions of aws-android-sdk-mobile-client (not served here).
// The stand-in shows no hosted page; the options are only carried.
package com.amazonaws.mobile.client;

public class HostedUIOptions {

    private final boolean disableFederation;

    HostedUIOptions(boolean disableFederation) {
        this.disableFederation = disableFederation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean getDisableFederation() {
        return disableFederation;
    }

    public static class Builder {
        private boolean disableFederation;

        public Builder disableFederation(boolean disableFederation) {
            this.disableFederation = disableFederation;
            return this;
        }

        public HostedUIOptions build() {
            return new HostedUIOptions(disableFederation);
        }
    }
}
