package com.zallevan.client.launch;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.utils.SimOperatorTool;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PortsHelper {

    public static int getSortedPublicPort(Bundle args) {
        if (Utils.isBundleValueEmpty(args, "ports")) {
            Log.info("PortsHelper", "not acsdemo sort ports return ");
            return 0;
        }
        try {
            JSONArray jsonSortPortmaps = getPortsArray(args);
            if (jsonSortPortmaps == null) {
                return 0;
            }
            Log.info("PortsHelper", "getSortPortmaps " + jsonSortPortmaps.toString());
            // 动态端口可能只有1个， 这里需要处理
            if (jsonSortPortmaps.length() > 1) {
                JSONObject port = jsonSortPortmaps.optJSONObject(1);
                if (port != null) {
                    return port.optInt("publicPort", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void updateExternalPort(String publicIp, JSONArray jsonSortPortmaps, Bundle bundle) {
        try {
            if (bundle == null) {
                return;
            }
            Log.info("PortsHelper", "updateExternalPortByPortMaps ispPublicIp " + publicIp + ", ports = " + jsonSortPortmaps.toString() + ", " + bundle);
            if (!TextUtils.isEmpty(publicIp)) {
                bundle.putString("address", publicIp);
            }
            if (jsonSortPortmaps.length() > 0) {
                JSONObject port = jsonSortPortmaps.getJSONObject(0);
                if (port != null) {
                    bundle.putInt("aport", port.optInt("publicPort"));
                    Log.info("PortsHelper", "updateExternalPortByPortMaps to update port success ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyCachedPortmaps(Bundle bundle) {
        try {
            String strPortMap = bundle != null ? bundle.getString("portmaps") : null;
            if (bundle == null || TextUtils.isEmpty(strPortMap)) {
                Log.info("PortsHelper", " has not portmaps config ");
                return;
            }
            JSONArray portmaps = new JSONArray(bundle.getString("portmaps"));
            Log.info("PortsHelper", "cache portmaps == " + portmaps);
            boolean isMatched = false;
            String simOperatorName = SimOperatorTool.getSimOperatorName(com.cylara.utils.StreamSdkQ.StreamSdkQ(), bundle.getString("networkOperatorSpecified"));
            for (int i = 0, size = portmaps.length(); i < size; i++) {
                JSONObject portmap = portmaps.optJSONObject(i);
                String operatorName = portmap.optString("isp");
                if (!simOperatorName.equals(operatorName)) {
                    continue;
                }

                isMatched = true;
                JSONArray sortPorts = AcsConfig.sortPorts(portmap.optJSONArray("ports"));
                String publicIp = portmap.optString("publicIp");
                bundle.putString("ports", sortPorts.toString());
                updateExternalPort(publicIp, sortPorts, bundle);
                break;
            }
            if (!isMatched && portmaps.length() > 0) {
                Log.info("PortsHelper", " cache not found simOperationName using default portmaps ports");
                JSONObject portmap = portmaps.optJSONObject(0);
                JSONArray sortPorts = AcsConfig.sortPorts(portmap.optJSONArray("ports"));
                String publicIp = portmap.optString("publicIp");
                bundle.putString("ports", sortPorts.toString());
                updateExternalPort(publicIp, sortPorts, bundle);
            }
            Log.info("PortsHelper", "cache simOperatorName " + simOperatorName + ", portmaps ports " + bundle.getString("ports"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONArray getPortsArray(Bundle args) {
        if (Utils.isBundleValueEmpty(args, "ports")) {
            Log.info("PortsHelper", "note acsdemo sort ports return ");
            return null;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(args.getString("ports"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public static boolean isMultiplePortsConfig(Bundle bundle) {
        boolean ret = bundle != null && !TextUtils.isEmpty(bundle.getString("portmaps", ""));
        Log.info("PortsHelper", "checkIsMultiplePortsConfig " + ret);
        return ret;
    }
}
