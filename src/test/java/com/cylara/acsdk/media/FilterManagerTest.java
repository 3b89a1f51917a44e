package com.cylara.acsdk.media;

import static org.junit.Assert.assertEquals;

import com.cylara.acsdk.adapter.PlayerAdapter;
import com.cylara.utils.BSLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {
    @Test
    public void featuresBuildTheirChainsOnTheirTracks() {
        BSLog.setup();
        FilterManager manager = new FilterManager();
        // camera uplink: the recorder hands its encoded frames to the sender; the preview input sits behind
        manager.setFeature(201);
        assertEquals("->CameraRecorder->SenderFilter->CameraViewInput", manager.describeChain(2));
        assertEquals("", manager.describeChain(1));
        // RTMP pull: an audio and a video chain at once
        manager.clear(2);
        manager.setFeature(901);
        assertEquals("->MCAudioDecoder->AudioTrackPlayer", manager.describeChain(1));
        assertEquals("->SurfaceViewPlayer->FakeFilter", manager.describeChain(2));
        // a feature without a chain of its own goes to the factory registered for it
        manager.clear(1);
        FilterManager.factories.put(777, m -> m.addFilter(1, new FakeFilter(1)));
        manager.setFeature(777);
        assertEquals("->FakeFilter", manager.describeChain(1));
    }

    @Test
    public void theBackendInUseChoosesTheCaptureFeatures() {
        PlayerAdapter.setPlayerType(1); // RTSA: microphone through the legacy recorder, camera to the RTSA sender
        assertEquals(203, FilterManager.getAudioRecordFeature());
        assertEquals(204, FilterManager.getCameraRecordFeature());
        PlayerAdapter.setPlayerType(0); // ACSDK
        assertEquals(200, FilterManager.getAudioRecordFeature());
        assertEquals(201, FilterManager.getCameraRecordFeature());
    }
}
