/*
 * Plays a SpeechRequest as PCM. The request's text is split into blocks, TTS engines synthesize
 * each block into a cache entry on a separate thread, and the cached audio goes to the subclass
 * through onWrite in chunks of 40 ms. The public control methods only post messages to
 * PlayerHandler, so every state change and subclass callback runs on the constructor's looper, in
 * posting order. A start moves the player from STOPPED to LOADING, LOADING and PLAYING swap as
 * buffered audio runs short or suffices, resume leaves PAUSED, and STOP releases everything.
 * Positions and lengths are in bytes; dividing by frameBytes gives milliseconds.
 */
package app.tts.playback;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.bytes.JsonRecord;
import app.cache.AudioCacheEntry;
import app.cache.CacheManager;
import app.cache.DelaySilence;
import contracts.TtsConfig;
import app.effect.AudioEffect;
import logging.Logger;
import app.player.ResourceIds;
import speech.SpeechRequest;
import app.speech.TtsEngineWrapper;
import app.speech.TtsListener;
import app.text.TextSegmenter;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.TTSPlayState;
import org.mivonia.voicelibrary.text.SpeechAttributes;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.mivonia.voicelibrary.tts.EngineType;

/**
 * TTS播放抽象层
 * 封装TTS播放的核心逻辑，提供统一的播放接口。
 * 负责管理播放状态、控制命令（播放/暂停/停止/恢复）以及播放线程的调度。
 */
public abstract class TtsPlayer {
    /**
     * Created once per player and reused across requests; releaseResources empties it after each
     * stop so the next START can rebuild blocks, engines and the decode thread.
     */
    public final PlayerHandler handler;  // 内部消息处理器，用于异步处理播放命令

    public Context context;

    /**
     * 构造函数
     *
     * @param context        应用上下文
     * @param ttsConfig      TTS配置参数
     * @param playSampleRate 播放采样率
     * @param notifyLooper   消息处理所在的Looper
     */
    public TtsPlayer(Context context, TtsConfig ttsConfig, int playSampleRate, Looper notifyLooper) {
        this.context = context;
        // The handler is bound to notifyLooper, so handleMessage and every abstract callback below
        // run on that looper's thread.
        handler = new PlayerHandler(context, notifyLooper, playSampleRate, ttsConfig);
    }

    /**
     * 获取当前播放状态
     *
     * @return 当前的播放状态
     */
    public TTSPlayState getState() {
        // Reads the handler's state field from the calling thread, so it reflects only messages
        // already handled, not ones still queued.
        return handler.getState();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Returns at once; like the other control methods, it only posts a message, and a pause
        // that is handled while STOPPED or PAUSED is ignored.
        handler.requestPause();
    }

    /**
     * 恢复播放
     */
    public void resume() {
        handler.requestResume();
    }

    /**
     * 跳转到指定进度
     *
     * @param progress 目标播放进度（百分比）
     */
    public void seek(float progress) {
        // progress is a percentage, since the handler multiplies totalDuration by progress / 100;
        // it takes effect only in PAUSED or LOADING and after some length has been estimated.
        handler.requestSeek(progress);
    }

    /**
     * 开始播放语音请求
     *
     * @param request 语音播放请求
     */
    public void start(SpeechRequest request) {
        // Ignored when handled unless the player is STOPPED, so a new request needs a stop first;
        // a stop posted earlier is handled first because messages keep their order.
        handler.requestStart(request);
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Posts STOP with arg1 0, so onStop gets finished = false, unlike the natural end of
        // playback.
        handler.requestStop();
    }

    /**
     * 写入音频数据的抽象方法，由子类实现
     *
     * @param request 语音播放请求
     * @param data    音频数据
     * @param offset  数据偏移量
     * @param size    数据大小
     * @return 0 表示成功，否则为错误码
     */
    public abstract int onWrite(SpeechRequest request, byte[] data, int offset, int size);

    /**
     * 准备播放的抽象方法，由子类实现
     *
     * @param request 语音播放请求
     * @param blocks  解析后的文本块列表
     * @return 是否准备成功
     */
    public abstract boolean onPrepare(SpeechRequest request, List<TextSplitBlock> blocks);

    /**
     * 进入播放状态的抽象方法，由子类实现
     *
     * @param request 语音播放请求
     */
    public abstract void onResume(SpeechRequest request);

    /**
     * 播放暂停的抽象方法，由子类实现
     *
     * @param request 语音播放请求
     */
    public abstract void onPause(SpeechRequest request);

    /**
     * 播放停止的抽象方法，由子类实现
     *
     * @param request  语音播放请求
     * @param finished 是否正常完成
     */
    public abstract void onStop(SpeechRequest request, boolean finished);

    /**
     * 缓冲状态的抽象方法，由子类实现
     *
     * @param request 语音播放请求
     */
    public abstract void onBuffering(SpeechRequest request);

    /**
     * 跳转操作的抽象方法，由子类实现
     *
     * @param request 语音播放请求
     */
    public abstract void onSeek(SpeechRequest request);

    /**
     * 进度更新的抽象方法，由子类实现
     *
     * @param request          语音播放请求
     * @param currentPosition  当前播放位置（字节）
     * @param bytesPerMs       每毫秒字节数
     * @param totalDuration    估算的总长度（字节）
     * @param isLastSegment    是否为最后一个段落
     * @param currentBlockIdx  当前文本块索引
     * @param segmentIdx       段落索引
     * @param highlightStart   高亮开始位置
     * @param highlightCount   高亮字符数
     * @param nextHighlightIdx 下一个高亮索引
     */
    public abstract void onProgress(SpeechRequest request, long currentPosition, int bytesPerMs, long totalDuration,
                                    boolean isLastSegment, int currentBlockIdx, int segmentIdx, int highlightStart,
                                    int highlightCount, int nextHighlightIdx);

