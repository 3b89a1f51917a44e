package cn.uc.paysdk.log;

import cn.uc.paysdk.log.impl.FileLogWriter;

/**
 * 为日志记录选择写入器: 日志上下文就绪后写入内部存储的日志文件夹
 */
public class LogWriterSelector {
    private FileLogWriter fileWriter;

    /** @return 写入器, 上下文尚无存储路径时为 null */
    public LogWriter select(LogContext context, LogRecord record) {
        if (context.getSystemProxy() == null || context.getConfig() == null) {
            return null;
        }
        String path = context.getInternalLogPath();
        if (path == null) {
            return null;
        }
        if (fileWriter == null || !fileWriter.getDirectory().equals(path)) {
            fileWriter = new FileLogWriter(path);
        }
        return fileWriter;
    }
}
