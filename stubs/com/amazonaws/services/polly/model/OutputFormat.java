// Stand-in for the AWS SDK's com.amazonaws.services.polly.model.OutputFormat (aws-android-sdk-polly, not served).
package com.amazonaws.services.polly.model;

public enum OutputFormat {
    Json("json"),
    Mp3("mp3"),
    Ogg_vorbis("ogg_vorbis"),
    Pcm("pcm");

    private final String value;

    OutputFormat(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
