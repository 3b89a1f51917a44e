/*
 * Serializable record of one member of a group session: numeric id, userID and uid, nickname,
 * group, face URL, role, client version, join time, admin flag, token and a nested set of control
 * permissions. Fields are public and mirrored by getters and setters that neither validate nor
 * derive anything. MemberAvatarAdapter uses isEmpty to draw placeholder tiles and uses nickname
 * with uid as the display-name fallback. CtrlAuth groups per-capability integers for camera,
 * control, microphone, secure input and sensor.
 */
package com.sq.sdk.cloudgame.live.bean;

import java.io.Serializable;

public class MemberBean implements Serializable {

    /**
     * Role code 400 for the master, for comparison with the role field.
     */
    public static final int ROLE_MASTER = 400;

    public long id;
    public String nickname;
    public String groupID; // 群 id
    public String faceUrl; // 头像
    public String userID;
    public String uid;
    /**
     * When true, MemberAvatarAdapter shows an add icon, hides the invite button and prints
     * nickname untruncated, so a placeholder can carry its label in nickname.
     */
    public boolean isEmpty; // 是否是默认头像
    public boolean isNewAdd; // 是否是刚加进来的



    /**
     * 用户权限
     */
    public int role;


    /**
     * 远程用户版本
     */
    public String version;

    public long joinTime;
    public boolean admin;

    /**
     * Stays null until set; getCtrlAuth returns it without a null check.
     */
    public CtrlAuth ctrlAuth;

    /**
     * Serialized along with the rest of the object, since the class is Serializable and the field
     * is not transient.
     */
    public String token;


    public CtrlAuth getCtrlAuth() {
        return ctrlAuth;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGroupID() {
        return groupID;
    }

    public long getId() {
        return id;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRole() {
        return role;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserID() {
        return userID;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean isNewAdd() {
        return isNewAdd;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setCtrlAuth(CtrlAuth ctrlAuth) {
        this.ctrlAuth = ctrlAuth;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setNewAdd(boolean newAdd) {
        isNewAdd = newAdd;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Implements Serializable itself, which MemberBean needs in order to serialize while ctrlAuth
     * is non-null; being static, it holds no reference to an enclosing MemberBean.
     */
    public static class CtrlAuth implements Serializable {
        /**
         * Each capability is an int that defaults to 0 until set; the class gives no meaning to
         * particular values.
         */
        public int camera;
        public int control;
        public int microphone;
        public int secureInput;
        public int sensor;

        public int getCamera() {
            return camera;
        }

        public int getControl() {
            return control;
        }

        public int getMicrophone() {
            return microphone;
        }

        public int getSecureInput() {
            return secureInput;
        }

        public int getSensor() {
            return sensor;
        }

        public void setCamera(int camera) {
            this.camera = camera;
        }

        public void setControl(int control) {
            this.control = control;
        }

        public void setMicrophone(int microphone) {
            this.microphone = microphone;
        }

        public void setSecureInput(int secureInput) {
            this.secureInput = secureInput;
        }

        public void setSensor(int sensor) {
            this.sensor = sensor;
        }
    }

}
