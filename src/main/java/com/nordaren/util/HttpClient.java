/*
 * Sends form-encoded POST requests over HttpURLConnection and reads the whole reply as UTF-8 text.
 * Any failure is turned into a null result instead of an exception.
 */
package com.nordaren.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    /**
     * Shared by every call, for both the connect and the read timeout, so changing it affects all
     * later requests.
     */
    public static int timeoutMs = 10000;

    /**
     * POSTs a form-encoded body and returns the reply body, or null on any failure or a status
     * other than 200.
     */
    public static String postHttpsContent(String url, String param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                // A null param sends an empty body.
                out.write((param == null ? "" : param).getBytes("UTF-8"));
            }
            // Any status other than exactly 200, including other 2xx codes, gives null.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                // Reads until the stream reports its end.
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (conn != null) conn.disconnect();
        }
    }
}
