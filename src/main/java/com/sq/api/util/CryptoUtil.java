/*
 * Wraps javax.crypto symmetric ciphers in Transformer objects keyed by a transformation string
 * such as "AES/ECB/PKCS5Padding". get returns a cached Transformer, and each encrypt or decrypt
 * call builds a key from the raw bytes of the secret string and a fresh Cipher. The Base64
 * variants use NO_WRAP so output has no line breaks, and decryptFromBase64 reverses
 * encryptToBase64 given the same key and transformation. Checked crypto exceptions escape without
 * being declared.
 */
package com.sq.api.util;

import android.util.Base64;

import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * Maps each transformation string to its Transformer; this class only adds entries, never
     * removes them.
     */
    public static final HashMap<String, Transformer> cache;

    static {
        cache = new HashMap<>();
    }

    public static class Transformer {

        public final String transformation;

        public Transformer(String transformation) {
            this.transformation = transformation;
        }

        /**
         * The key's algorithm is the text before the first slash, so "AES/ECB/PKCS5Padding" gives
         * "AES"; the key bytes come straight from secretKey, so for AES they must be 16, 24 or 32
         * bytes long or init fails.
         */
        public byte[] encrypt(String data, String secretKey) {
            try {
                //第一步：生成密钥
                SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), transformation.split("/")[0]);
                //第二步：获取加密对象。
                Cipher cipher = Cipher.getInstance(transformation);
                //第三步：设置 Cipher 对象为加密模式，并加载对称密钥。
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // Text is encoded with the platform default charset, and decrypt decodes with it,
                // so both sides must share that charset.
                return cipher.doFinal(data.getBytes());
            } catch (Throwable t) {
                // Any failure, such as a bad key length or padding, reaches the caller unchanged
                // rather than wrapped.
                throw rethrow(t);
            }
        }

        public String encryptToBase64(String data, String secretKey) {
            return Base64.encodeToString(encrypt(data, secretKey), Base64.NO_WRAP);
        }

        public String decrypt(byte[] data, String secretKey) {
            try {
                //第一步：生成密钥
                SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), transformation.split("/")[0]);
                //第二步：获取加密对象。
                Cipher cipher = Cipher.getInstance(transformation);
                //第三步：设置 Cipher 对象为解密模式，并加载对称密钥。
                cipher.init(Cipher.DECRYPT_MODE, key);
                return new String(cipher.doFinal(data));
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        public String decryptFromBase64(String base64, String secretKey) {
            // Malformed Base64 throws IllegalArgumentException here, outside the try, so it
            // propagates directly.
            byte[] data = Base64.decode(base64, Base64.NO_WRAP);
            return decrypt(data, secretKey);
        }

        // 将受检异常原样抛出，无需声明
        private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            // At each call site T is inferred as RuntimeException, so checked exceptions pass
            // without a throws clause; the return type only lets callers write throw rethrow(t).
            throw (T) t;
        }

    }

    public static Transformer get(String transformation) {
        // The first request creates and caches a Transformer; later requests for the same string
        // get that instance.
        Transformer transformer = cache.get(transformation);
        if (transformer == null) {
            transformer = new Transformer(transformation);
            cache.put(transformation, transformer);
        }
        return transformer;
    }
}
