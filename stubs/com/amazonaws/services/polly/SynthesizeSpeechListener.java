// Stand-in for the streaming listener of the app's patched AWS Polly client (not part of the
// published aws-android-sdk-polly): receives the synthesized audio in chunks as it arrives.
package com.amazonaws.services.polly;

public interface SynthesizeSpeechListener {
    void onAudioData(byte[] data, int length);
}
