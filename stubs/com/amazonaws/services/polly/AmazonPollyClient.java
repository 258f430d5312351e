// Stand-in for the AWS SDK's com.amazonaws.services.polly.AmazonPollyClient (aws-android-sdk-polly,
// not served) with the app's patched streaming call. Cloud speech synthesis is not rebuilt: the
// service can't be reached from this build, so every call fails as an unreachable service does.
package com.amazonaws.services.polly;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.services.polly.model.SynthesizeSpeechRequest;
import com.amazonaws.services.polly.model.SynthesizeSpeechResult;

public class AmazonPollyClient {
    protected final StaticCredentialsProvider credentialsProvider;
    protected final ClientConfiguration configuration;

    public AmazonPollyClient(StaticCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        this.credentialsProvider = credentialsProvider;
        this.configuration = configuration;
    }

    /**
     * Synthesizes the request, passing the audio stream to listener chunk by chunk.
     */
    public SynthesizeSpeechResult synthesizeSpeech(SynthesizeSpeechRequest request, SynthesizeSpeechListener listener) {
        throw new AmazonClientException("Unable to execute HTTP request: Amazon Polly is not available in this build");
    }
}
