/*
 * Declares a single static method whose body is implemented in native code.
 */
package com.cylara.acsdk.api;

public final class AppTest {
    public native static void verifyApk();
}
