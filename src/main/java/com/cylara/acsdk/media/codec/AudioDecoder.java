/*
 * Decodes audio with a platform codec configured from a bundle read into a MediaInfo, and can
 * rebuild that codec in place, trying an in-place reset first and creating a fresh decoder for the
 * same MIME type when the reset fails.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.AbstractMediaStream;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.Log;

public final class AudioDecoder extends CodecDecoder {
    public boolean needsReset;

    public AudioDecoder(Filter client) {
        super("MCAudioDecoder", 1, client);
    }

    @Override
    public void handleReset() {
        Log.info(name, "[handleResetCodec] enter.");

        // The flag stays raised for the whole release, reset-or-recreate and setup sequence and is
        // cleared only after handleSetup returns.
        resetting = true;

        handleRelease();
        // When the in-place reset fails, the old codec is released first so that two codec
        // instances are never held at once.
        if (!AbstractMediaStream.resetCodec(name, codec)) {
            Log.info(name, "re-create MediaCodec");
            AbstractMediaStream.releaseCodec(name, codec);

            codec = AbstractMediaStream.createDecoder(getMimeType());
        }
        handleSetup();

        resetting = false;
        Log.info(name, "[handleResetCodec] leave.");
    }

    @Override
    public void setPaused(boolean state) {
        super.setPaused(state);

        // Message 103 is posted only on resume, when the state is false, and only if needsReset is
        // set; pausing never posts it.
        if (!state && needsReset) {
            sendMessage(103);
        }
    }

    @Override
    public boolean configure(Bundle mediaFormat) {
        return prepareAudio(new MediaInfo().readBundle(type, mediaFormat));
    }
}
