package com.cylara.acsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.Manifest;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceView;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.play.SurfaceViewPlayer;
import com.cylara.acsdk.media.record.CameraRecorder;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.https.HttpHelper;
import com.cylara.utils.BSLog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import standin.StandInServer;
import standin.StreamEngineBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionTest.Engine.class, SessionTest.CameraParameters.class})
public class SessionTest {

    /** The native engine's entry points: whether it accepts a launch, and what it was told. */
    @Implements(AcsPlayer.class)
    public static class Engine {
        static volatile boolean accept;
        static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        protected static boolean nativeLaunch(Bundle conn) {
            calls.add("launch:" + conn.getString("address"));
            return accept;
        }

        @Implementation
        protected static boolean nativePause(boolean pause) {
            calls.add("pause:" + pause);
            return true;
        }

        @Implementation
        protected static void nativeStop(int task, String token) {
            calls.add("stop:" + task);
        }

        @Implementation
        protected static int nativeSendStream(int track, StreamSample sample) {
            sent.add(track + ":" + sample.subtype);
            return 1;
        }

        static final List<String> sent = new CopyOnWriteArrayList<>();
    }

    /** The device camera's parameters: it previews in NV21. */
    @Implements(Camera.Parameters.class)
    public static class CameraParameters extends ShadowCamera.ShadowParameters {
        @Implementation
        protected List<Integer> getSupportedPreviewFormats() {
            return Collections.singletonList(ImageFormat.NV21);
        }
    }

    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<Integer> ui = new CopyOnWriteArrayList<>();
    private final StreamSdkQ session = new StreamSdkQ();
    private StandInServer server;

    /** The host's player: hears the session, and is handed to the video chain as its play callback. */
    abstract static class Player implements StreamSdkR, PlayCallback {
        public void onBuffering(boolean buffering) {}
    }

    private final Player player = new Player() {
        public void StreamSdkQ() { heard.add("initialized"); }
        public void StreamSdkE() { heard.add("firstFrame"); }
        public void onTerminated() { heard.add("terminated"); }
        public void StreamSdkQ(int code, String msg) { heard.add("error:" + code + ":" + msg); }
        public void StreamSdkW() { heard.add("mtu"); }
        public void StreamSdkW(int pipe, StreamSample sample) { heard.add("sample:" + pipe); }
        public void StreamSdkQ(int orientation) { heard.add("orientation:" + orientation); }
        public void StreamSdkQ(String message) { heard.add("message:" + message); }
        public void StreamSdkQ(StreamSdkW chat) { heard.add("chat:" + chat.StreamSdkE); }
        public void StreamSdkQ(PermissionListener listener, String... permissions) { heard.add("permissions"); }
    };

    private final StreamSdkT status = new StreamSdkT() {
        public void StreamSdkW(int pipe) { heard.add("captureStarted:" + pipe); }
        public void StreamSdkQ(int pipe) { heard.add("captureStopped:" + pipe); }
        public void StreamSdkQ(int pipe, int value) { heard.add("capture:" + pipe + "=" + value); }
        public void onOpen(int pipe) {}
        public void onClose(int camera) { heard.add("cameraClosed:" + camera); }
        public void onFrame(int pipe, FrameSample sample) {}
        public void onCameraBound(int camera, WeakReference<Camera> ref) { heard.add("cameraBound:" + camera); }
        public void onError(int pipe) {}
    };

    @Before
    public void setUp() throws Exception {
        BSLog.setup();
        Engine.calls.clear();
        Engine.sent.clear();
        server = StandInServer.start();
        StreamEngineBackend.install(server);
        HttpHelper.SERVICE_URL_A = server.url() + "/ip/a";
        HttpHelper.SERVICE_URL_B = server.url() + "/ip/b";
        session.StreamSdkQ(new Handler(Looper.getMainLooper(), msg -> ui.add(msg.what)));
    }

