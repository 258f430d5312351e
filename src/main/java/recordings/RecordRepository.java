package recordings;

import java.util.List;

import org.mivonia.commonlibrary.model.SubscriptionStatus;

/**
 * 录音数据提供仓库
 */
public interface RecordRepository {

    /**
     * 查询本地保存的订阅状态列表
     * @return 订阅状态列表
     */
    List<SubscriptionStatus> getSubscriptionStatuses();

    /**
     * 清空并保存订阅状态列表
     * @param list 订阅状态列表
     */
    void saveSubscriptionStatuses(List<SubscriptionStatus> list);

    /**
     * 查询本地录音列表
     * @param count 查询数量
     * @param bookmark 是否只查收藏
     * @return 录音列表
     */
    List<Record> getRecords(int count, boolean bookmark);

    /**
     * 查询本地单条录音记录
     * @param recordId 录音id
     * @param bookmark 是否只查收藏
     * @return 录音信息
     */
    Record getRecord(long recordId, boolean bookmark);

    /**
     * 删除本地单条录音记录
     * @param recordId 录音id
     * @param listener 不接收删除通知的录音监听器
     */
    void deleteRecord(long recordId, RecordListener listener);

    /**
     * 保存新录音
     * @param record 录音信息
     * @return 已保存的录音信息
     */
    Record addRecord(Record record);

    /**
     * 更新录音记录，成功后通知监听器录音已被丢到垃圾桶
     * @param record 录音信息
     * @return 成功则true，失败则false，未执行则false
     */
    boolean updateRecord(Record record);

    /**
     * 收藏录音
     * @param recordId 录音id
     * @return 成功则true，失败则false，未执行则false
     */
    boolean bookmarkRecord(long recordId);
    /**
     * 取消收藏
     * @param recordId 录音id
     * @return 成功则true，失败则false，未执行则false
     */
    boolean unbookmarkRecord(long recordId);

    /**
     * 添加回调函数
     * @param listener 录音监听器
     */
    void addListener(RecordListener listener);

    /**
     * 删除回调函数
     * @param listener 录音监听器
     */
    void removeListener(RecordListener listener);
}
