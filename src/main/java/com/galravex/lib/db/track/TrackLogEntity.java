/*
 * Holds one tracking log record: a numeric id and a JSON parameter string. The constructor sets
 * only the JSON, so id stays 0 until setId is called.
 */
package com.galravex.lib.db.track;

public class TrackLogEntity {
    private int id;
    private String paramJson;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getParamJson() {
        return paramJson;
    }

    public void setParamJson(String paramJson) {
        this.paramJson = paramJson;
    }

    public TrackLogEntity(String paramJson) {
        this.paramJson = paramJson;
    }

    @Override
    public String toString() {
        // Prints both fields, with the JSON wrapped in single quotes.
        return "TrackLogEntity{" +
                "id=" + id +
                ", paramJson='" + paramJson + '\'' +
                '}';
    }
}