    @After
    public void tearDown() {
        session.mDaemonThread.quitSafely();
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private static AcsPlayer engine() {
        return ((com.cylara.acsdk.adapter.StreamSdkQ) com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU()).StreamSdkE_3;
    }

    private static AcsPlayer.AcsArgs status(int code) {
        AcsPlayer.AcsArgs args = new AcsPlayer.AcsArgs();
        args.code = code;
        return args;
    }

    @Test
    public void setupBindLaunchPauseTerminateAndTheListenerHearsEachState() throws Exception {
        Engine.accept = true;
        assertTrue(session.StreamSdkQ(player, status));
        assertFalse(session.StreamSdkQ(player, status)); // already set up
        // feature 101: the SurfaceView decoder heads the video chain, with the player as its play callback
        await(() -> session.mPrimaryPipe.secondaryChain.peek() instanceof SurfaceViewPlayer);
        SurfaceViewPlayer decoder = (SurfaceViewPlayer) session.mPrimaryPipe.secondaryChain.peek();
        assertSame(player, decoder.playCallback);

        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        session.StreamSdkQ(view);
        Bundle launch = new Bundle();
        launch.putString("address", "127.0.0.1");
        launch.putString("ports", "[{\"localPort\":8002,\"publicPort\":9002},{\"localPort\":8001,\"publicPort\":9001}]");
        assertTrue(session.StreamSdkE(launch));
        await(session::StreamSdkP);
        assertSame(view, decoder.surfaceView);
        assertEquals("launch:127.0.0.1", Engine.calls.get(0));
        assertEquals(2, session.mValidPortCount);

        engine().statusCallback(0, 2, status(13));
        // PCM audio (codec 101) needs no decoder: the audio chain is rebuilt as the player alone
        assertEquals("->MCAudioDecoder->AudioTrackPlayer", session.mPrimaryPipe.describeChain(1));
        MediaInfo pcm = new MediaInfo();
        pcm.codec = 101;
        engine().inmediaInit(1, pcm);
        assertEquals("->AudioTrackPlayer", session.mPrimaryPipe.describeChain(1));
        engine().inmediaDeinit(1);
        MediaInfo video = new MediaInfo();
        video.codec = 31;
        engine().inmediaInit(2, video);
        StreamSample frame = new StreamSample();
        frame.trackId = 2;
        frame.data = ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x65});
        engine().inmediaProcess(2, frame);
        engine().statusCallback(0, 2, status(15));
        await(() -> heard.contains("firstFrame"));
        // "initialized" comes through the session's thread, the sample straight from the engine's: either may be first
        assertEquals(3, heard.size());
        assertTrue(heard.toString(), heard.contains("initialized") && heard.contains("sample:2"));
        assertEquals("firstFrame", heard.get(2));

        session.StreamSdkW(true);
        await(session::StreamSdkO);
        await(() -> Engine.calls.contains("pause:true") && decoder.paused);

        engine().inmediaDeinit(2); // the engine ends the video it streamed: the decoder's thread ends
        session.StreamSdkD();
        String state = session.StreamSdkS(); // the session's thread may already have released it
        assertTrue(state, "TERMINATE".equals(state) || "RELEASE".equals(state));
        await(() -> "RELEASE".equals(session.StreamSdkS()));
        assertTrue(Engine.calls.contains("stop:17"));
        assertTrue(session.mPrimaryPipe.secondaryChain.isEmpty());
        assertNull(decoder.surfaceView);
        engine().statusCallback(0, 2, status(14));
        await(() -> heard.contains("terminated"));
    }

    @Test
    public void refusedLaunchIsReportedOnceAndEndsTheSession() throws Exception {
        Engine.accept = false;
        session.StreamSdkQ(player, status);
        session.StreamSdkE(new Bundle());
        await(() -> "RELEASE".equals(session.StreamSdkS()));
        assertEquals("[error:-1000:Invalid launch parameters]", heard.toString());
        assertTrue(ui.contains(1201));
        engine().statusCallback(0, 2, status(-999)); // a later error is ignored
        Thread.sleep(50);
        assertEquals(1, heard.size());
    }

    @Test
    public void theCameraIsUplinkedWhenTheCloudDeviceAsks() throws Exception {
        Engine.accept = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // the "encoder" copies its input, so each preview frame comes out as one sample
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(200000, 200000, (in, out) -> out.put(in)));
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_VIDEO_AVC).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        session.StreamSdkQ(player, status);
        Bundle launch = new Bundle();
        launch.putString("address", "127.0.0.1");
        session.StreamSdkE(launch);
        await(session::StreamSdkP);

        // the cloud device asks for the front camera, then starts the uplink
        engine().outmediaInit(2, "{\"data\":{\"cameraId\":1,\"width\":320,\"height\":240,\"fps\":15}}");
        engine().outmediaStart(2);
        CameraRecorder camera = (CameraRecorder) session.mSecondaryPipe.secondaryChain.peek();
        await(() -> camera.running && !camera.inputIndexes.isEmpty());
        assertTrue(heard.toString(), heard.contains("cameraBound:1") && heard.contains("captureStarted:2"));
        for (int i = 0; i < 500 && Engine.sent.size() < 2; i++) {
            shadowOf(camera.camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
            Thread.sleep(5);
        }
        // sent to the cloud device on the video track: the stream header, then the encoded frames
        assertTrue(Engine.sent.toString(), Engine.sent.size() >= 2);
        assertEquals("2:3", Engine.sent.get(0));
        assertTrue(Engine.sent.toString(), Engine.sent.get(1).matches("2:[01]"));

        engine().outmediaDeinit(2);
        assertTrue(heard.toString(), heard.contains("cameraClosed:1") && heard.contains("captureStopped:2"));
        assertTrue(session.mSecondaryPipe.secondaryChain.isEmpty());
    }
}
