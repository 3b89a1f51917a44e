package cn.uc.paysdk.log;

import android.util.SparseArray;

/**
 * 按日志类型 (action) 提供写入通道: 1 调试, 2 事件, 3 标记, 4 严重错误, 5 耗时
 */
public class LogWriterFactory {
    private final SparseArray<LogChannel> channels = new SparseArray<LogChannel>();

    public LogWriterFactory() {
        channels.put(1, new LogChannel("debug"));
        channels.put(2, new LogChannel("event"));
        channels.put(3, new LogChannel("mark"));
        channels.put(4, new LogChannel("critical"));
        channels.put(5, new LogChannel("duration"));
    }

    /** @return 对应的通道, 未知类型为 null */
    public LogChannel getChannel(int action) {
        return channels.get(action);
    }
}
