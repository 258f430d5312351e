// Stand-in for the AWS SDK's com.amazonaws.services.polly.model.SynthesizeSpeechRequest
// (aws-android-sdk-polly, not served): the parameters of one SynthesizeSpeech call.
package com.amazonaws.services.polly.model;

/**
 * Unlike the SDK's request, this one does not extend AmazonWebServiceRequest and has no lexicon
 * names, speech mark types or String overloads for the format, text type and engine.
 */
public class SynthesizeSpeechRequest {
    private String outputFormat;
    private String voiceId;
    private String languageCode;
    private String textType;
    private String sampleRate;
    private String text;
    private String engine;

    public SynthesizeSpeechRequest withOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat.toString();
        return this;
    }

    public SynthesizeSpeechRequest withVoiceId(String voiceId) {
        this.voiceId = voiceId;
        return this;
    }

    public SynthesizeSpeechRequest withLanguageCode(String languageCode) {
        this.languageCode = languageCode;
        return this;
    }

    public SynthesizeSpeechRequest withTextType(TextType textType) {
        this.textType = textType.toString();
        return this;
    }

    public SynthesizeSpeechRequest withSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public SynthesizeSpeechRequest withText(String text) {
        this.text = text;
        return this;
    }

    public SynthesizeSpeechRequest withEngine(Engine engine) {
        this.engine = engine.toString();
        return this;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getTextType() {
        return textType;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public String getText() {
        return text;
    }

    public String getEngine() {
        return engine;
    }
}
