// Stand-in for com.amazonaws.mobile.client.results.ForgotPasswordResult of aws-android-sdk-mobile-client (not served here).
package com.amazonaws.mobile.client.results;

public class ForgotPasswordResult {

    private final ForgotPasswordState state;
    private UserCodeDeliveryDetails parameters;

    public ForgotPasswordResult(ForgotPasswordState state) {
        this.state = state;
    }

    public ForgotPasswordState getState() {
        return state;
    }

    public UserCodeDeliveryDetails getParameters() {
        return parameters;
    }

    public void setParameters(UserCodeDeliveryDetails parameters) {
        this.parameters = parameters;
    }
}
