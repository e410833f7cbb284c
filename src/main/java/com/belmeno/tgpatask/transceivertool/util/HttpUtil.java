package com.belmeno.tgpatask.transceivertool.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Plain HTTP(S) calls. The String calls give the body of a 200 reply, else null.
 */
public class HttpUtil {
    private int mConnectTimeout = 5000;
    private int mReadTimeout = 5000;

    public void setmConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    public void setmReadTimeout(int readTimeout) {
        this.mReadTimeout = readTimeout;
    }

    public String get(String url) {
        return request("GET", url, null, null).get("respData");
    }

    public String post(String url, String jsonBody) {
        return request("POST", url, "application/json; charset=utf-8", jsonBody).get("respData");
    }

    public String postForm(String url, String form) {
        return request("POST", url, "application/x-www-form-urlencoded", form).get("respData");
    }

    /**
     * "respData" is the body of a 200 reply, else null; "httpCode" the status, "-1" with no reply.
     */
    public HashMap<String, String> postWithCode(String url, String jsonBody) {
        return request("POST", url, "application/json; charset=utf-8", jsonBody);
    }

    /**
     * PUTs the file with auth as its Authorization header; gives the status, or 0 with no reply.
     */
    public int putFile(String url, String auth, String path) {
        HttpURLConnection connection = null;
        try {
            connection = open("PUT", url);
            connection.setRequestProperty("Authorization", auth);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(path)) {
                FileUtil.copy(in, out);
            }
            return connection.getResponseCode();
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("put %s error:%s", url, e));
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String method, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(mConnectTimeout);
        connection.setReadTimeout(mReadTimeout);
        return connection;
    }

    private HashMap<String, String> request(String method, String url, String contentType, String body) {
        HashMap<String, String> result = new HashMap<>();
        result.put("respData", null);
        result.put("httpCode", "-1");
        HttpURLConnection connection = null;
        try {
            connection = open(method, url);
            if (body != null) {
                connection.setRequestProperty("Content-Type", contentType);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            result.put("httpCode", String.valueOf(code));
            if (code == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    FileUtil.copy(in, out);
                }
                result.put("respData", out.toString("UTF-8"));
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("%s %s error:%s", method, url, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
