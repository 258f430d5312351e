/*
 * Turns text blocks into speech with the Amazon Polly client, one block at a time on a single
 * looper thread. speak wraps each block in a SpeechTask and queues it as a MSG_READ_START message.
 * The WorkerHandler builds plain text or SSML prosody from rate, volume and pitch, and streams the
 * returned audio chunks through an AudioStreamWriter into the AudioSink. It reports block start,
 * errors and block end to the listener. The constructor queues MSG_INIT before any speak call can
 * queue work, so the verified flag and the sink are set up before the first block runs. cancel
 * only sets a volatile flag that the worker thread polls.
 */
package app.tts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.polly.AmazonPollyClient;
import com.amazonaws.services.polly.SynthesizeSpeechListener;
import com.amazonaws.services.polly.model.Engine;
import com.amazonaws.services.polly.model.OutputFormat;
import com.amazonaws.services.polly.model.SynthesizeSpeechRequest;
import com.amazonaws.services.polly.model.SynthesizeSpeechResult;
import com.amazonaws.services.polly.model.TextType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lombok.SneakyThrows;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.cache.CacheException;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.mivonia.voicelibrary.tts.EngineType;
import org.mivonia.voicelibrary.tts.aws.SessionException;

import app.audio.AudioStreamWriter;
import app.cache.AudioCacheEntry;
import contracts.TtsConfig;
import logging.Logger;
import app.player.ResourceIds;
import speech.SpeechRequest;
import app.security.MagicBytes;
import app.speech.SpeechTask;
import app.speech.TtsEngine;
import app.speech.TtsListener;
import app.speech.TtsListenerWrapper;
import app.storage.AppUtils;
import app.storage.FileUtils;

public class PollyTtsEngine implements TtsEngine
{
    /**
     * Used both as the name of the thread the constructor creates and as the log tag.
     */
    private static final String WORKER_HANDLER_THREAD = "PollyTTSHandler";
    private static final int MSG_INIT = 1;
    private static final int MSG_READ_START = 2;

    /**
     * Codes passed to listener.onError; ERROR_CANCELLED is also the value sink.onOutput returns to
     * stop a stream, and errors with that code are never reported.
     */
    private static final int ERROR_DOWNLOAD = -2;
    private static final int ERROR_CANCELLED = -6;
    private static final int ERROR_OUTPUT = -9;
    private static final int ERROR_SYNTHESIS = -15;

    private final Context context;

    /**
     * Set only when the constructor creates its own thread, so destroy never quits a looper
     * supplied by the caller.
     */
    private HandlerThread thread;
    private final Handler handler;
    /**
     * Created on the worker thread in MSG_INIT and used only by read tasks on that same thread.
     */
    private AudioSink sink;
    private final TtsListener listener;
    private TtsConfig config;
    /**
     * Volatile because cancel and speak write it on the caller's thread while the worker thread
     * reads it.
     */
    private volatile boolean cancelled;
    private TtsQuotaManager quotaManager;
    /**
     * Written in MSG_INIT and read in MSG_READ_START, both on the worker thread. While it is
     * false, every block fails with ERROR_CANCELLED, so no onError is sent and onBlockEnd reports
     * failure with time 0.
     */
    private boolean verified = false;

