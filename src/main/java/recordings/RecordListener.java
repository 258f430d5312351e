package recordings;

import java.util.List;

/**
 * 录音监听器接口
 */
public interface RecordListener {
    /**
     * 添加记录的监听器回调
     * @param added 已添加的录音
     */
    void onRecordsAdded(List<Record> added);

    /**
     * 删除记录的监听器回调
     * @param removed 已删除的ID列表
     */
    void onRecordsDeleted(List<Long> removed);

    /**
     * 找不到对应文件的监听器回调
     * @param removed 文件不存在的录音
     */
    void onRecordsMissing(List<Record> removed);

    /**
     * 记录被丢到垃圾桶的监听器回调
     * @param trashed 被丢到垃圾桶的录音
     */
    void onRecordsTrashed(List<Record> trashed);
}
