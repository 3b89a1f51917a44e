/*
 * Sends one-shot GET, POST and file-download requests over HttpURLConnection, each described by a
 * RequestConfig, and looks up an address string by asking two plain-HTTP services. Each request
 * method builds the URL, optionally adding a timestamped, signed query. It then gets a configured
 * connection from openConnection, reads the body or streams it to a file, and disconnects and
 * closes its streams in finally. Failures are logged and reported through HttpResult instead of
 * being thrown. Request logging needs both the static debug flag and the config's own debug flag,
 * and the config copies its flag from the static one when it is built.
 */
package com.cylara.https;

import android.text.TextUtils;

import com.cylara.utils.BSHttp;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkF;
import com.cylara.utils.StreamSdkW;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public final class HttpHelper {

    public static String TAG = "HttpHelper";
    /**
     * Global logging switch. Logging happens only when this flag and the request's own debug flag
     * are both true.
     */
    public static boolean debug;

    /**
     * Outcome of one request. code stays -1 until a status is read, and body stays null when no
     * stream was available. The connection kept here has already been disconnected by the time the
     * result is returned.
     */
    public static final class HttpResult {
        public HttpURLConnection connection;
        public int code = -1;
        public String url;
        public String body;

        @Override
        public String toString() { return "[" + code + "] " + body; }
    }

    /**
     * url and timeout are fixed at construction. The request methods may fill in method, and
     * download checks cancelled before each buffer read.
     */
    public static final class RequestConfig {
        public final String url;
        public final int timeout;
        public String method;
        public byte[] body;
        public Map<String, String> params;
        public Map<String, String> headers;
        public File file;
        public boolean debug;
        public boolean cancelled;

        public RequestConfig(String method, String url, int timeout) {
            this.method = method;
            this.url = url;
            // Timeouts below one second are raised, so 300 becomes 1000. The same value is used
            // for both the connect and read timeouts.
            this.timeout = timeout < 1000? 1000 : timeout;
            // Copied from the global flag when the config is built. Logging still needs the global
            // flag to be true at request time as well.
            this.debug = isDebug();
        }

        /**
         * Leaves method empty so post and download can choose their default. get overwrites the
         * method anyway.
         */
        public RequestConfig(String url, int timeout) {
            this("", url, timeout);
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Picks which lookup service getAddress asks first.
     */
    public static final Random RANDOM = new Random();

    // public-address lookup services (settings: tests point them at a local server)
    public static String SERVICE_URL_A = "http://myip.ipip.net/";

    public static String SERVICE_URL_B = "http://cip.cc/";

    /**
     * Failure marker. The service methods return it followed by ";", and callers test for it with
     * startsWith.
     */
    public static final String NO_RESULT = "unknown";

    /**
     * Computed once at class load and used as the starting value of defaultSecret.
     */
    public static String initialSecret() { return StreamSdkF.StreamSdkW(new byte[]{}); }

    public static String defaultSecret = initialSecret();

    static {
        StreamSdkF.StreamSdkW(new byte[]{});
    }

    /**
     * Null or empty input is ignored, and the previous secret is kept.
     */
    public static void setDefaultSecret(String secret) {
        HttpHelper.defaultSecret = TextUtils.isEmpty(secret) ? HttpHelper.defaultSecret : secret;
    }

    /**
     * Identity-hash label that ties together log lines from the same connection. It gives "[?]"
     * when no connection exists yet.
     */
    public static String connectionTag(HttpURLConnection connection) {
        return connection != null ? "[" + connection.hashCode() + "]" : "[?]";
    }

    public static String buildSignedQuery(Map<String, String> params, String secret) {
        return buildSignedQuery(params, secret, false);
    }

    // Adds a timestamp, signs the parameters and returns them as a query string ending with the signature.
    public static String buildSignedQuery(Map<String, String> params, String secret,
                                          boolean multiLevel) {
        // A null map is replaced by an empty one, so the signature still covers the timestamp. A
        // non-null map is changed in place, so the caller's map gains a timestamp entry.
        if (params == null) {
            params = new HashMap<>();
        }
        // The given secret is replaced by defaultSecret when the StreamSdkF check on it returns
        // true. get and post pass null here.
        String syncSecret = StreamSdkF.StreamSdkW(secret)? defaultSecret : secret;
        // The timestamp is added before signing, so it is both signed and sent. Reusing the same
        // map overwrites it with a fresh value.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = StreamSdkW.sign(params, syncSecret, true, multiLevel);

        StringBuilder sb = new StringBuilder();
        // Pairs are appended as given, in the map's iteration order, each followed by "&", so sign
        // always comes last. For example, {a=1} gives "a=1&timestamp=...&sign=...", with a and
        // timestamp in map order.
        for (Map.Entry<String, String> it : params.entrySet()) {
            String k = it.getKey();
            String v = it.getValue();
            sb.append(k).append("=").append(v).append("&");
        }

        sb.append("sign").append("=").append(sign);
        return sb.toString();
    }

    /**
     * Wrapper that fixes the method to GET.
     */
    public static HttpResult download(String url, int timeout, File file, Map<String, String> headers) {
        RequestConfig config = new RequestConfig("GET", url, timeout);
        config.file = file;
        config.headers = headers;
        return download(config);
    }

    /**
     * Reads the whole response as UTF-8 text, adding "\n" after every line, so a body "ok" is
     * stored as "ok\n". An exception before getResponseCode leaves code at -1.
     */
    public static HttpResult get(RequestConfig config) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            // Overrides whatever method the caller set. This also makes openConnection turn
            // doOutput off.
            config.method =  "GET";
            result.url = config.url;
            if (config.params != null) {
                result.url += "?" + buildSignedQuery(config.params, null);
            }
            connection = openConnection(result.url, config);
            result.connection = connection;
            // getResponseCode performs the exchange. It must run before getResponseStream, which
            // chooses between the normal stream and the error stream.
            result.code = connection.getResponseCode();
            is = getResponseStream(result);
            // Error statuses are read too, through the error stream, so body can hold a server
            // error page while code is, for example, 404.
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is, "utf-8");
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                result.body = sb.toString();
                if (config.debug && debug) {
                    Log.info(TAG, connectionTag(connection) + result);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, connectionTag(connection) + "[" + result.url + "] " + e);
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            FileHelper.close(is);
        }
        return result;
    }

    /**
     * Defaults the method to POST only when none is set, so a config built with "PUT" keeps that
     * method. config.body must be non-null, because it is written out and, when debugging, turned
     * into a String. The response is decoded with the platform default charset.
     */
    public static HttpResult post(RequestConfig config) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            if (TextUtils.isEmpty(config.method)) {
                config.method = "POST";
            }
            result.url = config.url;
            if (config.params != null) {
                result.url += "?" + buildSignedQuery(config.params, null);
            }
            connection = openConnection(result.url, config);
            result.connection = connection;
            if (config.debug && debug) {
                Log.info(TAG, connectionTag(connection) + " " + new String(config.body));
            }
            // connect comes before getOutputStream. The body is written before getResponseCode,
            // which completes the exchange.
            connection.connect();
            os = connection.getOutputStream();
            os.write(config.body);
            result.code = connection.getResponseCode();
            is = getResponseStream(result);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                result.body = sb.toString();
                if (config.debug && debug) {
                    Log.info(TAG, connectionTag(connection) + result);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, connectionTag(connection) + "[" + result.url + "] " + e);
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            FileHelper.close(is);
            FileHelper.close(os);
        }
        return result;
    }

    /**
     * Streams a 200 response into config.file in 64 KiB chunks, replacing any existing file. Any
     * other status is returned without touching the file. config.file must be set, because it is
     * used on 200 and also in the debug log in finally.
     */
    public static HttpResult download(RequestConfig config) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            if (TextUtils.isEmpty(config.method)) {
                config.method = "GET";
            }
            result.url = config.url;
            connection = openConnection(result.url, config);
            result.connection = connection;
            // Asks the server to close the connection after this response. Because this is set
            // after openConnection, it replaces any Connection header the caller supplied.
            connection.setRequestProperty("Connection", "Close");
            connection.connect();
            result.code = connection.getResponseCode();
            if (result.code == HttpURLConnection.HTTP_OK) {
                if (config.debug && debug) {
                    Log.info(TAG, connectionTag(connection) + " Content-Length: "
                            + result.connection.getHeaderFieldInt("Content-Length", -1));
                }
                // The existing file is deleted and recreated, so a shorter download cannot leave
                // old trailing bytes. If createNewFile returns false, the IOException makes the
                // result code -1.
                if (config.file.exists()) {
                    config.file.delete();
                }
                if (!config.file.createNewFile()) {
                    throw new IOException("fail to create " + config.file.getAbsolutePath());
                }
                is = connection.getInputStream();
                fos = new FileOutputStream(config.file);
                byte[] buffer = new byte[64 * 1024];
                int count;
                // cancelled is checked before each read. A read returning -1 at end of stream also
                // ends the loop.
                while (!config.cancelled && (count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, connectionTag(connection) + "[" + result.url + "] " + e);
            e.printStackTrace();
            // A failure after a partial write on 200 still reports -1, so the file is not reported
            // as a successful 200 download.
            result.code = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            FileHelper.close(is);
            FileHelper.close(fos);
            // A cancelled transfer that had received 200 is reported as 403 with body
            // "Interrupted", so a caller checking for 200 rejects the partial file. Cancelling
            // after a non-200 status or an exception leaves the code as it is.
            if (config.cancelled && (result.code == HttpURLConnection.HTTP_OK)) {
                result.code = HttpURLConnection.HTTP_FORBIDDEN;
                result.body = "Interrupted";
            }
            if (config.debug && debug) {
                Log.info(TAG, connectionTag(connection) + " file.length: " + config.file.length());
            }
        }
        return result;
    }

    /**
     * Configures the connection but does not connect it. doOutput is on for every method except
     * GET. get, post and download each fill in config.method before calling, because
     * setRequestMethod rejects an empty method.
     */
    public static HttpURLConnection openConnection(String url, RequestConfig config) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HTTPS connections get the hostname verifier from BSHttp in place of the default one.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(BSHttp.hostVerifier);
        }
        connection.setRequestMethod(config.method);
        connection.setDoInput(true);
        connection.setDoOutput(!"GET".equals(config.method));
        connection.setUseCaches(false);
        connection.setConnectTimeout(config.timeout);
        connection.setReadTimeout(config.timeout);
        connection.setRequestProperty("Host", new URL(url).getHost());

        Map<String, String> headers = config.headers;
        if (headers != null) {
            for (Map.Entry<String, String> it : headers.entrySet()) {
                String key = it.getKey();
                String value = it.getValue();
                // Entries with an empty key or value are skipped. setRequestProperty replaces
                // earlier values, so a caller-supplied Host header wins over the one derived from
                // the URL.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    connection.setRequestProperty(key, value);
                }
            }
        }
        if (config.debug && debug) {
            Log.info(TAG, connectionTag(connection) + "[" + connection.getRequestMethod()
                    + "] " + connection.getURL());
        }
        return connection;
    }

    /**
     * Falls back to the error stream when getInputStream throws, as HttpURLConnection does for 4xx
     * and 5xx statuses. Returns null when there is no error body either.
     */
    public static InputStream getResponseStream(HttpResult result) {
        InputStream is = null;
        try {
            is = result.connection.getInputStream();
        } catch (IOException e) {
            is = result.connection.getErrorStream();
        }
        return is;
    }

    /**
     * Returns the first ";"-separated field of getAddress, so "x;rest" gives "x". Returns
     * NO_RESULT when both lookups failed.
     */
    public static String getHost(int timeout) {
        String hosts = getAddress(timeout);
        String[] trunks;
        if (!hosts.startsWith(NO_RESULT) && (trunks = hosts.split(";")) != null && trunks.length > 0) {
            return trunks[0];
        }
        return NO_RESULT;
    }

    /**
     * Reshapes the single-line text answer from SERVICE_URL_A into "first;joined middle;last". Any
     * shape mismatch or exception falls through to NO_RESULT + ";".
     */
    public static String requestFromServiceA(int timeout) {
        try {
            HttpRequest msr = HttpRequest.get(SERVICE_URL_A, (Map<String, String>) null,
                    (Map<String, String>) null);
            if (msr.isHttpOk()) {
                // Deletes the first escaped text, replaces the second one (including its two
                // leading spaces) with ";", and removes newlines, so a valid answer splits into
                // exactly two parts.
                String fixed = msr.responseBody.replace("\u5f53\u524d IP\uff1a", "")
                        .replace("  \u6765\u81ea\u4e8e\uff1a", ";")
                        .replace("\n", "");
                String[] trunks = fixed.split(";");
                if (trunks != null && trunks.length == 2) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(trunks[0].trim());
                    sb.append(";");
                    String[] adds = trunks[1].split("  ");
                    // Joins all but the last double-space-separated piece with single spaces, then
                    // adds ";" and the last piece. For example, "A  B  C" gives "A B;C". A single
                    // piece skips the loop, which leaves "x;".
                    for (int i = 0, len = adds.length - 1; i < len; i++) {
                        sb.append(adds[i]);
                        if (i + 1 < len) {
                            sb.append(" ");
                        } else {
                            sb.append(";");
                            sb.append(adds[adds.length - 1]);
                        }
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
        return NO_RESULT + ";";
    }

    /**
     * Sends curl-like headers and scans the reply line by line. The output is "address;details",
     * or "address;;" when no detail line matched.
     */
    public static String requestFromServiceB(int timeout) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "*/*");
            headers.put("User-Agent", "curl/7.77.0");
            HttpRequest msr = HttpRequest.get(SERVICE_URL_B, headers, (Map<String, String>) null);
            if (msr.isHttpOk()) {
                // Carriage returns are removed so that lines split on "\n" alone.
                String fixed = msr.responseBody.replace("\r", "");
                String[] trunks = fixed.split("\n");
                String ip = null;
                String count = null;
                String update = null;
                for (String trunk : trunks) {
                    if (trunk.startsWith("IP")) {
                        // split("\\s") splits on each single whitespace character, so "IP : x"
                        // gives ["IP", ":", "x"] and index 2 is the value. A line with fewer
                        // tokens throws and ends in NO_RESULT.
                        ip = trunk.split("\\s")[2];
                    } else if (trunk.startsWith("\u6570\u636e\u4e8c")) {
                        update = trunk.split(":")[1].trim();
                    } else if (trunk.startsWith("\u6570\u636e\u4e09")) {
                        count = trunk.split(":")[1].trim();
                    }
                }
                if (!TextUtils.isEmpty(ip)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(ip).append(";");
                    // count takes priority over update, even though both lines are scanned. For
                    // example, "a | b" becomes "a;b".
                    if (!TextUtils.isEmpty(count)) {
                        // " | " is replaced first and then any bare "|", so "a | b|c" becomes
                        // "a;b;c".
                        sb.append(count.replace(" | ", ";").replace("|", ";"));
                    } else if (!TextUtils.isEmpty(update)) {
                        sb.append(update.replace(" | ", ";").replace("|", ";"));
                    } else {
                        sb.append(";");
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
        return NO_RESULT + ";";
    }

    // Asks both services in random order and falls back to the other one when the first gives no result.
    public static String getAddress(int timeout) {
        String hosts;
        if (RANDOM.nextBoolean()) {
            hosts = requestFromServiceA(timeout);
            // The fallback runs only on the NO_RESULT prefix. If both services fail, the second
            // failure string is returned.
            if (hosts.startsWith(NO_RESULT)) {
                hosts = requestFromServiceB(timeout);
            }
        } else {
            hosts = requestFromServiceB(timeout);
            if (hosts.startsWith(NO_RESULT)) {
                hosts = requestFromServiceA(timeout);
            }
        }
        return hosts;
    }
}
