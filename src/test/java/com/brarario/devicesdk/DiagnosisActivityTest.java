package com.brarario.devicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisActivityTest {

    /** Starts the screen (pressing start where no URL is given) and returns it once the diagnosis ends. */
    static DiagnosisActivity diagnose(Intent intent) throws Exception {
        DiagnosisActivity activity = Robolectric.buildActivity(DiagnosisActivity.class, intent).setup().get();
        if (intent.getStringExtra("diagnosis_url") == null) activity.findViewById(R.id.btn_start).performClick();
        TextView log = activity.findViewById(R.id.tv_log);
        long deadline = System.currentTimeMillis() + 60_000;
        while (!log.getText().toString().contains("诊断完成") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    static String logOf(DiagnosisActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_log)).getText().toString();
    }

    /** Whether this machine's ping answers from 127.0.0.1 (the code runs the same binary). */
    static boolean pingAnswers() {
        try {
            Process p = new ProcessBuilder("ping", "-c", "1", "-W", "1", "127.0.0.1").redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) if (line.contains("bytes from")) return true;
            }
        } catch (Exception e) {
            // no ping binary
        }
        return false;
    }

    @Test
    public void diagnosesHostAndOpenPortThenCopiesLog() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            DiagnosisActivity activity = diagnose(new Intent()
                    .putExtra("diagnosis_url", "http://127.0.0.1:" + server.port() + "/")
                    .putExtra("diagnosis_port", server.port())
                    .putExtra("diagnosis_data", "{\"role\":\"r1\"}"));
            String log = logOf(activity);
            assertTrue(log, log.contains("收到游戏数据: {\"role\":\"r1\"}"));
            assertTrue(log, log.contains("手机机型：") && log.contains("设备唯一标识：Permission Denied"));
            assertTrue(log, log.contains("🔍 目标: 127.0.0.1 -> 127.0.0.1"));
            if (pingAnswers()) {
                assertTrue(log, log.contains("bytes from 127.0.0.1") && log.contains("icmp_seq=5"));
                assertTrue(log, log.contains("✅ 已到达目标 127.0.0.1"));
            } else {
                for (int i = 1; i <= 5; i++) assertTrue(log, log.contains("Request timeout for icmp_seq " + i));
                assertFalse(log, log.contains("已到达目标"));
                assertTrue(log, log.contains("30  *") || log.contains("(TTL=30)"));
            }
            assertTrue(log, log.contains("✅ 端口 127.0.0.1:" + server.port() + " 开放"));

            activity.findViewById(R.id.btn_copy).performClick();
            ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
            assertEquals(log.trim(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void startWithoutUrlUsesTheDefaultTargetAndLogsAClosedPort() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DiagnosisActivity.defaultDiagnosisUrl = "http://127.0.0.1/port80";
        try {
            String log = logOf(diagnose(new Intent().putExtra("diagnosis_port", port)));
            assertTrue(log, log.contains("诊断目标: http://127.0.0.1/port80"));
            assertTrue(log, log.contains("❌ 端口 127.0.0.1:" + port + " 连接失败: ConnectException"));
        } finally {
            DiagnosisActivity.defaultDiagnosisUrl = "http://list.diag.example/port80";
        }
    }
}
