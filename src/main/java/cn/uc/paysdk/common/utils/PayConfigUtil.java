/*
 * Loads the payment key pair from an encrypted asset. load skips a fixed header and decrypts the
 * rest with SecurityUtil. parseKeyConfig splits the plain text into comma-separated KEY=value
 * pairs. Each value is Base64-decoded and decrypted again. PRI and PUB entries go to the matching
 * LoadCallback method in the order they appear.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.common.security.Base64;
import cn.uc.paysdk.common.security.SecurityUtil;

import java.io.DataInputStream;
import java.io.InputStream;

public class PayConfigUtil {
	private static final String PAY_IMAGE_PATH = "UCPaySDK/pay.png";
	private static final String PRIVATE_KEY_TAG = "PRI";
	private static final String PUBLIC_KEY_TAG = "PUB";

	public interface LoadCallback {
		void onPrivateKeyLoaded(String prikey);
		void onPublicKeyLoaded(String pubkey);
	}
	
	public static boolean load(Context ctx,LoadCallback cb) throws Exception {
		InputStream assetsInputStream = ctx.getAssets().open(PAY_IMAGE_PATH);

		DataInputStream dis = new DataInputStream(assetsInputStream);
		// 跳过文件头
		dis.read(new byte[16]);
		dis.readShort();
		// available() is taken as the remaining asset length; a short read throws rather than
		// decrypting partial data.
		int cipherLen = dis.available();// cipher text
		byte[] cipherText = new byte[cipherLen];
		int readLen = dis.read(cipherText);
		if (readLen != cipherLen) {
			throw new RuntimeException(
					"读取密钥文件失败->UCPaySDK/pay.png  加密数据长度错误!");
		}
		// 密钥解密
		String cfgContent = SecurityUtil.decryptM9ByClientKey(cipherText);
		return parseKeyConfig(cfgContent,cb);
	}


	private static synchronized boolean parseKeyConfig(String cfgCont,LoadCallback cb) {
		String[] cfgItems = cfgCont.split(",");
		for (String cfgItem : cfgItems) {
			// The limit of 2 keeps any '=' inside the value, e.g. PUB=abc== splits into PUB and
			// abc==; entries with an empty key or value are skipped silently.
			String[] kItem = cfgItem.split("=", 2);
			if (kItem.length != 2 || TextUtils.isEmpty(kItem[0])
					|| TextUtils.isEmpty(kItem[1])) {
				continue;
			}

			String cfgKey = kItem[0].trim();
			String cfgVal = kItem[1].trim();
			// A value that decrypts to empty aborts the whole load; keys other than PRI and PUB
			// are decrypted but then ignored.
			String inKey = decryptKey(cfgVal);
			if (TextUtils.isEmpty(inKey)) {
				throw new RuntimeException("配置项" + cfgKey + "读取失败!");
			} else {
				if (PRIVATE_KEY_TAG.equals(cfgKey)) {
					cb.onPrivateKeyLoaded(inKey);
				} else if (PUBLIC_KEY_TAG.equals(cfgKey)) {
					cb.onPublicKeyLoaded(inKey);
				}
			}
		}

		return true;
	}

	/**
	 * 解密密钥配置
	 * 
	 * @param keyCipher
	 */
	private static String decryptKey(String keyCipher) {
		// 密钥解密
		try {
			// The bytes become a string in the platform default charset; any Base64 or M9 failure
			// is rethrown as a RuntimeException without the original cause.
			byte[] deData = Base64.decode(keyCipher.toString());
			String keyDeStr = new String(deData);
			return SecurityUtil.decodeM9(keyDeStr, SecurityUtil.M9_SECRET_KEY_OLD);
		} catch (Exception e) {
			throw new RuntimeException("解密密钥失败");
		}
		
	}
}
