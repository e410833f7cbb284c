/*
 * Uploads a local file as a multipart/form-data POST, with the parameters added as extra text
 * fields. The file part streams its bytes and reports each chunk written to an optional
 * FileProgress sized to the file length. Its content length is read from the file, so the transfer
 * size is known before sending. After the body is built, the shared execute handles the response.
 */
package com.sdk.platform.okhttp.request;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import com.sdk.platform.okhttp.decode.HttpDecode;
import com.sdk.platform.okhttp.file.FileProgress;
import com.sdk.platform.okhttp.listener.OnHttpListener;
import com.sdk.platform.okhttp.listener.OnProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 文件上传
 */
public class ReqUploadFile<T> extends Req<T> {
    /**
     * 媒体类型,默认application/octet-stream
     */
    private final MediaType mediaType;
    /**
     * 上传的文件
     */
    private final File file;
    /**
     * 上传的文件Key
     */
    private final String partName;
    /**
     * 上传文件的进度监听器
     */
    private final FileProgress fileProgress;


    /**
     * The progress total is the file length at construction. If the file changes size before
     * sending, progress and the declared content length no longer agree.
     */
    public ReqUploadFile(final String url, final Map<String, Object> header, final Map<String, Object> param, final File file, final String partName, final String mediaType, final OnProgressListener<T> listener) {
        super(url, header, param);
        this.mediaType = MediaType.parse(mediaType);
        this.file = file;
        this.partName = partName;
        this.fileProgress = listener != null ? new FileProgress(file.length(), listener) : null;
    }

    /**
     * Defaults: form field name "file" and media type application/octet-stream.
     */
    public ReqUploadFile(final String url, final Map<String, Object> header, final Map<String, Object> param, final File file, final OnProgressListener<T> listener) {
        this(url, header, param, file, "file", "application/octet-stream", listener);
    }

    @Override
    protected void request(final OkHttpClient client, final Request.Builder builder, final HttpDecode<T> decode, final OnHttpListener<T> listener) {
        MultipartBody.Builder multipartbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file is reopened on every writeTo call, so the body can be written more than once.
        // Each write adds to the same progress counter.
        RequestBody body = new RequestBody() {
            final byte[] buffer = new byte[8192];

            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // Must match the bytes writeTo produces, since the multipart body declares this
                // length for the part.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (FileInputStream fis = new FileInputStream(file)) {
                    int count = 0;
                    while ((count = fis.read(buffer)) != -1) {
                        sink.write(buffer, 0, count);
                        /*写数据更新进度*/
                        if (fileProgress != null)
                            fileProgress.counting(count);
                    }
                }
            }
        };
        // The file part is added first, so it precedes the text fields in the body; its filename
        // is the file's own name.
        multipartbody.addFormDataPart(partName, file.getName(), body);
        final Map<String, Object> param = getParam();
        if (param != null) {
            for (String key : param.keySet()) {
                Object value = param.get(key);
                if (value == null)
                    continue;
                multipartbody.addFormDataPart(key, value.toString());
            }
        }
        //配置请求数据和请求方式
        final Request request = builder.post(multipartbody.build()).build();
        //执行请求
        execute(client.newCall(request), decode, listener);
    }
}
