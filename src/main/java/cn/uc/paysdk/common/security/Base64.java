package cn.uc.paysdk.common.security;

public class Base64 {

    /** 解码标准 Base64 文本 (可含换行) */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
