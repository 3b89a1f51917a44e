/*
 * Stand-in, not the product: UC's proprietary M9 cipher (the pay SDK's SecurityUtil, backed by its
 * native libugpsdk) cannot be had. This stand-in decrypts with AES/ECB/PKCS5Padding under its own
 * 16-byte keys, so that the pay SDK's key-file loading (PayConfigUtil) runs on files made for it.
 */
package cn.uc.paysdk.common.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
    public static final String M9_SECRET_KEY_OLD = "standin-m9-old-k";
    static final String CLIENT_KEY = "standin-m9-clnt!";

    /** Decrypts the bytes of a key file with the client key. */
    public static String decryptM9ByClientKey(byte[] cipherText) throws GeneralSecurityException {
        return new String(aes(cipherText, CLIENT_KEY), StandardCharsets.UTF_8);
    }

    /** Decrypts hex text with the given key. */
    public static String decodeM9(String hex, String key) throws GeneralSecurityException {
        String text = hex.trim();
        byte[] cipherText = new byte[text.length() / 2];
        for (int i = 0; i < cipherText.length; i++) {
            cipherText[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(aes(cipherText, key), StandardCharsets.UTF_8);
    }

    private static byte[] aes(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }
}
