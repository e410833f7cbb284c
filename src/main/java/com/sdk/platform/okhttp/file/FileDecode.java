/*
 * Saves a response body into a fresh cache subdirectory under a name taken from
 * Content-Disposition or the URL path. It rejects names that escape that directory, streams in 8
 * KB chunks, reports each chunk to an optional FileProgress and returns the file with code 0.
 */
package com.sdk.platform.okhttp.file;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.ResponseBody;
import com.sdk.platform.common.FileKit;
import com.sdk.platform.okhttp.OkHttpRsp;
import com.sdk.platform.okhttp.decode.HttpDecode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class FileDecode implements HttpDecode<File> {

    private final FileProgress fileProgress;

    public FileDecode(FileProgress fileProgress) {
        this.fileProgress = fileProgress;
    }

    @Override
    public OkHttpRsp<File> onSuccess(Call call, Headers headers, ResponseBody body) throws Exception {
        final String fileName = parseFileName(call, headers);
        // The random UUID directory separates same-named downloads; getName drops any directory
        // parts of the parsed name.
        File file = new File(FileKit.cacheDir(UUID.randomUUID().toString()), new File(fileName).getName());
        File dir = file.getParentFile();
        // Names such as '..', '.' or an empty name resolve to the directory itself or above it,
        // and are refused here.
        if (dir == null || !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        FileKit.createParentDirectories(file);
        final byte[] buffer = new byte[8 * 1024];
        int len;
        try (InputStream in = body.byteStream();
             FileOutputStream out = new FileOutputStream(file)) {
            while (-1 != (len = in.read(buffer))) {
                out.write(buffer, 0, len);
                if (fileProgress != null) {
                    fileProgress.counting(len);
                }
            }
            out.flush();
        }
        return new OkHttpRsp<>(0, "ok", file);
    }

    /**
     * 从URL或者头中获取文件名称
     */
    public String parseFileName(Call call, Headers headers) {
        String filename = null;
        String disposition = headers.get("Content-Disposition");
        if (disposition != null) {
            // For 'attachment; filename="a.zip"' the split on '; ' gives a second piece, which
            // becomes a.zip; with no '; ' the name stays null.
            String tmp0 = disposition.replace("attachment;filename=", "").replace("filename*=utf-8", "");
            String[] tmp1 = tmp0.split("; ");
            if (tmp1.length > 1) {
                filename = tmp1[1].replace("filename=", "").replace("\"", "");
            }
        }
        if (filename == null) {
            String url = call.request().url().url().toString();
            if (url.contains("?")) {
                // For /dl/a.zip?x=1 this takes a.zip, the text between the last slash before '?'
                // and the '?'.
                filename = url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?"));
            } else {
                filename = url.substring(url.lastIndexOf("/") + 1);
            }
        }
        return filename;
    }
}
