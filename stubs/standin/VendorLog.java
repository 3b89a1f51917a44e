/*
 * Stand-in, not the product: a record of what the closed vendor SDK stand-ins (9game, RTC voice,
 * customer service, Bugly, ad trackers) were asked to do, for the example host and the tests.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class VendorLog {
    private static final List<String> calls = new ArrayList<>();

    private VendorLog() {
    }

    public static synchronized void record(String vendor, String call) {
        calls.add(vendor + ": " + call);
    }

    public static synchronized List<String> all() {
        return new ArrayList<>(calls);
    }
}
