package cn.uc.paysdk.log;

/**
 * 日志直接写入通道
 */
public interface LogWriter {

    /**
     * Logger.dispatchRecord binds a channel immediately before each writeRecord or flushRecord
     * call. flushRecord is used only for records with action 4.
     */
    void bindChannel(LogChannel channel);


    /**
     * 作为底层实现, 直接写入行为
     * 
     * @param record: {@link LogRecord}
     */
    void writeRecord(LogContext context, LogRecord record);

    /**
     * 作为底层实现, 直接冲进硬盘行为
     *
     * @param record
     */
    void flushRecord(LogContext logContext, LogRecord record);

}
