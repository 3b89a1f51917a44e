/*
 * Runs an on-screen network diagnosis against a server address passed in by Intent extras, and
 * shows each result in a scrollable text log. onCreate reads the target URL, port and optional
 * data, then wires the start, close and copy buttons. If a URL arrived, it also starts a run at
 * once. startDiagnosis works on a background thread: it logs device facts, resolves the host, then
 * runs ping, a TTL-stepping traceroute built on the system ping command, and a TCP connect check,
 * in that order. Every step writes through log(), which moves to the UI thread. The volatile
 * isDiagnosing flag is re-checked between stages, so closing the screen stops the run at the next
 * stage boundary.
 */
package com.brarario.devicesdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarario.devicesdk.LDNetDiagnoService.LDNetDiagnoListener;
import com.brarario.devicesdk.LDNetDiagnoService.LDNetDiagnoService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also receives LDNetDiagnoListener callbacks, which only prefix their text and append it to the
 * same log.
 */
public class DiagnosisActivity extends Activity implements LDNetDiagnoListener {
    /** 未收到 diagnosis_url 时的诊断目标 (设置项, 默认为代码原值) */
    public static String defaultDiagnosisUrl = "http://list.diag.example/port80";
    private TextView tvLog;
    private ScrollView scrollView;
    private  Button btnStart;
    private Button btnDiagnosis;
    /**
     * Holds the diagnosis_data extra; here it is only echoed to the log.
     */
    private  String jsonData ;
    private LDNetDiagnoService _netDiagnoService ;

