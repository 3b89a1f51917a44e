/*
 * Holds the settings for one API endpoint: its key, base URL, signer, optional HTTP client,
 * default headers, and identity values such as app ID, token and user ID. The constructor sets
 * only key, base URL and signer, while Builder gathers values first and copies them over in one
 * pass. RequestExecutor reads the base URL, headers, signer and HTTP client when it builds and
 * sends a request, and the signer receives the whole config. Fields are public and mutable, so a
 * change made after registration is seen by later requests.
 */
package com.sq.api;

import com.sq.api.core.HttpClient;
import com.sq.api.sign.Signer;

import java.util.HashMap;
import java.util.Map;

public class ApiConfig {

    /**
     * Default headers added to every request before the per-request headers. It starts as an empty
     * map, but Builder.build and setHeaders replace the reference itself rather than adding
     * entries to it.
     */
    public Map<String, String> headers = new HashMap<>();
    public String contentType;
    public String baseUrl;
    public String appId;
    public String name;
    public String key;
    public String token;
    public String domain;
    public String version;
    public Signer signer;
    public String region;
    public String prefix;
    /**
     * When left null, RequestExecutor falls back to the shared client from HttpClientProvider.
     */
    public HttpClient httpClient;
    public String language;
    public String channel;
    public String platform;
    public String salt;
    public String extra;
    public String secretKey;
    public String userId;
    public String clientToken;
    public String mobilePhoneUid;

    /**
     * Every other field stays at its default (null, or the empty header map) until it is assigned.
     */
    public ApiConfig(String key, String baseUrl, Signer signer) {
        this.key = key;
        this.baseUrl = baseUrl;
        this.signer = signer;
    }

    public String getAppId() {
        return appId;
    }

    public String getDomain() {
        return domain;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public Signer getSigner() {
        return signer;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getVersion() {
        return version;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the same appId field as getAppId, so setting the app ID also changes the license ID.
     */
    public String getLicenseId() {
        return appId;
    }

    /**
     * Builder.build does not copy the secret key, user ID, client token or mobile phone UID, so
     * they have to be set on the built config.
     */
    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Alias of getVersion; both read the single version field.
     */
    public String getApiVersion() {
        return version;
    }

    public String getMobilePhoneUid() {
        return mobilePhoneUid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientToken() {
        return clientToken;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Collects values for an ApiConfig before creating it. Only key, name, version, signer,
     * prefix, baseUrl, domain, token, contentType and appId have chained setters. The fields
     * httpClient, region, language, channel, platform, salt, extra and headers can be filled only
     * by assigning the public fields.
     */
    public static final class Builder {
        public String key;
        public String name;
        public String contentType;
        public String baseUrl;
        public String appId;
        public String token;
        public String domain;
        public String version;
        public Signer signer;
        public HttpClient httpClient;
        public String region;
        public String prefix;
        public String language;
        public String channel;
        public String platform;
        public String salt;
        public String extra;

        /**
         * Left null unless assigned, and build hands this reference to setHeaders as it is,
         * replacing the config's default empty map.
         */
        public Map<String, String> headers;

        public Builder(String key) {
            this.key = key;
        }


        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }


        public Builder signer(Signer signer) {
            this.signer = signer;
            return this;
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }


        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }


        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Calls setters for headers, name, version, appId and language and writes the other fields
         * directly; the result is the same because those setters only assign. Each call creates a
         * new ApiConfig that holds the builder's header map reference rather than a copy.
         */
        public ApiConfig build() {
            ApiConfig apiConfig = new ApiConfig(key, baseUrl, signer);
            apiConfig.httpClient = httpClient;
            apiConfig.setHeaders(headers);
            apiConfig.setName(name);
            apiConfig.prefix = prefix;
            apiConfig.setVersion(version);
            apiConfig.setAppId(appId);
            apiConfig.contentType = contentType;
            apiConfig.region = region;
            apiConfig.token = token;
            apiConfig.domain = domain;
            apiConfig.channel = channel;
            apiConfig.setLanguage(language);
            apiConfig.platform = platform;
            apiConfig.salt = salt;
            apiConfig.extra = extra;
            return apiConfig;
        }
    }
}
