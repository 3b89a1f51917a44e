package com.cylara.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.File;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Device helpers: the private library folder, the device's id and its local address. */
public final class StreamSdkE {

    private StreamSdkE() {
    }

    /** Empties the private folder that libraries are copied into before they are loaded by path. */
    public static void StreamSdkQ(Context context, File libDir) {
        File[] files = libDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) Log.warn("StreamSdkE", "cannot delete " + file);
            }
        }
    }

    /** The device's id (Settings.Secure.ANDROID_ID), used as the user id when the launch gives none. */
    public static String StreamSdkT() {
        return Settings.Secure.getString(StreamSdkQ.StreamSdkQ().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The first IPv4 address of an interface that is up and not loopback, or "" when there is none. */
    public static String StreamSdkW() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            Log.error("StreamSdkE", e.toString());
        }
        return "";
    }
}