    /**
     * Each message runs to completion on the looper before the next starts, so a long synthesis
     * delays all later blocks, including ones queued after a cancel.
     */
    private class WorkerHandler extends Handler
    {
        private WorkerHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_READ_START:
                {
                    // Start of the whole task, including client lookup and synthesis; the pacing
                    // loop below measures from here.
                    long startTime = System.currentTimeMillis();
                    final SpeechTask task = (SpeechTask) msg.obj;
                    TextSplitBlock block = task.textBlock;
                    AudioCacheEntry cacheEntry = task.cacheEntry;
                    RoleModel role = task.roleModel;

                    // If the entry is not in writing state or fails to open, the task is dropped
                    // with no onBlockStart, onError or onBlockEnd.
                    if (cacheEntry != null)
                    {
                        if (!cacheEntry.isWriting())
                        {
                            Logger.debug(WORKER_HANDLER_THREAD, "not writing" + task.cacheEntry);
                            return;
                        }

                        try
                        {
                            cacheEntry.open();
                        }
                        catch (CacheException e)
                        {
                            e.printStackTrace();
                            return;
                        }
                    }

                    if (listener != null)
                    {
                        listener.onBlockStart(task.textBlock);
                    }

                    // Starts true so failures before the request is built, such as a failed check,
                    // a cancel or a failed client lookup, skip the refund and markFailure below.
                    // It is set false below and back to true on the first audio chunk.
                    final boolean[] hasOutputSent = new boolean[]{true};

                    // Decides between commit and abort of the cache entry and the flag given to
                    // onBlockEnd; outputTime stays 0 on any failure, which turns the pacing wait
                    // off.
                    boolean succeeded = false;
                    long outputTime = 0;
                    AmazonPollyClient pollyClient = null;

                    try
                    {
                        if (!verified)
                        {
                            throw new SessionException(ERROR_CANCELLED, context.getString(ResourceIds.cancelled));
                        }

                        Logger.debug(WORKER_HANDLER_THREAD, "startTTS %s, %s", ((TextSplitBlock.TextBlock) task.textBlock).getText(), cacheEntry);

                        // The block is cast to TextBlock; any other kind throws
                        // ClassCastException, which the Throwable branch reports as
                        // ERROR_SYNTHESIS.
                        String output = ((TextSplitBlock.TextBlock) block).getText();
                        byte[] bytes = output.getBytes(StandardCharsets.UTF_8);

                        // Obtain a Polly client for this request
                        pollyClient = quotaManager.obtainPollyClient(task.request, Arrays.asList(new TextSplitBlock[]{(TextSplitBlock.TextBlock) block}), task.speechType, false);

                        // A cancel is checked here, after the client lookup and before the sink
                        // starts; later cancels surface through the sink returning ERROR_CANCELLED
                        // or through the flag in the catch block.
                        if (cancelled)
                        {
                            throw new SessionException(ERROR_CANCELLED, context.getString(ResourceIds.cancelled));
                        }

                        sink.start(cacheEntry);

                        sink.setSource(output, bytes);

                        // Create speech synthesis request.
                        String textToSend = ((TextSplitBlock.TextBlock) block).getText();
                        TextType textType = TextType.Text;
                        // SSML is used only when a value differs from the neutral 50, and pitch
                        // counts only for non-neural roles. For example, rate 50, volume 50 and
                        // pitch 70 on a POLLY_NATURE role still send plain text.
                        if (task.rate != 50 || task.volume != 50 ||
                                (task.pitch != 50 && !EngineType.POLLY_NATURE.getType().equals(role.getEngineType())))
                        {
                            String prosody = "<speak><prosody";
                            if (task.volume != 50)
                            {
                                // Integer division truncates toward zero, so volume 80 gives +6dB,
                                // 20 gives -6dB and 53 gives +0dB; the plus sign is added by hand
                                // because Java prints none for positive numbers.
                                if (task.volume > 50)
                                {
                                    prosody = prosody + " volume=\"+" + (task.volume - 50) / 5 + "dB\"";
                                }
                                else
                                {
                                    prosody = prosody + " volume=\"" + (task.volume - 50) / 5 + "dB\"";
                                }
                            }
                            if (task.pitch != 50 && !EngineType.POLLY_NATURE.getType().equals(role.getEngineType()))
                            {
                                // For example, pitch 70 gives +40% and pitch 30 gives -40%.
                                if (task.pitch > 50)
                                {
                                    prosody = prosody + " pitch=\"+" + (task.pitch - 50) * 2 + "%\"";
                                }
                                else
                                {
                                    prosody = prosody + " pitch=\"" + (task.pitch - 50) * 2 + "%\"";
                                }
                            }
                            if (task.rate != 50)
                            {
                                // 1、rate与百分比正相关；
                                // 2、x=50时表现正常语速，x每变化20，rate变化30%；
                                prosody = prosody + " rate=\"" + (int) (100 + 1.5f * (task.rate - 50)) + "%\"";
                            }
                            prosody = prosody + ">";
                            // Escaped so that characters such as < or & in the text cannot end or
                            // break the SSML markup; the plain-text path sends the text as it is.
                            prosody = prosody + escapeXml(((TextSplitBlock.TextBlock) block).getText());
                            prosody = prosody + "</prosody></speak>";
                            textToSend = prosody;
                            textType = TextType.Ssml;
                        }

                        // voiceId and languageCode are read from the role's params map by key and
                        // cast to String; POLLY_NATURE roles use the Neural engine and all others
                        // use Standard.
                        Logger.debug(WORKER_HANDLER_THREAD, textToSend);
                        // The 16000 sample rate must match the rate used for outputTime below.
                        SynthesizeSpeechRequest synthesizeSpeechRequest =
                                new SynthesizeSpeechRequest()
                                        .withOutputFormat(OutputFormat.Ogg_vorbis)
                                        .withVoiceId((String) role.getParams().get("voiceId"))
                                        .withLanguageCode((String) role.getParams().get("languageCode"))
                                        .withTextType(textType)
                                        .withSampleRate(String.valueOf(16000))
                                        .withText(textToSend)
                                        .withEngine(EngineType.POLLY_NATURE.getType().equals(role.getEngineType()) ? Engine.Neural : Engine.Standard);


                        // From here on, a failure before the first audio chunk leaves this false,
                        // so the quota handling after the try block runs.
                        hasOutputSent[0] = false;
                        // Byte length in the platform default charset, passed as textLength with
                        // every chunk; dataType and textOffset are always 0.
                        final int estimateBytes = ((TextSplitBlock.TextBlock) block).getText().getBytes().length;
                        // Chunks written to the writer come back through onData. A non-zero sink
                        // result becomes a SessionException, and @SneakyThrows lets that checked
                        // exception leave an interface method that declares none.
                        final AudioStreamWriter audioWriter = new AudioStreamWriter(new AudioStreamWriter.AudioChunkListener()
                        {
                            @Override
                            @SneakyThrows
                            public void onData(byte[] data, int offset, int length)
                            {
                                int result = sink.onOutput(data, length, 0, 0, estimateBytes);
                                if (result == ERROR_CANCELLED)
                                {
                                    throw new SessionException(ERROR_CANCELLED, context.getString(ResourceIds.cancelled));
                                }
                                else if (result != 0)
                                {
                                    throw new SessionException(ERROR_OUTPUT, context.getString(ResourceIds.outputFailed));
                                }
                            }
                        });

                        // Started before the request so it can accept the first chunk from the
                        // client.
                        audioWriter.start();

                        // Each audio callback marks output as sent before writing. A write that
                        // returns false raises ERROR_DOWNLOAD, which may reach the catch block
                        // wrapped by the client.
                        SynthesizeSpeechResult result = pollyClient.synthesizeSpeech(synthesizeSpeechRequest,
                                new SynthesizeSpeechListener()
                                {
                                    @Override
                                    @SneakyThrows
                                    public void onAudioData(byte[] data, int length)
                                    {
                                        hasOutputSent[0] = true;
                                        if (!audioWriter.write(data, 0, length))
                                        {
                                            throw new SessionException(ERROR_DOWNLOAD, context.getString(ResourceIds.synthesisFailed));
                                        }
                                    }
                                });

                        // Logs the local text length next to the character count the service
                        // reports for the request.
                        Logger.debug(WORKER_HANDLER_THREAD, "request chars %d service chars %d", output.length(), result.getRequestCharacters());

                        // The sentence offset is advanced before finish, and both run only after
                        // the whole stream has arrived.
                        sink.advanceSentenceOffset();

                        sink.finish();

                        // A failed commit is only printed; the block still counts as succeeded.
                        if (cacheEntry != null)
                        {
                            try
                            {
                                cacheEntry.commit();
                            }
                            catch (CacheException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Duration in milliseconds of the bytes the sink received, using the same
                        // 16000 rate as the request; the pacing loop uses it.
                        outputTime = FileUtils.bytesToDurationMs(sink.getOutputBytes(), 16000, 1, 2);
                        succeeded = true;

                        Logger.debug(WORKER_HANDLER_THREAD, "finish %s", output);
                    }
                    catch (AmazonClientException | SessionException e)
                    {
                        Logger.error(WORKER_HANDLER_THREAD, e);
                        e.printStackTrace();

                        // errors raised inside the callbacks may arrive wrapped by the client
                        SessionException sessionException = e instanceof SessionException ? (SessionException) e : null;
                        // The cause takes priority, so a wrapped SessionException's own code and
                        // message are used.
                        if (e.getCause() instanceof SessionException)
                        {
                            sessionException = (SessionException) e.getCause();
                        }

                        // Nothing is reported once cancel was called; otherwise a client error
                        // without a SessionException cause is reported as ERROR_SYNTHESIS.
                        if (!cancelled)
                        {
                            if (sessionException != null)
                            {
                                if (sessionException.getErrorCode() != ERROR_CANCELLED && listener != null)
                                {
                                    // The first argument is the message code, MSG_READ_START.
                                    listener.onError(msg.what, sessionException.getErrorCode(), sessionException.getErrorMsg(), block);
                                }
                            }
                            else if (listener != null)
                            {
                                listener.onError(msg.what, ERROR_SYNTHESIS, context.getString(ResourceIds.synthesisFailed), block);
                            }
                        }
                    }
                    catch (Throwable e)
                    {
                        // Covers runtime failures such as a failed cast or a null role. Unlike the
                        // branch above, these are reported even after a cancel.
                        Logger.error(WORKER_HANDLER_THREAD, e);
                        e.printStackTrace();

                        if (listener != null)
                        {
                            listener.onError(msg.what, ERROR_SYNTHESIS, context.getString(ResourceIds.synthesisFailed), block);
                        }
                    }

                    // False only when the request was built but no audio chunk arrived. Usage is
                    // recorded when a client was obtained, and the session is cleared in either
                    // case.
                    if (!hasOutputSent[0])
                    {
                        if (pollyClient != null)
                        {
                            quotaManager.recordUsage(task.request, Arrays.asList(new TextSplitBlock[]{(TextSplitBlock.TextBlock) block}), task.speechType);
                        }

                        quotaManager.clearSession();
                    }

                    // While the quota manager reports limiting, the worker holds until two thirds
                    // of the audio duration has passed since startTime, polling every 10 ms and
                    // leaving early on cancel. For example, with 3000 ms of audio and a 500 ms
                    // request, it waits about 1500 ms more.
                    if (quotaManager.getLimiting())
                    {
                        while (!cancelled && ((System.currentTimeMillis() - startTime) < (2 * outputTime / 3)))
                        {
                            try
                            {
                                Thread.sleep(10);
                            }
                            catch (InterruptedException e)
                            {
                                // An interrupt is only printed and the loop keeps polling.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Runs for every failed block, including ones that failed before the sink
                    // started.
                    if (!succeeded && cacheEntry != null)
                    {
                        try
                        {
                            cacheEntry.abort();
                        }
                        catch (CacheException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Called for every task that got past the cache checks, after any pacing wait.
                    if (listener != null)
                    {
                        listener.onBlockEnd(block, outputTime, succeeded);
                    }
                }

                break;

                case MSG_INIT:
                {
                    // Each signature byte is widened to an unsigned value from 0 to 255 before
                    // comparison; a missing signature gives an empty array.
                    android.content.pm.Signature signature = AppUtils.getSignature(context);
                    byte[] sig = signature == null ? new byte[0] : signature.toByteArray();
                    int[] iSig = new int[sig.length];
                    for (int i = 0; i < sig.length; i++)
                    {
                        iSig[i] = sig[i] & 0xFF;
                    }

                    if (Arrays.equals(iSig, MagicBytes.EXPECTED_SIGNATURE))
                    {
                        verified = true;
                    }

                    // Guarded so that a second MSG_INIT keeps the existing sink.
                    if (sink == null)
                    {
                        sink = new AudioSink();
                    }
                }

                break;
            }
        }
    }

    /**
     * Passes output to the listener, if any, first. The wrapper only sees data the listener
     * accepted with 0, and the first non-zero code is returned.
     */
    private class AudioSink extends TtsListenerWrapper
    {
        @Override
        public int onOutput(byte[] data, int length, int dataType, int textOffset, int textLength)
        {
            int result = listener == null ? 0 : listener.onOutput(data, length, dataType, textOffset, textLength);
            if (result == 0)
            {
                result = super.onOutput(data, length, dataType, textOffset, textLength);
            }

            return result;
        }
    }

    /**
     * The Application context is kept rather than the one passed in, and the quota manager is
     * shared per provider. With a null looper a private HandlerThread is started; otherwise blocks
     * run on the caller's looper.
     */
    public PollyTtsEngine(Context appContext, Looper looper, TtsConfig config, TtsListener listener)
    {
        context = appContext.getApplicationContext();
        quotaManager = TtsQuotaManager.getInstance(appContext, config.getProvider());
        this.config = config;

        if (looper == null)
        {
            thread = new HandlerThread(WORKER_HANDLER_THREAD);
            thread.start();

            looper = thread.getLooper();
        }

        this.handler = new WorkerHandler(looper);
        this.listener = listener;

        // Sent last, after handler and listener are assigned, because MSG_INIT may run on another
        // thread at once.
        Message.obtain(handler, MSG_INIT).sendToTarget();
    }

    /**
     * Null or empty input is returned unchanged. replaceAll takes a regex, but none of these
     * characters is special there. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    public static String escapeXml(String xml)
    {
        if (TextUtils.isEmpty(xml))
        {
            return xml;
        }

        // '&' first so the entities added below are not escaped again
        if (xml.contains("&"))
        {
            xml = xml.replaceAll("&", "&amp;");
        }

        if (xml.contains("\""))
        {
            xml = xml.replaceAll("\"", "&quot;");
        }

        // Apostrophes become &apos; and angle brackets become &lt; and &gt;.
        if (xml.contains("'"))
        {
            xml = xml.replaceAll("'", "&apos;");
        }

        if (xml.contains("<"))
        {
            xml = xml.replaceAll("<", "&lt;");
        }

        if (xml.contains(">"))
        {
            xml = xml.replaceAll(">", "&gt;");
        }

        return xml;
    }

    /**
     * Synchronized with cancel. Clearing the shared flag also clears it for a block still being
     * synthesized from an earlier call.
     */
    @Override
    public synchronized void speak(
            SpeechRequest request, TextSplitBlock block,
            RoleModel role, AudioCacheEntry cacheEntry,
            SpeechType type,
            int rate, int volume, int pitch, boolean clearPending)
    {
        // drop blocks still waiting in the queue
        if (clearPending)
        {
            // A block already running is not stopped, and MSG_INIT is not removed.
            handler.removeMessages(MSG_READ_START);
        }

        cancelled = false;

        SpeechTask task = new SpeechTask(request, block, role, cacheEntry, type, rate, pitch, volume);
        Message.obtain(handler, MSG_READ_START, task).sendToTarget();
    }

    @Override
    public synchronized void cancel()
    {
        // Queued blocks are not removed. The flag is read before the sink starts, in the catch
        // block and in the pacing loop.
        cancelled = true;
    }

    @Override
    public void destroy()
    {
        // quitSafely lets messages that are already due run before the looper stops; a looper
        // supplied by the caller is left running.
        if (thread != null)
        {
            thread.quitSafely();
        }
    }
}
