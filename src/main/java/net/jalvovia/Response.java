package net.jalvovia;

import java.util.List;
import java.util.Map;

/**
 * The answer of one call.
 */
public class Response {
    public int code;
    public String message;
    public Map<String, List<String>> headers;
    public String body;
}
