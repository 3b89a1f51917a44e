/*
 * Keeps streaming license Bundles per user-phone id in memory and persists them, encrypted, to
 * SharedPreferences. init clears memory, opens the package-named preferences and loads the stored
 * JSON in the background on CacheUtils' executor. During that load, the whole cache is wiped if
 * two entries share address, port and deviceId. pushLicense puts one copy of a license into both
 * static maps and queues a write; updateUserLicense replaces only the cacheList entry, and only
 * when address and port match; removeLicense drops the key from both maps. getBundleFromCache
 * returns the cacheList bundle after checking its userPhoneId and overwriting its address and port
 * from cacheMap when they differ. Writes serialize only cacheMap, so that map decides what
 * survives a restart.
 */
package com.zallevan.client.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkF;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerLicenseCache {

    /**
     * Primary store keyed by userPhoneId. The checkIsExist methods read it, getBundleFromCache
     * returns its bundles, and updateUserLicense may replace an entry here alone.
     */
    public static Map<String, Bundle> cacheList = new ConcurrentHashMap<>();// 缓存id、token到内存

    /**
     * Keyed the same way and filled with the same Bundle objects as cacheList. It supplies the
     * address and port that getBundleFromCache trusts, and it is the only map writeDataToSp
     * persists.
     */
    public static Map<String, Bundle> cacheMap = new ConcurrentHashMap<>();// 缓存id、token到内存

    /**
     * Set once by openPreferences and reused afterwards; clearAllLicenseCache and writeDataToSp
     * skip their store while it is still null.
     */
    public static SharedPreferences sharedPreferences = null; // 本地缓存对象

    public final static byte[] encodedKey = new byte[32];

    /**
     * Derived once at class load from encodedKey. The same string encrypts in writeDataToSp and
     * decrypts in readLocalData, so stored data reads back only under the same derivation.
     */
    public static String key = StreamSdkF.StreamSdkW(encodedKey);

    public static String getKey() {
        return key;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static Map getCacheMap() {
        return cacheMap;
    }

    /**
     * Queues a final write of cacheMap on the executor, then calls CacheUtils.shutdown.
     */
    public void fini() {
        Log.info("PlayerLicenseCache", "==== Begin fini ===== ");
        writeDataToSp();
        CacheUtils.shutdown();
        Log.info("PlayerLicenseCache", "==== End fini ===== ");
    }

    /**
     * Logs each cacheList key with its Bundle's hashCode, which shows whether two keys share one
     * object.
     */
    private void printCache() {
        for (Map.Entry<String, Bundle> entry : cacheList.entrySet()) {
            String mapKey = entry.getKey();
            Bundle mapValue = entry.getValue();
            Log.info("PlayerLicenseCache", "mCacheList ===> print key " + mapKey + ", Bundle obj = "+ mapValue.hashCode());
        }
        for (Map.Entry<String, Bundle> entry : cacheMap.entrySet()) {
            String mapKey = entry.getKey();
            Bundle mapValue = entry.getValue();
        }
    }

    /**
     * True only when a bundle exists for userPhoneId, its pkgName equals pkgName, and address,
     * aport and token are all set. A missing port reads as 0 and fails the check.
     */
    public boolean checkIsExistLicense(String pkgName, String userPhoneId) {
        Log.info("PlayerLicenseCache", "checkIsExistLicense cache size = " + cacheList.size());
        printCache();
        Bundle bundle = cacheList.get(userPhoneId);
        if (bundle == null) {
            Log.info("PlayerLicenseCache", " not exist cache license ");
            return false;
        }
        String cachePkgName = bundle.getString("pkgName", "");
        String cacheIp = bundle.getString("address", "");
        int cachePort = bundle.getInt("aport", 0);
        String cacheStreamToken = bundle.getString("token", "");

        if (!cachePkgName.equals(pkgName)) {
            Log.info("PlayerLicenseCache", " pkg is not exist ");
            return false;
        }
        if (TextUtils.isEmpty(cacheIp) || cachePort == 0 || TextUtils.isEmpty(cacheStreamToken)) {
            Log.info("PlayerLicenseCache", " The important info is not exist.");
            return false;
        }

        return true;
    }

    /**
     * Works like checkIsExistLicense but ignores pkgName and requires sharedStreamToken instead of
     * token.
     */
    public boolean checkIsExistSharedLicense(String pkgName, String userPhoneId) {
        Log.info("PlayerLicenseCache", "checkIsExistSharedLicense cache size = " + cacheList.size());
        printCache();
        Bundle bundle = cacheList.get(userPhoneId);
        if (bundle == null){
            Log.info("PlayerLicenseCache", "checkIsExistSharedLicense not exist cache license ");
            return false;
        }
        String cachePkgName = bundle.getString("pkgName", "");
        String cacheIp = bundle.getString("address", "");
        int cachePort = bundle.getInt("aport", 0);
        String cacheStreamToken = bundle.getString("sharedStreamToken", "");
            
        if (TextUtils.isEmpty(cacheIp) || cachePort == 0 || TextUtils.isEmpty(cacheStreamToken)) {
            Log.info("PlayerLicenseCache", "checkIsExistSharedLicense The important info is not exist.");
            return false;
        }

        return true;
    }

    public boolean isHasCacheByUserPhoneId(String userPhoneId) {
        boolean isHasCache = cacheList.containsKey(userPhoneId);
        Log.info("PlayerLicenseCache", "isHasCacheByUserPhoneId " + userPhoneId + " , " + isHasCache);
        return isHasCache;
    }

    /**
     * The holder class is initialized on first access, so the JVM builds INSTANCE lazily and only
     * once. All cache state is static, so any instance would share it anyway.
     */
    public static final class InstanceHolder {
        public static final PlayerLicenseCache INSTANCE = new PlayerLicenseCache();

        public static PlayerLicenseCache getInstance() {
            return INSTANCE;
        }
    }

    public static PlayerLicenseCache getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Clears both maps first, so anything cached earlier in this process is dropped before the
     * stored copy is loaded.
     */
    public void init(final Context context) {
        // Initialize cache:
        // Populate cacheList from SharedPreferences
        if (cacheList != null) {
            cacheList.clear();
        }
        if (cacheMap != null) {
            cacheMap.clear();
        }

        // openPreferences keeps an instance that is already set, so the Context matters only on
        // the first call.
        sharedPreferences = openPreferences(context);

        // Loading runs asynchronously, so a check made right after init can see an empty cache.
        // When there is no executor, nothing is loaded.
        if (CacheUtils.executor() != null){
            CacheUtils.executor().execute(new Runnable() {
                @Override
                public void run() {
                    // An empty stored value, which is also what clearAllLicenseCache writes, means
                    // there is nothing to load.
                    String value = PlayerLicenseCache.getSharedPreferences().getString("playerLicCache", "");
                    Log.info("PlayerLicenseCache", "=======> init " + value);
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            readLocalData(PlayerLicenseCache.this, value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.info("PlayerLicenseCache", "=======> init end ");
                }
            });
        }
    }

    /**
     * Static entry point the init task uses to reach the private parser on a given instance.
     */
    public static boolean readLocalData(PlayerLicenseCache playerLicenseCache, String value) {
        return playerLicenseCache.readLocalData(value);
    }

    private boolean readLocalData(String value) {
        if (TextUtils.isEmpty(value)) 
            return false;

        try {
            // The stored text is the encrypted JSON array that writeDataToSp produces; each
            // element holds a userPhoneId and a licenseData object.
            String content = com.cylara.utils.StreamSdkW.decrypt(key, value);
            Log.info("PlayerLicenseCache", "readLocalData");
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject subObject = jsonArray.getJSONObject(i);
                if (subObject != null) {
                    String userPhoneId = subObject.optString("userPhoneId");
                    JSONObject licenseData = subObject.optJSONObject("licenseData");
                    // The same Bundle object goes into both maps, so an in-place change made
                    // through either map is seen by both.
                    Bundle preBundle = CacheUtils.toBundle(licenseData);
                    cacheList.put(userPhoneId, preBundle);
                    cacheMap.put(userPhoneId, preBundle);
                }
            }

            // If any two loaded entries share address, aport and deviceId, the whole cache is
            // wiped, stored copy included, instead of keeping one of them. Example: keys u1 and u2
            // both holding host A, port 5000 and device D count as duplicates, so every entry is
            // dropped.
            boolean hasDuplicateInCacheList = hasDuplicateBundles(cacheList);
            Log.info("PlayerLicenseCache", " hasDuplicateBundles " + hasDuplicateInCacheList);
            if (hasDuplicateInCacheList){
                clearAllLicenseCache();
            }
        } catch (Exception e) {
            // A decrypt or parse failure is printed, and entries already put before the failure
            // stay in both maps.
            e.printStackTrace();
        }

        return false;
    }

    public boolean hasDuplicateBundles() {
        return hasDuplicateBundles(cacheList);
    }

    /**
     * Compares every ordered pair of entries, so n entries cost up to n*(n-1) comparisons, and
     * returns on the first match. Any exception is printed and the method then returns false.
     */
    public boolean hasDuplicateBundles(Map<String, Bundle> map) {
        try {
            // Iterate through each entry in the map
            for (Map.Entry<String, Bundle> entry : map.entrySet()) {
                String key = entry.getKey();
                Bundle value = entry.getValue();
    
                // Iterate through each entry in the map
                for (Map.Entry<String, Bundle> otherEntry : map.entrySet()) {
                    // Skip the current entry
                    if (entry.equals(otherEntry)) {
                        // Map entries are equal only when both key and value are equal, and keys
                        // are unique, so this skips just the entry itself.
                        continue;
                    }
    
                    String otherKey = otherEntry.getKey();
                    Bundle otherValue = otherEntry.getValue();
    
                    // Compare the two Bundles
                    if (isSameLicense(value, otherValue)) {
                        Log.info("PlayerLicenseCache", "Duplicate bundle ：" + key + " and " + otherKey);
                        return true; // If duplicates are found, return true
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false; // If no duplicates are found, return false
    }

    /**
     * Uses a preferences file named after the app's package, in private mode. If opening throws,
     * the exception is printed and the previous value, possibly null, is returned.
     */
    private SharedPreferences openPreferences(Context context) {
        try {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sharedPreferences;
    }

    /**
     * Two licenses match when address, aport and deviceId are all equal.
     */
    private boolean isSameLicense(Bundle preLic, Bundle curLic) {
        String preIp = preLic.getString("address");
        String curIp = curLic.getString("address");
        int prePort = preLic.getInt("aport");
        int curPort = curLic.getInt("aport");

        String preClientUUID = preLic.getString("deviceId");
        String curClientUUID = curLic.getString("deviceId");

        if (preIp.equals(curIp) && prePort == curPort && preClientUUID.equals(curClientUUID)) {
            return true;
        }
        return false;
    }

    /**
     * Requires a non-empty address in the first bundle. Example: a first bundle with an empty
     * address against a second with host A returns false even when the ports match.
     */
    private boolean isSameAddress(Bundle bundle1, Bundle bundle2) {
        String preIp = bundle1.getString("address");
        int prePort = bundle1.getInt("aport");

        String curIp = bundle2.getString("address");
        int curPort = bundle2.getInt("aport");

        if (!TextUtils.isEmpty(preIp) && preIp.equals(curIp) && prePort == curPort) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the cacheList bundle itself rather than a copy, so the address correction below
     * changes the cached entry. Returns null when either map lacks the key.
     */
    public final Bundle getBundleFromCache(String userPhoneId) {
        Bundle secretBundle = cacheList.get(userPhoneId);
        Bundle correctIPBundle = cacheMap.get(userPhoneId);
        
        if (secretBundle == null || correctIPBundle == null) {
            Log.error("PlayerLicenseCache", "getBundleFromCache is NULL return. " + userPhoneId);
            return null;
        }

        // 校验userId、phoneId是否和匹配
        if (!userPhoneId.equals(secretBundle.getString("userPhoneId"))) {
            // The stored bundle must carry a userPhoneId equal to the lookup key. Otherwise null
            // is returned and the mismatch is traced with code 400.
            Log.info("PlayerLicenseCache", "getBundleFromCache NOT match userPhoneId return null ");
            ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.LAUNCH_CACHE_INFO, secretBundle, 400, "getBundleFromCache NOT-Match " + userPhoneId);
            return null;
        }

        // 地址不一致时 IP地址以预下发为准
        if (!isSameAddress(secretBundle, correctIPBundle)) {
            // When address or port differ, cacheMap's values win. Example: cacheList holds host A
            // port 5000 and cacheMap holds host B port 6000, so the returned bundle gets host B
            // and port 6000, and the correction is traced.
            secretBundle.putString("address", correctIPBundle.getString("address"));
            secretBundle.putInt("aport", correctIPBundle.getInt("aport"));

            ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.LAUNCH_CACHE_INFO, secretBundle, 400, "getBundleFromCache Correct IP/Port " + userPhoneId);
        }

        Log.info("PlayerLicenseCache", "getBundleFromCache " + userPhoneId);
        return secretBundle;
    }

    /**
     * Writes userId into the caller's streamLicenseBundle before any check. The key is
     * userPhoneId, falling back to userId, and it must already be in cacheList.
     */
    public synchronized void updateUserLicense(Bundle userInfoBundle, Bundle streamLicenseBundle) {

        streamLicenseBundle.putString("userId", userInfoBundle.getString("userId"));
        String userIphoneId = userInfoBundle.getString("userPhoneId");

        if (TextUtils.isEmpty(userIphoneId))
            userIphoneId = userInfoBundle.getString("userId");

        if (TextUtils.isEmpty(userIphoneId) || !cacheList.containsKey(userIphoneId))
            return;

        Log.info("PlayerLicenseCache", "---> updateUserLicense " + userIphoneId);
        try {
            Bundle oldBundle = cacheList.get(userIphoneId);
            if (oldBundle != null) {
                Log.info("PlayerLicenseCache", "updateUserLicense memoryBundle " + oldBundle.hashCode());

                String oldIp = oldBundle.getString("address");
                int oldPort = oldBundle.getInt("aport");

                String newIp = streamLicenseBundle.getString("address");
                int newPort = streamLicenseBundle.getInt("aport");

                // Replaces only when the cached address is set and both address and port match the
                // new license. The new copy goes into cacheList alone, cacheMap keeps its old
                // bundle, and nothing is written to preferences here.
                if (!TextUtils.isEmpty(oldIp) && oldIp.equals(newIp) && oldPort == newPort) {
                    Bundle targetBundle = new Bundle();
                    targetBundle.putAll(streamLicenseBundle);
                    cacheList.put(userIphoneId, targetBundle);

                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.LAUNCH_CACHE_LICENSE, targetBundle, 200, "updateUserLicense");
                    Log.info("PlayerLicenseCache", "updateUserLicense done ");
                } else {
                    Log.info("PlayerLicenseCache", "updateUserLicense not match ");
                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.LAUNCH_CACHE_LICENSE, streamLicenseBundle, 400, "updateUserLicense err not match");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a copy of the bundle's mappings, so later changes to the caller's bundle do not reach
     * the cache. The same copy goes into both maps, and a background write follows.
     */
    public synchronized void pushLicense(String userIphoneId, Bundle streamLicenseBundle) {
        Log.info("PlayerLicenseCache", "---> pushLicense userIphoneId = " + userIphoneId + ", Bundle obj = " + streamLicenseBundle.hashCode());
        if (TextUtils.isEmpty(userIphoneId))
            return;

        Bundle targetBundle = new Bundle();
        targetBundle.putAll(streamLicenseBundle);

        cacheList.put(userIphoneId, targetBundle);
        cacheMap.put(userIphoneId, targetBundle);

        writeDataToSp();

        ElkCpcStreamTracer.getInstance().markLaunchCacheLicense(streamLicenseBundle, "from_openstreaming");
    }

    /**
     * Resolves the key from userPhoneId, falling back to userId. Does nothing for a null bundle or
     * when neither id is set; otherwise it drops the key from both maps and queues a write.
     */
    public synchronized void removeLicense(Bundle bundle) {
        if(bundle == null){
            return;
        }
        String userPhoneId = bundle.getString("userPhoneId");
        if (TextUtils.isEmpty(userPhoneId))
            userPhoneId = bundle.getString("userId");

        Log.info("PlayerLicenseCache", "AndyFlow removeLicense userPhoneId " + userPhoneId);
        if (TextUtils.isEmpty(userPhoneId))
            return;

        if (cacheList.containsKey(userPhoneId)) {
            cacheList.remove(userPhoneId);
        }

        if (cacheMap.containsKey(userPhoneId)) {
            cacheMap.remove(userPhoneId);
        }

        writeDataToSp();
    }

    /**
     * Runs on the executor and serializes only cacheMap, in the array format readLocalData
     * expects. The encrypted result replaces playerLicCache with commit on that background thread.
     */
    private void writeDataToSp() {
        if (CacheUtils.executor() != null){
            CacheUtils.executor().execute(new Runnable() {
                @Override
                public void run() {
                    Log.info("PlayerLicenseCache", "writeDataToSp start");
                    JSONArray jsonArray = new JSONArray();
                    // When cacheMap is empty, nothing is written and the stored value stays as it
                    // was.
                    if (!getCacheMap().isEmpty() && getCacheMap().size() > 0) {
                        for (Map.Entry mapLicenses : (Set<Map.Entry>) getCacheMap().entrySet()) {
                            try {
                                JSONObject subObj = new JSONObject();
                                String userId = (String) mapLicenses.getKey();
                                Bundle streamLicense = (Bundle) mapLicenses.getValue();
                                // Entries with an empty key or a null bundle are left out. An
                                // entry whose JSON conversion throws JSONException is skipped, and
                                // the rest are kept.
                                if (!TextUtils.isEmpty(userId) && streamLicense != null) {
                                    subObj.put("userPhoneId", userId);
                                    subObj.putOpt("licenseData", CacheUtils.toJson(streamLicense));
                                    jsonArray.put(subObj);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        String enData = jsonArray.toString();
                        String encodeData = com.cylara.utils.StreamSdkW.encrypt(PlayerLicenseCache.getKey(), enData);
                        Log.info("PlayerLicenseCache", "writeDataToSp encode success ");
                        SharedPreferences sharedPreferences = PlayerLicenseCache.getSharedPreferences();
                        // An empty encryption result leaves the stored value unchanged.
                        if (sharedPreferences != null && !TextUtils.isEmpty(encodeData)) {
                            sharedPreferences.edit().putString("playerLicCache", encodeData).commit();
                        }
                    }
                }
            });
        }
    }

    
    /**
     * Does nothing while sharedPreferences is null, maps included. Otherwise it stores an empty
     * value, which init treats as no cache, and empties both maps.
     */
    public void clearAllLicenseCache() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            getSharedPreferences().edit().putString("playerLicCache", "").commit();
            if (cacheList != null) {
                cacheList.clear();
            }
            if (cacheMap != null) {
                cacheMap.clear();
            }

            Log.info("PlayerLicenseCache", "clearAllLicenseCache");
        }
    }

}
