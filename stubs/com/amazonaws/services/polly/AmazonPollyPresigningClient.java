// Stand-in for the AWS SDK's com.amazonaws.services.polly.AmazonPollyPresigningClient
// (aws-android-sdk-polly, not served): the Polly client built from session credentials.
package com.amazonaws.services.polly;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.internal.StaticCredentialsProvider;

public class AmazonPollyPresigningClient extends AmazonPollyClient {
    public AmazonPollyPresigningClient(StaticCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        super(credentialsProvider, configuration);
    }
}
