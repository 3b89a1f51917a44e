/*
 * Holds a stream's type, name and URL; toString joins them with commas.
 */
package com.cylara.acsdk.player;

public class StreamInfo
{
    public int type;
    public String name;
    public String url;
    @Override
    public String toString()
    {
        return type + "," + name + "," + url;
    }
}
