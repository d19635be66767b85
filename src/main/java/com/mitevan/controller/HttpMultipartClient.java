/*
 * Works out the size of the whole multipart body before sending anything. Field parts are
 * collected as text, and each file is kept as its prepared part header, its stream and its
 * declared length. send() adds these sizes up so it can stream the body with a fixed
 * Content-Length. It then writes the fields, each file followed by CRLF, and the closing boundary,
 * and reads the response. The connection is kept so that disconnect() can close it after the
 * answer has been read.
 */
package com.mitevan.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data request over HttpURLConnection. Fields and files are collected first; send() streams them,
 * reports the upload progress to the listener and reads the answer, which getResponseMessage() returns.
 * A host that carries its own port ("host:port") is used as it is, otherwise the given port is.
 */
public class HttpMultipartClient {

    public interface PublishProgressListener {
        void publishProgress(int percentage, long totalBytes, long bytesSent);
    }

    private final PublishProgressListener listener;
    private final String host;
    private final String path;
    private final int port;
    /**
     * nanoTime makes the boundary differ between instances; the content is not checked for it.
     */
    private final String boundary = "----HttpMultipartClient" + System.nanoTime();
    private final StringBuilder fields = new StringBuilder();
    /**
     * Each entry holds the header bytes, the InputStream and the declared length as an Integer.
     */
    private final List<Object[]> files = new ArrayList<>();
    private String method = "POST";
    private String responseMessage;
    private HttpURLConnection connection;

    public HttpMultipartClient(PublishProgressListener listener, String host, String path, int port) {
        this.listener = listener;
        this.host = host;
        this.path = path;
        this.port = port;
    }

    public void addField(String name, String value) {
        // Each field becomes a complete part ending in CRLF, so the fields can simply be joined in
        // order.
        fields.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name)
                .append("\"\r\n\r\n").append(value).append("\r\n");
    }

    public void addFile(String fileName, InputStream inputStream, int length) {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        files.add(new Object[]{head.getBytes(StandardCharsets.UTF_8), inputStream, length});
    }

    public void setRequestMethod() {
        setRequestMethod("POST");
    }

    public void setRequestMethod(String method) {
        this.method = method;
    }

    public void send() throws IOException {
        byte[] fieldBytes = fields.toString().getBytes(StandardCharsets.UTF_8);
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        long total = fieldBytes.length + end.length;
        // Each file counts its header bytes, its declared length and 2 for the CRLF after the
        // data. For example, 20 bytes of fields, a 40-byte end marker and one 120-byte header with
        // 1000 bytes of data give 20+40+120+1000+2 = 1182.
        for (Object[] file : files) total += ((byte[]) file[0]).length + (int) file[2] + 2;

        // A host written as name:port already names its port, so the URL is parsed from text and
        // the port argument is not used.
        URL url = host.contains(":") ? new URL("http://" + host + path) : new URL("http", host, port, path);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // Fixed-length mode sends the body without buffering all of it, so the count must match
        // exactly the bytes written below.
        connection.setFixedLengthStreamingMode(total);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        long sent = 0;
        try (OutputStream out = connection.getOutputStream()) {
            out.write(fieldBytes);
            sent += fieldBytes.length;
            for (Object[] file : files) {
                out.write((byte[]) file[0]);
                sent += ((byte[]) file[0]).length;
                // Each file stream is closed here once it has been copied, so the caller can't
                // reuse it.
                try (InputStream in = (InputStream) file[1]) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        sent += n;
                        // Progress is reported only while file data flows; with 591 of 1182 bytes
                        // sent, the percentage is 50.
                        if (listener != null) listener.publishProgress((int) (sent * 100 / total), total, sent);
                    }
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                sent += 2;
            }
            out.write(end);
        }
        // Reported once more at the end, so the listener sees 100 even when there are no files.
        if (listener != null) listener.publishProgress(100, total, total);

        // Codes of 400 and above deliver their body on the error stream, which can be null; the
        // null case is handled below.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
        }
        // The body is kept as text for getResponseMessage(), for error responses as well as
        // successful ones.
        responseMessage = body.toString("UTF-8");
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void disconnect() throws IOException {
        if (connection != null) connection.disconnect();
    }
}
