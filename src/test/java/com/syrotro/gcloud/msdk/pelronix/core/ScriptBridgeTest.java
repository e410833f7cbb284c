package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.pelronix.standin.ShadowPxEmbedNative;
import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.MsdkHost;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVMObserver;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVMRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackImpl;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackProxy;
import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.ImageTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLoginRetUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.msdk.ShadowMSDKReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {
    private Activity activity;
    private HttpServer server;

    @Before
    public void setUp() {
        activity = MsdkHost.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        MsdkHost.stop();
    }

    @Test
    public void configOfEachTypeComesFromTheIniThroughTheNativeCore() {
        assertEquals(1001, IT.getConfig("MSDK_GAME_ID", 0));
        assertEquals(15000L, IT.getConfig("MSDK_HTTP_TIMEOUT", 0L));
        assertTrue(IT.getConfig("MSDK_V2_SIGN_ENABLE", false));
        assertEquals("Standin", IT.getConfig("MSDK_LIFECYCLE_OBSERVERS", ""));
        assertTrue(IT.isInConfigList("standin", "MSDK_LIFECYCLE_OBSERVERS"));

        assertEquals(7, IT.getConfig("MSDK_NO_SUCH_KEY", 7));
        assertTrue(IT.getConfig("MSDK_NO_SUCH_KEY", true));
        assertEquals(7, IT.getConfig("MSDK_LIFECYCLE_OBSERVERS", 7));
        assertFalse(IT.getConfig("MSDK_LIFECYCLE_OBSERVERS", true));
    }

    @Test
    public void idsMessagesLogsAndReports() {
        String first = IT.createSequenceId();
        String second = IT.createSequenceId();
        assertTrue(first, first.matches("1001-[0-9a-f-]{36}-\\d+-\\d+"));
        assertEquals(Long.parseLong(first.replaceAll(".*-", "")) + 1, Long.parseLong(second.replaceAll(".*-", "")));
        assertEquals("Success", IT.getRetMsg(0));
        assertEquals("", IT.getRetMsg(12345));

        MSDKLog.e("bridge", "log line");
        assertTrue(ShadowLog.getLogsForTag("MSDKPIX").get(ShadowLog.getLogsForTag("MSDKPIX").size() - 1).msg.contains("[bridge]"));

        IT.reportLog("game", "e1", "e2");
        String report = ShadowMSDKReport.reports.get(ShadowMSDKReport.reports.size() - 1);
        assertTrue(report, report.startsWith("game null null null " + getClass().getName() + ".idsMessagesLogsAndReports:"));
        assertTrue(report.endsWith(" e1 e2"));
        assertEquals("{\"a\":\"1\",\"b\":\"\"}", CommonTools.parseUriQuery2Json(Uri.parse("tencentmsdk1001://open?a=1&b")));
    }

    @Test
    public void callbackProxyTellsTheVmTheMethodAndKeepsItsArguments() throws Exception {
        MSDKPxVMObserver observer = (MSDKPxVMObserver) MSDKCallbackImpl.CreateCallback(MSDKPxVMObserver.class.getName(), "pxvm-observer", "seq-1");
        MSDKPxVMRet ret = new MSDKPxVMRet(1511, 0);
        observer.onPxVMRetNotify(ret);
        assertSame(ret, MSDKCallbackProxy.getCallbackArgs("pxvm-observer", "onPxVMRetNotify").get(0));
        List<JSONObject> messages = MsdkHost.vmMessages();
        JSONObject message = messages.get(messages.size() - 1);
        assertEquals("pxvm-observer", message.getString("handler"));
        assertEquals("{\"methodName\":\"onPxVMRetNotify\"}", message.getString("msg"));
        assertNull(MSDKCallbackImpl.CreateCallback("no.such.Listener", "x", "seq-2"));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void functionBatchPassesAResultOnByItsNickname() throws Exception {
        ArrayList<String> names = CommonTools.getEmptyStringArray();
        ArrayList<FuncUtils.MSDKFunction> batch = new ArrayList<>();
        batch.add(new FuncUtils.MSDKStaticFunction("java.lang.String", "valueOf",
                new ArrayList(List.of(new FuncUtils.MSDKRealObject("int", 42))), "answer"));
        batch.add(new FuncUtils.MSDKStaticFunction(CommonTools.class.getName(), "addStringToArray",
                new ArrayList(List.of(new FuncUtils.MSDKHandleObject("answer"), new FuncUtils.MSDKRealObject("java.util.ArrayList", names))), null));
        FuncUtils.runOnUiThread(batch);
        assertEquals(List.of("42"), names);
        FuncUtils.runOnUiThread(new ArrayList(List.of(new FuncUtils.MSDKStaticFunction("no.such.Tools", "run", new ArrayList(), "lost"),
                new FuncUtils.MSDKStaticFunction(CommonTools.class.getName(), "addStringToArray",
                        new ArrayList(List.of(new FuncUtils.MSDKHandleObject("lost"), new FuncUtils.MSDKRealObject("java.util.ArrayList", names))), null))));
        assertEquals(List.of("42"), names);

        batch.add(new FuncUtils.MSDKStaticFunction("no.such.Tools", "run", new ArrayList(), null));
        FuncUtils.runOnNewThread(batch);
        for (int i = 0; i < 100 && names.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of("42", "42"), names);
    }

    private CompletableFuture<Map<String, Bitmap>> queryBitmap(String... paths) {
        CompletableFuture<Map<String, Bitmap>> result = new CompletableFuture<>();
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmaps) {
                result.complete(bitmaps);
            }

            @Override
            public void onResult(MSDKRet ret) {
                result.completeExceptionally(new AssertionError("onResult " + ret.retCode));
            }
        }, paths);
        return result;
    }

    @Test
    public void bitmapsComeFromUrlsAndAnUnreachableHostStillAnswers() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            if ("late".equals(exchange.getRequestURI().getQuery())) {
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(500));
            }
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        Map<String, Bitmap> bitmaps = queryBitmap(base + "/img.png", base + "/missing.png").get(10, TimeUnit.SECONDS);
        assertEquals(4, bitmaps.get(base + "/img.png").getWidth());
        assertTrue(bitmaps.containsKey(base + "/missing.png"));
        assertNull(bitmaps.get(base + "/missing.png"));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(queryBitmap("http://127.0.0.1:" + closedPort + "/img.png").get(10, TimeUnit.SECONDS).isEmpty());
        bitmaps = queryBitmap(base + "/img.png?late", "http://127.0.0.1:" + closedPort + "/img.png").get(10, TimeUnit.SECONDS);
        assertEquals(4, bitmaps.get(base + "/img.png?late").getWidth());
    }

    /**
     * A ZIP with one entry and the given comment, with an APK Signing Block of the given
     * id-value pairs before its central directory when pairs are given.
     */
    private static byte[] apk(String comment, Object... pairs) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(1);
            out.setComment(comment);
        }
        byte[] bytes = zip.toByteArray();
        if (pairs.length == 0) {
            return bytes;
        }
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        for (int i = 0; i < pairs.length; i += 2) {
            byte[] value = ((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8);
            values.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(4 + value.length).putInt((int) pairs[i]).array());
            values.write(value);
        }
        int eocd = bytes.length - 22 - comment.length();
        int centralDirectory = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        long size = values.size() + 24;
        ByteBuffer block = ByteBuffer.allocate(values.size() + 32).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(size).put(values.toByteArray()).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN)
                .put(bytes, 0, centralDirectory).put(block.array()).put(bytes, centralDirectory, bytes.length - centralDirectory);
        out.putInt(eocd + block.capacity() + 16, centralDirectory + block.capacity());
        return out.array();
    }

    /**
     * The activity's package code path is the app's APK.
     */
    private void installApk(byte[] bytes) throws Exception {
        File file = new File(activity.getCacheDir(), "app.apk");
        Files.write(file.toPath(), bytes);
        ReflectionHelpers.setField(ReflectionHelpers.getField(activity.getBaseContext(), "mPackageInfo"), "mAppDir", file.getPath());
    }

    @Test
    public void channelAndTrackerTokenComeFromTheApk() throws Exception {
        assertEquals("00000000", IT.getConfigChannelID("", false, true));

        installApk(apk("", 0x4d534443, "10001", 0x4d534454, "tracker-1"));
        assertEquals("10001", IT.getConfigChannelID("", false, true));
        assertEquals("tracker-1", IT.getAdjustTrackerToken());

        installApk(apk("{\"channelId\":\"20002\"}"));
        assertEquals("20002", IT.getConfigChannelID("", false, false));
        assertEquals("00000000", IT.getConfigChannelID("", true, false));
    }

    @Test
    public void loginFileAndBase64ImagesAreReadAndWritten() throws Exception {
        File itop = activity.getExternalFilesDir("itop");
        Files.write(new File(itop, "login.json").toPath(), "{\"openid\":\"o1\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"openid\":\"o1\"}", new String(MSDKLoginRetUtils.readFile("login.json", false), StandardCharsets.UTF_8));
        assertNull(MSDKLoginRetUtils.readFile("missing.json", false));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        String path = new File(activity.getCacheDir(), "shared.png").getPath();
        CompletableFuture<List<String>> saved = new CompletableFuture<>();
        ImageTools.convertBase64ToImage(new ArrayList<>(List.of(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))),
                new ArrayList<>(List.of(path)), new ArrayList<>(List.of("https://game.example.test/a.png", "/sdcard/b.png")),
                new ImageTools.IGetImagePathCallback() {
                    @Override
                    public void onSuccess(ArrayList<String> allUris) {
                        saved.complete(allUris);
                    }

                    @Override
                    public void onError(String retMsg) {
                        saved.completeExceptionally(new AssertionError(retMsg));
                    }
                });
        assertEquals(List.of(path, "/sdcard/b.png"), saved.get(10, TimeUnit.SECONDS));
        assertTrue(new File(path).length() > 0);
    }
}
