/*
 * Stand-in, not the product: reads a tombstone written by the xCrash stand-in (XCrash.java):
 * "key: 'value'" header lines and "section:" blocks that end at a blank line.
 */
package com.sq.xcrash;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class TombstoneParser {

    public static Map<String, String> parse(String logPath, String emergency) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (logPath == null) {
            return map;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(logPath))) {
            String section = null;
            StringBuilder body = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                if (section != null) {
                    if (line.isEmpty()) {
                        map.put(section, body.toString());
                        section = null;
                    } else {
                        body.append(line).append('\n');
                    }
                } else if (line.endsWith(":")) {
                    section = line.substring(0, line.length() - 1);
                    body.setLength(0);
                } else if (line.contains(": '") && line.endsWith("'")) {
                    int i = line.indexOf(": '");
                    map.put(line.substring(0, i), line.substring(i + 3, line.length() - 1));
                }
            }
            if (section != null) {
                map.put(section, body.toString());
            }
        }
        if (emergency != null) {
            map.put("emergency", emergency);
        }
        return map;
    }
}
