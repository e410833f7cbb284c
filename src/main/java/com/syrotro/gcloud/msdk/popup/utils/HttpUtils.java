/*
 * Small blocking HTTP helpers: GET and JSON POST calls that return the status code and body text
 * in a Response, and a file download that streams into a temporary file and then renames it into
 * place. Network and I/O errors are never thrown to callers. GET and POST report them as a
 * Response whose status is HTTP_STATE_CODE_IO_ERROR, and downloads report them as false. Stream
 * cleanup goes through CloseableUtils, and failures are logged through MSDKPopupLog.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {

    public static final int HTTP_STATE_CODE_SUCC = 0;
    public static final int HTTP_STATE_CODE_IO_ERROR = -1;

    /**
     * Holds either a real HTTP status with the decoded body, or HTTP_STATE_CODE_IO_ERROR (-1) with
     * the exception text as content, so callers must check status before treating content as a
     * body.
     */
    public static class Response {
        public static final int HTTP_OK = 200;

        public int status;
        public String content;

        public Response(int status, String content) {
            this.status = status;
            this.content = content;
        }
    }

    /**
     * Opens the connection, reads the whole body into memory in 4 KB chunks, then builds the
     * Response. For error statuses HttpURLConnection.getInputStream throws, so those calls end in
     * the catch branch with status -1 rather than carrying the server's code.
     */
    public static Response doGet(Uri uri) {
        Response response = null;
        URL url = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            url = new URL(uri.toString());
            connection = (HttpURLConnection) url.openConnection();
            // 设置请求的方式
            connection.setRequestMethod("GET");
            // 获取响应的输入流对象
            is = connection.getInputStream();
            int length;
            byte[] buffer = new byte[1024 * 4];
            os = new ByteArrayOutputStream();
            // read returns -1 at end of stream, which ends the loop and leaves os holding the full
            // body.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            // The response code is read only after the body; ByteArrayOutputStream.toString
            // decodes the bytes with the platform default charset.
            response = new Response(connection.getResponseCode(), os.toString());
        } catch (IOException e) {
            MSDKPopupLog.e("doGet failed: " + e.toString());
            response = new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                // Runs on both success and failure; a failure while closing is only logged and
                // does not change the Response already built.
                CloseableUtils.closeIO(is, os);
            } catch (IOException e) {
                MSDKPopupLog.e("doGet, closeIO failed: " + e.toString());
            }
        }
        return response;
    }

    /**
     * Sends data as a UTF-8 JSON body and reads the reply the same way doGet does, with the same
     * -1 status on any IOException.
     */
    public static Response doPost(Uri uri, String data) {
        URL url;
        Response response = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        BufferedWriter writer;
        try {
            url = new URL(uri.toString());
            connection = (HttpURLConnection) url.openConnection();
            // 请求方法
            connection.setRequestMethod("POST");
            // 设置是否从httpUrlConnection读入，默认情况下是true
            connection.setDoInput(true);
            // 设置是否向httpURLConnection输出
            // 这里如果采用get方法，如果需要传递参数，直接在url后面拼接上就可以
            connection.setDoOutput(true);
            // 设置是否使用缓存
            connection.setUseCaches(false);
            // 设置请求头的内容为json格式
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // 建立连接
            connection.connect();
            // 这个用于传递数据
            OutputStream out = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(data);
            try {
                // Closing the writer flushes the BufferedWriter into the connection's output
                // stream; without it the body could still sit in the buffer when getInputStream
                // sends the request.
                CloseableUtils.closeIO(writer);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, close writer failed: " + e.toString());
            }
            // 获取响应的输入流对象
            is = connection.getInputStream();
            int length;
            byte[] buffer = new byte[1024 * 4];
            os = new ByteArrayOutputStream();
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            response = new Response(connection.getResponseCode(), os.toString());
        } catch (IOException e) {
            MSDKPopupLog.e("doPost failed: " + e.toString());
            response = new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                CloseableUtils.closeIO(is, os);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, closeIO failed: " + e.toString());
            }
        }
        return response;
    }

    /**
     * Splits the target into its parent directory and name; a File without a parent yields a null
     * directory, which the three-argument overload rejects with false.
     */
    public static boolean downloadFile(Uri uri, File outFile) {
        return downloadFile(uri, outFile.getParent(), outFile.getName());
    }

    /**
     * Treats outDirPath itself as the target file: for "/data/x/pkg", the download is written to a
     * file named "pkg" inside "/data/x".
     */
    public static boolean downloadFile(Uri uri, String outDirPath) {
        File outDir = new File(outDirPath);
        return downloadFile(uri, outDir);
    }

    /**
     * Validates arguments, ensures the directory exists, streams the URL into a temp file, then
     * renames it to _filename. It returns true only after the rename succeeds, so the target name
     * never refers to a partially written download.
     */
    public static boolean downloadFile(Uri uri, String outDirPath, String _filename) {
        if (uri == null) {
            MSDKPopupLog.e("downloadFile failed: uri is null!");
            return false;
        }
        if (TextUtils.isEmpty(outDirPath)) {
            MSDKPopupLog.e("downloadFile failed: outDir is empty!");
            return false;
        }
        if (TextUtils.isEmpty(_filename)) {
            MSDKPopupLog.e("downloadFile failed: fileName is empty!");
            return false;
        }
        File outDir = new File(outDirPath);
        // mkdirs is attempted only when the directory is missing, and a false return means it
        // could not be created.
        if (!outDir.exists() && !outDir.mkdirs()) {
            MSDKPopupLog.e("downloadFile failed: can not mkdirs dir");
            return false;
        }
        URL url;
        URLConnection connection;
        InputStream is = null;
        FileOutputStream fos = null;
        File outFile;
        File tmp = null;
        try {
            url = new URL(uri.toString());
            connection = url.openConnection();
            is = connection.getInputStream();
            // 创建临时文件，用于保存下载的内容
            tmp = new File(outDirPath, System.currentTimeMillis() + _filename);
            // The temp name is the current millisecond count prefixed to _filename in the same
            // directory, so the later rename stays within one directory.
            if (tmp.exists()) {
                tmp.delete();
            }
            boolean res = tmp.createNewFile();
            if (!res) {
                MSDKPopupLog.e("downloadFile failed: can not create tmpFile");
                // Returning from inside try still runs the finally block, so the already opened
                // input stream gets closed.
                return false;
            }
            fos = new FileOutputStream(tmp);
            byte[] buffer = new byte[1024 * 4];
            int length;
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        } catch (IOException e) {
            MSDKPopupLog.e("downloadFile failed: " + e.toString());
            // Removes the partial temp file so a failed download leaves nothing behind.
            if (tmp != null && tmp.exists()) {
                tmp.delete();
            }
            return false;
        } finally {
            try {
                CloseableUtils.closeIO(is, fos);
            } catch (IOException e) {
                MSDKPopupLog.e("closeIO failed: " + e.toString());
            }
        }
        // Guards against the temp file having vanished between writing and renaming.
        if (!tmp.exists()) {
            return false;
        }

        outFile = new File(outDirPath, _filename);
        // On rename failure the temp file is deleted and the call reports false.
        if (!tmp.renameTo(outFile)) {
            MSDKPopupLog.e("downloadFile failed: can not rename tmpFile");
            tmp.delete();
            return false;
        }
        return true;
    }
}