    /**
     * 错误处理的抽象方法，由子类实现
     *
     * @param request 语音播放请求
     * @param code    错误码
     * @param message 错误消息
     */
    public abstract void onError(SpeechRequest request, int code, String message);

    /**
     * 播放器内部消息处理器
     */
    public class PlayerHandler extends Handler {
        /**
         * Message codes read by handleMessage; MSG_WHAT_WRITE drives the chunk loop and re-posts
         * itself until an error, a pause or a stop breaks the chain.
         */
        private static final int MSG_WHAT_START = 1;
        private static final int MSG_WHAT_WRITE = 2;
        private static final int MSG_WHAT_PAUSE = 3;
        private static final int MSG_WHAT_SEEK = 4;
        private static final int MSG_WHAT_RESUME = 5;
        private static final int MSG_WHAT_STOP = 6;
        private static final String TAG = "PcmPlayerHandler";

        /**
         * Application context used for cache lookups, engine wrappers and error strings.
         */
        public final Context appContext;

        /**
         * Bytes per millisecond from integer math: 16000 Hz gives 2 × 16 = 32, and 22050 Hz gives
         * 2 × 22 = 44 because the remainder is dropped.
         */
        public final int frameBytes;
        /**
         * Room for 40 ms of audio, e.g. 10 × 4 × 32 = 1280 bytes at 16000 Hz; each WRITE in
         * PLAYING reads into it.
         */
        public final byte[] pcmBuffer;
        public TtsConfig ttsConfig;
        public TTSPlayState state;
        /**
         * Estimated total length in bytes, recomputed by estimateDuration on each progress update
         * in WRITE; seeking is refused while it is still 0.
         */
        public long totalDuration;
        /**
         * Index into blocks of the block being read; it equals blocks.size() once every block has
         * been consumed, which is how WRITE detects the end.
         */
        public int blockIndex;
        /**
         * Null before the first START and after releaseResources; EngineListener.onError returns
         * early when it is null.
         */
        public List<PlaybackBlock> blocks;
        /**
         * Keyed by engine type string; prepareBlocks picks a wrapper by the role model's engine
         * type.
         */
        public HashMap<String, TtsEngineWrapper> engines = new HashMap<>();
        public final TextSegmenter segmenter;
        /**
         * Created per START; every engine wrapper is given its looper, and releaseResources quits
         * it.
         */
        public HandlerThread decodeThread;
        /**
         * Reader over the current block's cache entry, separate from the per-block readers that
         * only measure length; it is null when no block is open, and RESUME uses that to choose
         * LOADING over PLAYING.
         */
        public PcmStreamReader pcmReader;
        public SpeechRequest request;
        /**
         * Set only when the request's effect settings build a valid AudioEffect; otherwise PCM
         * goes to onWrite unchanged.
         */
        public AudioEffect audioEffect;

        /**
         * 构造函数
         *
         * @param context        应用上下文
         * @param looper         消息循环
         * @param playSampleRate 播放采样率
         * @param ttsConfig      TTS配置
         */
        public PlayerHandler(Context context, Looper looper, int playSampleRate, TtsConfig ttsConfig) {
            super(looper);
            appContext = context.getApplicationContext();
            // 每毫秒的字节数：采样率/1000*2（16位单声道PCM）
            frameBytes = 2 * (playSampleRate / 1000);
            pcmBuffer = new byte[10 * 4 * frameBytes];  // 40毫秒的播放缓冲区
            state = TTSPlayState.STOPPED;
            segmenter = new TextSegmenter();
            this.ttsConfig = ttsConfig;
        }

        /**
         * 获取当前播放状态
         */
        public TTSPlayState getState() {
            return state;
        }

