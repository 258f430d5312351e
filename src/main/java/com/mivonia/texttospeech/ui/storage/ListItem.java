/*
 * Holds one stored speech record as a serializable row model: file metadata such as name,
 * extension, path, size, duration and audio format, plus the text-to-speech settings used to make
 * it. The constructor copies every argument into a field and formats the created time, added time
 * and duration once through DateUtils, so the string getters return those cached texts instead of
 * formatting on each call. Only the bookmark flag can change after construction; every other field
 * is final.
 */
package com.mivonia.texttospeech.ui.storage;

import app.storage.DateUtils;

import java.io.Serializable;

public class ListItem implements Serializable {
    private final long id;// record id
    private final String name;// record name without file extension
    private final String format;// record file extension
    private final String path;// record file path
    private final String description;
    private final String durationStr;// formatted record duration
    private final long duration;// record duration
    private final long size;// record file size
    private final int sampleRate;// record file sample rate
    private final int channelCount;// record file channel count
    private final int bitrate;// record file bitrate
    private final long created;// record created time
    private final long added;// record added time
    private final String addedTime;// formatted record added time
    private final String createTime;// formatted record created time

    /**
     * The only mutable field; setBookmarked changes it, so a shared instance reflects a bookmark
     * toggle without being rebuilt.
     */
    private boolean bookmarked;
    /**
     * Fixed to an empty string by the constructor; no parameter feeds it, and both getAvatar_url
     * and getImageUrl return it.
     */
    private final String avatar_url;
    private final String ttsTextPath;
    private final String ttsRoleId;
    private final String ttsRoleName;// tts voice role name
    private final int ttsVol;
    private final int ttsSpeed;
    private final int ttsPitch;
    private final long ttsStartDelay;
    private final String ttsMusicId;
    private final String ttsMusicName;
    private final int ttsMusicVol;
    private final long ttsMusicStartDelay;
    private final long ttsMusicEndDelay;

    /**
     * Parameters are positional and many share a type, so callers must keep this exact order;
     * swapping, say, sample_rate and channel_count compiles but stores the wrong values. The
     * extension argument becomes the format field and file_path becomes path.
     */
    public ListItem(
            long id,
            String name,
            String extension,
            String description,
            long duration,
            long size,
            long created,
            long added,
            String file_path,
            int sample_rate,
            int channel_count,
            int bitrate,
            boolean bookmarked,
            String tts_text_path,
            String tts_role_id,
            String tts_role,
            int tts_vol,
            int tts_speed,
            int tts_pitch,
            long tts_startdelay,
            String tts_music_id,
            String tts_music_name,
            int tts_music_vol,
            long tts_music_startdelay,
            long tts_music_enddelay
    ) {
        this.id = id;
        this.name = name;
        this.format = extension;
        this.description = description;
        this.created = created;
        // Formatting uses the parameter, not the field, so it does not depend on the order of
        // these assignments; the text is fixed here and never refreshed later.
        this.createTime = convertTimeToStr(created);
        this.added = added;
        this.addedTime = convertTimeToStr(added);
        this.duration = duration;
        this.size = size;
        // The raw duration and its formatted text are both final, so they cannot drift apart after
        // construction.
        this.durationStr = convertDurationToStr(duration);
        this.path = file_path;
        this.sampleRate = sample_rate;
        this.channelCount = channel_count;
        this.bitrate = bitrate;
        this.bookmarked = bookmarked;

        this.avatar_url = "";

        this.ttsTextPath = tts_text_path;
        this.ttsRoleId = tts_role_id;
        this.ttsRoleName = tts_role;
        this.ttsVol = tts_vol;
        this.ttsSpeed = tts_speed;
        this.ttsPitch = tts_pitch;
        this.ttsStartDelay = tts_startdelay;
        this.ttsMusicId = tts_music_id;
        this.ttsMusicName = tts_music_name;
        this.ttsMusicVol = tts_music_vol;
        this.ttsMusicStartDelay = tts_music_startdelay;
        this.ttsMusicEndDelay = tts_music_enddelay;
    }

    /**
     * Thin wrapper so all duration text in this class goes through DateUtils.formatDuration; the
     * unit of duration is whatever that method expects.
     */
    private String convertDurationToStr(long duration) {
        return DateUtils.formatDuration(duration);
    }

    private String convertTimeToStr(long time) {
        return DateUtils.formatTime(time);
    }

    public long getAdded() {
        return added;
    }

    /**
     * getAddedTime and getAddedTimeStr return the same cached string, as do getCreateTime and
     * getCreateTimeStr.
     */
    public String getAddedTime() {
        return addedTime;
    }

    public String getAddedTimeStr() {
        return addedTime;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateTimeStr() {
        return createTime;
    }

    public long getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public String getFormat() {
        return format;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return avatar_url;
    }

    public String getName() {
        return name;
    }

    /**
     * Joins name and format with a dot, e.g. name "speech" and format "mp3" give "speech.mp3"; an
     * empty format leaves a trailing dot, and a null one is appended as the text null by Java
     * string concatenation.
     */
    public String getNameWithExtension() {
        return name + "." + format;
    }

    public String getPath() {
        return path;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public long getSize() {
        return size;
    }

    public long getTtsMusicEndDelay() {
        return ttsMusicEndDelay;
    }

    public String getTtsMusicId() {
        return ttsMusicId;
    }

    public String getTtsMusicName() {
        return ttsMusicName;
    }

    public long getTtsMusicStartDelay() {
        return ttsMusicStartDelay;
    }

    public int getTtsMusicVol() {
        return ttsMusicVol;
    }

    public int getTtsPitch() {
        return ttsPitch;
    }

    public String getTtsRoleId() {
        return ttsRoleId;
    }

    public String getTtsRoleName() {
        return ttsRoleName;
    }

    public int getTtsSpeed() {
        return ttsSpeed;
    }

    public long getTtsStartDelay() {
        return ttsStartDelay;
    }

    public String getTtsTextPath() {
        return ttsTextPath;
    }

    public int getTtsVol() {
        return ttsVol;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    /**
     * Only changes the flag; nothing else in the item depends on it.
     */
    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    @Override
    public String toString() {
        // Lists the file and bookmark fields but none of the tts fields, so log lines built from
        // it do not show the voice or music settings.
        return "ListItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", format='" + format + '\'' +
                ", path='" + path + '\'' +
                ", description='" + description + '\'' +
                ", durationStr='" + durationStr + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", bitrate=" + bitrate +
                ", created=" + created +
                ", added=" + added +
                ", addedTime='" + addedTime + '\'' +
                ", createTime='" + createTime + '\'' +
                ", bookmarked=" + bookmarked +
                ", avatar_url='" + avatar_url + '\'' +
                '}';
    }
}
