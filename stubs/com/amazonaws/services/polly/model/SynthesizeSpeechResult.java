// Stand-in for the AWS SDK's com.amazonaws.services.polly.model.SynthesizeSpeechResult
// (aws-android-sdk-polly, not served): what a SynthesizeSpeech call reports besides the audio.
package com.amazonaws.services.polly.model;

public class SynthesizeSpeechResult {
    private Integer requestCharacters;
    private String contentType;

    public Integer getRequestCharacters() {
        return requestCharacters;
    }

    public void setRequestCharacters(Integer requestCharacters) {
        this.requestCharacters = requestCharacters;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