        /**
         * 内部消息处理方法
         * 根据不同的消息类型执行相应的播放控制操作
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_START:  // 开始播放请求
                    // A START in any other state is dropped without a callback, and the current
                    // request keeps playing.
                    if (state != TTSPlayState.STOPPED) {
                        return;
                    }
                    Logger.info(TAG, "MSG_WHAT_START");
                    request = (SpeechRequest) msg.obj;

                    // 解析文本
                    List<TextSplitBlock> splitBlocks = segmenter.segment(request.getText(), Locale.getDefault(),
                            new SpeechAttributes(request.getSpeed(), request.getPitch(), request.getVolume(), request.getRole().getId()));
                    blocks = new ArrayList<>(splitBlocks.size());
                    int textLen = 0;

                    for (int i = 0; i < splitBlocks.size(); i++) {
                        TextSplitBlock block = splitBlocks.get(i);
                        // 限制文本总长度不超过100000个字符
                        if (block instanceof TextSplitBlock.TextBlock && (textLen += ((TextSplitBlock.TextBlock) block).getText().length()) > 100_000) {
                            // The block whose text pushes the running total past 100000 characters
                            // is dropped along with every block after it, and splitBlocks is cut
                            // to match so onPrepare sees the same blocks. For example, text blocks
                            // of 60000 and 50000 characters keep only the first. Non-text blocks
                            // add no length.
                            splitBlocks = splitBlocks.subList(0, i);
                            break;
                        }

                        // Each block's speech id is its index, which is also its index in blocks.
                        block.setSpeechId(i);
                        // Starts with no entry and stale = true, so prepareBlocks creates and
                        // synthesizes an entry the first time the block enters its window.
                        blocks.add(new PlaybackBlock(block, null, true));
                    }

                    blockIndex = 0;
                    // A fresh decode thread per request; it is started first because its looper
                    // must exist before the engine wrappers below are given it.
                    decodeThread = new HandlerThread("ttsEngine");
                    decodeThread.start();

                    // 初始化不同类型的TTS引擎
                    engines.put(EngineType.LOCAL.getType(), new TtsEngineWrapper(appContext, decodeThread.getLooper(), EngineType.LOCAL.getType(),
                            ttsConfig, new EngineListener()));
                    engines.put(EngineType.POLLY.getType(), new TtsEngineWrapper(appContext, decodeThread.getLooper(), EngineType.POLLY.getType(),
                            ttsConfig, new EngineListener()));
                    // Both keys share one wrapper object, so POLLY and POLLY_NATURE roles use the
                    // same engine.
                    engines.put(EngineType.POLLY_NATURE.getType(), engines.get(EngineType.POLLY.getType()));
                    totalDuration = 0;

                    // 初始化音频效果处理器
                    if (request.getEffectSettings() != null) {
                        AudioEffect effect = new AudioEffect(request.getEffectSettings());
                        // An invalid effect is discarded and audioEffect stays null, as
                        // releaseResources left it.
                        if (effect.isValid()) {
                            audioEffect = effect;
                        }
                    }

                    // Each start lowers the buffering target one step, not below 0, and each
                    // underrun in WRITE raises it by four; the level is shared by every player
                    // through the singleton.
                    BufferLevel.getInstance().decreaseLevel();
                    // Stays LOADING until the first block has enough buffered audio, and then the
                    // WRITE loop switches to PLAYING.
                    state = TTSPlayState.LOADING;

                    // If onPrepare returns false, no WRITE is posted, so the player stays in
                    // LOADING with its resources held until a STOP arrives.
                    if (onPrepare(request, splitBlocks)) {
                        // Reports position 0 with a total of 0 before any audio exists.
                        onProgress(request, 0L, frameBytes, 0L, false, 0, 0, 0, 0, 0);
                        onBuffering(request);
                        sendEmptyMessage(MSG_WHAT_WRITE);
                    }

                    break;

                case MSG_WHAT_WRITE:  // 音频数据写入
                    // Dropping queued WRITEs keeps a single chain; RESUME and this loop both post
                    // WRITE, and without this the loop could run twice per chunk.
                    removeMessages(MSG_WHAT_WRITE);
                    boolean updateProgress = false;

                    // 检查是否播放完成
                    if (blockIndex >= blocks.size()) {
                        // 输出音频效果处理器中剩余的数据
                        if (audioEffect != null && state == TTSPlayState.PLAYING) {
                            // Flushes audio still held inside the effect at the end, only while
                            // PLAYING; the write result is not checked here.
                            ByteBuffer byteBuffer = audioEffect.process(null, 0, true);

                            if (byteBuffer.hasRemaining()) {
                                onWrite(request, byteBuffer.array(), byteBuffer.position(), byteBuffer.remaining());
                            }
                        }

                        // 检查是否有有效内容
                        long totalLen = 0L;
                        boolean hasValidContent = false;
                        boolean calculationComplete = true;

                        // Sums the measured lengths of text blocks; the first text block still at
                        // -1 marks the scan incomplete, so the empty-text check below is skipped.
                        for (PlaybackBlock csb : blocks) {
                            if (csb.block instanceof TextSplitBlock.TextBlock) {
                                if (csb.duration == -1L) {
                                    calculationComplete = false;
                                    hasValidContent = true;
                                    break;
                                }

                                totalLen += csb.duration;
                                hasValidContent = true;
                            }
                        }

                        // 处理空文本错误
                        if (calculationComplete && hasValidContent && totalLen == 0) {
                            // Error -10 fires only when at least one text block exists, every text
                            // block has been measured, and their lengths add up to 0.
                            onError(request, -10,
                                    context.getString(ResourceIds.ERROR_EMPTY_TEXT));
                            // A STOP without arg1 makes onStop report finished = false; the line
                            // below posts arg1 = 1 for a normal end.
                            sendEmptyMessage(MSG_WHAT_STOP);
                            break;
                        }

                        // 播放完成，停止播放
                        Message.obtain(this, MSG_WHAT_STOP, 1, 0).sendToTarget();
                        break;
                    }

                    PlaybackBlock block = blocks.get(blockIndex);

                    // 检查是否有错误
                    if (block.errorCode != 0) {
                        // The block's entry is released and no WRITE is posted, so the loop halts
                        // here; RESUME from PAUSED clears the error codes and restarts it.
                        PlaybackBlock.release(block);
                        onError(request, block.errorCode, block.errorMessage);
                        break;
                    }

                    // 准备缓存块
                    prepareBlocks();

                    // prepareBlocks has just refreshed the window that starts at blockIndex, so
                    // this is the block's entry after that pass.
                    AudioCacheEntry result = block.engineResult;

                    // 没有音频数据的块直接跳过
                    if (result == null) {
                        // A block with no entry, such as one that is neither text nor a delay,
                        // adds no audio and is skipped at once.
                        blockIndex++;
                        sendEmptyMessage(MSG_WHAT_WRITE);
                        break;
                    }

                    int status = result.getStatus();
                    // Any entry status other than 1 or 2 ends playback through STOP with finished
                    // = false.
                    if (status != 2 && status != 1) {
                        Logger.info(TAG, "cache file stop %s status %d", block.engineResult, status);
                        sendEmptyMessage(MSG_WHAT_STOP);
                        break;
                    }

                    // 初始化或更新PCM读取器
                    if (pcmReader == null || pcmReader.getSource() != block.engineResult) {
                        // The reader is replaced whenever the block's entry differs from its
                        // source, which happens after moving to a new block or after the entry was
                        // recreated.
                        if (pcmReader != null) {
                            pcmReader.close();
                        }

                        Logger.info(TAG, "create new pcmReader");
                        pcmReader = new PcmStreamReader();
                        pcmReader.open(block.engineResult);
                    }

                    // 播放状态下读取和写入数据
                    if (state == TTSPlayState.PLAYING) {
                        updateProgress = true;
                        // A result above 0 is a chunk to write, 0 means the entry has no more data
                        // yet, and a negative value ends the block.
                        int read = pcmReader.read(pcmBuffer);

                        if (read > 0) {
                            int ret = 0;

                            // 应用音频效果
                            if (audioEffect != null) {
                                // The effect may return a different number of bytes than it was
                                // given; an empty result writes nothing and counts as success.
                                ByteBuffer byteBuffer = audioEffect.process(pcmBuffer, read, false);

                                if (byteBuffer.hasRemaining()) {
                                    ret = onWrite(request, byteBuffer.array(), byteBuffer.position(), byteBuffer.remaining());
                                }
                            } else {
                                // 直接写入数据
                                ret = onWrite(request, pcmBuffer, 0, read);
                            }

                            // Any nonzero onWrite result becomes an error with that code and ends
                            // the chain, since no WRITE is posted.
                            if (ret != 0) {
                                Logger.error(TAG, "writePcm error %d", ret);
                                onError(request, ret, appContext.getString(ResourceIds.ERROR_WRITE_PCM));
                                break;
                            }

                            // Posted with no delay, so playback pace comes from how long onWrite
                            // takes to accept each chunk.
                            sendEmptyMessage(MSG_WHAT_WRITE);
                        } else if (read == 0) {  // 缓冲不足
                            // An underrun switches back to LOADING and raises the buffer level by
                            // four, e.g. from 1 to 5. The next start of playback then waits for
                            // 200 + 5 × 200 = 1200 ms of audio instead of 400.
                            updateProgress = false;
                            state = TTSPlayState.LOADING;
                            BufferLevel.getInstance().increaseLevel();
                            onBuffering(request);
                            sendEmptyMessageDelayed(MSG_WHAT_WRITE, 40);
                        } else {  // 读取完成
                            // The block is finished; closing the reader here makes the next WRITE
                            // open one on the following block.
                            blockIndex++;
                            Logger.info(TAG, "MSG_WHAT_WRITE read finish");
                            pcmReader.close();
                            pcmReader = null;
                            sendEmptyMessage(MSG_WHAT_WRITE);
                        }
                    } else if (state == TTSPlayState.LOADING) {  // 缓冲状态
                        // Asks the reader to take in newly synthesized data, and its boolean
                        // result decides whether progress is reported. In PAUSED neither branch
                        // runs and nothing is posted, so the loop idles until RESUME.
                        updateProgress = pcmReader.prepareReader();

                        // 检查缓冲是否足够
                        if (pcmReader.getReaderPosition() - pcmReader.getPosition() >= (long) BufferLevel.getInstance().getBufferMs() * frameBytes ||
                                pcmReader.isReaderEof()) {
                            // Playback starts once readerPosition minus position reaches
                            // getBufferMs() × frameBytes, or the reader has hit its end. At level
                            // 0 and 32 bytes per ms, that is 200 × 32 = 6400 bytes ahead.
                            // Otherwise the loop polls again in 40 ms.
                            state = TTSPlayState.PLAYING;
                            onResume(request);
                            sendEmptyMessage(MSG_WHAT_WRITE);
                            Logger.info(TAG, "has enough buffer %b", pcmReader.isReaderEof());
                        } else {
                            Logger.info(TAG, "no enough buffer %d", pcmReader.getReaderPosition() - pcmReader.getPosition());
                            sendEmptyMessageDelayed(MSG_WHAT_WRITE, 40);
                        }
                    }

                    // 更新进度
                    if (updateProgress) {
                        // totalDuration holds the estimated total length in bytes. The request
                        // receives it in ms, e.g. 64000 / 32 = 2000.
                        totalDuration = estimateDuration();
                        request.setEstimatedDuration(totalDuration / frameBytes);
                        // Skipped after an underrun and after a LOADING pass whose prepareReader
                        // returned false.
                        reportProgress();  // 报告进度
                    }

                    break;

                case MSG_WHAT_PAUSE:  // 暂停播放
                    if (state == TTSPlayState.PLAYING || state == TTSPlayState.LOADING) {
                        // Pausing from LOADING is allowed too; a WRITE already queued still runs
                        // but does nothing in PAUSED, and the reader stays open for RESUME.
                        state = TTSPlayState.PAUSED;
                        Logger.info(TAG, "MSG_WHAT_PAUSE");
                        onPause(request);
                    }

                    break;

                case MSG_WHAT_RESUME:  // 恢复播放
                    if (state == TTSPlayState.PAUSED) {
                        Logger.info(TAG, "MSG_WHAT_RESUME");

                        // 重置错误状态
                        for (PlaybackBlock csb : blocks) {
                            // Each errored block's entry is released and its error cleared, so the
                            // next prepareBlocks gives it a cached or newly synthesized entry once
                            // it is in the window.
                            if (csb.errorCode != 0) {
                                PlaybackBlock.release(csb);
                                csb.errorCode = 0;
                                csb.errorMessage = null;
                            }
                        }

                        // With a reader still open, playback resumes at once from where it
                        // stopped; without one, the current block must buffer first.
                        if (pcmReader != null) {
                            state = TTSPlayState.PLAYING;
                            onResume(request);
                        } else {
                            state = TTSPlayState.LOADING;
                            onBuffering(request);
                        }

                        // Clearing before posting leaves exactly one WRITE queued.
                        removeMessages(MSG_WHAT_WRITE);
                        sendEmptyMessage(MSG_WHAT_WRITE);
                    }

                    break;

                case MSG_WHAT_SEEK:  // 跳转到指定位置
                    long currentPos;
                    // Seeks only in PAUSED or LOADING, only when no newer seek is queued, and only
                    // once totalDuration is known; a seek while PLAYING is dropped.
                    if ((state == TTSPlayState.PAUSED || state == TTSPlayState.LOADING) && !hasMessages(MSG_WHAT_SEEK) &&
                            totalDuration > 0) {

                        // The target in bytes; e.g. a totalDuration of 64000 at progress 25 gives
                        // 64000 × 0.25 = 16000. The float goes through BigDecimal, and longValue
                        // truncates any fraction.
                        long threshold = new BigDecimal(totalDuration).
                                multiply(BigDecimal.valueOf((Float) msg.obj / 100)).
                                longValue();

                        int idx = 0;

                        // 查找目标位置对应的音频块
                        for (currentPos = 0; idx < blocks.size(); ++idx) {
                            PlaybackBlock csb = blocks.get(idx);
                            // Uses the measured length if known, else the estimate from
                            // estimateDuration.
                            long len = csb.duration != -1 ? csb.duration : csb.estimatedDuration;
                            long nextPos = currentPos + len;

                            // Stops at the first block whose end passes the target and leaves
                            // currentPos at that block's start; with lengths 10000 and 20000 and a
                            // target of 16000, idx is 1 and currentPos is 10000.
                            if (nextPos > threshold) {
                                break;
                            }

                            currentPos = nextPos;
                        }

                        if (idx >= blocks.size()) {
                            // A target at or past the end goes to the end of the last block.
                            idx = blocks.size() - 1;
                            PlaybackBlock last = blocks.get(idx);
                            // currentPos steps back to the start of the last block, so the offset
                            // into that block is at least its full length.
                            currentPos -= last.duration != -1 ? last.duration : last.estimatedDuration;
                        }

                        // 设置读取位置
                        if (idx == blockIndex && pcmReader != null && threshold >= currentPos) {
                            // The offset into the current block is divided by 32; e.g. (16000 −
                            // 10000) / 32 = 187.5, truncated to 187. Division by 32 always ends in
                            // a terminating decimal, so BigDecimal.divide without a rounding mode
                            // does not throw.
                            long ms = new BigDecimal(threshold - currentPos).divide(BigDecimal.valueOf(32L)).longValue();
                            pcmReader.seek(ms);
                        } else if (pcmReader != null) {
                            Logger.info(TAG, "clear pcmReader");
                            pcmReader.close();
                            pcmReader = null;
                        }

                        // 更新块索引
                        blockIndex = idx;

                        // 标记需要重新合成的块
                        for (idx = 0; idx < blocks.size(); ++idx) {
                            // The target block and the one after it are marked stale, so
                            // prepareBlocks gives them new entries if their cached ones are
                            // unusable; every other block is unmarked.
                            if (idx < blockIndex + 2 && idx >= blockIndex) {  // 当前块和后一个块
                                blocks.get(idx).stale = true;
                            } else {
                                blocks.get(idx).stale = false;
                            }
                        }

                        Logger.info(TAG, "MSG_WHAT_SEEK %d", blockIndex);
                        // State is unchanged and no WRITE is posted here; a LOADING loop picks up
                        // the new blockIndex on its next poll, and a PAUSED player does so after
                        // RESUME.
                        onSeek(request);

                        // 报告进度
                        if (!hasMessages(MSG_WHAT_SEEK)) {
                            // Skipped when a newer seek is already queued, since that seek will
                            // report.
                            reportProgress();
                        }
                    }

                    break;

                case MSG_WHAT_STOP:  // 停止播放
                    if (state != TTSPlayState.STOPPED) {
                        Logger.info(TAG, "MSG_WHAT_STOP");
                        state = TTSPlayState.STOPPED;
                        // finished is true only for the STOP that WRITE posts after the last
                        // block.
                        onStop(request, msg.arg1 == 1);

                        // Queued WRITE, PAUSE, SEEK and RESUME messages are then discarded; a
                        // queued START is kept and will begin the next request.
                        releaseResources();  // 释放资源

                        // 清除所有消息
                        removeMessages(MSG_WHAT_WRITE);
                        removeMessages(MSG_WHAT_PAUSE);
                        removeMessages(MSG_WHAT_SEEK);
                        removeMessages(MSG_WHAT_RESUME);
                    }
            }
        }

        /**
         * 报告播放进度
         */
        public void reportProgress() {
            // The position is the sum of the lengths of all blocks before blockIndex (measured,
            // else estimated, else 0) plus the reader's position in the current block. For
            // example, earlier blocks of 10000 and 6000 bytes and a reader at 3200 give 19200.
            int currentIndex = blockIndex;
            long blocksDuration = 0;

            // 计算当前块之前所有块的总长度
            int idx = 0;
            for (PlaybackBlock csb : blocks) {
                // idx counts blocks visited, and the loop stops on reaching blockIndex, so only
                // earlier blocks are summed.
                if (idx++ >= blockIndex) {
                    break;
                }

                long duration = csb.duration;
                if (duration != -1) {
                    blocksDuration += duration;
                } else {
                    duration = csb.estimatedDuration;
                    if (duration != -1) {
                        blocksDuration += duration;
                    }
                }
            }

            int startChar = 0;
            int length = 0;
            int nextIndex = 0;

            // 获取当前播放位置信息
            if (pcmReader != null && blockIndex >= 0 && blocks.size() > blockIndex) {
                // The marker gives the highlighted character range at the play position, and the
                // reader marker's start becomes nextHighlightIdx; all three values stay 0 when a
                // marker is absent or no reader is open.
                JsonRecord.Info marker = pcmReader.getMarker();
                if (marker != null) {
                    startChar = marker.getStart();
                    length = marker.getEnd() - marker.getStart();
                }

                JsonRecord.Info info = pcmReader.getReaderMarker();
                if (info != null) {
                    nextIndex = info.getStart();
                }

                // Without an open reader, the position is just the start of the current block.
                blocksDuration += pcmReader.getPosition();
            }

            // 发送进度更新
            onProgress(request, blocksDuration, frameBytes, totalDuration,
                    blocks.size() <= blockIndex + 1, currentIndex, 0,
                    startChar, length, nextIndex);
        }

