package cn.uc.paysdk.log.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import cn.uc.paysdk.log.LogChannel;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogFiles;
import cn.uc.paysdk.log.LogRecord;
import cn.uc.paysdk.log.LogWriter;

/**
 * 把日志记录按行追加到日志文件夹中 "通道_日期.log" 文件
 */
public class FileLogWriter implements LogWriter {
    private final String directory;
    private LogChannel channel;

    public FileLogWriter(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void bindChannel(LogChannel channel) {
        this.channel = channel;
    }

    @Override
    public void writeRecord(LogContext context, LogRecord record) {
        append(context, record, false);
    }

    @Override
    public void flushRecord(LogContext logContext, LogRecord record) {
        append(logContext, record, true);
    }

    private void append(LogContext context, LogRecord record, boolean sync) {
        File dir = new File(directory);
        File file = new File(dir, DateLogFileName.name(channel.getName(), new Date(record.getTime())));
        boolean created = !file.exists();
        if (created && !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((record.toLine() + "\n").getBytes(StandardCharsets.UTF_8));
            if (sync) {
                out.getFD().sync();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (created) {
            LogFiles.trimOldLogs(context);
        }
    }
}
