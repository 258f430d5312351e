// Stand-in for the AWS SDK's com.amazonaws.services.polly.model.Engine (aws-android-sdk-polly, not served).
package com.amazonaws.services.polly.model;

public enum Engine {
    Neural("neural"),
    Standard("standard");

    private final String value;

    Engine(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