    /**
     * Safe to call from any thread: the append runs on the UI thread. The scroll is posted again
     * so it happens after the new text has been laid out; otherwise the view would stop one line
     * short of the end.
     */
    private void log(final String msg) {
        runOnUiThread(() -> {
            tvLog.append(msg + "\n");
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis);

        // 初始化视图
        tvLog = findViewById(R.id.tv_log);
        scrollView = findViewById(R.id.scrollView);
         btnStart = findViewById(R.id.btn_start);

        // These defaults stay in effect when there is no Intent; getIntExtra falls back to 80 when
        // the port extra is absent.
        String diagnosisUrl = null;
        int diagnosisPort = 80; // 默认值
        if (getIntent() != null) {
             diagnosisUrl = getIntent().getStringExtra("diagnosis_url");
             diagnosisPort = getIntent().getIntExtra("diagnosis_port", 80);
             jsonData = getIntent().getStringExtra("diagnosis_data");
         }
        log("收到游戏ip: " + diagnosisUrl);
        log("收到游戏port: " + diagnosisPort);
        if(jsonData!=null&& !jsonData.isEmpty()){
            log("收到游戏数据: " + jsonData);
        }



        // Effectively-final copies so the click lambda can capture the values read above.
        String finalDiagnosisUrl = diagnosisUrl;
        int finalDiagnosisPort = diagnosisPort;
        btnStart.setOnClickListener(v -> {
            // isDiagnosing is set synchronously in startDiagnosis before its thread starts, so a
            // second tap during a run is ignored until the run clears the flag.
            if (isDiagnosing) return;
            tvLog.setText("");
            startDiagnosis(finalDiagnosisUrl,finalDiagnosisPort);
        });

        Button btnExit = findViewById(R.id.btn_close);
        btnExit.setOnClickListener(v ->{
            // Clearing the flag makes the worker return at its next check. A ping or traceroute
            // stage that is already running finishes its own loop first.
            isDiagnosing = false;
            finish();
        } );
        Button btnCopy = findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(v -> {
            // Trimmed, so a log holding only whitespace counts as empty and nothing is copied.
            String logText = tvLog.getText().toString().trim();
            if (logText.isEmpty()) {
                Toast.makeText(this, "日志为空，无法复制", Toast.LENGTH_SHORT).show();
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("诊断日志", logText);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(this, "日志已复制到粘贴板", Toast.LENGTH_SHORT).show();
        });

        // Only a non-empty URL starts a run automatically; otherwise the user must press start,
        // which then uses defaultDiagnosisUrl.
        if(diagnosisUrl!=null&&!diagnosisUrl.isEmpty()){
            startDiagnosis(diagnosisUrl,diagnosisPort);
        }
    }

    /**
     * Volatile because the UI thread (start and close buttons) and the worker thread both read and
     * write it.
     */
    private volatile boolean isDiagnosing = false;
    private void startDiagnosis(String traceRouteUrl,int port) {
        // Set before the thread is created so the start button's guard sees it immediately.
        isDiagnosing = true;
        new Thread(() -> {
            // The close button may have cleared the flag before this thread got scheduled.
            if (!isDiagnosing) return;
            log("开始查询设备信息...");
            log(DeviceInfoUtil.getAndroidId(this));
            log(DeviceInfoUtil.getDeviceId(this));
            log(DeviceInfoUtil.getDeviceModel());
            log(DeviceInfoUtil.getDeviceBrand());
            log(DeviceInfoUtil.getNetworkType(this));
            log(DeviceInfoUtil.getSimOperatorName(this));
            log(DeviceInfoUtil.getSimOperator(this));
            log("开始网络诊断...");

            log("==============================");
            String baseStr ,host ;
            String targetHost ;
            Set<String> targetIps = new HashSet<>();
            String ip;
            // Falls back to the static default, so a null or empty URL still gives a target.
            if(traceRouteUrl!=null && !traceRouteUrl.isEmpty()){
                baseStr = traceRouteUrl;
            }else{
                baseStr = defaultDiagnosisUrl;
            }
            log("诊断目标: " + baseStr);
            // Reduces the URL to a bare host name; scheme, port and path play no further part.
            host = extractHost(baseStr);

            // 1. 解析域名到 IP
            try {
                // The first resolved address drives ping and the TCP check. The full address set
                // below is used only to recognise arrival during traceroute.
                ip = InetAddress.getByName(host).getHostAddress();
                // 2.  串行解析目标域名（base-host）的所有 IP（用于 traceroute）
                try{
                    // A HashSet removes duplicate addresses. A host with several A records gives
                    // several entries, and reaching any one of them ends the trace.
                    InetAddress[] infos = InetAddress.getAllByName(host);
                    for (InetAddress info : infos) {
                        targetHost = info.getHostAddress();
                        targetIps.add(targetHost);
                        log("✅ 目标总 " + host + " 的 IP: " + targetHost);
                    }
                }catch (Exception e){
                    log("❌ 解析目标失败: " + e.getMessage());
                    // Every early exit clears the flag; without this the start button would stay
                    // locked after a failed lookup.
                    isDiagnosing = false;
                    return;
                }
                log("🔍 目标: " + host + " -> " + ip);
            } catch (UnknownHostException e) {
                log("❌ 域名解析失败: " + e.getMessage());
                isDiagnosing = false;
                return;

            }

            if (!isDiagnosing) return;

            // Ping 测试（对解析出的 IP 依次 ping 5 次）
            log("\n--- Ping 测试 ---");
            // One 3000 ms budget is shared: ping rounds it to a 3-second -W value, and the socket
            // connect uses it directly.
            final int pingTimeout = 3000;
            pingWithLog(host, ip,pingTimeout);
            if (!isDiagnosing) return;
            log("\n--- Traceroute 路径追踪 ---");
            tracerouteWithLog(host, targetIps,ip,30,pingTimeout);
            if (!isDiagnosing) return;
            log("\n--- Telnet 端口检测 ---");
            telnetWithLog(host,ip,port,pingTimeout);
            log("\n✅ 诊断完成！");
            isDiagnosing = false;
        }).start();
    }
    /**
     * Matches a path ending in "/port" plus one to five digits, for example "/port8080" gives
     * group 1 = "8080".
     */
    private final Pattern PORT_PATTERN = Pattern.compile("/port(\\d{1,5})$");

    /**
     * Returns 80 for null, for no match, or for an out-of-range number. For example, "/port99999"
     * matches and parses to 99999, which fails the 0–65535 check, so the result is 80.
     */
    private int extractPortFromPath(String path) {
        if (path == null) {
            return 80;
        }
        Matcher matcher = PORT_PATTERN.matcher(path);
        if (matcher.find()) {
            try {
                int port = Integer.parseInt(matcher.group(1));
                return (port >= 0 && port <= 65535) ? port : 80;
            } catch (NumberFormatException e) {
                return 80;
            }
        }
        return 80;
    }
    /**
     * TraceRoute callbacks may arrive on a worker thread, so each one goes through runOnUiThread.
     * A hop time of zero or less is shown as "*"; completion and errors go only to logcat, not to
     * the on-screen log.
     */
    private void startTraceroute(String host,Set<String> targetIps) {
        new Thread(() -> {
            TraceRoute.startTrace(host,targetIps, new TraceRoute.TraceCallback() {
                @Override
                public void onHop(int ttl, String ip, float timeMs) {
                    runOnUiThread(() -> {
                        String timeStr = (timeMs > 0) ? (timeMs + "ms") : "*";
                        log("Trace:" +ttl + "\t" + ip + "\t" + timeStr);
                    });
                }

                @Override
                public void onHopTimeout(int ttl) {
                    runOnUiThread(() -> {
                                log("Trace:" +ttl + "\t*\t*");
                    });
                }
                @Override
                public void onComplete() {
                    runOnUiThread(() -> {
                        Log.d("Trace", "✅ 追踪完成");
                    });
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        Log.e("Trace", "❌ 错误: " + error);
                    });
                }
            });
        }).start();
    }
    /**
     * Uses the shell's "command -v", whose exit status is 0 only when the command is found. Any
     * exec failure or interruption yields false.
     */
    private boolean isCommandAvailable(String command) {
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", "command -v " + command});
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 依次对 IP 执行 5 次单包 ping，每次有结果即显示，无结果则显示超时。
     */
    private void pingWithLog(String host,String ip,int timeoutMs) {
        // Guards against a failed or empty resolution before building the ping command.
        if (ip == null || ip.isEmpty()) {
            log("❌ 无效 IP: " + ip);
            return;
        }
        log("PING " + host + " (" + ip + ") 56(84) bytes of data.");
        final int count = 5;
        // Ceiling division from milliseconds to whole seconds, at least 1: 3000 gives 3, 2500
        // gives (3499)/1000 = 3, and 0 gives max(1, 0) = 1.
        final int timeoutSec = Math.max(1, (timeoutMs + 999) / 1000);


            for (int i = 1; i <= count; i++) {
                boolean success = false;
                try {
                    // One packet per process, so each round's reply or timeout can be logged on
                    // its own instead of waiting for a combined report.
                    Process process = Runtime.getRuntime().exec(
                            new String[]{"ping", "-c", "1", "-W", String.valueOf(timeoutSec), ip});
                    // 强制超时：超过 timeoutMs + 1 秒后结束进程
                    Thread watchdog = new Thread(() -> {
                        try {
                            // If ping ignores -W, the process is killed after timeoutMs + 1000 ms
                            // (4000 ms here). That ends the stream and unblocks readLine. The
                            // thread is a daemon so it never keeps the app process alive.
                            Thread.sleep(timeoutMs + 1000);
                            process.destroy();
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    });
                    watchdog.setDaemon(true);
                    watchdog.start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        // The first reply line is enough. Each round is a fresh process whose
                        // sequence restarts at 1, so icmp_seq is rewritten to the loop counter i.
                        if (line.contains("bytes from") || line.contains("icmp_seq")) {
                            log( line.replaceAll("icmp_seq=\\d+", "icmp_seq=" + i));
                            success = true;
                            break;
                        }
                    }
                    reader.close();
                    process.destroy();
                } catch (Exception e) {
                    // ignore
                }
                // Covers no reply, a killed process, and an exec failure alike.
                if (!success) {
                    log("Request timeout for icmp_seq " + i);
                }
                // 200 ms gap between rounds, skipped after the fifth.
                if (i < count) {
                    try { Thread.sleep(200); } catch (InterruptedException e) {  }
                }
            }

    }

    /**
     * 模拟traceroute功能（通过ping -t实现）
     * 原理：逐步增加ttl值，当ping返回"time to live exceeded"时，记录IP
     */
    private void tracerouteWithLog2(String baseHost,Set<String> mTargetIps,InetAddress targetAddress,String ip,int maxHops,int timeoutMs) {
        try {

            if (null!=baseHost) {
                log("模拟 traceroute 到 "+baseHost+ip  +"，最大 "+maxHops+" 跳");

                // Raises the TTL from 1 up to maxHops. A "bytes from" reply or a TTL-exceeded line
                // both end the read for that hop.
                for (int ttl = 1; ttl <= maxHops; ttl++) {
                    // 执行ping命令，设置ttl值，超时2秒
                    String[] command = {"ping", "-c", "1", "-t", String.valueOf(ttl), "-W", "2", baseHost};
                    String ipAddress = null;
                    Process process = null;

                    try {
                        process = Runtime.getRuntime().exec(command);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String line;
                        StringBuilder result = new StringBuilder();
                        result.append(String.format("%2d  ", ttl));
                        boolean isFinish = false;
                        while ((line = reader.readLine()) != null) {

                            // Lower-cased so the phrase checks below match regardless of the case
                            // ping prints.
                            line = line.toLowerCase();

                            if (line.contains("bytes from")) {
                                ipAddress = extractIpFromPing(line);
                                double time = extractTime(line);

                                if (time > 0) {
                                    result.append(String.format("%s %.1fms", ipAddress, time));
                                } else {
                                    result.append(String.format("%s *", ipAddress));
                                }
                                isFinish = true;
                                break;
                            }
                            if (line.contains("time to live exceeded") || line.contains("ttl exceeded")) {
                                ipAddress = extractIpFromTTLExceeded(line);
                                result.append(String.format("%s *", ipAddress));
                                isFinish = true;
                                break;
                            }
                        }
                        reader.close();
                        // No usable line for this TTL leaves the row as the padded hop number
                        // followed by "*".
                        if (!isFinish) {
                            result.append("*");
                        }
                        log(result.toString());

                        if (isFinish && ipAddress != null) {
                            // 清洗 IP（防止格式问题）
                            String reached = ipAddress.trim();
                            if (reached.contains("(")) {
                                reached = reached.replaceAll(".*\\(|\\).*", "").trim(); // 提取括号内IP
                            }
                            if (reached.contains(" ")) {
                                reached = reached.split(" ")[0]; // 取第一个IP
                            }

                            // Arrival is judged by exact string match against the resolved target
                            // addresses; a match ends the loop before maxHops.
                            if (mTargetIps.contains(reached)) {
                                log("✅ 已到达目标 " + baseHost + " (匹配 IP: " + reached + ")");
                                break;
                            }
                        }
                        SystemClock.sleep(500);
                    } catch (IOException e) {
                        log("❌ 执行 ping 命令失败: " + e.getMessage());
                    } finally {
                        // Waiting reaps the ping process; if interrupted, it is destroyed instead.
                        if (process != null) {
                            try {
                                process.waitFor();
                            } catch (InterruptedException e) {
                                process.destroy();
                            }
                        }
                    }
                }
            }else {
                log("❌ 无法解析主机: " + baseHost);
            }
        } catch (Exception e) {
            log("❌ 模拟 traceroute 失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    private void tracerouteWithLog(String baseHost, Set<String> mTargetIps,String ip,int maxHops,int timeoutMs) {
        try {
            if (baseHost == null || baseHost.isEmpty()) {
                log("❌ 无法解析主机: " + baseHost);
                return;
            }

            log("模拟 traceroute 到 " + baseHost + "，最大 " + maxHops + " 跳");
            // Finds the first dotted-quad in a line, which is how both reply and TTL-exceeded
            // lines expose the responding address.
            Pattern ipPattern = Pattern.compile("\\b(?:[0-9]{1,3}\\.){3}[0-9]{1,3}\\b");

            for (int ttl = 1; ttl <= maxHops; ttl++) {
                // 方案 1：Android 支持 `-t`（设置 TTL）
                String[] command = {"ping", "-c", "1", "-t", String.valueOf(ttl), "-W", "2", baseHost};

                Process process = null;
                try {
                     process = Runtime.getRuntime().exec(command);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    // "%2d" right-aligns the hop number in two columns, so TTL 3 prints as " 3  ".
                    result.append(String.format("%2d  ", ttl));
                    String line;
                    String ipAddress = null;
                    boolean targetReached = false;

                    while ((line = reader.readLine()) != null) {
                        line = line.toLowerCase().trim();
                         Float avgDelayMs = null;
                        // A normal reply at this TTL carries its own round-trip time, so no second
                        // ping is needed here.
                        if (line.contains("bytes from")) {
                            Matcher matcher = ipPattern.matcher(line);
                            if (matcher.find()) {
                                ipAddress = matcher.group();
                                avgDelayMs = extractTime(line);
                                if(null!=avgDelayMs &&  avgDelayMs >0){
                                    result.append(String.format("%s %.1fms",ipAddress, avgDelayMs));
                                }else {
                                    result.append(String.format("%s *",ipAddress));
                                }
                                // Arrival requires an exact match with one of the addresses
                                // resolved earlier.
                                if (mTargetIps.contains(ipAddress)) {
                                    targetReached = true;
                                } else if (ttl > 25){
                                    boolean isCountIp = false;
                                    for (String targetIp:mTargetIps){
                                        if(haveSameNetworkPrefix(ipAddress,targetIp)){
                                            isCountIp = true;
                                            break;
                                        }
                                    }
                                    if(isCountIp){
                                        log("💡 提示: " + ipAddress + " 与目标IP在同一子网附近（结束）");
                                    }
                                }
                            }
                            break;
                        } else if (line.contains("time to live exceeded") || line.contains("ttl exceeded")) {
                            Matcher matcher = ipPattern.matcher(line);
                            if (matcher.find()) {
                                ipAddress = matcher.group();
                                avgDelayMs = pingOnce(ipAddress);
                                if(null!=avgDelayMs && avgDelayMs >0){
                                    result.append(String.format("%s %.1fms",ipAddress, avgDelayMs));
                                }else {
                                    result.append(String.format("%s *",ipAddress));
                                }
                            }
                            break;
                        }
                    }

                    reader.close();
                    // A row stays as the hop number plus "*" when no address was found, for
                    // example " 5  *".
                    if (ipAddress == null) {
                        result.append("*");
                    }
                    log(result.toString());

                    // Stops early only on a real target match; otherwise the loop runs to maxHops
                    // (30 here).
                    if (targetReached) {
                        log("✅ 已到达目标 " + baseHost + " (IP: " + ipAddress + ")");
                        break;
                    }
                } catch (Exception e) {
                    // Caught per TTL so one failed exec logs its TTL and the trace moves on to the
                    // next hop.
                    log("❌ 执行 ping 命令失败 (TTL=" + ttl + "): " + e.getMessage());
                } finally {
                    if (process != null) {
                        try {
                            process.waitFor();
                        } catch (InterruptedException e) {
                            process.destroy();
                        }
                    }
                }

                // A 500 ms pause between hops, added to each ping's own wait of up to 2 seconds.
                SystemClock.sleep(500);
            }
        } catch (Exception e) {
            log("❌ 模拟 traceroute 失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Parses the first run of digits and dots after "time=". For example, "time=12.3 ms" gives
     * 12.3. No "time=", or an unparsable run such as "..", yields -1.
     */
    private double extractTime2(String line) {
        if (line == null) return -1;

        try {
            // 寻找 "time=" 字符串
            int timeIndex = line.indexOf("time=");
            if (timeIndex == -1) return -1;

            // 获取时间部分字符串
            String timeStr = line.substring(timeIndex + 5);

            // 提取数字（包括小数点）
            Pattern numberPattern = Pattern.compile("([\\d.]+)");
            Matcher matcher = numberPattern.matcher(timeStr);

            if (matcher.find()) {
                return Double.parseDouble(matcher.group(1));
            }

            return -1;

        } catch (Exception e) {
            return -1;
        }
    }
    private String extractIpFromPing(String line) {
        try {
            // 匹配来源IP地址
            int startIndex = line.indexOf("from ");
            if (startIndex == -1) return "*";

            int endIndex = line.indexOf(":", startIndex);
            if (endIndex == -1) endIndex = line.length();

            String ipPart = line.substring(startIndex + 5, endIndex).trim();
            return isValidIp(ipPart) ? ipPart : "*";

        } catch (Exception e) {
            return "*";
        }
    }

    /**
     * Takes everything after "from " up to the first colon. Anything that is not a bare
     * dotted-quad, or any exception, gives "*".
     */
    private String extractIpFromTTLExceeded(String line) {
        try {
            // 提取IP地址
            int fromIndex = line.indexOf("from ");
            if (fromIndex == -1) return "*";

            String ipPart = line.substring(fromIndex + 5);
            String[] parts = ipPart.split(":");
            ipPart = parts[0].trim();

            return isValidIp(ipPart) ? ipPart : "*";

        } catch (Exception e) {
            return "*";
        }
    }

    private boolean isValidIp(String ip) {
        if (ip == null) return false;

        // 简单的IP地址验证
        return ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    }

    /**
     * Returns null for null or blank input. http and https inputs go through URI.getHost first; if
     * the URI constructor throws, control falls through to manual stripping.
     */
    private String extractHost(String baseStr) {
        String host;
        String input = baseStr;
        if (input == null || input.trim().isEmpty()) return null;

        // 去除前后空格
        input = input.trim();

        // 判断是否包含协议（如 http:// 或 https://）
        if (input.startsWith("http://") || input.startsWith("https://")) {
            try {
                URI uri = new URI(input);
                host = uri.getHost(); // 自动提取 host（不包含端口和路径）
                return host;
            } catch (Exception e) {
                // 忽略异常，继续尝试手动解析
            }
        }

        // 手动去掉协议
        String withoutProtocol = input.replaceAll("^https?://", "");

        // 去掉端口（如 :8080）
        String withoutPort = withoutProtocol.replaceAll(":\\d+", "");

        // 去掉路径（如 /path、?query、#fragment）
        host = withoutPort.replaceAll("/.*$", "");

        // Manual path example: "game.test:8080/a?x" loses ":8080", then "/a?x", leaving
        // "game.test".
        return host;
    }

    // 通过 Socket 连接检测端口是否开放
    private void telnetWithLog(String host,String resolvedIP,int port,int timeoutMs) {

        // Connects to the resolved address rather than the name, so the address shown in the
        // success line is the one that was tested.
        try{
            Socket socket = new Socket();
            // Throws on refusal or after timeoutMs. The catch below then logs the exception's
            // simple class name, such as ConnectException or SocketTimeoutException.
            socket.connect(new InetSocketAddress(resolvedIP, port), timeoutMs);
            if (socket.isConnected()) {
                log(String.format("  ✅ 端口 %s:%d 开放 (服务: HTTP)", resolvedIP, port));
            } else {
                log( String.format("  ❌ 端口 %s:%d 未开放", resolvedIP, port));
            }
            socket.close();
        } catch (Exception e) {
            log(String.format("  ❌ 端口 %s:%d 连接失败: %s", host, port, e.getClass().getSimpleName()));
        }

    }

    /**
     * 单次 ping 测试，返回延迟时间（毫秒），失败或超时返回 -1
     */
    private static float pingOnce(String ip) {
        // Static, and needs no activity state. The first line with a positive time= value is
        // returned as milliseconds.
        try {
            Process process = Runtime.getRuntime().exec("ping -c 1 -W 1 " + ip); // -W 1: 1秒超时，避免系统卡住
            // Android 8.0+ 额外限制等待时间，超时则结束进程
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !process.waitFor(2000, TimeUnit.MILLISECONDS)) {
                process.destroy();
                return -1;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                float time = extractTime(line);
                if (time > 0) {
                    reader.close();
                    return time;
                }
            }
            reader.close();
        } catch (Exception e) {
            // ignore
        }
        return -1;
    }

    /**
     * 从 ping 输出中提取 time （支持 time=1.23 ms, time=45ms 等格式）
     */
    private static float extractTime(String line) {
        // The regex needs digits, an optional fraction, and "ms": "time=45ms" gives 45 and
        // "time=0.045 ms" gives 0.045. "time<1ms" does not match and gives -1. Callers treat only
        // values above zero as a measured time.
        if (line == null) return -1;

        // 正则匹配 time=数字ms 或 time=数字.数字ms（兼容小数、大写、无空格）
        Pattern pattern = Pattern.compile("time=(\\d+(?:\\.\\d+)?)\\s*ms");
        Matcher matcher = pattern.matcher(line.toLowerCase());

        if (matcher.find()) {
            try {
                String timeStr = matcher.group(1);
                return Float.parseFloat(timeStr);
            } catch (NumberFormatException e) {
                // 解析失败忽略
                return -1;
            }
        }
        return -1;
    }
    /**
     * 检查两个IP地址是否在同一个网段附近
     */
    private boolean haveSameNetworkPrefix(String ip1, String ip2) {
        if (ip1 == null || ip2 == null) return false;

        try {
            String[] parts1 = ip1.split("\\.");
            String[] parts2 = ip2.split("\\.");

            if (parts1.length < 4 || parts2.length < 4) return false;

            // 比较前三个段（网络部分）
            return parts1[0].equals(parts2[0]) &&
                    parts1[1].equals(parts2[1]) &&
                    parts1[2].equals(parts2[2]);

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void OnNetDiagnoFinished(String log) {
        // The prefix is joined directly to the text with no separator.
        String finishedLog = "OnNetDiagnoFinished" + log;
        log(finishedLog);
    }

    @Override
    public void OnNetDiagnoUpdated(String log) {
        // Updates go to the same on-screen log as this screen's own steps, so the two kinds of
        // output can interleave.
        String updateLog = "OnNetDiagnoUpdated" + log;
        log(updateLog);
    }
}
