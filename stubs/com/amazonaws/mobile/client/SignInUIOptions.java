// Stand-in for com.amazonaws.mobile.client.SignInUIOptions of aws-android-sdk-mobile-client (not served here).
package com.amazonaws.mobile.client;

public class SignInUIOptions {

    private final HostedUIOptions hostedUIOptions;

    SignInUIOptions(HostedUIOptions hostedUIOptions) {
        this.hostedUIOptions = hostedUIOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public HostedUIOptions getHostedUIOptions() {
        return hostedUIOptions;
    }

    /**
     * Only hostedUIOptions here; the SDK's builder also takes logo, color and canCancel.
     */
    public static class Builder {
        private HostedUIOptions hostedUIOptions;

        public Builder hostedUIOptions(HostedUIOptions hostedUIOptions) {
            this.hostedUIOptions = hostedUIOptions;
            return this;
        }

        public SignInUIOptions build() {
            return new SignInUIOptions(hostedUIOptions);
        }
    }
}
