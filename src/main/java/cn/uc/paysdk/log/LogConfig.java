package cn.uc.paysdk.log;

import android.content.Context;

/**
 * 日志存储规则: 最多保留的文件数与保留天数
 */
public class LogConfig {
    private final int maxFileCount = 50;
    private final int retainDays = 7;

    public LogConfig(Context context) {
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public int getRetainDays() {
        return retainDays;
    }
}
