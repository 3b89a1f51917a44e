package com.brarario.devicesdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过系统 ping 逐跳增加 TTL 的路径追踪
 */
public class TraceRoute {
    private static final int MAX_HOPS = 30;
    private static final Pattern IP = Pattern.compile("\\b(?:[0-9]{1,3}\\.){3}[0-9]{1,3}\\b");
    private static final Pattern TIME = Pattern.compile("time=(\\d+(?:\\.\\d+)?)\\s*ms");

    public interface TraceCallback {
        void onHop(int ttl, String ip, float timeMs);

        void onHopTimeout(int ttl);

        void onComplete();

        void onError(String error);
    }

    public static void startTrace(String host, Set<String> targetIps, TraceCallback callback) {
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            String hopIp = null;
            float timeMs = -1;
            try {
                Process process = Runtime.getRuntime().exec(
                        new String[]{"ping", "-c", "1", "-t", String.valueOf(ttl), "-W", "2", host});
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.toLowerCase();
                        if (line.contains("bytes from") || line.contains("time to live exceeded")
                                || line.contains("ttl exceeded")) {
                            Matcher ip = IP.matcher(line);
                            if (ip.find()) hopIp = ip.group();
                            Matcher time = TIME.matcher(line);
                            if (time.find()) timeMs = Float.parseFloat(time.group(1));
                            break;
                        }
                    }
                }
                process.destroy();
            } catch (IOException e) {
                callback.onError(e.getMessage());
                return;
            }
            if (hopIp == null) {
                callback.onHopTimeout(ttl);
            } else {
                callback.onHop(ttl, hopIp, timeMs);
                if (targetIps.contains(hopIp)) break;
            }
        }
        callback.onComplete();
    }
}
