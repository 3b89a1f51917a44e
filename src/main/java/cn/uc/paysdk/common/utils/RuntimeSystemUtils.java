/*
 * Formats memory and CPU readings as strings: heap used by this process in KB, free system RAM in
 * MB, and CPU load sampled twice from /proc/stat.
 */
package cn.uc.paysdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * 日志模块基础工具类
 * 
 */
public class RuntimeSystemUtils {

	
	/**
	 * 获取应用运行时,使用内存的大小
	 * */
	public static String getUsedMemorySize() {
		long stHang = 0;
		try {
			Runtime info = Runtime.getRuntime();
			// Heap in use by the VM, e.g. 8,388,608 total minus 3,145,728 free gives 5120KB.
			stHang = info.totalMemory() - info.freeMemory();
		} catch (Exception e) {
			e.printStackTrace();
			stHang = 0;
		}

		return stHang / 1024 + "KB";
	}

	/**
	 * 获取当前可用内存大小
	 * 
	 * @param context
	 *            App context
	 * @return 当前可用内存
	 */
	public static String getSysRamFreeMemSize(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Integer division truncates, e.g. 1,610,612,736 available bytes gives 1536MB.
		long availableMegs = mi.availMem / 1048576L;

		return availableMegs + "MB";
	}

	/**
	 * 读取cpu当前使用率
	 * 
	 * @return cpu使用率
	 */
	public static String readCpuUsageRate() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			// The first line is the aggregate cpu line. Token 4 is idle time. Tokens 1-3 and 5-8
			// are user, nice, system, iowait, irq, softirq and steal, and they are summed as busy
			// time.
			String[] toks = load.split(" +");

			long idle1 = Long.parseLong(toks[4]);
			long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			try {
				// The 360 ms pause lets the counters move between the two samples; an interruption
				// only shortens the pause.
				Thread.sleep(360);
			} catch (Exception e) {
			}

			reader.seek(0);
			load = reader.readLine();
			reader.close();
			toks = load.split(" +");

			long idle2 = Long.parseLong(toks[4]);
			long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			// Busy delta over total delta as a percentage, e.g. 30 busy and 70 idle ticks gives
			// "30.00". Locale.CHINA fixes '.' as the decimal point. When no ticks pass, the 0/0
			// division formats as "NaN".
			return String.format(Locale.CHINA, "%.2f", (float) (cpu2 - cpu1) * 100.0F / (float) (cpu2 + idle2 - cpu1 - idle1)).toString();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// "0" is returned when /proc/stat cannot be read.
		return "0";
	}

}
