/*
 * Encodes raw video frames. resetState picks a color format, configures the codec from the bundle
 * and sets up a converter from the source format and size to the encoder's. process takes an input
 * index recorded by the callback and queues the converted, rotated frame. Its startCodec never
 * captures buffer arrays or starts the drain loop, so input and output rely on the codec callback.
 */
package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;

import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.libyuv.FrameConverter;
import com.cylara.acsdk.media.AbstractMediaStream;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class VideoEncoder extends MediaCodecBase {
    /**
     * This is the same queue as inputIndexes under another name, so the callback fills it and the
     * base class clears it.
     */
    public final Queue<Integer> availableInputs = inputIndexes;
    public final FrameConverter yuvConverter = new FrameConverter();
    public int rotation = 0;

    public VideoEncoder(Filter client) {
        super("MCVideoEncoder", 2, client);
        // Every sample this encoder sends carries id 1.
        streamSample.id = 1;
    }

    @Override
    public void startCodec() {
        // A second start while already running is ignored, unlike the base version.
        if (running) {
            return;
        }
        running = true;
        streamLog.reset();
        clock = Clock.create();
        AbstractMediaStream.startCodec(name, codec);
    }

    @Override
    public boolean resetState() {
        final int srcType  = config.getInt("src_format");
        final int srcWidth = config.getInt("src_width");
        final int srcHeight= config.getInt("src_height");
        final int dstWidth = config.getInt("width");
        final int dstHeight= config.getInt("height");

        final int colorFormat = findColorFormat("video/avc");
        // The chosen format is stored in config before config is read into MediaInfo and passed to
        // the configure helper.
        config.putInt("colorFormat", colorFormat);
        // On configure failure it returns before the converter or the base flags are touched, so
        // stopped and configSent keep their old values.
        if (!sendMediaInfoWithBundle(new MediaInfo().readBundle(type, config), config)) {
            return false;
        }
        rotation = config.getInt("rotation");

        int dstType = FrameConverter.toLibYuvFormat(colorFormat);
        yuvConverter.setSrcSize(srcType, srcWidth, srcHeight);
        yuvConverter.setDstSize(dstType, dstWidth, dstHeight);
        Log.info(name, "YUVHelper: %s(%dx%d) -> %s(%dx%d)",
                LibYUV.fourccName(srcType), srcWidth, srcHeight,
                LibYUV.fourccName(dstType), dstWidth, dstHeight);
        return super.resetState();
    }

    @Override
    public boolean process(Object data) {
        try {
            // Frames that arrive when no input index is free are dropped; the method always
            // returns false.
            if (!stopped && !availableInputs.isEmpty()) {
                ByteBuffer buffer = (ByteBuffer) data;
                // The frame must be array-backed, and its remaining byte count is used as the
                // size.
                feedNextInput(buffer.array(), buffer.remaining());
            }
        }
        catch (Exception e) {
            Log.error(name, e.toString());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void handleResetCodec() {

    }

    @Override
    public void onInputAvailable(MediaCodec codec, int index) {
        availableInputs.add(index);
    }

    @Override
    public void queueInputBuffer(int index, ByteBuffer buffer, byte[] data, int size) {
        ((Buffer) buffer).clear();
        yuvConverter.convert(ByteBuffer.wrap(data, 0, size), buffer, rotation);
        streamLog.onQueued();
        // The time is multiplied by 1000 to give the presentation time, which MediaCodec takes in
        // microseconds; no flags are set.
        codec.queueInputBuffer(index, 0, buffer.limit(), Clock.ntpTime() * 1000, 0);
    }
}
