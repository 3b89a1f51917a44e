/*
 * Wraps a byte array as an HTTP body, treating a null array as length 0 and as an empty string.
 */
package com.sq.api.core;

@SuppressWarnings("unused")
public class ByteArrayBody extends HttpBody<byte[]> {

    public ByteArrayBody(byte[] data) {
        super(data);
    }

    @Override
    public int length() {
        return null == data ? 0 : data.length;
    }

    @Override
    public String asString() {
        // new String(byte[]) decodes with the platform default charset.
        return null == data ? "" : new String(data);
    }

    @Override
    public byte[] asBytes() {
        return data;
    }
}
