/*
 * Builds a multipart/form-data body from named parts, each wrapping a RequestBody whose first
 * parameter is either a File or a plain value. With isWriteStream the method streams part headers,
 * file bytes and the closing delimiter to the output. In both modes it rebuilds bodyBytes from the
 * header and value text only, then adds the file sizes separately to reach contentLength. The
 * builder's random boundary goes into the Content-Type header and into every delimiter, so the two
 * always match.
 */
package com.mitenia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * 代表一次请求的请求体 MultipartBody
 */
public class MultipartBody extends RequestBody {

    private static final String DASH_DASH = "--";

    private static final String END = "\r\n";

    private static final String CONTENT_TYPE = "multipart/form-data";

    /**
     * Taken from the builder, whose UUID also appears in the content type set there.
     */
    private final String BOUNDARY;

    private final ArrayList<Part> parts;

    private MultipartBody(Builder builder) {
        super(builder);

        this.BOUNDARY = builder.BOUNDARY;
        this.parts = builder.parts;
    }

    @Override
    protected void writeOrGetBody(OutputStream outputStream, boolean isWriteStream) throws IOException {
        // Writing to a null stream does nothing, leaving bodyBytes and contentLength untouched.
        if (isWriteStream && outputStream == null) {
            return;
        }

        //文件内容的长度，不放入bodyBytes
        long contentLength = 0;

        StringBuilder dataParam = new StringBuilder();

        // Parts are visited in insertion order. A part whose body has no parameters is skipped
        // entirely and adds no delimiter.
        for (Part part : parts) {
            RequestBody requestBody = part.requestBody;

            Map<String, Object> paramsMap = requestBody.paramsMap;

            if (paramsMap == null || paramsMap.size() == 0) {
                continue;
            }

            String contentType = requestBody.contentType();
            StringBuilder dataPart = new StringBuilder();
            dataPart.append(DASH_DASH).append(BOUNDARY).append(END);

            // Only the first parameter decides the kind of part. Parts made by
            // addFormDataPart(name, value) hold exactly one entry, stored under name.
            Object data = paramsMap.entrySet().iterator().next().getValue();
            if (data instanceof File) {//文件

                File file = (File) data;

                dataPart.append("Content-Disposition: form-data; name=\"").append(part.name).append("\"; filename=\"").append(file.getName()).append("\"").append(END);
                dataPart.append("Content-Type: ").append(contentType).append(END);
                dataPart.append(END);

                if (isWriteStream) {
                    //写入表单数据
                    outputStream.write(dataPart.toString().getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();

                    //写入文件
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // File bytes are copied through a 1024-byte buffer straight to the output, so
                    // the whole file is never held in memory.
                    byte[] fileBuff = new byte[1024];
                    int readCount;

                    while ((readCount = fileInputStream.read(fileBuff)) != -1) {
                        outputStream.write(fileBuff, 0, readCount);
                    }

                    outputStream.write(END.getBytes(StandardCharsets.UTF_8));

                    //关闭输入流
                    fileInputStream.close();
                }

                // Counted in both modes because these bytes are not in dataParam: a 1000-byte file
                // adds 1002, the file plus its trailing CRLF.
                contentLength += (file.length() + END.length());
            } else {//参数
                dataPart.append("Content-Disposition: form-data; name=\"").append(part.name).append("\"").append(END);
                dataPart.append("Content-Type: ").append(contentType).append(END);
                dataPart.append(END);
                // The value is looked up under the part's own name, which is the key
                // Part.createFormDataPart(name, value) uses.
                dataPart.append(paramsMap.get(part.name)).append(END);

                if (isWriteStream) {
                    //写入表单数据
                    outputStream.write(dataPart.toString().getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                }
            }

            dataParam.append(dataPart);
        }

        // The closing delimiter, "--" plus boundary plus "--" and CRLF, ends the body after the
        // last part.
        String request_end = DASH_DASH + BOUNDARY + DASH_DASH + END;
        if (isWriteStream) {
            outputStream.write(request_end.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
        }

        //文件得计算出整个的长度，然后设置 Content-Length
        bodyBytes = dataParam.append(request_end).toString().getBytes(StandardCharsets.UTF_8);
        // Example: 150 bytes of part header text, plus the 42-byte closing line (the 36-character
        // UUID with dashes and CRLF), plus one 1000-byte file gives 192 + 1002 = 1194.
        this.contentLength = bodyBytes.length + contentLength;
    }

    public static class Builder extends RequestBody.Builder {

        private final String BOUNDARY = UUID.randomUUID().toString();

        private final ArrayList<Part> parts = new ArrayList<>();

        public Builder() {
            contentType(CONTENT_TYPE + "; boundary=" + BOUNDARY);
        }

        /**
         * The value is wrapped in a plain RequestBody with the default text/plain content type,
         * which becomes the part's Content-Type line.
         */
        public void addFormDataPart(String name, Object value) {
            addPart(Part.createFormDataPart(name, value));
        }

        public void addFormDataPart(String name, RequestBody value) {
            addPart(Part.createFormDataPart(name, value));
        }

        private void addPart(Part part) {
            parts.add(part);
        }

        @Override
        public MultipartBody build() {
            return new MultipartBody(this);
        }
    }

    private static class Part {

        public String name;

        public RequestBody requestBody;

        private Part(String name, RequestBody requestBody) {
            this.name = name;
            this.requestBody = requestBody;
        }

        private static Part create(String name, RequestBody requestBody) {
            return new Part(name, requestBody);
        }

        public static Part createFormDataPart(String name, Object value) {
            RequestBody requestBody = new RequestBody.Builder().addParameter(name, value).build();
            return createFormDataPart(name, requestBody);
        }

        public static Part createFormDataPart(String name, RequestBody body) {
            return Part.create(name, body);
        }

    }
}
