package com.sdk.platform.okhttp;

import static com.sdk.platform.api.bridge.Engine.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sdk.platform.common.ResKit;
import com.sdk.platform.okhttp.decode.HttpStringDecode;
import com.sdk.platform.okhttp.listener.OnProgressListener;
import com.sdk.platform.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The HTTP helper as game code calls it: params go in the query or the form, headers as headers, a body as JSON, and
 * a download in parts asks for ranges that join into the whole file.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpTest {

    /**
     * Keeps what the helper hands its listener on the main thread.
     */
    private static class Results<T> implements OnProgressListener<T> {
        final List<Object> results = new CopyOnWriteArrayList<>();
        final List<Integer> progress = new CopyOnWriteArrayList<>();

        @Override
        public void onResponse(T response) {
            results.add(response);
        }

        @Override
        public void onFailure(boolean isRequestFailure, int code, String error) {
            results.add(code + " " + error);
        }

        @Override
        public void onProgress(int progress, long speed, long size) {
            this.progress.add(progress);
        }
    }

    @Test
    public void paramsGoInTheQueryOrFormAndHeadersAsHeaders() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            for (int i = 0; i < 5; i++) {
                server.enqueue(new MockResponse().setBody("done " + i));
            }
            String url = server.url("/api").toString();
            Map<String, Object> params = Map.of("name", "Hero One");
            Map<String, Object> headers = Map.of("X-Token", "t1");
            File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
            Files.write(shot.toPath(), new byte[]{1, 2, 3});
            Results<String> results = new Results<>();
            OkHttp.get(url, params, new HttpStringDecode(), results);
            until(() -> results.results.size() == 1);
            OkHttp.get(url, params, headers, new HttpStringDecode(), results);
            until(() -> results.results.size() == 2);
            OkHttp.postForm(url, params, headers, new HttpStringDecode(), results);
            until(() -> results.results.size() == 3);
            OkHttp.upload(url, params, headers, shot, "image/png", new HttpStringDecode(), results);
            until(() -> results.results.size() == 4);
            OkHttp.postBody(url, null, "{\"level\":5}", new HttpStringDecode(), results);
            until(() -> results.results.size() == 5);
            assertEquals(List.of("done 0", "done 1", "done 2", "done 3", "done 4"), results.results);

            RecordedRequest get = server.takeRequest();
            assertEquals("/api?name=Hero+One", get.getPath());
            assertNull(get.getHeader("name"));
            get = server.takeRequest();
            assertEquals("/api?name=Hero+One", get.getPath());
            assertEquals("t1", get.getHeader("X-Token"));
            RecordedRequest form = server.takeRequest();
            assertEquals("name=Hero%20One", form.getBody().readUtf8());
            assertEquals("t1", form.getHeader("X-Token"));
            RecordedRequest upload = server.takeRequest();
            String body = upload.getBody().readUtf8();
            assertEquals("t1", upload.getHeader("X-Token"));
            assertTrue(body.contains("Content-Disposition: form-data; name=\"file\"; filename=\"shot.png\"\r\n"
                    + "Content-Type: image/png\r\n"));
            assertTrue(body.contains("Content-Disposition: form-data; name=\"name\"\r\nContent-Length: 8\r\n\r\nHero One"));
            RecordedRequest json = server.takeRequest();
            assertEquals("{\"level\":5}", json.getBody().readUtf8());
            assertEquals("application/json; charset=UTF-8", json.getHeader("Content-Type"));
        }
    }

    @Test
    public void getParamsJoinAQueryTheUrlAlreadyHas() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("done"));
            Results<String> results = new Results<>();
            OkHttp.get(server.url("/api?v=2").toString(), Map.of("name", "Hero One"), new HttpStringDecode(), results);
            until(() -> results.results.size() == 1);
            assertEquals("/api?v=2&name=Hero+One", server.takeRequest().getPath());
        }
    }

    @Test
    public void aReadTimeoutIsReportedAsATimeout() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
            ResKit.initialize(RuntimeEnvironment.getApplication());
            Results<String> results = new Results<>();
            OkHttp.client(1, false).get(server.url("/api").toString(), Map.of(), new HttpStringDecode(), results);
            until(() -> results.results.size() == 1);
            assertEquals("-1 " + ResKit.getRString("platform_network_timeout"), results.results.get(0));
        }
    }

    @Test
    public void anUploadFromAStreamSendsItsBytesOnce() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("saved"));
            byte[] bytes = new byte[3000];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) i;
            }
            Results<String> results = new Results<>();
            OkHttp.upload(server.url("/save").toString(), null, null, new ByteArrayInputStream(bytes), "save.zip",
                    bytes.length, "application/zip", new HttpStringDecode(), results);
            until(() -> results.results.size() == 1);
            assertEquals(List.of("saved"), results.results);
            assertEquals(100, (int) results.progress.get(results.progress.size() - 1));
            byte[] body = server.takeRequest().getBody().readByteArray();
            String head = "Content-Disposition: form-data; name=\"file\"; filename=\"save.zip\"\r\n"
                    + "Content-Type: application/zip\r\nContent-Length: 3000\r\n\r\n";
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf(head) + head.length();
            assertTrue(start > head.length());
            assertArrayEquals(bytes, Arrays.copyOfRange(body, start, start + bytes.length));
            assertTrue(text.startsWith("\r\n--", start + bytes.length));
        }
    }

    @Test
    public void aDownloadInPartsJoinsItsRangesAndReportsTheWholeFile() throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        try (PlatformServer server = new PlatformServer()) {
            Results<File> results = new Results<>();
            OkHttp.download("http://127.0.0.1:18080/download/game-1.0.apk", null, 3, results);
            until(() -> results.results.size() == 1);
            assertArrayEquals(apk, Files.readAllBytes(((File) results.results.get(0)).toPath()));
            assertEquals(100, (int) results.progress.get(results.progress.size() - 1));
        }
    }

    @Test
    public void aDownloadFailsWhenOneOfItsPartsFails() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String range = request.getHeader("Range");
                    if (range == null) {
                        return new MockResponse().setBody(new Buffer().write(new byte[3000]));
                    }
                    return range.equals("bytes=1000-1999") ? new MockResponse().setResponseCode(503)
                            : new MockResponse().setResponseCode(206).setBody(new Buffer().write(new byte[1000]));
                }
            });
            Results<File> results = new Results<>();
            OkHttp.download(server.url("/game-1.0.apk").toString(), null, 3, results);
            until(() -> results.results.size() == 1);
            assertEquals("-1 java.io.IOException: Range request failed: 503", results.results.get(0));
        }
    }
}
