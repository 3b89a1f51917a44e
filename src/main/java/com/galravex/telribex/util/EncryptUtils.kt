/*
 * Encrypts and decrypts strings with RSA using one embedded public key, processing the data in
 * fixed-size chunks because a single RSA operation accepts only bounded input. Both methods
 * rebuild the key and cipher from RSA_PUBLIC_KEY on every call, so changing that field affects
 * later calls. Encryption turns text into bytes, encrypts each chunk, joins the results and
 * returns them as Base64. Decryption does the reverse, from Base64 input back to text. Both return
 * an empty string for null or empty input, or when any step throws.
 */
package com.galravex.telribex.util

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * 加解密工具类
 */
object EncryptUtils {

    /**
     * Base64 text of an X.509-encoded public key, decoded afresh on each encrypt and decrypt call.
     */
    var RSA_PUBLIC_KEY: String = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuh+W2yY8BpQNGILV1ExDRRVACnYOe+vCgSFhF0GVvE73XDYv00IO3V4yEAAlPzQ0t1fqk7YQZiVzlVJuefkXk2mOjyhp9iTjd1alZ753SfAtr8kEuXKBXb7abfihIB9pUipm/1FXSa8LsV41HaRkKpuMeyNdeJA7SvXstOThTIwIDAQAB"

    /**
     * 使用RSA公钥加密
     */
    fun rsaEncrypt(input: String?): String {
        var result = ""
        if (input == null || input.isEmpty()) {
            return result
        }
        try {
            val publicKeyBytes = Base64.decode(RSA_PUBLIC_KEY, Base64.NO_WRAP)
            val keySpec = X509EncodedKeySpec(publicKeyBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            val publicKey = keyFactory.generatePublic(keySpec)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)

            val data = input.toByteArray()
            val inputLen = data.size
            val out = ByteArrayOutputStream()
            var offset = 0
            var cache: ByteArray
            var i = 0
            // Plaintext chunk size for each doFinal call; for example, a 300-byte input is
            // encrypted as chunks of 117, 117 and 66 bytes, and their ciphertexts are written back
            // to back.
            val maxBlock = 117 //最大块
            while (inputLen - offset > 0) {
                if (inputLen - offset > maxBlock) {
                    cache = cipher.doFinal(data, offset, maxBlock)
                } else {
                    cache = cipher.doFinal(data, offset, inputLen - offset)
                }
                out.write(cache, 0, cache.size)
                // The next offset comes from the chunk count rather than an addition; the value is
                // the same, since every chunk except the last is exactly maxBlock long.
                i++
                offset = i * maxBlock
            }
            val encryptedData = out.toByteArray()
            out.close()
            // The result is assigned only after every chunk succeeds, so a failure partway through
            // still returns the empty string.
            result = String(Base64.encode(encryptedData, Base64.NO_WRAP))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 使用RSA公钥解密
     */
    fun rsaDecrypt(input: String?): String {
        var result = ""
        if (input == null || input.isEmpty()) {
            return result
        }
        try {
            val publicKeyBytes = Base64.decode(RSA_PUBLIC_KEY, Base64.NO_WRAP)
            val keySpec = X509EncodedKeySpec(publicKeyBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            val publicKey = keyFactory.generatePublic(keySpec)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, publicKey)
            // The whole input is Base64-decoded once and then split into fixed-size ciphertext
            // blocks below.
            val data = Base64.decode(input.toByteArray(), Base64.NO_WRAP)

            val inputLen = data.size
            val out = ByteArrayOutputStream()
            var offset = 0
            var cache: ByteArray
            var i = 0
            // 对数据分段解密
            val maxBlock = 128 //最大块
            // Each 128-byte ciphertext block is decrypted on its own; for example, 256 decoded
            // bytes give two blocks, whose plaintexts are joined in order.
            while ((inputLen - offset) > 0) {
                if ((inputLen - offset) > maxBlock) {
                    cache = cipher.doFinal(data, offset, maxBlock)
                } else {
                    cache = cipher.doFinal(data, offset, inputLen - offset)
                }
                out.write(cache, 0, cache.size)
                i++
                offset = i * maxBlock
            }
            val decryptedData = out.toByteArray()
            out.close()
            // Kotlin reads the bytes as UTF-8, which matches the UTF-8 bytes rsaEncrypt takes from
            // its input.
            result = String(decryptedData)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

}
