/*
 * Finds and extracts the bundled native library and declares the JNI entry points it exports.
 * getLoadSDKPath builds an asset path under libugpsdk/<abi>/. It picks the ABI once per process by
 * matching the device's reported ABIs against the asset subfolders. copyFileFromAssets copies such
 * an asset to a destination such as the app-private file named by getSoFullPath. The native
 * methods need that library loaded before any of them is called.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeApi {

	private final static String TAG = "NativeApi";
	public static final String SDK_FILE_PATH = "libugpsdk";

	public static final String SO_FILE_NAME = "libugpsdk.so";
	public static final String SDK_FILE_NAME = "libugpsdk.sdk";

	/**
	 * Resolves to the app-private "app_libs" directory plus libugpsdk.so; Context.getDir creates
	 * that directory if it is missing.
	 */
	public static String getSoFullPath(Context context) {
		File dir = context.getDir("libs", Context.MODE_PRIVATE);
		String absolutePath = dir.getAbsolutePath();
		String soPath = absolutePath + File.separator + SO_FILE_NAME;
		return soPath;
	}
	
	/**
	 * Gives a path relative to assets, e.g. libugpsdk/arm64-v8a/libugpsdk.sdk when that ABI folder
	 * is the one getABI matched.
	 */
	public static String getLoadSDKPath(Context context) {
		String sdkPath = SDK_FILE_PATH + File.separator + getABI(context) + File.separator + SDK_FILE_NAME;
		return sdkPath;
	}

	public static boolean copyFileFromAssets(Context context, String assetsFilename, String filepath) {
		InputStream ips = null;
		FileOutputStream fos = null;

		try {

			File dstFile = new File(filepath);
			// An existing non-empty file is kept as it is, so a changed asset is not copied again;
			// a zero-length file is overwritten.
			if (dstFile.exists() && dstFile.length() > 0) {
				return true;
			}

			// The destination is opened before the asset, so a missing asset name still leaves an
			// empty file behind; the length check above lets a later call try again.
			fos = new FileOutputStream(dstFile);

			int bread;
			byte[] buffer = new byte[1024];

			ips = context.getAssets().open(assetsFilename);
			while ((bread = ips.read(buffer)) > 0) {
				fos.write(buffer, 0, bread);
			}

			return true;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(fos);
			StreamUtil.close(ips);
		}

		return false;
	}
	
	/**
	 * Static cache filled by the first getABI call, so the choice holds for the life of the
	 * process.
	 */
	private static String sSuitableABI;  // 当前设备合适的ABI
	
	private static String getABI(Context context) {
		String abi = "armeabi";
				
		// Only the first call scans assets; later calls reuse the cached value.
		if (TextUtils.isEmpty(sSuitableABI)) {
			String[] abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};  // 仅实现常见场景兼容  备选方案暂不实现  (如 armeabi-v7a >> armeabi)
			try {
				// 遍历assets->libugpsdk ,若与当前ABI匹配  则使用该ABI
				String[] soAbis = context.getAssets().list(SDK_FILE_PATH);
				boolean isFindSuiableABI = false;
				// The primary ABI is tried before the secondary one; with CPU_ABI arm64-v8a,
				// CPU_ABI2 armeabi-v7a and both folders present, arm64-v8a wins.
				for (int i = 0; i < abis.length;i++) {
					String item = abis[i];
					for (String soAbi : soAbis) {
						if (item.equals(soAbi)) {
							abi = item;
							isFindSuiableABI = true;
							break;
						}
					}
					
					if (isFindSuiableABI) {
						break;
					}
				}
			}catch (IOException e){
				// A failed listing is only logged, and the armeabi default still applies.
				Logger.log(TAG, "getABI# 没有合适so适配当前ABI:" + abis[0] + ":" + abis[1]);
			}
			
			// If neither ABI matched or listing failed, armeabi is cached, so the lookup is not
			// retried.
			sSuitableABI = abi;
		}
		
		Logger.log(TAG, "getABI# 使用ABI:" + sSuitableABI);
		return sSuitableABI;
	}
	

	/**
	 * Native entry points; each one requires the native library to be loaded in the process first.
	 */
	public static native int Initialize(Context context, Bundle meta, AssetManager am, String path);

	public static native byte[] encode(byte[] data);

	public static native byte[] decode(byte[] data);
	
	public static native byte[] m9encode(byte[] data);

	public static native byte[] m9decode(byte[] data);

	public static native int writeMessage(String key,String type, String message);
	
	public static native String getVersion();

	/**
	 * 签名
	 */
	public static native byte[] signData(int keyType, byte[] data, int timeOffset);

	/**
	 * 验签
	 */
	public static native byte[] validData(int keyType, byte[] data, int timeOffset);

	public static native byte[] vaildData(int keyType, byte[] data);

	
}
