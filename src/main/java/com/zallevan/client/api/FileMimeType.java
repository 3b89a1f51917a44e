/*
 * Ties each file category to a fixed action string, exposed through the public action field and
 * getAction.
 */
package com.zallevan.client.api;

public enum FileMimeType{
    APK("installApk"),
    IMAGE("uploadImage"),
    FILES("uploadFile");

    public String action;

    FileMimeType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
