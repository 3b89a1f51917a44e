package com.sq.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多任务窗口：云手机 id 与其所在任务（MultiTaskActivity 的 taskId）的对应
 */
public final class MultiTaskCollector {

    public static final Map<String, String> taskMap = new ConcurrentHashMap<>();

    private static final MultiTaskCollector INSTANCE = new MultiTaskCollector();

    public static MultiTaskCollector getInstance() {
        return INSTANCE;
    }

    public String getTask(String key) {
        return key == null ? null : taskMap.get(key);
    }
}
