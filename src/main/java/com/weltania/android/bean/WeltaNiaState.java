package com.weltania.android.bean;

/**
 * 渠道操作结果状态
 */
public class WeltaNiaState {

    public enum Code {
        success, cancel, failure
    }

    private final Code code;
    private final String message;

    public WeltaNiaState(Code code, String message) {
        this.code = code;
        this.message = message;
    }

    public Code getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + (message == null ? "" : ": " + message);
    }
}