        /**
         * 请求暂停播放
         */
        public void requestPause() {
            Message.obtain(this, MSG_WHAT_PAUSE, 0, 0, null).sendToTarget();
        }

        /**
         * 请求恢复播放
         */
        public void requestResume() {
            Message.obtain(this, MSG_WHAT_RESUME, 0, 0, null).sendToTarget();
        }

        /**
         * 请求跳转到指定进度
         *
         * @param progress 目标播放进度（百分比）
         */
        public void requestSeek(float progress) {
            // Pending seeks are dropped so only the latest progress applies; handleMessage also
            // skips a seek while another is still queued.
            removeMessages(MSG_WHAT_SEEK);
            Message msg = Message.obtain(this, MSG_WHAT_SEEK);
            msg.obj = progress;
            msg.sendToTarget();
        }

        /**
         * 请求停止播放
         */
        public void requestStop() {
            sendEmptyMessage(MSG_WHAT_STOP);
        }

        /**
         * 请求开始播放
         *
         * @param request 语音播放请求
         */
        public void requestStart(SpeechRequest request) {
            Message.obtain(this, MSG_WHAT_START, request).sendToTarget();
        }

        /**
         * 准备播放块，管理缓存
         */
        public void prepareBlocks() {
            // Keeps entries for a window of two playable blocks from blockIndex. Text blocks get a
            // cached or newly synthesized entry, delay blocks get a silence entry, and other
            // blocks are passed over without counting. Entries outside the window are released.
            // For example, with blocks [text, other, delay, text] and blockIndex 0, the window
            // ends at index 2.
            List<AudioCacheEntry> cachesToKeep = new ArrayList<>();

            // 预加载当前块和后一个块
            for (int i = this.blockIndex, count = 0; i < blocks.size(); ++i) {
                PlaybackBlock block = blocks.get(i);

                if (block.block instanceof TextSplitBlock.TextBlock) {
                    count++;

                    // 获取角色模型
                    RoleModel roleModel = request.findRoleModel(((TextSplitBlock.TextBlock) block.block).getAttrs().getRole());

                    // Blocks whose role is not found fall back to the request's own role.
                    if (roleModel == null) {
                        roleModel = request.getRole();
                    }

                    // 查找缓存
                    AudioCacheEntry cacheEntry = CacheManager.getInstance().lookup(appContext, request, roleModel, (TextSplitBlock.TextBlock) block.block);

                    // 检查缓存是否可用
                    if (cacheEntry == null || cacheEntry.isFailed() || (!cacheEntry.isReady() && !cacheEntry.isPending())) {
                        if (cacheEntry != null) {
                            // An unusable lookup result is handed back to the cache before the
                            // code decides whether to synthesize.
                            CacheManager.getInstance().release(cacheEntry);
                        }

                        // 如果块需要重新合成或没有缓存结果，重新创建缓存
                        if (block.stale || block.engineResult == null) {
                            // A new entry and a synthesis happen only for stale blocks or blocks
                            // with no entry; a block keeping an earlier entry waits on that one.
                            // The engine comes from the role's engine type, and the flag after
                            // pitch is true only for the block at index 0.
                            block.engineResult = CacheManager.getInstance().create(appContext, request, roleModel, (TextSplitBlock.TextBlock) block.block);
                            TtsEngineWrapper wrapper = engines.get(roleModel.getEngineType());
                            wrapper.speak(request, block.block, roleModel, block.engineResult, request.getSpeechType(), request.getSpeed(),
                                    request.getVolume(), request.getPitch(), i == 0, false);
                        }
                    } else {
                        // A usable cached entry replaces the block's entry without synthesis.
                        block.engineResult = cacheEntry;
                    }

                    // Cleared on every pass, so a stale mark from SEEK causes at most one
                    // recreation.
                    block.stale = false;
                } else if (block.block instanceof TextSplitBlock.DelayTime) {
                    count++;

                    // Silence is built once per block from its delay and frameBytes and kept until
                    // the block leaves the window.
                    if (block.engineResult == null) {
                        // 为延迟时间创建静音缓存
                        block.engineResult = new AudioCacheEntry(new DelaySilence(((TextSplitBlock.DelayTime) block.block).getDelayMs(), frameBytes));
                    }
                }

                // 记录需要保留的缓存
                if (block.engineResult != null) {
                    cachesToKeep.add(block.engineResult);
                }

                // 预加载两个块
                if (count >= 2) {
                    // Blocks that are neither text nor delay do not count, so the window can span
                    // more than two list entries.
                    break;
                }
            }

            // 释放不需要的缓存
            for (int i = 0; i < blocks.size(); i++) {
                PlaybackBlock block = blocks.get(i);

                // Every block whose entry is not in the window is reset, including blocks with no
                // entry, which clears their stale flag and measuring reader. duration and
                // estimatedDuration survive, so released blocks still count in progress and seek.
                if (!cachesToKeep.contains(block.engineResult)) {
                    PlaybackBlock.release(block);
                }
            }
        }

