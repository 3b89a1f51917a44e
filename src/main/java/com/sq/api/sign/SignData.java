/*
 * Holds the inputs of one signature: license id, signing key, flattened query and request time in
 * milliseconds.
 */
package com.sq.api.sign;

public class SignData {
    public String licenseId;
    public String key;
    public String query;
    public long timestamp;

    public SignData(String licenseId, String key, String query, long timestamp) {
        this.licenseId = licenseId;
        this.key = key;
        this.query = query;
        this.timestamp = timestamp;
    }

}
