package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.CodecProcessor;
import com.cylara.acsdk.media.MediaClient;
import com.cylara.utils.Log;

public final class AudioDecoder extends MediaCodecDecoder {

    public AudioDecoder(MediaClient client) {
        super("MCAudioDecoder", 1, client);
    }

    @Override
    public void handleResetCodec() {
        Log.info(tag, "[handleResetCodec] enter.");

        resetting = true;

        requestSync();
        if (!CodecProcessor.codecFlush(tag, mediaCodec)) {
            Log.info(tag, "re-create MediaCodec");
            CodecProcessor.codecRelease(tag, mediaCodec);

            mediaCodec = CodecProcessor.createDecoder(getCodecType());
        }
        resetState();

        resetting = false;
        Log.info(tag, "[handleResetCodec] leave.");
    }

    @Override
    public void setState(boolean state) {
        super.setState(state);

        if (!state && needsReset) {
            sendAction(104);
        }
    }

    @Override
    public boolean applyFormat(Bundle mediaFormat) {
        return sendMediaInfo(new MediaInfo().fromBundle(streamType, mediaFormat));
    }
}
