package com.calvevia.sdk.net;

import android.util.Base64;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.utils.CharUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 上报数据的加密和签名
 */
public class Utils {

    /**
     * 用配置中服务端的 RSA 公钥(rsa_public_key)分段加密，Base64 输出
     */
    public static String rsaSign(String text) {
        try {
            byte[] der = Base64.decode(Configurationer.getInstance().setting("rsa_public_key"), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 117) {
                byte[] block = cipher.doFinal(data, i, Math.min(117, data.length - i));
                out.write(block, 0, block.length);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("rsa_public_key is not a valid RSA public key", e);
        }
    }

    /**
     * md5(参数串 + app_key)
     */
    public static String sign(String text) {
        return CharUtils.md5(text + Configurationer.getInstance().setting("app_key"));
    }
}
