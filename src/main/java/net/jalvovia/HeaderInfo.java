/*
 * Mutable holder pairing a header key and value with an isSet flag; the constructors and toString
 * only store or print those three fields.
 */
package net.jalvovia;

public class HeaderInfo {
    public String key;
    public String value;
    public boolean isSet;

    @Override
    public String toString() {
        return "HeaderInfo{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", isSet=" + isSet +
                '}';
    }

    public HeaderInfo(String key, String value, boolean isSet) {
        this.key = key;
        this.value = value;
        this.isSet = isSet;
    }

    public HeaderInfo() {
    }
}