        /**
         * 释放播放资源
         */
        public void releaseResources() {
            // 关闭PCM读取器
            if (pcmReader != null) {
                pcmReader.close();
                pcmReader = null;
            }

            // 释放所有播放块
            if (blocks != null) {
                for (PlaybackBlock csb : blocks) {
                    PlaybackBlock.release(csb);
                }

                blocks.clear();
                blocks = null;
            }

            // 释放音频效果处理器
            if (audioEffect != null) {
                audioEffect.release();
                audioEffect = null;
            }

            // 清理TTS引擎
            for (String type : engines.keySet()) {
                TtsEngineWrapper wrapper = engines.get(type);
                wrapper.cancel();
                wrapper.destroy();
            }

            // 停止解码线程
            if (decodeThread != null) {
                // quitSafely lets messages already due on the decode thread finish before its
                // looper stops.
                decodeThread.quitSafely();
                decodeThread = null;
            }

            // Cleared so the next START builds new wrappers on the new decode thread.
            engines.clear();
            request = null;
            blockIndex = 0;
            blocks = null;
            totalDuration = 0;
        }

        /**
         * 估算播放总长度
         *
         * @return 估算的总长度（字节）
         */
        public long estimateDuration() {
            // Bytes per code point are taken from the longest measured text block.
            int bytesPerCodePoint = 0;  // 每个码点的平均字节数
            int maxCodePointLen = 0;  // 已知长度的文本块中最大的码点数
            long total = 0;  // 累计总长度

            // 计算每个码点的字节数，用于估算未知块的长度
            for (PlaybackBlock block : blocks) {
                // Refreshes each block's duration as a side effect, opening a measuring reader on
                // text blocks whose entries are still in progress.
                long duration = PlaybackBlock.computeDurationOf(block, frameBytes);

                if (duration != -1) {
                    // 更新最大码点数和对应的每码点字节数
                    if (block.block instanceof TextSplitBlock.TextBlock) {
                        // The rate comes from the measured text block with the most code points,
                        // the first such block on a tie; e.g. 50 code points over 12000 bytes
                        // gives 240 bytes each.
                        if (PlaybackBlock.getCodePointCount(block) > maxCodePointLen) {
                            maxCodePointLen = PlaybackBlock.getCodePointCount(block);
                            bytesPerCodePoint = (int) (duration / maxCodePointLen);
                        }
                    }

                    // Measured delay blocks count toward the total as well.
                    total += duration;
                }
            }

            // 确保每码点的最小估算值
            bytesPerCodePoint = Math.max(200, bytesPerCodePoint);

            // 估算未知块的长度
            for (PlaybackBlock block : blocks) {
                if (block.block instanceof TextSplitBlock.TextBlock) {
                    if (block.duration == -1) {
                        // Unmeasured text blocks are estimated as code points × rate, with a floor
                        // of 200 on the rate; e.g. 30 code points at 240 gives 7200 bytes.
                        // Measured blocks keep their previous estimate.
                        block.estimatedDuration = (long) PlaybackBlock.getCodePointCount(block) * bytesPerCodePoint;
                        total += block.estimatedDuration;
                    }
                }
            }

            return total;
        }

