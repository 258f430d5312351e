/*
 * Holds one recording row: the file's facts (path, format, size, sample rate, channels, bitrate),
 * its timestamps, a bookmark flag, and the TTS voice and background-music settings used for it.
 * RecordDataSource builds instances from export rows and turns them back into column values.
 * RecordRepositoryImpl passes them to listeners and checks their path on disk. Most fields are
 * final; duration, path and bookmark can change after construction, and bookmarkRecord and
 * unbookmarkRecord call setBookmark before they write the row back.
 */
package recordings;

/**
 * 录音信息实体
 */
public class Record {
    /**
     * Database _id. The value -1 marks a record that is not yet stored: toContentValues then
     * leaves _id out, so SQLite assigns one through AUTOINCREMENT.
     */
    public final long recordId;
    public final String name;
    public long duration;
    public final long created;
    public final long added;
    /**
     * Time the record went to trash, on the same milliseconds-since-epoch scale as Date.getTime(),
     * because purgeExpiredTrash compares it with the current time. Rows read from the export table
     * have no such column and get Long.MAX_VALUE instead.
     */
    public final long removed;
    /**
     * The repository checks this path with File.exists on each read. When no file is there,
     * listeners get onRecordsMissing, but the record is still returned.
     */
    public String path;
    public final String format;
    public final long size;
    public final int sampleRate;
    public final int channelCount;
    public final int bitrate;

    /**
     * Stored as INTEGER 1 or 0 in the bookmark column and read back as true for any non-zero
     * value.
     */
    public boolean bookmark;
    // 台词文本、角色信息、角色语速音量及背景音
    public final String ttsText;
    public final String ttsRoleId;
    public final String ttsRoleName;
    /**
     * The schema defaults the volume, speed and pitch columns to 50 each.
     */
    public final int ttsVol;
    public final int ttsSpeed;
    public final int ttsPitch;
    public final long ttsStartDelay;
    /**
     * toContentValues writes a null music id or music name as an empty string, because both
     * columns are NOT NULL; it writes the other string fields as they are.
     */
    public final String ttsMusicId;
    public final String ttsMusicName;
    public final int ttsMusicVol;
    public final long ttsMusicStartDelay;
    public final long ttsMusicEndDelay;

    // 录音信息实体构造函数
    public Record(long recordId, String name, long duration, long created, long added, long removed,
                  String path, String format, long size, int sampleRate, int channelCount, int bitrate,
                  boolean bookmark, String ttsText, String ttsRoleId, String ttsRoleName,
                  int ttsVol, int ttsSpeed, int ttsPitch, long ttsStartDelay,
                  String ttsMusicId, String ttsMusicName, int ttsMusicVol,
                  long ttsMusicStartDelay, long ttsMusicEndDelay) {

        // Plain field assignment with no checks. A null name is accepted here, but toContentValues
        // later refuses to convert such a record and returns null.
        this.recordId = recordId;
        this.name = name;
        this.duration = duration;
        this.created = created;
        this.added = added;
        this.removed = removed;
        this.path = path;
        this.format = format;
        this.size = size;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
        this.bookmark = bookmark;

        this.ttsText = ttsText;
        this.ttsRoleId = ttsRoleId;
        this.ttsRoleName = ttsRoleName;
        this.ttsVol = ttsVol;
        this.ttsSpeed = ttsSpeed;
        this.ttsPitch = ttsPitch;
        this.ttsStartDelay = ttsStartDelay;
        this.ttsMusicId = ttsMusicId;
        this.ttsMusicName = ttsMusicName;
        this.ttsMusicVol = ttsMusicVol;
        this.ttsMusicStartDelay = ttsMusicStartDelay;
        this.ttsMusicEndDelay = ttsMusicEndDelay;
    }

    /**
     * 获取台词文本字段
     * @return 台词文本
     */
    public String getTtsText() { return ttsText; }

    /**
     * 获取角色ID
     * @return 角色ID
     */
    public String getTtsRoleId() { return ttsRoleId; }

    /**
     * 获取角色名
     * @return 角色名
     */
    public String getTtsRoleName() { return ttsRoleName; }

    /**
     * 获取角色音量
     * @return 角色音量
     */
    public int getTtsVol() { return ttsVol; }

    /**
     * 获取角色语速
     * @return 角色语速
     */
    public int getTtsSpeed() { return ttsSpeed; }

    /**
     * 获取角色音调
     * @return 角色音调
     */
    public int getTtsPitch() { return ttsPitch; }

    /**
     * 获取角色开始延时
     * @return 角色开始延时
     */
    public long getTtsStartDelay() { return ttsStartDelay; }

    /**
     * 获取背景音ID
     * @return 背景音ID
     */
    public String getTtsMusicId() { return ttsMusicId; }

    /**
     * 获取背景音名
     * @return 背景音名
     */
    public String getTtsMusicName() { return ttsMusicName; }

    /**
     * 获取背景音音量
     * @return 背景音音量
     */
    public int getTtsMusicVol() { return ttsMusicVol; }

    /**
     * 获取背景音开始延时
     * @return 背景音开始延时
     */
    public long getTtsMusicStartDelay() { return ttsMusicStartDelay; }

    /**
     * 获取背景音结束延时
     * @return 背景音结束延时
     */
    public long getTtsMusicEndDelay() { return ttsMusicEndDelay; }

    /**
     * 录音ID (数据库ID)
     * @return ID
     */
    public long getRecordId() { return recordId; }

    /**
     * 获取录音名
     * @return 录音名
     */
    public String getName() { return name; }

    /**
     * 获取已录制时长
     * @return 已录制时长
     */
    public long getDuration() { return duration; }

    /**
     * 录音创建时间
     * @return 录音创建时间
     */
    public long getCreated() { return created; }

    /**
     * 获取信息添加时间
     * @return 信息添加时间
     */
    public long getAdded() { return added; }

    /**
     * 获取删除时间
     * @return 删除时间
     */
    public long getRemoved() { return removed; }

    /**
     * 录音文件所在路径
     * @return 录音文件的路径
     */
    public String getPath() { return path; }

    /**
     * 录音文件格式
     * @return 录音文件格式
     */
    public String getFormat() { return format; }

    /**
     * 录音文件大小
     * @return 录音文件大小Byte
     */
    public long getSize() { return size; }

    /**
     * 录音文件采样率
     * @return 录音文件采样率
     */
    public int getSampleRate() { return sampleRate; }

    /**
     * 录音文件声道数
     * @return 录音文件声道数
     */
    public int getChannelCount() { return channelCount; }

    /**
     * 录音文件码率
     * @return 录音文件码率
     */
    public int getBitrate() { return bitrate; }

    /**
     * 查询是否已收藏
     * @return 已收藏则true，未收藏则false
     */
    public boolean isBookmark() { return bookmark; }

    /**
     * 设置文件收藏状态
     * @param bookmark 是否设置
     */
    public void setBookmark(boolean bookmark) { this.bookmark = bookmark; }

    /**
     * 生成录音信息的字符串描述
     * @return 录音信息字符串
     */
    @Override
    public String toString() {
        // Covers the recording and file fields only; none of the TTS fields appear in the output.
        return "Record{id=" + recordId + ", name='" + name + "', duration=" + duration
                + ", created=" + created + ", added=" + added + ", removed=" + removed
                + ", path='" + path + "', format='" + format + "', size=" + size
                + ", sampleRate=" + sampleRate + ", channelCount=" + channelCount
                + ", bitrate=" + bitrate + ", bookmark=" + bookmark + "}";
    }
}
