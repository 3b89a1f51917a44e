/*
 * Provides AES string encryption and decryption with Base64 transport, MD5 hashing of strings and
 * files, and a request-signing scheme. The Map-based sign first runs the parameters through
 * buildParams, which filters them, can URL-encode them and can add a signFields entry. It then
 * hands the resulting list to the list-based sign, which sorts it, joins it with '&', appends the
 * prefix and digests it. Digests are turned into strings by StreamSdkF.StreamSdkQ. encrypt,
 * decrypt, hash, digestFile and the Map-based sign catch their exceptions, log them through Log
 * and return null.
 */
package com.cylara.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StreamSdkW {
    public static final String DIGEST_ALGORITHM = "MD5";

    /**
     * Because these are assigned in the static block, they are ordinary static fields rather than
     * compile-time constants, so other classes read them when this class initializes.
     */
    public static final String KEY_ALGORITHM;
    public static final String CIPHER_TRANSFORMATION;

    static {
        StreamSdkF.StreamSdkW(new byte[]{});
        KEY_ALGORITHM = "AES";
        CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";
        StreamSdkF.StreamSdkW(new byte[]{});
    }

    /**
     * When true, the list-based sign logs at info level the exact string it digests.
     */
    public static boolean debugEnabled = false;

    /**
     * NO_WRAP keeps the output on one line; base64Decode uses DEFAULT, which also accepts this
     * unwrapped form.
     */
    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    public static byte[] base64Decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
    /**
     * The secret's bytes in the platform default charset become the AES key directly, so only 16
     * or 32 bytes (AES-128 or AES-256) are accepted. A 16-character ASCII secret passes and a
     * 20-character one throws. The RuntimeException reaches callers, and encrypt and decrypt turn
     * it into null.
     */
    public static SecretKeySpec makeKey(String secret) {
        byte[] secretKeyBytes = secret.getBytes();
        if (secretKeyBytes.length != 16 && secretKeyBytes.length != 32) {
            throw new RuntimeException("@secretKey invalid string length");
        }

        return new SecretKeySpec(secretKeyBytes, KEY_ALGORITHM);
    }
    /**
     * Reverses encrypt: it Base64-decodes the input, decrypts it with the given transformation and
     * the key from makeKey, then strips trailing zero bytes. A bad key length, a padding error or
     * malformed Base64 is logged and yields null.
     */
    public static String decrypt(String algorithm, String secret, String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, makeKey(secret));
            byte[] data = cipher.doFinal(base64Decode(encrypted));
            // strip trailing zero bytes
            int padIdx = lastNonZeroIndex(data) + 1;
            // padIdx is 0 when data is empty or all zeros, and then the whole array is decoded
            // unchanged.
            if (padIdx <= 0) return new String(data);
            return new String(data, 0, padIdx);
        } catch (Exception e) {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Encrypts the default-charset bytes of value and returns them Base64-encoded without line
     * breaks, or null on any failure, including a null value.
     */
    public static String encrypt(String algorithm, String secret, String value) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, makeKey(secret));
            return base64Encode(cipher.doFinal(value.getBytes()));
        } catch (Exception e) {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These overloads fix the transformation to AES/ECB/PKCS5Padding.
     */
    public static String decrypt(String secret, String encrypted) { return decrypt(CIPHER_TRANSFORMATION, secret, encrypted); }
    public static String encrypt(String secret, String value) { return encrypt(CIPHER_TRANSFORMATION, secret, value); }

    /**
     * Computes the MD5 of the default-charset bytes of value; a null value throws inside the try
     * and yields null.
     */
    public static String hash(String value) {
        try { return StreamSdkF.StreamSdkQ(MessageDigest.getInstance(DIGEST_ALGORITHM).digest(value.getBytes())); }
        catch (Exception e) {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sorts values in place in natural String order, so the caller's list is reordered. The list
     * must not be empty: the first element is always taken, even if empty, while later empty
     * entries are skipped. For example, ["b", "", "a"] sorts to ["", "a", "b"], and with prefix
     * "k" this yields "&a&b&k", which is then digested.
     */
    public static String sign(MessageDigest digest, List<String> values, String prefix) {
        if (values.size() > 1) {
            Collections.sort(values, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
        }
        StringBuilder sb = new StringBuilder();
        sb.append(values.get(0));
        for (int i = 1; i < values.size(); i+= 1) {
            String value = values.get(i);
            if (!TextUtils.isEmpty(value)) {
                sb.append("&");
                sb.append(value);
            }
        }
        sb.append("&");
        sb.append(prefix);

        if (debugEnabled) Log.info("Crypto", sb.toString());

        // digest() resets the MessageDigest after producing the hash, so the same instance can be
        // reused.
        digest.update(sb.toString().getBytes());
        return StreamSdkF.StreamSdkQ(digest.digest());
    }

    /**
     * Collects the values to be signed, skipping the keys sign and keyset; only values go into the
     * list, and null values count as empty. With includeAllFields each value is URL-encoded as
     * UTF-8 and written back into params, so the map ends up holding what was signed ("a b"
     * becomes "a+b"). Without it, raw values are used.
     */
    public static List<String> buildParams(Map<String, String> params, boolean includeAllFields, boolean addSignFields) {
        ArrayList<String> toSort = new ArrayList<String>();
        StringBuilder signFields = null;
        if (addSignFields) signFields = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String param = entry.getKey();
            String value = entry.getValue();
            if (value == null) value = "";

            if (!param.equals("sign") && !param.equals("keyset")) {
                try {
                    if (includeAllFields) {
                        String encoded = URLEncoder.encode(value, "UTF-8");
                        toSort.add(encoded);
                        if (!encoded.equals(value)) {
                            entry.setValue(encoded);
                        }
                    } else {
                        toSort.add(value);
                    }
                    // Included key names are listed in map iteration order, each followed by a
                    // comma.
                    if (signFields != null) {
                        signFields.append(param);
                        signFields.append(",");
                    }
                } catch (Exception e) {
                    Log.error(param, e.toString());
                    e.printStackTrace();
                }
            }
        }

        // The list ends with the literal name signFields, so keys a and b give "a,b,signFields".
        // That string is both signed and stored in params. A signFields key already present is
        // treated as an ordinary field in the loop and then overwritten here.
        if (signFields != null) {
            signFields.append("signFields");
            String toSign = signFields.toString();
            toSort.add(toSign);
            params.put("signFields", toSign);
        }

        return toSort;
    }

    /**
     * Signs a parameter map with MD5; buildParams may modify params along the way.
     */
    public static String sign(Map<String, String> params, String prefix, boolean includeAllFields, boolean addSignFields) {
        try { return sign(MessageDigest.getInstance(DIGEST_ALGORITHM), buildParams(params, includeAllFields, addSignFields), prefix); }
        catch (Exception e) {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 for an empty or all-zero array.
     */
    public static int lastNonZeroIndex(byte[] data) {
        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i] != 0) return i;
        }
        return -1;
    }

    /**
     * Called after each chunk in digestFile; returning false cancels the digest and makes
     * digestFile return null.
     */
    public interface ProgressListener {
        boolean onProgress(long doneByteCount, long totalByteCount);
    }

    /**
     * Reads the file in chunks of at most 8 MiB, or smaller when the file is smaller, and feeds
     * each chunk to digest. Math.min caps the size, so the int cast cannot overflow. For an empty
     * file the buffer has length 0, read returns 0, and the result is the digest of no data. The
     * stream is closed in finally on every path, including cancellation.
     */
    public static String digestFile(MessageDigest digest, File file, ProgressListener listener) {
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            long doneByteCount = 0;
            long totalByteCount = file.length();
            byte[] buffer = new byte[(int)Math.min(8192 * 1024, file.length())];

            if (listener == null) {
                int len = 0;
                while ((len = input.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
            } else {
                int len = 0;
                while ((len = input.read(buffer)) > 0) {
                    doneByteCount += len;
                    digest.update(buffer, 0, len);
                    if (!listener.onProgress(doneByteCount, totalByteCount)) {
                        return null;
                    }
                }
            }

            return StreamSdkF.StreamSdkQ(digest.digest());
        } catch (Exception e) {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        } finally {
            FileHelper.close(input);
        }
        return null;
    }

    /**
     * Uses MD5; the one-argument overload below passes no listener.
     */
    public static String digestFile(File file, ProgressListener listener) {
        try { return digestFile(MessageDigest.getInstance(DIGEST_ALGORITHM), file, listener); }
        catch (Exception e) {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String digestFile(File file) { return digestFile(file, null); }
}
