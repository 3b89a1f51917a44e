package com.mitenia;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Url information class，Corresponds to a Url
 */
public class HttpUrl {

    /**
     * Url string
     * example：https://github.com:8080/URLHttp/HttpUrl?trending=color#week
     * mailto:java-net@java.sun.com
     * news:comp.lang.java
     * urn:isbn:096139210x
     */
    public String url;

    /**
     * Url Is the protocol type
     * abstract：The protocol types are divided into three categories：
     * 1、Hierarchical
     * Hierarchical protocol：https://github.com:8080/URLHttp/HttpUrl?trending=color#week
     * 2、Opaque
     * Opaque protocol：mailto:java-net@java.sun.com
     * 3、Neither hierarchical nor opaque
     * Non-Hierarchical, non-opaque：news:comp.lang.java
     * Non-Hierarchical, non-opaque：urn:isbn:096139210x
     * example：https
     */
    public String scheme;

    /**
     * Url user information
     * abstract：<使用者名称>:<密碼>@<所要登入的伺服器>
     * example：user:password
     */
    public String userInfo;

    /**
     * Host or Ip Address
     * example：github.com
     */
    public String host;

    /**
     * Port number
     * example：8080
     * Default port numbers：
     * httpProtocol defaults to80
     * httpsProtocol defaults to443
     */
    public int port;

    /**
     * Resource path
     * example：/https资源路径
     */
    public String path;

    /**
     * Query parameters
     * example：username=peter&password=123
     */
    public String query;

    /**
     * The part of the fragment tag,is not passed to the server
     * example：Line2
     */
    public String fragment;

    /**
     * The fields are public and mutable. Changing host or port later does not update url, and
     * nothing else here recomputes it.
     */
    private HttpUrl(Builder builder) {
        this.url = builder.url;
        this.scheme = builder.scheme;
        this.userInfo = builder.userInfo;
        this.host = builder.host;
        this.port = builder.port;
        this.path = builder.path;
        this.query = builder.query;
        this.fragment = builder.fragment;
    }

    /**
     * Copies the components but not isChangeStructure. build() therefore keeps the existing url
     * string unless a setter is called or url is empty.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = this.url;
        builder.scheme = this.scheme;
        builder.userInfo = this.userInfo;
        builder.host = this.host;
        builder.port = this.port;
        builder.path = this.path;
        builder.query = this.query;
        builder.fragment = this.fragment;
        return builder;
    }

    /**
     * Parse the incoming string to HttpUrl object
     */
    public static HttpUrl toHttpUrl(String url) {
        // A null url is rejected before any parsing.
        HttpUtil.checkThrowNullPointException(url, HttpConstant.EXCEPTION_MSG_URL_NULL);
        return new Builder().parse(url).build();
    }

    @Override
    public String toString() {
        return "HttpUrl{" +
                "url='" + url + '\'' +
                ", scheme='" + scheme + '\'' +
                ", userInfo='" + userInfo + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", path='" + path + '\'' +
                ", query='" + query + '\'' +
                ", fragment='" + fragment + '\'' +
                '}';
    }

    /**
     * HttpUrl's Builder pattern
     */
    public static class Builder {

        /**
         * Url Object structure is dirty，Change From Each Object Field
         * In the case of assignment to generate Url，Only true
         */
        private boolean isChangeStructure = false;

        /**
         * Url string
         * example：https://github.com:8080/URLHttp/HttpUrl?trending=color#week
         * mailto:java-net@java.sun.com
         * news:comp.lang.java
         * urn:isbn:096139210x
         */
        private String url;

        /**
         * Url Is the protocol type
         * abstract：The protocol types are divided into three categories：
         * 1、Hierarchical
         * Hierarchical protocol：https://github.com:8080/URLHttp/HttpUrl?trending=color#week
         * 2、Opaque
         * Opaque protocol：mailto:java-net@java.sun.com
         * 3、Neither hierarchical nor opaque
         * Non-Hierarchical, non-opaque：news:comp.lang.java
         * Non-Hierarchical, non-opaque：urn:isbn:096139210x
         * example：https
         */
        private String scheme;

        /**
         * Url user information
         * abstract：<使用者名称>:<密碼>@<所要登入的伺服器>
         * example：user:password
         */
        private String userInfo;

        /**
         * Host or Ip Address
         * example：github.com
         */
        private String host;

        /**
         * Port number
         * example：8080
         * Default port numbers：
         * httpProtocol defaults to80
         * httpsProtocol defaults to443
         */
        private int port = -1;

        /**
         * Resource path
         * example：/https资源路径
         */
        private String path;

        /**
         * Query parameters
         * example：username=peter&password=123
         */
        private String query;

        /**
         * The part of the fragment tag,is not passed to the server
         * example：Line2
         */
        private String fragment;

        /**
         * Each setter marks the structure changed. build() then reassembles url from the
         * components instead of keeping the parsed string.
         */
        public Builder scheme(String scheme) {
            this.scheme = scheme;
            isChangeStructure = true;
            return this;
        }

        public Builder userInfo(String userInfo) {
            this.userInfo = userInfo;
            isChangeStructure = true;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            isChangeStructure = true;
            return this;
        }

        /**
         * -1, the builder default, is what java.net.URI reports and accepts for "no port".
         */
        public Builder port(int port) {
            this.port = port;
            isChangeStructure = true;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            isChangeStructure = true;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            isChangeStructure = true;
            return this;
        }

        public Builder fragment(String fragment) {
            this.fragment = fragment;
            isChangeStructure = true;
            return this;
        }

        /**
         * Reached only through toHttpUrl. A URISyntaxException is only printed: url keeps the raw
         * string, while the components stay null and port stays -1. The URI getters return decoded
         * parts. For example, a path "/a%2Fb" is stored as "/a/b", and query "x=a%26b" as "x=a&b".
         */
        private Builder parse(String url) {
            HttpUtil.checkThrowNullPointException(url, HttpConstant.EXCEPTION_MSG_URL_NULL);
            this.url = url;
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (uri != null) {
                this.scheme = uri.getScheme();
                this.userInfo = uri.getUserInfo();
                this.host = uri.getHost();
                // getPort gives -1 when the URL names no port; no scheme default such as 80 or 443
                // is substituted.
                this.port = uri.getPort();
                this.path = uri.getPath();
                this.query = uri.getQuery();
                this.fragment = uri.getFragment();
            }
            return this;
        }

        public HttpUrl build() {
            // Rebuilding from decoded parts can change the URL. For example, "/a%2Fb" comes back
            // as "/a/b" once any setter has run. If the URI constructor throws, url keeps its
            // previous value.
            if (isChangeStructure || HttpUtil.isEmpty(this.url)) {
                try {
                    this.url = new URI(scheme, userInfo,
                            host, port, path, query, fragment).toString();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new HttpUrl(this);
        }
    }

}
