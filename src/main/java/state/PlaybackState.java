/*
 * Holds the speech service's play state as the home screen reads it: play state, request, text
 * blocks, highlighted range, position and completion flags. It is a plain mutable holder with no
 * logic; each setter stores its value and each getter returns it unchanged. Writers fill it in
 * field by field, so readers see whatever combination was set last.
 */
package state;

import java.util.List;

import org.mivonia.voicelibrary.model.TTSPlayState;
import org.mivonia.voicelibrary.text.TextSplitBlock;

import speech.SpeechRequest;

/**
 * The speech service's play state as the home screen shows it.
 */
public class PlaybackState {
    /**
     * Starts as STOPPED, so a new holder reads as stopped before any setter runs. Every other
     * field keeps its Java default of 0, false or null until it is set.
     */
    private TTSPlayState playState = TTSPlayState.STOPPED;
    /**
     * Stays null until setRequest is called, so readers must allow for a state with no request.
     */
    private SpeechRequest request;
    private List<TextSplitBlock> blocks;
    private int rangeStart;
    private int rangeEnd;
    private int blockIndex;
    private int charEnd;
    private boolean completed;
    private int offset;
    private long position;
    private long duration;
    private boolean last;
    private int textLength;
    private boolean forceRefresh;
    private int repeatIndex;
    private int repeatCount;

    public void setPlayState(TTSPlayState playState) {
        this.playState = playState;
    }

    /**
     * Paired with setPlayState despite the different name.
     */
    public TTSPlayState getState() {
        return playState;
    }

    public void setRequest(SpeechRequest request) {
        this.request = request;
    }

    public SpeechRequest getRequest() {
        return request;
    }

    /**
     * The list object itself is kept, not a copy, so later changes by the caller show through
     * getBlocks.
     */
    public void setBlocks(List<TextSplitBlock> blocks) {
        this.blocks = blocks;
    }

    public List<TextSplitBlock> getBlocks() {
        return blocks;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public void setCharEnd(int charEnd) {
        this.charEnd = charEnd;
    }

    /**
     * Index of the block being spoken.
     */
    public int getBlockIndex() {
        return blockIndex;
    }

    /**
     * Start of the highlighted range inside the block.
     */
    public int getRangeStart() {
        return rangeStart;
    }

    /**
     * End (exclusive) of the highlighted range inside the block.
     */
    public int getRangeEnd() {
        return rangeEnd;
    }

    /**
     * Set when playback stopped; true when it ran to the end.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * offset, position and duration are stored as given, without range checks or unit conversion.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isLast() {
        return last;
    }

    /**
     * The value is stored as given and is not derived from the request text.
     */
    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }

    public int getTextLength() {
        return textLength;
    }

    /**
     * Like completed, this flag stays set until a caller clears it.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public int getRepeatIndex() {
        return repeatIndex;
    }

    public int getRepeatCount() {
        return repeatCount;
    }
}
