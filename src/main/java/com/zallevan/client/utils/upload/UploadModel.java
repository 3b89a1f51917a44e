package com.zallevan.client.utils.upload;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;

import org.json.JSONObject;

public class UploadModel {
    public String userPhoneId;
    public String pkgName;
    public long session;
    public String filePath;
    public String saveTargetDir;
    public FileMimeType fileMimeType;
    public float speed;
    public float progress;
    public IRequestListener listener;

    public UploadModel(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir,
                       FileMimeType fileMimeType, IRequestListener listener) {
        this.userPhoneId = userPhoneId;
        this.pkgName = pkgName;
        this.session = session;
        this.filePath = filePath;
        this.saveTargetDir = saveTargetDir;
        this.fileMimeType = fileMimeType;
        this.listener = listener;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userPhoneId", userPhoneId);
            json.putOpt("pkgName", pkgName);
            json.putOpt("session", session);
            json.putOpt("filePath", filePath);
            json.putOpt("saveTargetDir", saveTargetDir);
            json.putOpt("fileMimeType", fileMimeType.toString());
            json.putOpt("speed", speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