        /**
         * 播放引擎监听器
         * 处理TTS引擎的回调事件
         */
        public class EngineListener implements TtsListener {

            /**
             * 记录对应文本块的错误码和错误消息
             *
             * @param errorCode    错误码
             * @param errorMessage 错误消息
             * @param block        文本块
             */
            @Override
            public void onError(int what, int errorCode, String errorMessage, TextSplitBlock block) {
                // Read once into a local because releaseResources sets the field to null; a null
                // list means no request is active.
                List<PlaybackBlock> list = PlayerHandler.this.blocks;

                if (list == null) {
                    return;
                }

                // 查找对应的播放块，更新错误信息
                for (PlaybackBlock playbackBlock : new ArrayList<>(list)) {
                    // Matches by identity against the block object given to the engine, iterating
                    // over a copy of the list.
                    if (playbackBlock.block == block) {
                        playbackBlock.errorMessage = errorMessage;
                        // errorMessage is written before the volatile errorCode, so a thread that
                        // reads a nonzero code also sees the message.
                        playbackBlock.errorCode = errorCode;
                        break;
                    }
                }
            }

            /**
             * 块结束回调
             */
            @Override
            public void onBlockEnd(TextSplitBlock block, long durationMs, boolean succeeded) {
            }

            /**
             * 进度回调
             */
            @Override
            public void onProgress(int totalOffset) {
            }

