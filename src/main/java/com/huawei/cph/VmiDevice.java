package com.huawei.cph;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A virtual device of the Huawei cloud phone (VMI): the cloud asks for it with protocol messages
 * (open/close/parameters, enable/disable), it answers them and injects its data frames.
 */
abstract public class VmiDevice {
    public final String name;
    public final int deviceType;
    public long handle;

    public VmiDevice(String name, int deviceType) {
        this.name = name;
        this.deviceType = deviceType;
    }

    public static native void nativeClassInit();

    public static native long nativeInit(int deviceType, VmiDevice device);

    public static native void nativeDeinit(long handle);

    public static native boolean nativeSend(long handle, ByteBuffer buffer);

    public boolean init(int deviceType) {
        handle = nativeInit(deviceType, this);
        Log.info(name, "init " + deviceType + "," + handle);
        return handle != 0;
    }

    public void deinit() {
        if (handle != 0)
            nativeDeinit(handle);
        handle = 0;
    }

    abstract public VmiProto createProto(int command);

    abstract public VmiProto createFrameData(ByteBuffer payload);

    /** Sends an encoded message to the cloud phone. */
    public boolean send(ByteBuffer buffer) {
        return nativeSend(handle, buffer);
    }

    /** Wraps one data frame in the device's frame message and sends it. */
    public boolean injectData(ByteBuffer payload) {
        VmiProto frame = createFrameData(payload.duplicate());
        ByteBuffer buffer = ByteBuffer.allocateDirect(16 + payload.remaining());
        frame.writeHeader(buffer);
        if (buffer.position() != 0)
            ((Buffer) buffer).flip();
        return send(buffer);
    }

    /** A message from the cloud phone (called by the native side): decoded by its command, answered. */
    public boolean onReceive(ByteBuffer message) {
        VmiProto header = new VmiProto();
        header.readHeader(message.duplicate());
        VmiProto proto = createProto(header.command);
        if (proto == null) {
            Log.info(name, "unknown " + header);
            return false;
        }
        proto.readHeader(message);
        ByteBuffer reply = ByteBuffer.allocateDirect(64);
        int length = proto.encode(reply);
        Log.info(name, proto.describe());
        if (length <= 0)
            return true; // a response of the cloud phone: nothing to answer
        ((Buffer) reply).flip();
        return send(reply);
    }

    public boolean sendFrame(FrameSample frame) {
        return false;
    }

    public boolean sendFrame(StreamSample frame) {
        return false;
    }

    public boolean sendFrame(AcsInput.SensorSample frame) {
        return false;
    }

    public static class InputTouch {
        public static native void nativeClassInit();
    }
}
