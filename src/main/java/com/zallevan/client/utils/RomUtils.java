/*
 * Works out a manufacturer string for the ROM once, from two system properties with a fallback to
 * AcsAdapter.getBoxId(). That string's prefix then decides where a device id is read from.
 * initDeviceId picks a system property, a shell command's JSON output or the first bytes of a file
 * according to the prefix, and hands any non-empty result to StreamSdkE.StreamSdkE.
 */
package com.zallevan.client.utils;

import android.text.TextUtils;

import com.cylara.utils.Log;
import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.acsdk.adapter.StreamSdkE;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Shell;

import java.io.FileInputStream;

import org.json.JSONObject;

public final class RomUtils {
	/**
	 * Computed once when the class loads, so later property changes are not seen by the is*
	 * checks.
	 */
	public static final String ROM_MANUFACTURER = getRomManufacturer();

	public static String getRomManufacturer() {
		String mmr;
		// The first non-empty value wins: ro.rom.manufacturer, then rom_manufacture, then the box
		// id.
		mmr = Utils.getSystemProperty("ro.rom.manufacturer", "");
		if (!TextUtils.isEmpty(mmr)) {
			return mmr;
		}
		mmr = Utils.getSystemProperty("rom_manufacture", "");
		if (!TextUtils.isEmpty(mmr)) {
			return mmr;
		}
		return AcsAdapter.getBoxId();
	}

	public static boolean isHuawei() {
		return ROM_MANUFACTURER.startsWith("Huawei");
	}
	public static boolean isBaidu() {
		return ROM_MANUFACTURER.startsWith("Baidu");
	}
	public static boolean isTencent() {
		return ROM_MANUFACTURER.startsWith("Tencent");
	}
	public static boolean isVolce() {
		return ROM_MANUFACTURER.startsWith("Volce");
	}
	public static boolean isCmccKbox() {
		return ROM_MANUFACTURER.startsWith("CmccKbox");
	}
	public static void initDeviceId() {
		String vmi;
		Log.info("CloudBoxidUtils", "RomManufacturer=" + ROM_MANUFACTURER);
		if (RomUtils.isHuawei()) {
			vmi = getProp("phone.id");
		} else if (RomUtils.isBaidu()) {
			vmi = getBaiduDeviceCode();
		} else if (RomUtils.isVolce()) {
			vmi = getProp("ro.bd.serialno");
		} else if (RomUtils.isTencent()) {
			vmi = getProp("ro.boot.HOSTNAME");
		} else if (RomUtils.isCmccKbox()) {
			vmi = readFirstLine("/data/local/cphnative/cphinstance.id");
		} else {
			vmi = "";
		}
		// An unmatched prefix leaves an empty id, so nothing is passed on.
		vmi = vmi.trim();
		if (!TextUtils.isEmpty(vmi)) {
			StreamSdkE.StreamSdkE(vmi);
		}
	}
    public static  String getBaiduDeviceCode(){
		// Any failure, from the command, JSON parsing or a missing device or code2 key, ends in an
		// empty string.
		try {
			Shell shell = new Shell();
			shell.exec("dg dump device");
			String res = shell.getOutput().trim();
			JSONObject jsonObject = new JSONObject(res);
			jsonObject = jsonObject.getJSONObject("device");
			String deviceCode = jsonObject.getString("code2");
			return deviceCode;
		}catch (Exception ex){

		}
		return "";
	}
	public static String getProp(String prop) {
		if (!TextUtils.isEmpty(prop)) {
			return Utils.getSystemProperty(prop, "");
		}
		return "";
	}

	public static String readFirstLine(String path) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(path);
			byte[] buf = new byte[128];
			// One read of at most 128 bytes; an empty file makes read return -1, the String
			// constructor throws and the catch returns empty.
			int n = is.read(buf);
			return new String(buf, 0, n).replace("\r", "").replace("\n", "");
		} catch (Exception e) {
			return "";
		} finally {
			FileHelper.close(is);
		}
	}
}
