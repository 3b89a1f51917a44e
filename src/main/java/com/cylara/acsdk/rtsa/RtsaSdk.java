/*
 * Implements the StreamSdkW adapter contract under the name "RTSA" without doing any work. Apart
 * from that name, each override has an empty body or returns a fixed default of null, 0 or false.
 * None of them reads its arguments or keeps fields, so calls have no required order and leave no
 * state behind.
 */
package com.cylara.acsdk.rtsa;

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

public final class RtsaSdk extends StreamSdkW {
    @Override
    public String StreamSdkO() {
        // The literal "RTSA" is the only non-default value this class yields, and it differs from
        // the "RTSA_v3" name of the sibling adapter, so a caller keyed on the name can tell the
        // two apart.
        return "RTSA";
    }

    @Override
    public Slot StreamSdkD() {
        // No Slot is ever produced, so any caller reading this result gets null.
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
    public void StreamSdkQ(int[] pixels) {
    }

    @Override
    public int StreamSdkQ(int gravity, FrameSample sample) {
        return 0;
    }

    @Override
    public void StreamSdkQ(AcsInput.SensorSample sample) {
    }

    @Override
    public void StreamSdkQ(AcsInput.KeySample key) {
    }

    @Override
    public void StreamSdkQ(AcsInput.TouchSample touch) {
    }

    @Override
    public void StreamSdkQ(AcsPlayer.CtrlCallback callback) {
    }

    @Override
    public int StreamSdkQ(int rate, MediaInfo info) {
        return 0;
    }

    @Override
    public int StreamSdkQ(int rotation, StreamSample sample) {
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
        // Reports false for every Bundle and Handler, null ones included, since neither is read or
        // stored.
        return false;
    }

    @Override
    public void StreamSdkQ() {
    }

    @Override
    public MediaInfo StreamSdkQ(int rate) {
        // No MediaInfo exists for any rate; the result is always null.
        return null;
    }

    @Override
    public void StreamSdkQ(int gravity, int translation) {
    }

    @Override
    public int StreamSdkQ(int rotation, String slice, String gravity, int rate) {
        // Returns 0 for any combination of arguments, null strings included.
        return 0;
    }

    @Override
    public void StreamSdkQ(int gravity, String slice) {
    }

    @Override
    public void StreamSdkA() {
    }

    @Override
    public void StreamSdkW(String level) {
    }

    @Override
    public void StreamSdkW(int duration, AcsStatistic.AcsPerf metric, int userdata) {
    }

    @Override
    public void StreamSdkQ(int duration, AcsStatistic.AcsPerf metric, int userdata) {
    }

    @Override
    public void StreamSdkQ(AcsStatistic.AcsPerf metric, int userdata) {
    }

    @Override
    public int StreamSdkQ(MediaInfo info) {
        return 0;
    }

    @Override
    public void StreamSdkQ(String key, Object value) {
    }

    @Override
    public void StreamSdkQ(JSONObject event) {
    }

    @Override
    public Object StreamSdkQ(String key) {
        // Every key looks up null, and the StreamSdkQ(String, Object) setter above stores nothing,
        // so a value passed there is never read back here.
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
    public void StreamSdkT(int total) {
    }

    @Override
    public boolean StreamSdkQ(boolean flag) {
        return false;
    }

    @Override
    public void StreamSdkW(boolean flag) {
    }

    @Override
    public void StreamSdkW(int[] values) {
    }
}
