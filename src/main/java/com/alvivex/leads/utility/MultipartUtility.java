/*
 * Builds one multipart/form-data POST part by part and sends it. Call the constructor first, then
 * addHeaderField, then any mix of addFormField and addFilePart, then finish once. The body stream
 * opens on the first write, and after that HttpURLConnection no longer accepts request headers.
 * finish writes the closing boundary, requires status 200 exactly and returns the reply split into
 * lines without their terminators.
 */
package com.alvivex.leads.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads form fields and files as multipart/form-data in one POST; finish() returns the reply's
 * lines and throws IOException when the server does not answer 200.
 */
public class MultipartUtility {
    private static final String LINE = "\r\n";
    /**
     * The boundary uses the creation time, so each instance separates its parts with its own
     * marker.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final HttpURLConnection connection;
    private final String charset;
    private OutputStream out;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /**
     * Opening the output stream connects the request, so it is opened lazily at the first part,
     * which keeps headers settable until then.
     */
    private OutputStream body() throws IOException {
        if (out == null)
            out = connection.getOutputStream();
        return out;
    }

    private void write(String text) throws IOException {
        body().write(text.getBytes(charset));
    }

    public void addHeaderField(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        // Each text part is a boundary line, a disposition with the field name, a text/plain type
        // in the chosen charset, a blank line, then the value and a CRLF.
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                + "Content-Type: text/plain; charset=" + charset + LINE + LINE + value + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE
                + "Content-Type: application/octet-stream" + LINE + LINE);
        InputStream in = new FileInputStream(uploadFile);
        byte[] buffer = new byte[8192];
        // The file is copied in 8 KB chunks straight into the request body, so the whole file
        // never has to fit in memory.
        for (int n; (n = in.read(buffer)) > 0; )
            body().write(buffer, 0, n);
        in.close();
        write(LINE);
    }

    public List<String> finish() throws IOException {
        // The closing boundary carries the trailing "--", and it must come last or the server
        // cannot find the end of the form.
        write("--" + boundary + "--" + LINE);
        out.close();
        int status = connection.getResponseCode();
        // Only 200 counts as success, so even a 201 or 204 reply throws here.
        if (status != HttpURLConnection.HTTP_OK)
            throw new IOException("Server returned status: " + status);
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
        for (String line; (line = reader.readLine()) != null; )
            lines.add(line);
        reader.close();
        connection.disconnect();
        return lines;
    }
}
