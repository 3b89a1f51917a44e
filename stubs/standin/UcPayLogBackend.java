/*
 * Stand-in, not the product: UC pay SDK's log server, which receives the log files that
 * cn.uc.paysdk.log.impl.LogSwitch uploads (POST, the file's text as the body, ?file=<name>).
 * It keeps each upload by file name and answers 200.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UcPayLogBackend {
    public static final String UPLOAD_PATH = "/uc/log/upload";

    /** The uploaded files' texts, by file name. */
    public static final Map<String, String> uploads = new ConcurrentHashMap<>();

    public static void install(StandInServer s) {
        s.on(UPLOAD_PATH, r -> {
            if (!"POST".equals(r.method) || r.params().get("file") == null) {
                return StandInServer.Reply.status(400, "POST a log file with ?file=<name>");
            }
            uploads.put(r.params().get("file"), r.text());
            return StandInServer.Reply.status(200, "ok");
        });
    }

    private UcPayLogBackend() {
    }
}
