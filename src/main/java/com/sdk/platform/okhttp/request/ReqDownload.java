/*
 * Downloads a file with an initial GET, whose decoder then splits the work across threads when
 * possible. If one thread is asked for or the length is unknown, the first response body is
 * streamed to a file by FileDecode. Otherwise that body is left unread and the same URL is fetched
 * again in byte ranges, one Downloader per thread. Each part writes into one shared file at its
 * own offset and reports into one shared FileProgress. The decoder blocks until every part
 * finishes and then returns the file. Any part failure is thrown out of onSuccess, so Req.execute
 * reports it as a failure.
 */
package com.sdk.platform.okhttp.request;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.sdk.platform.common.FileKit;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.okhttp.OkHttpRsp;
import com.sdk.platform.okhttp.decode.HttpDecode;
import com.sdk.platform.okhttp.file.FileDecode;
import com.sdk.platform.okhttp.file.FileProgress;
import com.sdk.platform.okhttp.listener.OnProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 文件下载管理器
 * 多线程下载
 */
public class ReqDownload extends ReqGet<File> {

    /**
     * A download has no query parameters, so the two-argument ReqGet constructor leaves param
     * null.
     */
    public ReqDownload(final String url, final Map<String, Object> header) {
        super(url, header);
    }

    /**
     * 下载文件
     */
    public static class FileHttpDecode implements HttpDecode<File> {
        /**
         * HTTP客户端
         */
        private final OkHttpClient client;
        /**
         * URL
         */
        private final String url;
        /**
         * 请求Header
         */
        private final Map<String, Object> header;
        /**
         * 多线程下载线程数
         */
        private final int nThreads;
        /**
         * 下载进度监听器
         */
        private final OnProgressListener<File> listener;

        public FileHttpDecode(final OkHttpClient client, final String url, final Map<String, Object> header, final int nThreads, final OnProgressListener<File> listener) {
            this.client = client;
            this.url = url;
            this.header = header;
            this.nThreads = nThreads;
            this.listener = listener;
        }

        @Override
        public OkHttpRsp<File> onSuccess(final Call call, final Headers headers, final ResponseBody body) throws Exception {
            /*文件下载管理器*/
            final FileProgress progress = listener != null ? new FileProgress(body.contentLength(), listener) : null;
            /*文件下载结果解析器*/
            final FileDecode decode = new FileDecode(progress);
            // contentLength() is -1 when the server sends no length, and ranges cannot be computed
            // then, so the single-stream path is used. nThreads must be at least 1, since
            // newFixedThreadPool rejects zero or less.
            if (1 == this.nThreads || body.contentLength() <= 0)
                //单线程下载
                return decode.onSuccess(call, headers, body);
            /*解析文件名,保存到随机生成的缓存目录中*/
            final String fileName = decode.parseFileName(call, headers);
            // A fresh random cache directory per download keeps two downloads of the same file
            // name from writing into one file.
            final File file = new File(FileKit.cacheDir(UUID.randomUUID().toString()), fileName);
            FileKit.createParentDirectories(file);
            /*线程池定义*/
            final ExecutorService executor = Executors.newFixedThreadPool(this.nThreads);
            /*计算出每条线程处理的字节数*/
            final long partsize = body.contentLength() / this.nThreads;
            /*线程返回结果*/
            final List<Future<Void>> futureList = new ArrayList<>();
            /*为每条线程配置字节范围*/
            for (int index = 0; index < this.nThreads; index++) {
                // Example: length 1000 with 3 threads gives partsize 333, so the ranges are 0-332,
                // 333-665 and 666-999 (Range ends are inclusive); the last takes the remainder.
                final long start = index * partsize;
                /*最后一条线程*/
                final long end = (index == this.nThreads - 1) ? body.contentLength() - 1 : start + partsize - 1;
                /*创建执行体*/
                final Downloader downloader = new Downloader(client, progress, url, header, file, start, end);
                //提交到线程池
                final Future<Void> future = executor.submit(downloader);
                // Parts run concurrently; each opens its own RandomAccessFile on the same path and
                // writes only its own byte range.
                futureList.add(future);
            }
            /*阻塞一直数据回写完成*/
            try {
                // get() blocks in order and rethrows the first failed part as an
                // ExecutionException, which escapes onSuccess.
                for (Future<Void> future : futureList)
                    future.get();
            } finally {
                //关闭线程池
                executor.shutdown();
            }
            // Reached only when every part completed; the unread first body is closed by
            // Req.execute.
            return new OkHttpRsp<>(0, "ok", file);
        }
    }


    /**
     * 分段下载任务
     */
    private static class Downloader implements Callable<Void> {

        private final OkHttpClient client;
        private final FileProgress fileProgress;
        private final String url;
        private final Map<String, Object> header;
        /**
         * 数据回写文件
         */
        private final File file;
        /**
         * Http起始字节位置
         */
        private final long start;
        /**
         * Http结束字节位置
         */
        private final long end;

        /**
         * start and end are inclusive byte offsets into the full file, as used in the HTTP Range
         * header.
         */
        public Downloader(final OkHttpClient client, final FileProgress fileProgress, final String url, final Map<String, Object> header, final File file, final long start, final long end) {
            this.client = client;
            this.fileProgress = fileProgress;
            this.url = url;
            this.header = header;
            this.file = file;
            this.start = start;
            this.end = end;
        }

        @Override
        public Void call() throws Exception {
            Request.Builder builder = new Request.Builder();
            //配置Header
            if (header != null) {
                for (String key : header.keySet())
                    builder.addHeader(key, header.get(key).toString());
            }
            //配置URL
            builder.url(url);
            /*配置分段字节范围*/
            final Request request = builder.addHeader("Range", "bytes=" + start + "-" + end).get().build();
            // Runs synchronously on the pool thread, so the Future completes only after this
            // part's bytes are written.
            final Call call = client.newCall(request);
            /*执行会话通信*/
            try (Response response = call.execute();
                 ResponseBody body = response.body()) {
                /*下载成功,写入文件*/
                if (response.isSuccessful() && body != null) {
                    // Mode "rw" creates the file if missing. Seeking past the current end is
                    // allowed, so parts may finish in any order.
                    try (InputStream is = body.byteStream();
                         RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                        /*seek到指定字节开始回写*/
                        raf.seek(start);
                        final byte[] buffer = new byte[8192];
                        int count = 0;
                        while ((count = is.read(buffer)) != -1) {
                            raf.write(buffer, 0, count);
                            /*更新进度管理器*/
                            if (fileProgress != null)
                                fileProgress.counting(count);
                        }
                    }
                } else {
                    // Any non-2xx status fails the part, which fails the whole download through
                    // Future.get.
                    throw new IOException("Range request failed: " + response.code());
                }
            } catch (Exception e) {
                /*下载异常*/
                PlatformLog.e(e instanceof NullPointerException ? "NullPointer" : e.getMessage());
                // The original exception is rethrown after logging, so the caller sees its real
                // type.
                throw e;
            }
            // Errors inside the try are logged and rethrown, so the part fails.
            return null;
        }
    }
}
