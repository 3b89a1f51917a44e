package cn.uc.paysdk.log;

/**
 * 一条日志记录
 */
public class LogRecord {
    private final int priority;
    private final int action;
    private final String component;
    private final String dbgLog;
    private final String tag;
    private final String extra;
    private final String title;
    private final boolean isUpload;
    private final String status;
    private final long duration;
    private final String notes;
    private final long time = System.currentTimeMillis();

    public LogRecord(int priority, int action, String component, String dbgLog, String tag, String extra,
                     String title, boolean isUpload, String status, long duration, String notes) {
        this.priority = priority;
        this.action = action;
        this.component = component;
        this.dbgLog = dbgLog;
        this.tag = tag;
        this.extra = extra;
        this.title = title;
        this.isUpload = isUpload;
        this.status = status;
        this.duration = duration;
        this.notes = notes;
    }

    public int getAction() {
        return action;
    }

    public long getTime() {
        return time;
    }

    /** 写入日志文件的一行, 字段以制表符分隔 */
    public String toLine() {
        return time + "\t" + priority + "\t" + component + "\t" + tag + "\t" + status + "\t" + duration + "\t"
                + isUpload + "\t" + dbgLog + "\t" + extra + "\t" + title + "\t" + notes;
    }
}
