/*
 * Loads Chinese and English translation text, either the default set or the set for one mid,
 * preferring a copy cached in the play-config preferences. Each method hands its work as a
 * Runnable to StreamSdkO.StreamSdkQ().StreamSdkQ, so callers return before any loading happens. A
 * cached copy is used only when it is non-empty and its saved download time equals the current
 * LANGUAGE_PACKAGE_UPDATETIME. Otherwise the text is fetched with
 * HttpApiDispatch.reqDownloadI18LanguageConfig, passed to Utils, and cached with the update time
 * it was fetched under.
 */
package com.zallevan.client.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkO;

public final class LanguageConfig {
    public static final String TAG = "LanguageConfig";

    public static  void downloadDefaultI18(){
        Log.info(TAG, "=======downloadDefaultI18=======");

        StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences =  Utils.getPlayConfigPrefs();
                String savedI18nCN = sharedPreferences.getString("default_i18_cn","");
                String savedI18nEN = sharedPreferences.getString("default_i18_en","");

                // Missing times default to "0", which differs from an empty update time, so a
                // first run with no update time still downloads. After that, "" is stored and the
                // cache counts as fresh.
                String lastCNSaveTime = sharedPreferences.getString("default_i18_cn_download_time","0");
                String lastENSaveTime = sharedPreferences.getString("default_i18_en_download_time","0");

                String updateTime = Utils.getPlayConfigPrefs().getString("LANGUAGE_PACKAGE_UPDATETIME", "");
                Log.info(TAG, "=======language_package_updatetime=======" + updateTime + ", lastCNSaveTime " + lastCNSaveTime);

                // The cache goes stale whenever the update time moves; for example, a saved time
                // "A" checked against a current "B" forces a new download.
                if(!TextUtils.isEmpty(savedI18nCN) && updateTime.equals(lastCNSaveTime)){
                    Utils.setDefaultCnConfig(savedI18nCN);
                }else{
                    try{
                        savedI18nCN = HttpApiDispatch.reqDownloadI18LanguageConfig("","cn", new Bundle());
                        if(!TextUtils.isEmpty(savedI18nCN)){
                            Utils.setDefaultCnConfig(savedI18nCN);
                            Log.info(TAG, "=======savedI18nCN default download successfully=======");
                        }else{
                            Log.info(TAG, "=======savedI18nCN default download failed=======");
                        }
                    }catch (Exception e){
                        Log.info(TAG, "savedI18nCN default download failed=======" + e.getMessage());
                        // Clearing the result after a failure makes the save step below skip, so
                        // the previously cached text stays in preferences.
                        savedI18nCN = "";
                    }

                    if(!TextUtils.isEmpty(savedI18nCN)) {
                        // Text and time are committed separately, and the time written is the
                        // updateTime read at the start of this run.
                        sharedPreferences.edit().putString("default_i18_cn",savedI18nCN).commit();
                        sharedPreferences.edit().putString("default_i18_cn_download_time", updateTime).commit();
                    }
                }

                if(!TextUtils.isEmpty(savedI18nEN) && updateTime.equals(lastENSaveTime)){
                    Utils.setDefaultEnConfig(savedI18nEN);
                }else{
                    try{
                        savedI18nEN = HttpApiDispatch.reqDownloadI18LanguageConfig("","en", new Bundle());
                        if(!TextUtils.isEmpty(savedI18nEN)) {
                            Utils.setDefaultEnConfig(savedI18nEN);
                            Log.info(TAG, "=======savedI18nEN default download successfully=======");
                        }else{
                            Log.info(TAG, "=======savedI18nEN default download failed=======");
                        }
                    }catch (Exception e){
                        Log.info(TAG, "savedI18nEN default download failed=======" + e.getMessage());
                        savedI18nEN = "";
                    }
                    if(!TextUtils.isEmpty(savedI18nEN)) {
                        sharedPreferences.edit().putString("default_i18_en",savedI18nEN).commit();
                        sharedPreferences.edit().putString("default_i18_en_download_time", updateTime).commit();
                    }
                }

            }
        });
    }

    public static void downloadI18ByMid(final String mid){
        Log.info(TAG, "=======downloadI18ByMid=======" + mid);

        StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences =  Utils.getPlayConfigPrefs();
                // Keys are prefixed by mid, so mid "42" reads "42_i18_cn" and
                // "42_i18_cn_download_time", giving each mid its own cache.
                String savedI18nCN = sharedPreferences.getString(String.format("%s_i18_cn", mid),"");
                String lastCNSaveTime = sharedPreferences.getString(String.format("%s_i18_cn_download_time", mid),"0");
                String updateTime = Utils.getPlayConfigPrefs().getString("LANGUAGE_PACKAGE_UPDATETIME", "");

                if(!TextUtils.isEmpty(savedI18nCN) && updateTime.equals(lastCNSaveTime)){
                    Utils.setCnConfig(savedI18nCN);
                }else{
                    try{
                        savedI18nCN = HttpApiDispatch.reqDownloadI18LanguageConfig(mid,"cn", new Bundle());
                        Log.info(TAG, "=======savedI18nCN download by memberId is success ? " + !TextUtils.isEmpty(savedI18nCN));

                        // Unlike the default path, the downloaded text is applied and saved even
                        // when empty. Because an empty cache never counts as fresh, the next call
                        // downloads again. An exception skips both the apply and the save.
                        Utils.setCnConfig(savedI18nCN);

                        sharedPreferences.edit().putString(String.format("%s_i18_cn",mid),savedI18nCN).commit();
                        sharedPreferences.edit().putString(String.format("%s_i18_cn_download_time",mid), updateTime).commit();
                    }catch (Exception e){
                        Log.info(TAG, "savedI18nCN download by memberId failed=======" + e.getMessage());
                    }

                }

                // The English cache is read only after the Chinese step finishes, but it is
                // compared against the same updateTime read above.
                String savedI18nEN = sharedPreferences.getString(String.format("%s_i18_en",mid),"");
                String lastENSaveTime = sharedPreferences.getString(String.format("%s_i18_en_download_time",mid),"0");
                if(!TextUtils.isEmpty(savedI18nEN) && updateTime.equals(lastENSaveTime)){
                    Utils.setEnConfig(savedI18nEN);
                }else{
                    try{
                        savedI18nEN = HttpApiDispatch.reqDownloadI18LanguageConfig(mid,"en", new Bundle());
                        Log.info(TAG, "=======savedI18nEN download by memberId is success ? " + !TextUtils.isEmpty(savedI18nEN));

                        Utils.setEnConfig(savedI18nEN);

                        sharedPreferences.edit().putString(String.format("%s_i18_en",mid),savedI18nEN).commit();
                        sharedPreferences.edit().putString(String.format("%s_i18_en_download_time",mid), updateTime).commit();
                    }catch (Exception e){
                        Log.info(TAG, "savedI18nEN download by memberId failed=======" + e.getMessage());
                    }
                }
            }
        });
    }

    public static void reqDownloadI18LanguageCfg(String mid){
        // A null or empty mid selects the shared default packs; any other value uses the per-mid
        // cache.
        if (TextUtils.isEmpty(mid)){
            downloadDefaultI18();
        }else{
            downloadI18ByMid(mid);
        }
    }
}
