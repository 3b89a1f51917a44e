package cn.uc.paysdk.log.impl;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogUploader;

/**
 * 日志上传开关: 打开时把日志文件 POST 到日志服务器 (uploadUrl), 成功后删除该文件
 */
public class LogSwitch implements LogUploader {
    /** 日志服务器地址 (设置项); 未设置时不上传 */
    public static String uploadUrl;

    private final boolean enabled;

    public LogSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void upload(final String path) {
        final String url = uploadUrl;
        if (!enabled || url == null) {
            return;
        }
        LogContext.NETWORK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    byte[] body = Files.readAllBytes(file.toPath());
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "?file=" + file.getName()).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    LogContext.sIsUploadSuccess = code / 100 == 2;
                    if (LogContext.sIsUploadSuccess) {
                        file.delete();
                    }
                } catch (Exception e) {
                    LogContext.sIsUploadSuccess = false;
                }
            }
        });
    }
}
