/*
 * Stand-in, not the product: the speed-shield box-data collector (speedshield.sdk.collect,
 * proprietary, not served). The collector reads the device properties it can see (android.os.Build)
 * on its executor and reports to the callback: code "0" with the properties as JSON, or
 * "-1" with the error. Nothing is sent anywhere by the stand-in itself.
 */
package speedshield.sdk.collect;

public interface PropertiesCallback {
    void onResult(String errorCode, String errorMessage);
}
