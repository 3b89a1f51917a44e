package com.brarario.devicesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilTest {

    static String findText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = findText(((ViewGroup) view).getChildAt(i), part);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void quickDiagnosisDialogReportsLocalHost() throws Exception {
        // a TCP port for the port check and, on the same number, a UDP echo that answers the trace
        try (ServerSocket tcp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
             DatagramSocket udp = new DatagramSocket(tcp.getLocalPort(), InetAddress.getByName("127.0.0.1"))) {
            Thread echo = new Thread(() -> {
                try {
                    byte[] buf = new byte[64];
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        udp.receive(p);
                        udp.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                    }
                } catch (Exception closed) {
                    // socket closed
                }
            });
            echo.setDaemon(true);
            echo.start();
            DeviceInfoUtil.diagnosisHost = "127.0.0.1";
            DeviceInfoUtil.diagnosisPort = tcp.getLocalPort();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            DeviceInfoUtil.showInfoDialog(activity);
            long deadline = System.currentTimeMillis() + 60_000;
            while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            String report = findText(dialog.getWindow().getDecorView(), "Ping 测试");
            assertNotNull(report);
            assertTrue(report, report.contains("Ping 测试 (127.0.0.1)") && report.contains("接收: 5"));
            assertTrue(report, report.contains("Hop 1: 127.0.0.1 ✓"));
            assertTrue(report, report.contains("端口检测 (127.0.0.1:" + tcp.getLocalPort() + ")"));
            assertTrue(report, report.contains("状态: 开放 ✅"));
            assertTrue(report, report.contains("网络连接正常"));
        } finally {
            DeviceInfoUtil.diagnosisHost = "www.baidu.com";
            DeviceInfoUtil.diagnosisPort = 80;
        }
    }

    @Test
    public void aWebHostThatDoesNotEchoUdpIsStillReachable() throws Exception {
        // only the TCP port answers: the trace's datagrams get no reply
        try (ServerSocket tcp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            DeviceInfoUtil.diagnosisPort = tcp.getLocalPort();
            String report = DeviceInfoUtil.runNetworkDiagnosis("127.0.0.1");
            assertTrue(report, report.contains("❌ 15 跳内未到达目标") && report.contains("状态: 开放 ✅"));
            assertTrue(report, report.contains("网络连接正常"));
        } finally {
            DeviceInfoUtil.diagnosisPort = 80;
        }
    }
}
