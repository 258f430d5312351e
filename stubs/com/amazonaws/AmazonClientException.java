// Stand-in for the AWS SDK's com.amazonaws.AmazonClientException (aws-android-sdk-core, not served):
// a client-side failure talking to an AWS service.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
