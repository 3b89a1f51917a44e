package cn.uc.paysdk.common.security;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

    /** 关闭流, 忽略 null 与关闭时的异常 */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
