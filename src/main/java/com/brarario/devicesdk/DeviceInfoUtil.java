/*
 * Collects device identity strings and runs a slow, blocking network diagnosis against a
 * configurable host and port. showInfoDialog runs the diagnosis on a new background thread, then
 * posts the finished text report to the main looper, where it is shown in a scrollable dialog.
 * runNetworkDiagnosis chains three probes: a ping through InetAddress.isReachable, a UDP send and
 * receive loop that raises the TTL each round, and a TCP connect. It then judges the result from
 * all three outcomes. The static diagnosisHost and diagnosisPort fields are shared mutable
 * settings, read each time a diagnosis runs, and most of the device getters put a text label in
 * front of their value.
 */
package com.brarario.devicesdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";
    /** 快速诊断的目标主机与端口 (设置项, 默认为代码原值) */
    public static String diagnosisHost = "www.baidu.com";
    /**
     * Serves as the UDP destination port for the trace probes and as the TCP port for the connect
     * check, while the host comes in as a parameter.
     */
    public static int diagnosisPort = 80;

    //展示网络检测详情
    public static void showInfoDialog(Context context) {
        // The diagnosis can take tens of seconds, so it must stay off the UI thread. The ping
        // stage alone can cost 5 × (3000 ms timeout + 1000 ms pause) = 20 s, and each trace hop
        // can wait another 3 s.
        new Thread(() -> {

            Log.d("TRACE1111", "1111");
            // diagnosisHost is read when the thread runs, not when showInfoDialog is called, so a
            // change made in between is picked up.
            String report = runNetworkDiagnosis(diagnosisHost);
            // 对话框必须在主线程创建和显示
            new Handler(Looper.getMainLooper()).post(() -> {
                // The captured context is used only after the background work ends, so it must
                // still be able to show a dialog at that point.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("网络诊断报告 📊");

                ScrollView scroll = new ScrollView(context);
                TextView textView = new TextView(context);
                textView.setText(report);
                textView.setTextSize(12);
                textView.setPadding(50, 30, 50, 30);
                textView.setTextColor(android.graphics.Color.BLACK);
                scroll.addView(textView);

                builder.setView(scroll);
                builder.setNegativeButton("关闭", (d, i) -> d.dismiss());
                builder.create().show();
            });
        }).start();
    }

    /**
     * Probe failures are written into the report text rather than thrown, so callers get a report
     * string even when the host cannot be resolved.
     */
    public static String runNetworkDiagnosis(String host) {
        StringBuilder sb = new StringBuilder();
        sb.append("🔍 网络诊断报告\n");
        sb.append("==============================\n\n");

        // 1. Ping 测试
        PingResult pingResult = ping(host, 3000);
        sb.append("✅ Ping 测试 (").append(host).append(")\n");
        sb.append("   发送: ").append(pingResult.packetsSent);
        sb.append("  接收: ").append(pingResult.packetsReceived);
        sb.append("  丢包率: ").append(pingResult.getLossRate()).append("%\n");

        // Latency is printed only when at least one reply arrived. Otherwise ping has zeroed min
        // and max and avg was never computed, so the numbers would mean nothing.
        if (pingResult.packetsReceived > 0) {
            sb.append("   延迟: ").append(String.format("%.1f", (double) pingResult.minRtt)).append(" / ");
            sb.append(String.format("%.1f", (double) pingResult.avgRtt)).append(" / ");
            sb.append(String.format("%.1f", (double) pingResult.maxRtt)).append(" ms\n");
        } else {
            sb.append("   ❌ 所有包超时\n");
        }
        sb.append("\n");

        // 2. Traceroute（路由追踪）
        Log.d("TRACE2222", "1111");
        sb.append("✅ 路径追踪 (最大 15 跳)\n");
        boolean traceSuccess = false;
        // Each TTL round opens a fresh socket and sends one small datagram. The loop stops at the
        // first round in which any datagram comes back, and a resolution error, send error or
        // receive timeout prints "*" for that hop.
        for (int ttl = 1; ttl <= 10; ttl++) {
            try {
                MulticastSocket socket = new MulticastSocket();
                // The TTL caps how many routers the datagram may cross, so a low value expires
                // before it reaches the target.
                socket.setTimeToLive(ttl);

                byte[] data = "trace".getBytes();
                DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(host), diagnosisPort);
                socket.send(packet);

                socket.setSoTimeout(3000);
                // receive reuses the outgoing packet, so its address is overwritten with the
                // sender of the reply. That sender is the address printed for the hop.
                socket.receive(packet);

                sb.append(String.format("   Hop %d: %s ✓\n", ttl, packet.getAddress().getHostAddress()));
                socket.close();
                // traceSuccess feeds the verdict below, together with the ping count and the port
                // result.
                traceSuccess = true;
                break;
            } catch (Exception e) {
                sb.append(String.format("   Hop %d: *\n", ttl));
            }
        }
        if (!traceSuccess) {
            sb.append("   ❌ 15 跳内未到达目标\n");
        }
        sb.append("\n");

        // 3. 端口检测（Telnet 80）
        boolean portOpen = false;
        try {
            // Resolves the host again on its own. If this lookup fails, the catch skips the
            // connect, portOpen stays false, and the verdict treats the port as closed.
            InetAddress address = InetAddress.getByName(host);
            String ip = address.getHostAddress();
            sb.append("✅ 端口检测 (").append(ip).append(":").append(diagnosisPort).append(")\n");
            // Passing the resolved IP literal keeps the connect from triggering another name
            // lookup.
            portOpen = telnet(ip, diagnosisPort, 3000);
            sb.append("   状态: ").append(portOpen ? "开放 ✅" : "关闭 ❌").append("\n");
            if (portOpen) {
                // This label is fixed text printed whenever the connect succeeds, whatever
                // diagnosisPort is.
                sb.append("   服务: HTTP Web 服务器\n");
            }
        } catch (Exception e) {
            sb.append("   ❌ 域名解析失败\n");
        }
        sb.append("\n");

        // 4. 结论
        sb.append("✅ 结论: ");
        // Needs at least 3 of the 5 ping attempts answered, plus either a trace reply or an open
        // port. For example, 3 replies with a failed trace and an open port counts as normal,
        // while 5 replies with both other probes failing does not.
        if (pingResult.packetsReceived >= 3 && (traceSuccess || portOpen)) {
            sb.append("网络连接正常，目标可访问。");
        } else {
            sb.append("网络可能存在异常，请检查连接。");
        }

        return sb.toString();
    }

    // --- Ping 测试 ---
    public static PingResult ping(String host, int timeoutMs) {
        // Makes up to five reachability attempts, one second apart, and records one rtts entry per
        // attempt: the elapsed milliseconds on success, or -1 on a timeout.
        PingResult result = new PingResult();
        // packetsSent is set to 5 before anything runs. An unresolvable host therefore still
        // reports 5 sent and 0 received.
        result.packetsSent = 5;

        try {
            InetAddress address = InetAddress.getByName(host);
            for (int i = 0; i < 5; i++) {
                long start = System.currentTimeMillis();
                boolean reachable = address.isReachable(timeoutMs);
                // The RTT is wall-clock time around isReachable, so a failed attempt still costs
                // up to timeoutMs.
                long rtt = System.currentTimeMillis() - start;

                if (reachable) {
                    result.packetsReceived++;
                    result.rtts.add(rtt);
                    result.minRtt = Math.min(result.minRtt, rtt);
                    result.maxRtt = Math.max(result.maxRtt, rtt);
                } else {
                    result.rtts.add(-1L); // 超时
                }
                // When interrupted, the thread's interrupt flag is restored and the loop ends
                // early, but packetsSent still says 5.
                try { Thread.sleep(1000); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); break; }
            }
            if (result.packetsReceived > 0) {
                long total = 0;
                // Only positive entries are summed. For example, rtts 12, -1, 18 give total 30,
                // and with 2 received the average is 15. A reply measured as 0 ms is counted as
                // received but adds nothing to the total.
                for (Long r : result.rtts) if (r > 0) total += r;
                result.avgRtt = total / result.packetsReceived;
            } else {
                // With no replies, min and max are set to 0 so they no longer hold their starting
                // values.
                result.minRtt = result.maxRtt = 0;
            }
        } catch (Exception e) {
            // Any exception, such as a failed lookup, leaves the counters and rtts as they were
            // when it happened.
            e.printStackTrace();
        }
        return result;
    }

    // --- Traceroute（模拟）---
    public static int traceroute(String host, int maxHops, int timeoutMs) {
        // Sends the same datagram with TTL 1, 2 and so on up to maxHops, and returns the first TTL
        // whose receive succeeds, or -1. Only timeouts are caught per hop; any other error ends
        // the loop through the outer catch.
        try {
            InetAddress address = InetAddress.getByName(host);
            MulticastSocket socket = new MulticastSocket();
            // Connecting the datagram socket means only datagrams from the target address on port
            // 80 are accepted. A hop therefore succeeds only when the target itself answers.
            socket.connect(address, 80);

            byte[] sendData = "traceroute".getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, address, 80);

            for (int ttl = 1; ttl <= maxHops; ttl++) {
                socket.setTimeToLive(ttl);
                long start = System.currentTimeMillis();
                socket.send(sendPacket);

                try {
                    socket.setSoTimeout(timeoutMs);
                    socket.receive(sendPacket);
                    long rtt = System.currentTimeMillis() - start;
                    String ip = address.getHostAddress();
                    // The logged IP is the target address, not the address of whoever replied.
                    Log.d("TRACE", "Hop " + ttl + ": " + ip + " (" + rtt + " ms) ✓");
                    socket.close();
                    return ttl;
                } catch (SocketTimeoutException e) {
                    Log.d("TRACE", "Hop " + ttl + ": *");
                }
            }
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // --- Telnet 端口检测 ---
    public static boolean telnet(String host, int port, int timeoutMs) {
        // The socket is declared outside the try so that the finally block can close it on
        // success, on failure and on timeout alike.
        Socket socket = null;
        try {
            socket = new Socket();
            // timeoutMs bounds the connect. A refusal, a timeout or an unresolved address all end
            // in the catch and return false.
            socket.connect(new java.net.InetSocketAddress(host, port), timeoutMs);
            return socket.isConnected();
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // --- 获取系统版本 ---
    public static String getFullSystemVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")";
    }

    public static String getAndroidId(Context context) {

        // ANDROID_ID is read without any permission check. If the setting is absent, string
        // concatenation turns the null into the text "null".
        return "androidId："+Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Has three outcomes: the ID value when READ_PHONE_STATE is granted, an empty value when there
     * is no telephony service, and the literal "Permission Denied" text when the permission is
     * missing. All three come back with the same label.
     */
    public static String getDeviceId(Context context) {
       String deviceId="";
        // 检查权限
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // 获取唯一设备 ID
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // From API 26 the ANDROID_ID setting is returned instead of the telephony ID, but
                // this branch is still reached only after the phone-state permission check passes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8+ 使用 Secure.ANDROID_ID 作为替代方案
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    deviceId=androidId;
                } else {
                    deviceId=telephonyManager.getDeviceId();
                }
            }else{
                deviceId="";
            }
        } else {
            Log.w(TAG, "READ_PHONE_STATE permission not granted");
            deviceId="Permission Denied";
        }

        return "设备唯一标识："+deviceId;
    }

    // --- 获取设备型号 ---
    public static String getDeviceModel() {
        String deviceModel=Build.MODEL;
        return "手机机型："+deviceModel;
    }

    public static String getDeviceBrand() {
        return "设备制造商："+Build.BRAND;
    }

    // --- 获取网络类型 ---
    /**
     * 获取网络类型（纯字符串输出）
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // No active network, or an active network that is not connected, gives "Not Connected"
        // before the type is looked at.
        if (info == null || !info.isConnected()) {
            return "网络类型："+"Not Connected";
        }

        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "网络类型："+"Wi-Fi";
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            int subtype = info.getSubtype();
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                case 19: // LTE_CA
                    return "网络类型："+"4G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "网络类型："+"3G";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "网络类型："+"2G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "网络类型："+"5G";
                // Any mobile subtype not listed above is reported as the generic "Mobile".
                default:
                    return "网络类型："+"Mobile";
            }
        }

        // Reached for connected networks that are neither Wi-Fi nor mobile, such as Ethernet.
        return "网络类型："+"Unknown";
    }

    /**
     * 获取网络运营商名称
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String name = telephonyManager.getSimOperatorName();
            // A null or empty operator name both become "Unknown".
            return "网络运营商名称："+(name != null && !name.isEmpty() ? name : "Unknown");
        }
        return "网络运营商名称："+"Unknown";
    }

    /**
     * 获取运营商 MCC+MNC 代码
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String code = telephonyManager.getSimOperator(); // 如 "46000" (中国移动)
            // Only null becomes "Unknown". An empty code, unlike an empty operator name, is passed
            // through as an empty string after the label.
            return "运营商MCC+MNC代码："+(code != null ? code : "Unknown");
        }
        return "运营商MCC+MNC代码："+"Unknown";
    }




}
