package cn.uc.paysdk.log.impl;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * 选出最后修改时间早于 date 前 days 天零点的日志文件 (days 为 0 时即今天以前写完的日志)
 */
public class LogRetentionPolicy implements FileFilter {
    private final long limit;

    public LogRetentionPolicy(Date date, int days) {
        limit = DateLogFileName.startOfDay(date, days);
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.lastModified() < limit;
    }
}
