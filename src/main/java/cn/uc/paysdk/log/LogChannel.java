package cn.uc.paysdk.log;

/**
 * 日志写入通道: 一类日志 (action) 写入以通道名开头的文件
 */
public class LogChannel {
    private final String name;

    public LogChannel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
