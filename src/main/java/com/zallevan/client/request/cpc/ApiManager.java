package com.zallevan.client.request.cpc;

import com.zallevan.client.request.cpc.clientapi.ClientApi;
import com.zallevan.client.request.cpc.clientapi.ClientApiImpl;
import com.zallevan.client.request.cpc.openapi.OpenApi;
import com.zallevan.client.request.cpc.openapi.OpenApiImpl;
import com.zallevan.client.request.cpc.speedshieldapi.SpeedShieldApi;
import com.zallevan.client.request.cpc.speedshieldapi.SpeedShieldApiImpl;

@SuppressWarnings("unused")
public class ApiManager {

    // Holds the lazily initialised shared instance
    public static class SingletonHolder {
        public static final ApiManager INSTANCE = new ApiManager();

        public static ApiManager getInstance() {
            return INSTANCE;
        }
    }


    public ApiManager() {
    }

    public ClientApi clientApi;
    public OpenApi openApi;
    public SpeedShieldApi speedShieldApi;


    public static ApiManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public ClientApi getClientApi() {

        if (clientApi == null) {
            clientApi = new ClientApiImpl(
                    HttpConfig.getSdkType(),
                    HttpConfig.getCloudEnv(),
                    HttpConfig.getSdkTool());

            clientApi.setRequestConfig(HttpConfig.getRequestConfig());
        }

        return clientApi;
    }

    public OpenApi getOpenApi() {
        if (openApi == null) {
            openApi = new OpenApiImpl(
                    HttpConfig.getSdkType(),
                    HttpConfig.getCloudEnv(),
                    HttpConfig.getSdkTool());

            openApi.setRequestConfig(HttpConfig.getRequestConfig());
        }

        return openApi;
    }

    public SpeedShieldApi getSpeedShieldApi(final String host,
                                            final String appId,
                                            final String accessKey,
                                            final String secretKey,
                                            final String deviceId,
                                            final String userId) {
        if (speedShieldApi == null) {
            speedShieldApi = new SpeedShieldApiImpl(
                    host,
                    appId,
                    accessKey,
                    secretKey,
                    deviceId,
                    userId
            );

            speedShieldApi.setRequestConfig(HttpConfig.getRequestConfig());
        }

        return speedShieldApi;
    }

    public void release() {
        clientApi = null;
        openApi = null;
        speedShieldApi = null;
    }
}
