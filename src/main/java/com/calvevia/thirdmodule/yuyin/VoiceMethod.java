/*
 * Wraps the RTC voice room manager: initRTCSDK reads game and role fields from a JSON object,
 * fills a GameInfo, starts the manager and marks voice as initialised. The guild, guild role,
 * team, role info, scene exit and pause/resume calls all check that flag first and do nothing
 * until initRTCSDK has finished without a JSON error. The operation methods read their fields with
 * fallback defaults and pass them to RTCRoomManager.
 */
package com.calvevia.thirdmodule.yuyin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.calvevia.thirdmodule.JHSdkFunction;
import com.galravex.voice.RTCRoomManager;
import com.galravex.voice.bean.GameInfo;
import com.galravex.voice.bean.RTCOptions;
import com.galravex.voice.listener.IRTCRoomInitCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMethod {

    /**
     * Created lazily in getInstance; the private constructor makes that the only way to obtain
     * one.
     */
    private static VoiceMethod instance;
    /**
     * Set to true once initRTCSDK gets past RTCRoomManager.init, and to false if reading the JSON
     * fails; every method other than the deprecated stubs returns early while it is false.
     */
    private boolean init_yuyin;

    private VoiceMethod() {

    }

    public static VoiceMethod getInstance() {
        if (instance == null) {
            // The double-checked creation locks on JHSdkFunction.class, not on this class.
            synchronized (JHSdkFunction.class) {
                if (instance == null) {
                    instance = new VoiceMethod();
                }
            }
        }
        return instance;
    }

    /**
     * RTC初始化
     *
     * @param activity Activity (Context)
     * @param dnBean   json参数
     */
    public void initRTCSDK(Activity activity, JSONObject dnBean) {
        RTCRoomManager.setLogEnable(true);
        RTCOptions options = new RTCOptions();
        GameInfo gameInfo = new GameInfo();
        try {
            // Missing keys fall back to defaults: gameId, serverId and roleId "0", roleType 3, and
            // empty userId, roleName and guildId.
            String gameId = dnBean.has("gameId") ? dnBean.getString("gameId") : "0";
            String userId = dnBean.has("userId") ? dnBean.getString("userId") : "";
            String roleName = dnBean.has("roleName") ? dnBean.getString("roleName") : "";
            String serverId = dnBean.has("serverId") ? dnBean.getString("serverId") : "0";
            String roleId = dnBean.has("roleId") ? dnBean.getString("roleId") : "0";
            int roleType = dnBean.has("roleType") ? dnBean.getInt("roleType") : 3;
            String guildId = dnBean.has("guildId") ? dnBean.getString("guildId") : "";
            // gameId and serverId are parsed as ints, so "12" becomes 12, while a non-numeric
            // string throws NumberFormatException, which the JSONException catch does not handle
            // and which leaves init_yuyin unchanged.
            gameInfo.setGameId(Integer.parseInt(gameId));
            gameInfo.setUserId(userId);
            gameInfo.setServerId(Integer.parseInt(serverId));
            gameInfo.setRoleName(roleName);
            gameInfo.setRoleId(roleId);
            gameInfo.setGuildRoleType(roleType);
            gameInfo.setGuildId(guildId);
            options.setGameInfo(gameInfo);
            // The callbacks only log the outcome; init_yuyin is set right after init returns,
            // regardless of which callback fires.
            RTCRoomManager.init(activity, options, new IRTCRoomInitCallback() {
                public void initSuccess() {
                    Log.e("sdkiiiii", "voice init success");
                }

                public void initError() {
                    Log.e("sdkiiiii", "voice init failed");
                }
            });
            init_yuyin = true;
        } catch (JSONException e) {
            init_yuyin = false;
            e.printStackTrace();
        }
    }

    @Deprecated
    public void userListData(JSONObject jsonObject) {
    }

    /**
     * 切换军团
     *
     * @param dnBean json参数
     */
    public void changeGuild(JSONObject dnBean) {
        if (!init_yuyin) return;
        try {
            /** 操作类型，0 表示不处理 **/
            int operationType = dnBean.has("operationType") ? dnBean.getInt("operationType") : 0;
            /** 关注操作的guildId **/
            String guildId = dnBean.has("guildId") ? dnBean.getString("guildId") : "";
            /** 接入方关注军团中的个人的类型 **/
            int roleType = dnBean.has("roleType") ? dnBean.getInt("roleType") : 3;
            /** 关注的用户ID的类型 **/
            int changeRoleType = dnBean.has("changeRoleType") ? dnBean.getInt("changeRoleType") : 3;
            /** 关注的用户ID **/
            String changeRoleId = dnBean.has("changeRoleId") ? dnBean.getString("changeRoleId") : "";
            // A call is made only for a non-zero operationType and a non-empty guildId; e.g.
            // {"operationType":1} alone does nothing. The third argument is 1 here and in
            // changeGuildRole, and 2 in teamOperate.
            if (operationType != 0 && !TextUtils.isEmpty(guildId))
                RTCRoomManager.guildTeamHandle(guildId, operationType, 1, roleType, changeRoleType, changeRoleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换官职
     *
     * @param dnBean json参数
     */
    public void changeGuildRole(JSONObject dnBean) {
        // Reads the same fields with the same defaults as changeGuild and makes an identical
        // guildTeamHandle call.
        if (!init_yuyin) return;
        try {
            /** 操作类型，0 表示不处理 **/
            int operationType = dnBean.has("operationType") ? dnBean.getInt("operationType") : 0;
            /** 关注操作的guildId **/
            String guildId = dnBean.has("guildId") ? dnBean.getString("guildId") : "";
            /** 接入方关注军团中的个人的类型 **/
            int roleType = dnBean.has("roleType") ? dnBean.getInt("roleType") : 3;
            /** 关注的用户ID的类型 **/
            int changeRoleType = dnBean.has("changeRoleType") ? dnBean.getInt("changeRoleType") : 3;
            /** 关注的用户ID **/
            String changeRoleId = dnBean.has("changeRoleId") ? dnBean.getString("changeRoleId") : "";
            if (operationType != 0 && !TextUtils.isEmpty(guildId))
                RTCRoomManager.guildTeamHandle(guildId, operationType, 1, roleType, changeRoleType, changeRoleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换小队
     *
     * @param dnBean json参数
     */
    public void teamOperate(JSONObject dnBean) {
        if (!init_yuyin) return;
        try {
            /** 操作类型，0 表示不处理 **/
            int operationType = dnBean.has("operationType") ? dnBean.getInt("operationType") : 0;
            /** 关注操作的 teamId**/
            String teamId = dnBean.has("teamId") ? dnBean.getString("teamId") : "";
            /** 接入方关注小队中的个人的类型 **/
            int teamRoleType = dnBean.has("teamRoleType") ? dnBean.getInt("teamRoleType") : 3;
            /** 关注的用户ID的类型 **/
            int changeRoleType = dnBean.has("changeRoleType") ? dnBean.getInt("changeRoleType") : 3;
            /** 关注的用户ID **/
            String changeRoleId = dnBean.has("changeRoleId") ? dnBean.getString("changeRoleId") : "";
            // Same rule as the guild methods, but keyed on teamId and teamRoleType, and passing 2
            // as the third argument.
            if (operationType != 0 && !TextUtils.isEmpty(teamId))
                RTCRoomManager.guildTeamHandle(teamId, operationType, 2, teamRoleType, changeRoleType, changeRoleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出游戏场景
     */
    public void exitGameScene() {
        if (init_yuyin) RTCRoomManager.exitGame();
    }

    /**
     * 上传角色的信息
     *
     * @param jsonObject JSON参数
     */
    public void uploadRoleInfo(JSONObject jsonObject) {
        if (!init_yuyin) return;
        try {
            // Unlike the operation methods, this forwards even without a teamId, sending an empty
            // string and type 3.
            String teamId = jsonObject.has("teamId") ? jsonObject.getString("teamId") : "";
            int teamRoleType = jsonObject.has("teamRoleType") ? jsonObject.getInt("teamRoleType") : 3;
            RTCRoomManager.updateRoleInfo(teamId, teamRoleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * RTC的消息监听，已废弃，不做任何处理
     */
    @Deprecated
    public void initRtcListen(VoiceCallback callback) {
    }

    /**
     * Lifecycle forwards, skipped until initRTCSDK has set the flag.
     */
    public void onPause() {
        if(init_yuyin) RTCRoomManager.onPause();
    }

    public void onResume(Activity activity) {
        if(init_yuyin) RTCRoomManager.onResume(activity);
    }
}
