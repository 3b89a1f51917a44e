/*
 * Models a sensor device (device id 3) that enables accelerometer and gyroscope on init, disables
 * them on deinit, and forwards samples as text frames. Enable and disable requests are 16-byte
 * header-only messages, sent straight through nativeSend with the sensor index in subType.
 * Incoming commands 0x1001 and 0x1002 become EnableSensor and DisableSensor. Their readHeader
 * reads a result short and calls onEnable or onDisable only when that result is 0. sendFrame
 * accepts two sensor types that carry at least three values and passes a formatted payload to
 * injectData.
 */
package com.huawei.cph;

import com.cylara.acsdk.core.AcsInput;

import java.nio.Buffer;
import java.nio.ByteBuffer;

abstract public class VmiSensor extends VmiDevice {
    public static final short SENSOR_ACCELEROMETER = 0;
    public static final short SENSOR_GYROSCOPE = 1;

    public VmiSensor() {
        super(VmiSensor.class.getSimpleName(), 3);
    }

    @Override
    public boolean init(int deviceType) {
        // If the base init fails, no enable commands are sent.
        if (!super.init(deviceType))
            return false;

        // init returns true whatever the two sends return.
        sendEnableCommand(SENSOR_ACCELEROMETER);
        sendEnableCommand(SENSOR_GYROSCOPE);
        return true;
    }

    @Override
    public void deinit() {
        // Disable requests are sent before super.deinit runs.
        sendDisableCommand(SENSOR_ACCELEROMETER);
        sendDisableCommand(SENSOR_GYROSCOPE);
        super.deinit();
    }

    private boolean sendEnableCommand(short type) {
        // 16 bytes holds exactly the base header that writeHeader puts; flip then sets limit 16
        // and position 0 for nativeSend.
        ByteBuffer buffer = ByteBuffer.allocateDirect(16);
        EnableSensor enable = new EnableSensor();
        enable.subType = type;
        enable.writeHeader(buffer);
        ((Buffer) buffer).flip();
        return nativeSend(handle, buffer);
    }

    private boolean sendDisableCommand(short type) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(16);
        DisableSensor disable = new DisableSensor();
        disable.subType = type;
        disable.writeHeader(buffer);
        ((Buffer) buffer).flip();
        return nativeSend(handle, buffer);
    }

    abstract public void onEnable(int type);

    abstract public void onDisable(int type);

    public class EnableSensor extends VmiProto {
        public short result;

        public EnableSensor() {
            messageType = 0x01;
            // The incoming form of this message arrives in createProto as 0x1001, which is this
            // value with bit 0x1000 set.
            command = 0x01;
            deviceId = 3;
            // 16 is the header alone; the outgoing request has no body.
            payloadLength = 16;
        }

        @Override
        public int encode(ByteBuffer buffer) {
            return 0;
        }

        @Override
        public String describeDetails() {
            return this + ","
                    + result;
        }

        @Override
        public void readHeader(ByteBuffer header) {
            super.readHeader(header);

            // The result short follows the 16-byte header, and the subType read from the header
            // names the sensor.
            result = header.getShort();
            if (result == 0)
                onEnable(subType);
        }
    }

    public class DisableSensor extends VmiProto {
        public short result;

        public DisableSensor() {
            messageType = 0x01;
            command = 0x02;
            deviceId = 3;
            payloadLength = 16;
        }

        @Override
        public int encode(ByteBuffer buffer) {
            return 0;
        }

        @Override
        public String describeDetails() {
            return this + ","
                    + result;
        }

        @Override
        public void readHeader(ByteBuffer header) {
            super.readHeader(header);
            result = header.getShort();
            if (result == 0)
                onDisable(subType);
        }
    }

    public static class FrameData extends VmiProto {
        public final ByteBuffer payload;

        public FrameData(ByteBuffer payload) {
            messageType = 0x01;
            command = 0x10;
            deviceId = 3;
            // The first payload byte is taken as the sensor index and slice keeps the rest, so a
            // 40-byte payload yields the index from byte 0 and a 39-byte slice.
            subType = payload.get();

            this.payload = payload.slice();
        }

        @Override
        public void writeHeader(ByteBuffer header) {
            // Header plus the remaining payload bytes after the index byte, e.g. a 39-byte slice
            // gives 55.
            payloadLength = 16 + payload.remaining();
            super.writeHeader(header);
            header.put(payload);
            ((Buffer) header).flip();
        }
    }

    @Override
    public VmiProto createProto(int command) {
        switch (command) {
            case 0x1001:
                return new EnableSensor();
            case 0x1002:
                return new DisableSensor();
        }
        return null;
    }

    @Override
    public VmiProto createFrameData(ByteBuffer payload) {
        return new FrameData(payload);
    }

    @Override
    public boolean sendFrame(AcsInput.SensorSample frame) {
        // Type stays -1, and the frame is dropped with false, for any other sensorType or for
        // fewer than three values.
        int type = -1;
        switch (frame.sensorType) {
            case 0x01:
                if (frame.valueCount >= 3)
                    type = SENSOR_ACCELEROMETER;
                break;
            case 0x04:
                if (frame.valueCount >= 3)
                    type = SENSOR_GYROSCOPE;
                break;
        }

        if (type < 0)
            return false;

        // Payload: sensor index byte, colon-separated values and accuracy, NUL-terminated
        byte[] subType = new byte[1];
        subType[0] = (byte) type;

        // Locale.US keeps '.' as the decimal point; values 0.1, 9.8 and 0 with accuracy 3 give
        // "0.100000:9.800000:0.000000:3:" after the index char. Only the first three values are
        // used.
        String valueString = new String(subType) + String.format(java.util.Locale.US,
                "%.6f:%.6f:%.6f:%d:",
                frame.values[0],
                frame.values[1],
                frame.values[2],
                frame.accuracy);

        // A fresh one-byte array is zero, giving the NUL terminator.
        subType = new byte[1];
        valueString += new String(subType);

        // wrap gives a buffer with position 0 and limit equal to the encoded length.
        return injectData(ByteBuffer.wrap(valueString.getBytes()));
    }
}
