// Stand-in for the AWS SDK's com.amazonaws.services.polly.model.TextType (aws-android-sdk-polly, not served).
package com.amazonaws.services.polly.model;

public enum TextType {
    Ssml("ssml"),
    Text("text");

    private final String value;

    TextType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
