/*
 * Declares how a request's playback is reported: start with an output path, progress as a float,
 * failure with code, path and reason, and finish.
 */
package app.tts.playback;

import speech.SpeechRequest;

public interface PlayerCallback {
    public void onStart(SpeechRequest request, String outputPath);

    public void onProgress(SpeechRequest request, float progress);

    public void onFailed(SpeechRequest request, int errCode, String outputPath, String reason);

    public void onFinished(SpeechRequest request);
}
