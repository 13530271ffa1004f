/*
 * Performs one blocking form-encoded POST with HttpURLConnection and reads the whole reply into
 * memory as UTF-8 text. Any exception, including timeouts and error statuses that make
 * getInputStream throw, is logged and turned into null, so callers only need a null check. As a
 * blocking network call it cannot run on Android's main thread.
 */
package com.renrario.market.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP工具类
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * Used for both connecting and reading, in milliseconds, so each phase gives up after 15
     * seconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 表单POST
     * @param url 地址
     * @param body 请求体（已编码的表单内容）
     * @return 响应文本，失败时为 null
     */
    public static String doPost(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // The body is encoded as UTF-8 to match the charset named in the Content-Type header;
            // a null body throws here and ends as a null result.
            out.write(body.getBytes("UTF-8"));
            out.close();

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in 4 KB blocks until read returns -1, then decodes the collected bytes as
            // UTF-8 in one step.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            in.close();
            return baos.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "doPost " + url, e);
            return null;
        } finally {
            if (conn != null) {
                // disconnect runs on both paths, so the connection is released even after the
                // catch block has already chosen null as the result.
                conn.disconnect();
            }
        }
    }
}