            /**
             * 块开始回调
             */
            @Override
            public void onBlockStart(TextSplitBlock block) {
            }

            /**
             * 音频输出回调
             */
            @Override
            public int onOutput(byte[] data, int invocation, int size, int offset, int duration) {
                // Returns 0 without using the data; playback reads audio through PcmStreamReader
                // on cache entries, not through this callback.
                return 0;
            }
        }
    }

    /**
     * 播放块
     * 表示一个待播放的文本块及其关联的音频数据
     */
    public static class PlaybackBlock {
        /**
         * Lengths here are in bytes, and -1 means unknown; duration is measured from synthesized
         * audio, while estimatedDuration is set by estimateDuration for text blocks only.
         */
        public long estimatedDuration;  // 估算时长
        public long duration;  // 实际时长
        /**
         * Used only by computeDuration to measure length, separate from the handler's playback
         * reader, and closed by reset.
         */
        public PcmStreamReader pcmReader;  // PCM读取器
        public TextSplitBlock block;  // 文本块
        public AudioCacheEntry engineResult;  // 引擎合成结果
        /**
         * volatile, so a code written by EngineListener.onError is seen by the handler's thread.
         */
        public volatile int errorCode;  // 错误码
        /**
         * Forces prepareBlocks to create a new entry even when the block already has one.
         */
        public boolean stale;  // 是否需要重新合成
        /**
         * Cached count; 0 means not yet counted.
         */
        public int codePointCount;  // 码点数量
        public String errorMessage;  // 错误消息

