// Stand-in for the AWS SDK's com.amazonaws.internal.StaticCredentialsProvider (aws-android-sdk-core,
// not served): hands out the same credentials every time.
package com.amazonaws.internal;

import com.amazonaws.auth.AWSCredentials;

public class StaticCredentialsProvider {
    private final AWSCredentials credentials;

    public StaticCredentialsProvider(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public AWSCredentials getCredentials() {
        return credentials;
    }
}
