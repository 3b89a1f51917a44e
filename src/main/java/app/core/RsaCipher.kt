/*
 * RSA-encrypts strings with a configurable Base64 X.509 public key and returns Base64 text,
 * splitting the input into blocks that each fit one PKCS#1 v1.5 operation. Both methods parse
 * publicKey again on every call, so a new key assigned to the companion applies to the next call.
 * Null or empty input and any exception all give an empty string.
 */
package app.core

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class RsaCipher {

    companion object {

        private object PublicKeyProvider : (() -> String) {

            override fun invoke(): String {

                return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCdxVfnp1p5X/LIjSN3aWhCW9yRDGnc99ZwHk7muqnHwDenUYdzYHfAJ3oeKXg8AZyR1vhMrUJgUiWPYky+VzmWP+Pn1cNZzJ5hVV/bOH+2l/Uf8FCkmKyC56Toi0p6rYhbTy+0pXxm0G1ld0+kH8WhgXq2iXB9FBEFKxmFNhvfJwIDAQAB"
            }
        }

        /** the server's public key; a setting with the built-in key as default */
        @JvmStatic
        var publicKey: String = PublicKeyProvider()

        @JvmStatic
        val instance = RsaCipher()
    }

    /**
     * Kotlin's toByteArray encodes as UTF-8, so the block limit counts bytes, not characters.
     */
    fun encrypt(text: String?): String {
        return try {
            if (null == text || text.isEmpty()) return ""
            // This publicKey is the companion's Base64 string; the local variable of the same name
            // is declared only below.
            val decoded = Base64.decode(publicKey, Base64.NO_WRAP)
            val keySpec = X509EncodedKeySpec(decoded)
            val factory = KeyFactory.getInstance("RSA")
            val publicKey = factory.generatePublic(keySpec)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            val bytes = text.toByteArray()
            val inputLength = bytes.size
            // 117 is 128 minus the 11 bytes of PKCS#1 v1.5 padding, so this split assumes a
            // 128-byte modulus.
            val maxEncryptBlock = 117
            val count = inputLength / maxEncryptBlock
            // E.g. 300 bytes gives count 2 and remainder 66, so total is 3 blocks of 117, 117 and
            // 66; each block is encrypted by its own doFinal and the results are joined.
            val total = if (inputLength % maxEncryptBlock != 0)
                count + 1
            else {
                count
            }
            // This is only an initial capacity; the stream grows if the ciphertext is larger.
            val outputStream = ByteArrayOutputStream(total * maxEncryptBlock)
            var offset = 0
            var remains = inputLength
            while (remains > 0) {
                val len = if (remains > maxEncryptBlock) maxEncryptBlock else remains
                outputStream.write(cipher.doFinal(bytes, offset, len))
                // offset moves by a full block even after the last short one, so remains becomes
                // zero or negative and the loop ends.
                offset += maxEncryptBlock
                remains = inputLength - offset
            }
            val encryptedData = outputStream.toByteArray()
            outputStream.close()
            String(Base64.encode(encryptedData, Base64.NO_WRAP))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @Suppress("unused")
    fun decrypt(text: String?): String {
        return try {
            if (null == text || text.isEmpty()) return ""
            val decoded = Base64.decode(publicKey, Base64.NO_WRAP)
            val keySpec = X509EncodedKeySpec(decoded)
            val factory = KeyFactory.getInstance("RSA")
            val publicKey = factory.generatePublic(keySpec)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, publicKey)
            // Expects Base64 ciphertext, cut into 128-byte blocks to mirror what encrypt produces;
            // the decrypted bytes are read back as UTF-8.
            val bytes = Base64.decode(text.toByteArray(), Base64.NO_WRAP)
            val inputLength = bytes.size
            val maxDecryptBlock = 128
            val count = inputLength / maxDecryptBlock
            val total = if (inputLength % maxDecryptBlock != 0)
                count + 1
            else {
                count
            }
            val outputStream = ByteArrayOutputStream(total * maxDecryptBlock)
            var offset = 0
            var remains = inputLength
            while (remains > 0) {
                val len = if (remains > maxDecryptBlock) maxDecryptBlock else remains
                outputStream.write(cipher.doFinal(bytes, offset, len))
                offset += maxDecryptBlock
                remains = inputLength - offset
            }
            val decryptedData = outputStream.toByteArray()
            outputStream.close()
            String(decryptedData)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