        /**
         * 构造函数
         *
         * @param block        文本块
         * @param engineResult 引擎合成结果
         * @param stale        是否需要重新合成
         */
        public PlaybackBlock(TextSplitBlock block, AudioCacheEntry engineResult, boolean stale) {
            estimatedDuration = -1;
            duration = -1;
            this.block = block;
            this.engineResult = engineResult;
            this.stale = stale;
        }

        /**
         * 重置播放块，释放资源
         */
        public void reset() {
            // Returns the entry to the cache manager and clears stale, so the block is
            // resynthesized only if its entry is missing. The reader that measured the entry is
            // closed with it.
            if (engineResult != null) {
                CacheManager.getInstance().release(engineResult);
            }
            if (pcmReader != null) {
                pcmReader.close();
                pcmReader = null;
            }

            engineResult = null;
            stale = false;
        }

        /**
         * 计算码点数量
         *
         * @return 码点数量
         */
        public int countCodePoints() {
            if (block instanceof TextSplitBlock.TextBlock) {
                String text = ((TextSplitBlock.TextBlock) block).getText();
                // Counts once and caches the result; code points differ from chars for surrogate
                // pairs, e.g. a letter plus one emoji is 3 chars but 2 code points. Empty text
                // gives 0 and is recounted on each call.
                return codePointCount > 0 ? codePointCount : (codePointCount = text.codePointCount(0, text.length()));
            } else {
                return 0;
            }
        }

        /**
         * 计算块的长度
         *
         * @param frameBytes 每毫秒字节数
         * @return 计算的长度（字节），未知时为 -1
         */
        public long computeDuration(int frameBytes) {
            if (block instanceof TextSplitBlock.DelayTime) {
                // A delay's length follows directly from its milliseconds, e.g. 500 ms × 32 =
                // 16000 bytes.
                duration = (long) ((TextSplitBlock.DelayTime) block).getDelayMs() * frameBytes;
            } else {
                if (block instanceof TextSplitBlock.TextBlock) {
                    // A reader opened for a previous entry is closed and discarded.
                    if (pcmReader != null && pcmReader.getSource() != engineResult) {
                        pcmReader.close();
                        pcmReader = null;
                    }

                    // Measured only while the entry exists and is neither failed nor done;
                    // otherwise duration keeps its last value.
                    if (engineResult != null && !engineResult.isFailed() && !engineResult.isDone()) {
                        // 初始化PCM读取器计算长度
                        if (pcmReader == null) {
                            pcmReader = new PcmStreamReader();
                            pcmReader.open(engineResult);
                        }

                        pcmReader.prepareReader();
                        // The bytes the reader has taken in so far; a value of 0 or less stays
                        // unknown.
                        duration = pcmReader.getReaderPosition() <= 0L ? -1L : pcmReader.getReaderPosition();
                    }
                } else {
                    // Blocks of any other kind never get a length.
                    duration = -1;
                }
            }

            return duration;
        }

        /**
         * 释放播放块资源
         *
         * @param block 播放块
         */
        public static void release(PlaybackBlock block) {
            block.reset();
        }

        /**
         * 获取码点数量
         *
         * @param block 播放块
         * @return 码点数量
         */
        public static int getCodePointCount(PlaybackBlock block) {
            return block.countCodePoints();
        }

        /**
         * 计算块的长度
         *
         * @param block      播放块
         * @param frameBytes 每毫秒字节数
         * @return 计算的长度
         */
        public static long computeDurationOf(PlaybackBlock block, int frameBytes) {
            return block.computeDuration(frameBytes);
        }
    }
}
