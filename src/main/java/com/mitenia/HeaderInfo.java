/*
 * Holds one header's key and value plus an isSet flag, exposed through plain getters and setters
 * and a toString.
 */
package com.mitenia;

/**
 * Request header information
 */
class HeaderInfo {

    /**
     * HeaderKey
     */
    private String key;

    /**
     * HeaderValue
     */
    private String value;

    /**
     * isSetThis header，True to indicate that this header has been set,
     * otherwise the default header
     */
    private boolean isSet;

    /**
     * Leaves key and value null and isSet false until the setters are called.
     */
    protected HeaderInfo() {

    }

    /**
     * Sets all three fields at once. Pass isSet as true for a header that was explicitly set and
     * false for a default one.
     */
    protected HeaderInfo(String key, String value, boolean isSet) {
        this.key = key;
        this.value = value;
        this.isSet = isSet;
    }

    protected String getKey() {
        return key;
    }

    protected void setKey(String key) {
        this.key = key;
    }

    protected String getValue() {
        return value;
    }

    protected void setValue(String value) {
        this.value = value;
    }

    protected boolean isSet() {
        return isSet;
    }

    protected void setSet(boolean set) {
        isSet = set;
    }

    @Override
    public String toString() {
        return "HeaderInfo{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", isSet=" + isSet +
                '}';
    }
}
