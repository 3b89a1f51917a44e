/*
 * Serializes Android touch, motion and key events into a big-endian binary layout inside a byte
 * array supplied by the caller. Each record starts with a 4-byte length, a 1-byte kind (1 touch, 3
 * motion, 2 key), then down time, event time and action as 4-byte ints, followed by fields
 * specific to the kind. Each writer checks capacity first and returns 0 without writing if the
 * event is null or the array is too short; otherwise it returns the record length.
 */
package com.ixdevia.client.playerextra.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class GamepadEvents {
    /**
     * Writes the most significant byte first, e.g. 0x01020304 becomes 01 02 03 04. There is no
     * bounds check here, so callers check capacity beforehand.
     */
    public static void writeInt(byte[] bytes, int offset, int value) {
        bytes[offset++] = (byte) ((value & 0xFF000000) >> 24);
        bytes[offset++] = (byte) ((value & 0x00FF0000) >> 16);
        bytes[offset++] = (byte) ((value & 0x0000FF00) >> 8);
        bytes[offset++] = (byte) (value & 0x000000FF);
    }

    public static void writeFloat(byte[] bytes, int offset, float value) {
        // Returns silently when four bytes don't fit at offset.
        if (bytes.length < offset + 4) return;

        // The raw IEEE 754 bits are stored so the receiver can rebuild the exact float with
        // writeInt's byte order.
        int intValue = Float.floatToIntBits(value);
        writeInt(bytes, offset, intValue);
    }

    public static int writeTouchEvent(byte[] bytes, int offset, MotionEvent event, int screenLeft, int screenTop, int screenWidth, int screenHeight) {
        // 27 is the 18-byte header plus one 9-byte pointer entry.
        if (event == null || bytes.length < offset + 27) return 0;

        int pointerCount = event.getPointerCount();
        // The header holds length 4, kind 1, down time 4, event time 4, action 4 and pointer count
        // 1, which is 18. Each pointer adds an id byte and two floats, 9, so two pointers give 18
        // + 18 = 36.
        int head = 4 + 1 + 4 + 4 + 4 + 1;
        int data = (4 + 4) + 1; // 4: float, 4: float, 1: byte
        int size = head + data * pointerCount;

        writeInt(bytes, offset, size);          offset += 4;    // 数据长度
        bytes[offset] = 1;                      offset += 1;    // 消息类型，2:key, 3:motion, 1:touch
        // Casting to int keeps only the low 32 bits of the long millisecond times.
        writeInt(bytes, offset, (int) event.getDownTime());     offset += 4;    // 按下时间
        writeInt(bytes, offset, (int) event.getEventTime());    offset += 4;    // 当前时间
        writeInt(bytes, offset, event.getAction());             offset += 4;

        // 触摸点信息
        bytes[offset] = (byte) pointerCount;
        offset += 1;
        for (int i = 0; i < pointerCount; i++) {
            bytes[offset] = (byte) event.getPointerId(i);   // 触摸点 id
            offset += 1;
            // Scales to a fraction of the area measured from the origin; with left 0 and width
            // 1080, x = 540 gives 0.5. Negative results are clamped to 0, but results above 1 are
            // not.
            float x = (event.getX(i) - screenLeft) / (screenWidth - screenLeft);        // x
            float y = (event.getY(i) - screenTop) / (screenHeight - screenTop);         // y
            if (x < 0) x = 0;
            if (y < 0) y = 0;

            writeFloat(bytes, offset, x);         offset += 4;    // x
            writeFloat(bytes, offset, y);         offset += 4;    // y
        }

        return size;
    }

    public static int writeMotionEvent(byte[] bytes, int offset, MotionEvent event) {
        // The size is fixed at 89: a 17-byte header plus 18 four-byte fields (72).
        if (event == null || bytes.length < offset + 89) return 0;

        writeInt(bytes, offset, 89);            offset += 4;    // 数据长度
        bytes[offset] = 3;                      offset += 1;    // 消息类型，2:key, 3:motion, 1:touch
        writeInt(bytes, offset, (int) event.getDownTime());     offset += 4;    // 按下时间
        writeInt(bytes, offset, (int) event.getEventTime());    offset += 4;    // 当前时间
        writeInt(bytes, offset, event.getAction());             offset += 4;

        // 手柄信息 18个
        writeInt(bytes, offset, event.getPointerId(0));         offset += 4;        // pointerId 4个字节
        // Raw axis ids 0, 1, 11, 14, 15, 16, 17 and 18 are MotionEvent AXIS_X, AXIS_Y, AXIS_Z,
        // AXIS_RZ, AXIS_HAT_X, AXIS_HAT_Y, AXIS_LTRIGGER and AXIS_RTRIGGER.
        writeFloat(bytes, offset, event.getAxisValue(0));       offset += 4;        // 左摇杆 X轴 4个字节
        writeFloat(bytes, offset, event.getAxisValue(1));       offset += 4;        // 左摇杆 Y轴 4个字节
        writeFloat(bytes, offset, event.getAxisValue(11));      offset += 4;        // 右摇杆 X轴 4个字节
        writeFloat(bytes, offset, event.getAxisValue(14));      offset += 4;        // 右摇杆 Y轴 4个字节
        writeFloat(bytes, offset, event.getAxisValue(15));      offset += 4;        // 左右方向键 4个字节
        writeFloat(bytes, offset, event.getAxisValue(16));      offset += 4;        // 上下方向键 4个字节
        writeFloat(bytes, offset, event.getAxisValue(17));      offset += 4;        // L2按钮    4个字节
        writeFloat(bytes, offset, event.getAxisValue(18));      offset += 4;        // R2按钮    4个字节
        // Only pointer 0's tool type is written, while the pointer count below reports every
        // pointer.
        writeInt(bytes, offset, event.getToolType(0));          offset += 4;
        writeInt(bytes, offset, event.getButtonState());        offset += 4;
        writeInt(bytes, offset, event.getMetaState());          offset += 4;
        writeInt(bytes, offset, event.getFlags());              offset += 4;
        writeInt(bytes, offset, event.getEdgeFlags());          offset += 4;
        writeInt(bytes, offset, event.getPointerCount());       offset += 4;
        writeInt(bytes, offset, event.getHistorySize());        offset += 4;
        writeInt(bytes, offset, event.getDeviceId());           offset += 4;
        writeInt(bytes, offset, event.getSource());             offset += 4;

        return 89;
    }

    public static int writeKeyEvent(byte[] bytes, int offset, KeyEvent event) {
        // The size is fixed at 45: a 17-byte header plus seven four-byte fields (28).
        if (event == null || bytes.length < offset + 45) return 0;


        writeInt(bytes, offset, 45);            offset += 4;    // 数据长度
        bytes[offset] = 2;                      offset += 1;    // 消息类型，2:key, 3:motion, 1:touch
        writeInt(bytes, offset, (int) event.getDownTime());     offset += 4;    // 按下时间
        writeInt(bytes, offset, (int) event.getEventTime());    offset += 4;    // 当前时间
        writeInt(bytes, offset, event.getAction());             offset += 4;

        // 7个
        writeInt(bytes, offset, event.getKeyCode());        offset += 4;
        writeInt(bytes, offset, event.getScanCode());       offset += 4;
        writeInt(bytes, offset, event.getMetaState());      offset += 4;
        writeInt(bytes, offset, event.getFlags());          offset += 4;
        writeInt(bytes, offset, event.getRepeatCount());    offset += 4;
        writeInt(bytes, offset, event.getDeviceId());       offset += 4;
        writeInt(bytes, offset, event.getSource());         offset += 4;

        return 45;
    }
}
