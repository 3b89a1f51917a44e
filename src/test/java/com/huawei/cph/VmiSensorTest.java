package com.huawei.cph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.utils.BSLog;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VmiSensorTest {
    /** A sensor that notes the cloud phone's enable and disable calls in events and keeps what it sends. */
    private static VmiSensor sensor(final List<String> events, final List<ByteBuffer> sent) {
        return new VmiSensor() {
            @Override
            public void onEnable(int type) {
                events.add("enable " + type);
            }

            @Override
            public void onDisable(int type) {
                events.add("disable " + type);
            }

            @Override
            public boolean send(ByteBuffer buffer) {
                sent.add(buffer);
                return true;
            }
        };
    }

    @Test
    public void cloudPhoneEnablesTheAccelerometerAndReceivesItsValues() {
        BSLog.setup();
        final List<String> events = new ArrayList<>();
        final List<ByteBuffer> sent = new ArrayList<>();
        VmiSensor sensor = sensor(events, sent);
        VmiProto response = new VmiProto();
        response.command = 0x1001;
        response.deviceId = 3;
        response.subType = VmiSensor.SENSOR_ACCELEROMETER;
        ByteBuffer message = ByteBuffer.allocate(18);
        response.writeHeader(message);
        message.putShort((short) 0); // result: ok
        message.flip();
        assertTrue(sensor.onReceive(message));
        assertEquals("[enable 0]", events.toString());
        assertEquals(0, sent.size());

        AcsInput.SensorSample sample = new AcsInput.SensorSample();
        sample.sensorType = 1; // accelerometer
        sample.valueCount = 3;
        sample.values[0] = 1.5f;
        sample.values[1] = -2f;
        sample.values[2] = 9.81f;
        sample.accuracy = 3;
        assertTrue(sensor.sendFrame(sample));
        ByteBuffer frame = sent.get(0);
        VmiProto header = new VmiProto();
        header.readHeader(frame);
        assertEquals(0x10, header.command);
        assertEquals(VmiSensor.SENSOR_ACCELEROMETER, header.subType);
        byte[] values = new byte[frame.remaining()];
        frame.get(values);
        assertEquals("1.500000:-2.000000:9.810000:3:\0", new String(values, StandardCharsets.US_ASCII));

        sample.sensorType = 8; // proximity: not a VMI sensor
        assertFalse(sensor.sendFrame(sample));
    }

    @Test
    public void valuesKeepTheirDecimalPointUnderACommaLocale() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            final List<ByteBuffer> sent = new ArrayList<>();
            VmiSensor sensor = sensor(new ArrayList<>(), sent);
            AcsInput.SensorSample sample = new AcsInput.SensorSample();
            sample.sensorType = 4; // gyroscope
            sample.valueCount = 3;
            sample.values[0] = 0.25f;
            sample.values[1] = -1f;
            sample.values[2] = 3.5f;
            sample.accuracy = 2;
            assertTrue(sensor.sendFrame(sample));
            ByteBuffer frame = sent.get(0);
            new VmiProto().readHeader(frame);
            byte[] values = new byte[frame.remaining()];
            frame.get(values);
            assertEquals("0.250000:-1.000000:3.500000:2:\0", new String(values, StandardCharsets.US_ASCII));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
