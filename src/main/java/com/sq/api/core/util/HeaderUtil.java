package com.sq.api.core.util;

import java.util.List;
import java.util.Map;

public class HeaderUtil {

    /**
     * 每个消息头一行：name: value
     */
    public static String format(Map<String, List<String>> headers) {
        StringBuilder builder = new StringBuilder();
        if (headers == null) {
            return builder.toString();
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(entry.getKey()).append(": ").append(value);
            }
        }
        return builder.toString();
    }
}
