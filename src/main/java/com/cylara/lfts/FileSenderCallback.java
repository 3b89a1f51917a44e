/*
 * Hooks that FileSender calls to send packet buffers, where false means failure, and to report
 * progress, errors and completion.
 */
package com.cylara.lfts;

import java.nio.ByteBuffer;

public interface FileSenderCallback {

    boolean send(ByteBuffer buffer);

    void onProgress(String fileId, String filePath, float progress, float mbps);

    void onError(String fileId, String filePath, long offset, String cachedKey, Exception e);

    void onFinished(String inFileId, String filePath, String paramExtra);

}
