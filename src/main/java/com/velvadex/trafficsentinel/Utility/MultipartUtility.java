/*
 * Nothing goes over the network until finish. The constructor opens the connection and sets the
 * content type, addFormField and addFilePart append parts to an in-memory buffer, and finish
 * writes the closing boundary, sends the buffer in one go and reads the reply. Text goes through
 * the PrintWriter and file bytes go straight into the same ByteArrayOutputStream. Every writer
 * step is therefore flushed before raw bytes are added, which keeps the parts in order. finish
 * closes the writer, so it must be the last call on an instance.
 */
package com.velvadex.trafficsentinel.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST over HttpURLConnection. The fields and files are gathered as they are
 * added; finish() connects, sends them and returns the response body.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final ByteArrayOutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is three equals signs around the current time in milliseconds; it separates
        // the parts and must not occur inside any of them.
        boundary = "===" + System.currentTimeMillis() + "===";
        // openConnection prepares the request without connecting, so headers can still be set.
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = new ByteArrayOutputStream();
        // Autoflush only acts on println, so each add method flushes explicitly after its appends.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        // The value follows a blank line and ends with CRLF, before the next boundary.
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushed before the raw file bytes so the part headers land in the buffer first.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();

        // The CRLF after the file bytes ends this part before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Closes the request and returns the body of an HTTP 200 answer; any other status throws.
     */
    public String finish() throws IOException {
        // The closing boundary carries two trailing dashes, which marks the end of the body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
        // getOutputStream is where the connection is made, and the buffered body is then written
        // in one go.
        OutputStream body = httpConn.getOutputStream();
        outputStream.writeTo(body);
        body.close();

        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            // Any status other than 200, such as 201 or 500, throws before the body is read.
            throw new IOException("Server returned non-OK status: " + status);
        }
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        httpConn.disconnect();
        return response.toString();
    }
}
