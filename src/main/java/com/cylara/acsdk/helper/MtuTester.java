/*
 * Finds the largest packet size that reaches an address without fragmentation, by pinging with
 * fragmentation prohibited. It starts at 1500 and steps down on a background thread. The pingShell
 * callback sets replied when a reply line arrives and clears waiting whenever it is handed any
 * line. After each ping, run uses those two flags to stop with logMtu, stop with logAddress, or
 * try the next smaller size. stop() sets the same done flag that ends the loop.
 */
package com.cylara.acsdk.helper;

import com.cylara.utils.Log;
import com.cylara.utils.Shell;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MtuTester implements Runnable {
    private static final String LOG_TAG = "MTUTest";

    private static final int PING_COUNT = 3;

    private static final int IP_HEADER = 20;
    private static final int ICMP_HEADER = 8;

    /**
     * replied is set by the shell callback, and done ends the loop. waiting is set before each
     * ping and cleared when the callback receives any line.
     */
    public boolean replied;
    public boolean done;
    public boolean waiting;
    public final String address;
    public final boolean verbose; // 是否打印所有网络回包

    public final Shell pingShell = new Shell() {
        @Override
        public boolean onOutputMatch(Pattern pattern, String line) {
            // Any line handed back means the ping produced output, so run will not treat this
            // attempt as silent.
            waiting = false;
            if (line.contains("bytes from")) {
                replied = true;
                Log.info(LOG_TAG, line);
            } else if (verbose) {
                Log.info(LOG_TAG, line);
            }

            // Returns true only once a "bytes from" reply has been seen.
            return replied;
        }
    };

    // verbose 是否打印所有网络回包
    public MtuTester(String address, boolean verbose) {
        this.address = address;
        this.verbose = verbose;
    }

    public void start() {
        // waiting is not reset here because run sets it before each ping.
        replied = false;
        done = false;

        new Thread(this).start();
    }

    @Override
    public void run() {
        // Tries 1500 down to 1429. If every size gets only fragmentation errors, the loop ends
        // without logging either result.
        for (int mtu = 1500;  // 默认分片是1500
             !done && mtu > 1428; --mtu) {
            // ping payload size: MTU minus IP and ICMP headers
            final int fmtu = mtu - IP_HEADER - ICMP_HEADER;
            // Sends three pings 0.2 s apart, waits up to 1 s for each, and uses "-M do" to forbid
            // fragmentation.
            String option = "ping -c " + PING_COUNT + " -i 0.2 -W 1 -s " + fmtu + " -M do " + address;

            waiting = true;
            Log.info(LOG_TAG, "ping " + fmtu + " " + address);
            pingShell.setPatterns(PATTERNS, null);
            pingShell.exec(option);
            if (replied) {
                done = true;
                logMtu(address, mtu);
            } else if (waiting) {
                done = true;
                logAddress(address);
            }
        }
    }

    public void stop() {
        // Takes effect before the next ping; a ping already running is not interrupted.
        done = true;
    }

    public static final List<Pattern> PATTERNS = buildPatterns();

    /**
     * A reply line ends the search; the fragmentation-error lines only clear waiting, so run moves
     * on to a smaller size.
     */
    public static List<Pattern> buildPatterns() {
        ArrayList<Pattern> patterns = new ArrayList<>();
        patterns.add(Pattern.compile(".*bytes from.*"));
        patterns.add(Pattern.compile(".*Frag needed and DF set.*"));
        patterns.add(Pattern.compile(".*Message too long.*"));
        return patterns;
    }

    // 可在子类重载
    public void logMtu(String address, int mtu) {
        Log.info(LOG_TAG, "address:" + address + ", mtu:" + mtu);
    }

    // 可在子类重载
    public void logAddress(String address) {
        Log.info(LOG_TAG, "address:" + address);
    }
}
