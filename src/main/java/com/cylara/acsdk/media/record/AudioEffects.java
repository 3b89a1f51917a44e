package com.cylara.acsdk.media.record;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import com.cylara.utils.Log;

/** Echo cancelling and noise suppression on a recording's audio session, where the device has them. */
public final class AudioEffects {
    public boolean echoCancelerEnabled, noiseSuppressorEnabled;
    public AcousticEchoCanceler echoCanceler;
    public NoiseSuppressor noiseSuppressor;

    public void setEchoCancelerEnabled(boolean enabled) {
        echoCancelerEnabled = enabled;
    }

    public void setNoiseSuppressorEnabled(boolean enabled) {
        noiseSuppressorEnabled = enabled;
    }

    public void attach(int audioSessionId) {
        try {
            if (echoCancelerEnabled && AcousticEchoCanceler.isAvailable()) {
                echoCanceler = AcousticEchoCanceler.create(audioSessionId);
                if (echoCanceler != null)
                    echoCanceler.setEnabled(true);
            }
            if (noiseSuppressorEnabled && NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(audioSessionId);
                if (noiseSuppressor != null)
                    noiseSuppressor.setEnabled(true);
            }
        } catch (Exception e) {
            Log.error("AudioEffects", e.toString());
        }
    }

    public void release() {
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }
    }
}
