/*
 * Uploads data from a caller-supplied InputStream as a multipart/form-data POST, with the
 * parameters added as extra text fields. The caller gives the file name and size, and the size
 * serves as both the part's content length and the progress total. The stream part is marked
 * one-shot and is streamed in 8 KB chunks. Each chunk is reported to an optional FileProgress, and
 * the shared execute handles the response.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 文件上传
 * 数据来源为输入流
 */
public class ReqUploadStream<T> extends Req<T> {
    /**
     * 媒体类型,默认application/octet-stream
     */
    private final MediaType mediaType;
    /**
     * 上传的文件
     */
    private final InputStream inputStream;
    /**
     * 上传的文件名称
     */
    private final String fileName;
    /**
     * 上传的文件长度
     */
    private final long fileSize;
    /**
     * 上传的文件Key
     */
    private final String partName;
    /**
     * 上传文件的进度监听器
     */
    private final FileProgress fileProgress;


    /**
     * fileSize must equal the number of bytes the stream yields, because it is declared as the
     * part's content length and used as the progress total.
     */
    public ReqUploadStream(final String url, final Map<String, Object> header, final Map<String, Object> param, final InputStream inputStream, final String fileName, final long fileSize, final String partName, final String mediaType, final OnProgressListener<T> listener) {
        super(url, header, param);
        this.mediaType = MediaType.parse(mediaType);
        this.inputStream = inputStream;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.partName = partName;
        fileProgress = listener != null ? new FileProgress(fileSize, listener) : null;
    }

    /**
     * Defaults: form field name "file" and media type application/octet-stream.
     */
    public ReqUploadStream(final String url, final Map<String, Object> header, final Map<String, Object> param, final InputStream inputStream, final String fileName, final long fileSize, final OnProgressListener<T> listener) {
        this(url, header, param, inputStream, fileName, fileSize, "file", "application/octet-stream", listener);
    }

    @Override
    protected void request(final OkHttpClient client, final Request.Builder builder, final HttpDecode<T> decode, final OnHttpListener<T> listener) {
        MultipartBody.Builder multipartbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody body = new RequestBody() {
            final byte[] buffer = new byte[8192];

            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return fileSize;
            }

            @Override
            public boolean isOneShot() {
                // The caller's stream can be read only once.
                return true;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Reads until end of stream but never closes it, so closing the stream is left to
                // whoever supplied it.
                int count = 0;
                while ((count = inputStream.read(buffer)) != -1) {
                    sink.write(buffer, 0, count);
                    /*写数据更新进度*/
                    if (fileProgress != null)
                        fileProgress.counting(count);
                }
            }
        };
        // The stream part is added first, so it precedes the text fields; fileName is sent as
        // given.
        multipartbody.addFormDataPart(partName, fileName, body);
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
