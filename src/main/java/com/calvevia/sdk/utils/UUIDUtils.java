/*
 * Produces identifiers and MD5 digests. getUniqueID combines device, SIM and ANDROID_ID values
 * into a UUID when READ_PHONE_STATE is granted. Otherwise it falls back to getUUID, which returns
 * a new random UUID on every call. getHuaweiAndHonorUid hashes a user id with md5 only when
 * Configurationer reports one of two fixed channel names.
 */
package com.calvevia.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.calvevia.sdk.config.Configurationer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 对UUID的封装
 */
public class UUIDUtils {


    // 得到UUID
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getUniqueID(Context context) {
        // 本地设备ID
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission the result is random, so it differs between calls and cannot be
        // used to match a device later.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return getUUID(context);
        }
        // Prefixing "" turns a null result into the text "null", so hashCode below cannot fail.
        String tmDevice = "" + tm.getDeviceId();
        // SIM卡ID
        String simSerialNumber = "" + tm.getSimSerialNumber();
        // 获取android设备的唯一编号ANDROID_ID
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // 使用国际编码方案128位标识符编码。
        return new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | simSerialNumber.hashCode()).toString();
    }


    /**
     * 获取UUID
     */
    public static String getUUID(Context context) {
        // The context argument is not used; each call gives a fresh random version 4 UUID.
        return UUID.randomUUID().toString();
    }


    /**
     * MD5加密
     */
    public static String md5(String plainText) {
        //定义一个字节数组
        byte[] secretBytes = null;
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            //对字符串进行加密
            md.update(plainText.getBytes());
            //获得加密后的数据
            secretBytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Gives an empty string when MD5 is unavailable, whereas CharUtils.md5 throws in that
            // case.
            return "";
        }
        StringBuilder md5Code = new StringBuilder();
        for (byte b : secretBytes) {
            // Masking with 0xFF keeps negative bytes from printing as ffffff.., and single digits
            // get a leading 0 (byte 0x05 becomes 05), so the result is always 32 characters.
            String tmp = Integer.toHexString(b & 0xFF);
            if (tmp.length() == 1) {
                md5Code.append("0").append(tmp);
            } else {
                md5Code.append(tmp);
            }
        }
        return md5Code.toString();
    }


    /**
     * 当渠道为华为或者荣耀时，uid做MD5加密
     */
    public static String getHuaweiAndHonorUid(String uid) {
        // getSdkchannel must not return null here because equals is called on it; any other
        // channel gets the uid back unchanged.
        if (Configurationer.getInstance().getSdkchannel().equals("huawei") || Configurationer.getInstance().getSdkchannel().equals("honor")) {
            return md5(uid);
        }
        return uid;
    }
}
