/*
 * Reports total RAM from /proc/meminfo as a size with units; the two storage-size methods return
 * 0.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 系统参数工具
 * */
public class StorageUtil {

	/**
	 * 获取当前总内存
	 * 
	 * @return 内存大小
	 */
	public static String getRamSize() {
		String result = "";
		FileReader fr;

		try {
			fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);

			// The first meminfo line is MemTotal in kB, e.g. "MemTotal: 3882040 kB" becomes
			// 3,975,208,960 bytes and then "3791MB".
			long totalSize = Long.valueOf(br.readLine().split("\\s+")[1]) * 1024;
			result = formatSize(totalSize);
			br.close();
		} catch (IOException e) {
		}

		// An empty string is returned when the file cannot be read.
		return result;
	}

	/**
	 * 格式化空间大小
	 * 
	 * @param size
	 *            文件的字节数
	 * @return 带单位的空间大小
	 */
	public static String formatSize(long size) {
		String suffix = null;
		// Units stop at MB and division truncates, e.g. 1536 gives "1KB" and 5,000,000 gives
		// "4MB"; sizes under 1024 get no suffix.
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;

			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		if (suffix != null)
			resultBuffer.append(suffix);

		return resultBuffer.toString();
	}

	/** 获取外部存储可用大小 */
	public static long getExternalStorageAvaliableSize(Context mContext) {

		return 0;
	}
	/** 获取内部存储可用大小 */
	public static long getInternalStorageAvaliableSize(Context mContext) {

		return 0;
	}
}
