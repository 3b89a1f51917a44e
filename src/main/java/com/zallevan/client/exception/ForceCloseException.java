/*
 * Unchecked exception for errors that carry a code, a message, an origin code and data, and extra
 * content. Every constructor chains to the five-argument one, which logs all values and calls
 * RetryHelper.StreamSdkR().StreamSdkP(). That call therefore happens on construction, even if the
 * exception is never thrown.
 */
package com.zallevan.client.exception;

import com.zallevan.client.player.RetryHelper;
import com.cylara.utils.Log;

public class ForceCloseException extends RuntimeException{
    public int errCode = -1;
    public String errMsg;
    public String originCode;
    public String originData;
    public String expContent;

    public ForceCloseException(String errMsg) {
        this(-1, errMsg);
    }

    public ForceCloseException(int errCode, String errMsg) {
        this(errCode, errMsg, "");
    }

    /**
     * The argument order differs from AcsPlayerException: here originCode comes before originData.
     */
    public ForceCloseException(int errCode, String errMsg, String originCode) {
        this(errCode, errMsg, originCode, "");
    }

    public ForceCloseException(int errCode, String errMsg, String originCode, String originData) {
        this(errCode, errMsg, originCode, originData, "");
    }

    public ForceCloseException(int errCode, String errMsg, String originCode, String originData, String expContent) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.originCode = originCode;
        this.originData = originData;
        this.expContent = expContent;

        // Runs before the RetryHelper call, so the values are logged even if that call throws.
        Log.info("ForceCloseException", "ForceCloseException code = " + errCode + " message = " + errMsg + " originCode = " + originCode + " originData = " + originData + " expContent = " + expContent);
        RetryHelper.StreamSdkR().StreamSdkP();
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getOriginData() {
        return originData;
    }

    public String getExpContent() {
        return expContent;
    }
}
