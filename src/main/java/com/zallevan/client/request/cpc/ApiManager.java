/*
 * Lazily creates and caches one client for each of three cloud request APIs, then returns that
 * same client on later calls. The client API and open API clients are built from HttpConfig
 * values; the speed-shield client is built from the caller's arguments. Each new client is
 * initialised with HttpConfig.isFirstSet(). The shared instance comes from getInstance through the
 * nested holder, and release clears all three caches so the next getter call builds a fresh
 * client.
 */
package com.zallevan.client.request.cpc;

import com.zallevan.client.request.cpc.clientapi.ClientApiRequest;
import com.zallevan.client.request.cpc.openapi.OpenApiReq;
import com.zallevan.client.request.cpc.openapi.OpenApiReqImpl;
import com.zallevan.client.request.cpc.speedshieldapi.SpeedShieldApiReq;
import com.zallevan.client.request.cpc.speedshieldapi.SpeedShieldApiReqImpl;

@SuppressWarnings("unused")
public class ApiManager {

    // Holds the lazily initialised shared instance
    public static class SingletonHolder {
        /**
         * The JVM initialises the holder class on first use, so INSTANCE is created when it is
         * first accessed rather than when ApiManager loads.
         */
        public static final ApiManager INSTANCE = new ApiManager();

        public static ApiManager getInstance() {
            return INSTANCE;
        }
    }


    public ApiManager() {
    }

    public ClientApiRequest clientApi;
    public OpenApiReq openApi;
    public SpeedShieldApiReq speedShieldApi;


    public static ApiManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public ClientApiRequest getClientApi() {

        if (clientApi == null) {
            clientApi = new ClientApiRequest(
                    HttpConfig.getBaseUrl(),
                    HttpConfig.getEnv(),
                    HttpConfig.getAppId());

            clientApi.initApiService(HttpConfig.isFirstSet());
        }

        return clientApi;
    }

    public OpenApiReq getOpenApi() {
        if (openApi == null) {
            // The third constructor argument is null here, where getClientApi passes
            // HttpConfig.getAppId().
            openApi = new OpenApiReqImpl(
                    HttpConfig.getBaseUrl(),
                    HttpConfig.getEnv(),
                    null);

            openApi.initApiConfig(HttpConfig.isFirstSet());
        }

        return openApi;
    }

    /**
     * The arguments only matter when no client is cached: after a first call with host "a", a
     * second call with host "b" returns the client built for "a" until release runs.
     */
    public SpeedShieldApiReq getSpeedShieldApi(final String host,
                                            final String appId,
                                            final String accessKey,
                                            final String secretKey,
                                            final String deviceId,
                                            final String userId) {
        if (speedShieldApi == null) {
            // The constructor takes its arguments in a different order from this method's
            // parameters (appId, accessKey, deviceId, userId, host, secretKey), so keep them
            // aligned when either side changes.
            speedShieldApi = new SpeedShieldApiReqImpl(appId, accessKey, deviceId, userId, host, secretKey);

            speedShieldApi.initApiConfig(HttpConfig.isFirstSet());
        }

        return speedShieldApi;
    }

    /**
     * Only drops the cached references; any caller still holding an old client keeps using it.
     */
    public void release() {
        clientApi = null;
        openApi = null;
        speedShieldApi = null;
    }
}
