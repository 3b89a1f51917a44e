/*
 * Holds the fields of a 16-byte message header and reads or writes them in one fixed order.
 * Subclasses append their own fields after calling the super method. The default encode writes
 * nothing and returns 0.
 */
package com.huawei.cph;

import java.nio.ByteBuffer;

public class VmiProto {
    public short messageType;
    public short command;
    public short deviceId;
    public short subType;
    public int payloadLength;

    @Override
    public String toString() {
        return String.format("%d,0x%x,%d,%d,%d",
                messageType,
                command,
                deviceId,
                subType,
                payloadLength);
    }

    public void writeHeader(ByteBuffer header) {
        header.putShort(messageType);
        header.putShort(command);
        header.putShort(deviceId);
        header.putShort(subType);
        header.putInt(payloadLength);
        // Two zero shorts pad the header to 16 bytes: four shorts, one int and two shorts.
        header.putShort((short) 0);
        header.putShort((short) 0);
    }

    public void readHeader(ByteBuffer header) {
        messageType = header.getShort();
        command = header.getShort();
        deviceId = header.getShort();
        subType = header.getShort();
        payloadLength = header.getInt();
        // The padding is skipped so the buffer position lands after the header, where subclasses
        // continue reading.
        header.getShort();
        header.getShort();
    }

    public int encode(ByteBuffer buffer) {
        return 0;
    }

    public String describe() {
        return toString();
    }

    public String describeDetails() {
        return toString();
    }
}
