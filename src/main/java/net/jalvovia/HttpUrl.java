/*
 * Represents a URL as its full string plus the parts that java.net.URI splits it into. parse fills
 * an HttpUrlBuilder from the URI, and build turns the builder into an HttpUrl, rebuilding the
 * string from the parts only when asked. toBuilder copies every field back so it can be edited.
 * Because the parts and url are stored separately, they are not kept in sync automatically.
 */
package net.jalvovia;

import app.core.DeviceUtils;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

public class HttpUrl {
    public String url;

    public String scheme;

    public String userInfo;

    public String host;

    /**
     * -1 means no explicit port, as returned by URI.getPort.
     */
    public int port;

    public String path;

    public String query;

    public String fragment;

    public HttpUrl(HttpUrlBuilder builder) {
        this.url = HttpUrlBuilder.getUrl(builder);
        this.scheme = HttpUrlBuilder.getScheme(builder);
        this.userInfo = HttpUrlBuilder.getUserInfo(builder);
        this.host = HttpUrlBuilder.getHost(builder);
        this.port = HttpUrlBuilder.getPort(builder);
        this.path = HttpUrlBuilder.getPath(builder);
        this.query = HttpUrlBuilder.getQuery(builder);
        this.fragment = HttpUrlBuilder.getFragment(builder);
    }

    public HttpUrlBuilder newBuilder() {
        return toBuilder();
    }

    /**
     * The copy keeps url and leaves encoded false, so edited parts do not change the URL string on
     * build unless encoded is set or url is cleared.
     */
    public HttpUrlBuilder toBuilder() {
        HttpUrlBuilder builder = new HttpUrlBuilder();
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
     * parse.
     * @param url url.
     * @return target.
     */
    public static HttpUrl parse(String url) {
        Objects.requireNonNull(url, "Url is null");
        HttpUrlBuilder builder = new HttpUrlBuilder();
        builder.url = url;

        // On a syntax error the trace is printed and the builder keeps only the raw url, with null
        // parts and port -1.
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri != null) {
            builder.scheme = uri.getScheme();
            builder.userInfo = uri.getUserInfo();
            builder.host = uri.getHost();
            builder.port = uri.getPort();
            builder.path = uri.getPath();
            builder.query = uri.getRawQuery();
            builder.fragment = uri.getFragment();
        }
        return builder.build();
    }

    public static class HttpUrlBuilder {
        public String url;

        public String scheme;

        public String userInfo;

        public String host;

        /**
         * Starts at -1 so that an unset port is omitted when the URI is rebuilt.
         */
        public int port = -1;

        public String path;

        public String query;

        public String fragment;

        /** When set, build() rebuilds the url from its parts. */
        public boolean encoded = false;

        public static int getPort(HttpUrlBuilder builder) {
            return builder.port;
        }

        public static String getPath(HttpUrlBuilder builder) {
            return builder.path;
        }

        public static String getQuery(HttpUrlBuilder builder) {
            return builder.query;
        }

        public static String getHost(HttpUrlBuilder builder) {
            return builder.host;
        }

        public static String getScheme(HttpUrlBuilder builder) {
            return builder.scheme;
        }

        public static String getUrl(HttpUrlBuilder builder) {
            return builder.url;
        }

        public static String getFragment(HttpUrlBuilder builder) {
            return builder.fragment;
        }

        public static String getUserInfo(HttpUrlBuilder builder) {
            return builder.userInfo;
        }

        /**
         * build .
         * @return instance.
         */
        public HttpUrl build() {
            // The query is passed to URI as null and appended afterwards, because the
            // multi-argument URI constructor would quote the % in an already-encoded query,
            // turning %41 into %2541. If the parts are invalid, the exception is printed and url
            // keeps its previous value.
            if (encoded || DeviceUtils.isEmpty(url)) {
                try {
                    url = new URI(scheme, userInfo, host, port, path, null, fragment).toString()
                            + (query == null ? "" : "?" + query);
                } catch (URISyntaxException exception) {
                    exception.printStackTrace();
                }
            }
            return new HttpUrl(this);
        }
    }
}
