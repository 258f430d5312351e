// Stand-in for the AWS SDK's com.amazonaws.auth.AWSCredentials (aws-android-sdk-core, not served).
package com.amazonaws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
