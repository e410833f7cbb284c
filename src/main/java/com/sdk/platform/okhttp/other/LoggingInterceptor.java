/*
 * OkHttp interceptor that builds one log entry per call: the request line, headers and plain-text
 * body, then the response status, timing, headers and plain-text body, with pieces joined by '|'.
 * The entry goes to the Logger in a finally block, so it is written on success, on HTTP errors and
 * when the call throws, and isSuccess tells these cases apart. DefaultLogger always sends failures
 * to the error log, and sends successes only when printSuccess is set.
 */
package com.sdk.platform.okhttp.other;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import com.sdk.platform.common.PlatformLog;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class LoggingInterceptor implements Interceptor {

    /**
     * Receives the assembled entry and whether the call succeeded, so an implementation can route
     * it or drop it.
     */
    public interface Logger {
        void log(boolean isSuccess, String message);
    }

    private final Logger logger;
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    public LoggingInterceptor(boolean printSuccess) {
        this(new DefaultLogger(printSuccess));
    }

    public LoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    private static class DefaultLogger implements Logger {

        private final boolean printSuccess;

        private DefaultLogger(boolean printSuccess) {
            this.printSuccess = printSuccess;
        }

        @Override
        public void log(boolean isSuccess, String message) {
            if (isSuccess) {
                if (printSuccess) {
                    PlatformLog.i(message);
                }
            } else {
                PlatformLog.e(message);
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Becomes false only when proceed throws or the response is not 2xx; an exception thrown
        // while writing the request body for the log leaves it true.
        boolean isSuccess = true;
        try {
            Request request = chain.request();
            // With a null logger no entry is built, and the request simply proceeds below.
            if (logger != null) {
                //请求
                RequestBody requestBody = request.body();
                boolean hasRequestBody = requestBody != null;
                Connection connection = chain.connection();
                // chain.connection() is null for application interceptors, so HTTP/1.1 is shown as
                // the protocol in that case.
                Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
                sb.append(request.method() + " " + request.url() + " " + protocol).append("|");
                if (hasRequestBody) {
                    if (requestBody.contentType() != null) {
                        sb.append("Content-Type: ").append(requestBody.contentType()).append("|");
                    }
                    if (requestBody.contentLength() != -1) {
                        sb.append("Content-Length: ").append(requestBody.contentLength()).append("|");
                    }
                }
                Headers headers = request.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    String name = headers.name(i);
                    // Content-Type and Content-Length were already taken from the body above, so
                    // request headers with those names are skipped to avoid duplicates.
                    if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                        sb.append(name).append(": ").append(headers.value(i)).append("|");
                    }
                }
                if (!hasRequestBody) {
                    sb.append("END ").append(request.method()).append("|");
                } else if (bodyEncoded(request.headers())) {
                    sb.append("END ").append(request.method())
                            .append(" (encoded body omitted)").append("|");
                } else if (isOneShot(requestBody)) {
                    sb.append("END ").append(request.method())
                            .append(" (one-shot body omitted)").append("|");
                } else {
                    // Writing the body into a separate buffer reads it once for the log, and the
                    // real request writes it again later, which is why one-shot bodies are skipped
                    // above.
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);
                    Charset charset = UTF8;
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        // charset(UTF8) falls back to UTF-8 when the content type names no
                        // charset.
                        charset = contentType.charset(UTF8);
                    }
                    // Bodies over 1024 bytes, or with control characters among their first code
                    // points, are summarized by size instead of printed.
                    if (isPlaintext(buffer)) {
                        sb.append(buffer.readString(charset == null ? UTF8 : charset)).append("|");
                        sb.append("END ").append(request.method())
                                .append(" (").append(requestBody.contentLength()).append("-byte body)").append("|");
                    } else {
                        sb.append("END ").append(request.method())
                                .append(" (binary ").append(requestBody.contentLength()).append("-byte body omitted)").append("|");
                    }
                }
                //响应
                long startNs = System.nanoTime();
                Response response;
                try {
                    response = chain.proceed(request);
                } catch (Exception e) {
                    // The failure is recorded and rethrown unchanged; the finally block still logs
                    // the entry with isSuccess false.
                    sb.append("HTTP FAILED: ").append(e).append("|");
                    isSuccess = false;
                    throw e;
                }
                long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
                // isSuccessful means a 2xx code, so 4xx and 5xx responses are logged as failures.
                isSuccess = response.isSuccessful();
                ResponseBody responseBody = response.body();
                // A null body or a body of unknown length gives -1, which sends logging to the
                // encoded-body branch below, so source() is never called on a null body.
                long contentLength = responseBody == null ? -1 : responseBody.contentLength();
                sb.append(response.code()).append(' ')
                        .append(response.message()).append(' ')
                        .append(response.request().url())
                        .append(" (").append(tookMs).append("ms").append(')').append("|");
                Headers responseHeaders = response.headers();
                for (int i = 0, count = responseHeaders.size(); i < count; i++) {
                    sb.append(responseHeaders.name(i)).append(": ").append(responseHeaders.value(i)).append("|");
                }
                if (!bodyEncoded(response.headers()) && -1 != contentLength) {
                    BufferedSource source = responseBody.source();
                    // Requesting Long.MAX_VALUE pulls the whole body into the source's buffer
                    // without consuming it, so the caller can still read the response.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.getBuffer();
                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }
                    if (!isPlaintext(buffer)) {
                        sb.append("END HTTP (binary ").append(buffer.size()).append("-byte body omitted)").append("|");
                        // A binary body returns early here, and the finally block still logs the
                        // entry built so far.
                        return response;
                    }
                    // Reading from a clone leaves the source buffer intact for the caller; a
                    // zero-length body adds no text piece.
                    if (contentLength != 0) {
                        sb.append(buffer.clone().readString(charset == null ? UTF8 : charset)).append("|");
                    }
                    sb.append("END HTTP (").append(buffer.size()).append("-byte body)");
                } else {
                    sb.append("END HTTP (encoded body omitted)");
                }
                return response;
            }
            return chain.proceed(request);
        } catch (IOException e) {
            // Rethrown as is, so the failure mapper still sees a timeout or handshake error.
            throw e;
        } finally {
            if (logger != null) {
                logger.log(isSuccess, sb.toString());
            }
        }
    }

    /**
     * Treats a buffer as text when it is at most 1024 bytes and none of the first 16 code points
     * in its first 64 bytes is a non-whitespace control character. Only a copy of the prefix is
     * read, so the buffer keeps its bytes; for example '{"a":1}' followed by a newline passes,
     * while a leading zero byte fails.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            if (buffer.size() > 1024) {
                return false;
            }
            long prefixLength = buffer.size() < 64 ? buffer.size() : 64;
            Buffer prefix = new Buffer();
            buffer.copyTo(prefix, 0, prefixLength);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * A body that can be written only once, or a multipart body holding one, is not written for the log.
     */
    private static boolean isOneShot(RequestBody body) {
        if (body instanceof MultipartBody) {
            for (MultipartBody.Part part : ((MultipartBody) body).parts()) {
                if (part.body().isOneShot()) {
                    return true;
                }
            }
        }
        return body.isOneShot();
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A Content-Encoding such as gzip marks the body as encoded, so it is not printed as text;
        // identity or a missing header does not.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
