/*
 * Fills the StreamSdkW adapter contract under the name "RTSA_v3" while performing no action. Every
 * override other than the name has an empty body or hands back a constant null, 0 or false,
 * ignores its parameters and touches no fields. The methods can therefore be called in any order
 * with identical results.
 */
package com.cylara.acsdk.rtsa_v3;

import android.os.Bundle;
import android.os.Handler;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.StreamSdkW;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;

import org.json.JSONObject;

public final class RtsaV3Sdk extends StreamSdkW {
    @Override
    public String StreamSdkO() {
        // The name string is the one value here that is not a default, and it is what separates
        // this adapter from the "RTSA" one with the same empty behaviour.
        return "RTSA_v3";
    }

    @Override
    public Slot StreamSdkD() {
        // No Slot is ever returned; callers receive null.
        return null;
    }

    @Override
    public void StreamSdkE(int i) {
    }

    @Override
    public void StreamSdkP() {
    }

    @Override
    public void StreamSdkR() {
    }

    @Override
    public void StreamSdkS() {
    }

    @Override
    public void StreamSdkQ(byte[] bytes, int i) {
    }

    @Override
    public void StreamSdkQ(int[] displayCutout) {
    }

    @Override
    public int StreamSdkQ(int x, FrameSample sample) {
        // Yields 0 for every x and sample, null included, because neither is read.
        return 0;
    }

    @Override
    public void StreamSdkQ(AcsInput.SensorSample sample) {
    }

    @Override
    public void StreamSdkQ(AcsInput.KeySample event) {
    }

    @Override
    public void StreamSdkQ(AcsInput.TouchSample event) {
    }

    @Override
    public void StreamSdkQ(AcsPlayer.CtrlCallback callback) {
    }

    @Override
    public int StreamSdkQ(int x, MediaInfo info) {
        return 0;
    }

    @Override
    public int StreamSdkQ(int x, StreamSample sample) {
        return 0;
    }

    @Override
    public void StreamSdkQ(AcsPlayer.PlayCallback callback) {
    }

    @Override
    public void StreamSdkQ(AcsPlayer.RecordCallback callback) {
    }

    @Override
    public boolean StreamSdkQ(Bundle bundle, Handler handler) {
        // Always false, whatever Bundle and Handler arrive; neither is kept.
        return false;
    }

    @Override
    public void StreamSdkQ() {
    }

    @Override
    public MediaInfo StreamSdkQ(int x) {
        return null;
    }

    @Override
    public void StreamSdkQ(int v, int device) {
    }

    @Override
    public int StreamSdkQ(int x, String roomid, String userid, int sample) {
        // The room and user strings are never read, so the result is 0 even when they are null or
        // empty.
        return 0;
    }

    @Override
    public void StreamSdkQ(int v, String device) {
    }

    @Override
    public void StreamSdkA() {
    }

    @Override
    public void StreamSdkW(String displayCutout) {
    }

    @Override
    public void StreamSdkW(int x, AcsStatistic.AcsPerf metric, int sample) {
    }

    @Override
    public void StreamSdkQ(int x, AcsStatistic.AcsPerf metric, int sample) {
    }

    @Override
    public void StreamSdkQ(AcsStatistic.AcsPerf metric, int sample) {
    }

    @Override
    public int StreamSdkQ(MediaInfo info) {
        return 0;
    }

    @Override
    public void StreamSdkQ(String v, Object device) {
    }

    @Override
    public void StreamSdkQ(JSONObject roomid) {
    }

    @Override
    public Object StreamSdkQ(String error) {
        // Lookups always return null, matching the StreamSdkQ(String, Object) override above that
        // discards whatever it is given.
        return null;
    }

    @Override
    public void StreamSdkY() {
    }

    @Override
    public boolean StreamSdkY(int sample) {
        return false;
    }

    @Override
    public void StreamSdkT(int roomInfo) {
    }

    @Override
    public boolean StreamSdkQ(boolean sample) {
        // The flag has no effect; the answer is false for both true and false.
        return false;
    }

    @Override
    public void StreamSdkW(boolean roomInfo) {
    }

    @Override
    public void StreamSdkW(int[] values) {
    }
}
