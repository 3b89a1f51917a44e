/*
 * Stand-in, not the product: the RTC voice SDK (guild and team voice rooms). It checks the game
 * data it is started with, then keeps the rooms the role is in (joined or left through
 * guildTeamHandle: operation 1 joins, 2 leaves) and records each call in the vendor log. No audio.
 */
package com.galravex.voice;

import android.app.Activity;

import com.galravex.voice.bean.GameInfo;
import com.galravex.voice.bean.RTCOptions;
import com.galravex.voice.listener.IRTCRoomInitCallback;

import java.util.Set;
import java.util.TreeSet;

import standin.VendorLog;

public class RTCRoomManager {
    private static GameInfo game;
    private static final Set<String> rooms = new TreeSet<>();

    public static void setLogEnable(boolean enable) {
    }

    public static void init(Activity activity, RTCOptions options, IRTCRoomInitCallback callback) {
        GameInfo info = options.gameInfo;
        if (activity == null || info == null || info.gameId <= 0 || info.userId == null || info.userId.isEmpty()) {
            VendorLog.record("rtc", "init refused");
            callback.initError();
            return;
        }
        game = info;
        rooms.clear();
        if (info.guildId != null && !info.guildId.isEmpty()) rooms.add("guild:" + info.guildId);
        VendorLog.record("rtc", "init game=" + info.gameId + " role=" + info.roleId + " rooms=" + rooms);
        callback.initSuccess();
    }

    /** type 1 guild, 2 team. */
    public static void guildTeamHandle(String id, int operation, int type, int roleType, int changeRoleType, String changeRoleId) {
        if (game == null) return;
        String room = (type == 2 ? "team:" : "guild:") + id;
        if (operation == 1) rooms.add(room);
        if (operation == 2) rooms.remove(room);
        VendorLog.record("rtc", "op=" + operation + " " + room + " rooms=" + rooms);
    }

    public static void exitGame() {
        rooms.clear();
        VendorLog.record("rtc", "exit game");
    }

    public static void updateRoleInfo(String teamId, int teamRoleType) {
        VendorLog.record("rtc", "role team=" + teamId + " type=" + teamRoleType);
    }

    public static void onPause() {
        VendorLog.record("rtc", "pause");
    }

    public static void onResume(Activity activity) {
        VendorLog.record("rtc", "resume");
    }
}
