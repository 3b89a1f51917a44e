/*
 * Lifecycle states of a download, each paired with a fixed integer code from 0 to 6.
 */
package com.sq.sdkhotfix.download;

public enum DownloadStatus {

    NONE(0),

    START(1),

    CANCEL(2),

    DOWNLOADING(3),

    PAUSE(4),

    ERROR(5),

    FINISH(6);

    /**
     * Numeric code of the state; JSON persistence stores the constant name instead.
     */
    public int value;

    DownloadStatus(int value) {
        this.value = value;
    }

}
