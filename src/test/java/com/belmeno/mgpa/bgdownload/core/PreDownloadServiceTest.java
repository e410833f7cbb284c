package com.belmeno.mgpa.bgdownload.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.bgdownload.strategy.peace.PeaceDownloadStrategy;
import com.belmeno.mgpa.bgdownload.util.DownloadUtil;
import com.belmeno.tgpa.bgdownload.IBgPreDownloadServer;
import com.belmeno.tgpa.bgdownload.IPreDownloadCallback;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.TkdDownload;
import com.tencent.tkd.downloader.core.CallbackThread;
import com.tencent.tkd.downloader.db.DownloadDbStore;
import com.tencent.tkd.downloader.host.RangeFileServer;
import com.tencent.tmgp.pubgmhd.PreDownload4TGPA;

import org.apache.commons.codec.digest.DigestUtils;
import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PreDownloadServiceTest {
    private static final String OWN = "{\"strategy\":{\"enabled\":true,\"libTypes\":[\"OWN\"]}}";
    private static final int CLIENT_UID = 10123;
    private static final String MOBILE = "{\"canDownloadMobile\":true}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<String[]> events = new LinkedBlockingQueue<>();
    private final byte[] a = bytes(64 * 1024);
    private final byte[] b = bytes(96 * 1024);
    private RangeFileServer server;
    private ServiceController<PreDownloadService> controller;
    private IBgPreDownloadServer service;

    @Before
    public void setUp() throws Exception {
        // The downloaders are one a process; each test starts as a new process.
        Reflect.onClass(TkdDownload.class).set("downloader", null);
        Reflect.onClass(DownloadDbStore.class).set("instance", null);
        Reflect.on(PreDownloadCore.getInstance()).set("downloader", null).set("stopped", false);
        PreDownloadCore.getInstance().job = new PreDownloadJob();
        BgPreDownloadManager.getInstance().setDownloadCore(null);
        CloudConfig.parse("{}");
        server = new RangeFileServer();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(TaskFetcher.SERVER_KEY, server.url(""));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
            // onDestroy's exit check runs a second later; in the app's main process it does not exit
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        PreDownload4TGPA.instance = null;
        ShadowBinder.reset();
        // the tkd callback thread outlives the test, as a process would not
        CallbackThread.getInstance().removeListener(PreDownloadCore.getInstance());
        server.stop();
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    private JSONObject pkg(String name, byte[] data, String md5) throws Exception {
        return new JSONObject().put("pkg", name).put("md5", md5).put("url", server.put(name, data))
                .put("size", data.length);
    }

    private void serveJob(boolean allow, int retry, JSONObject... pkgs) throws Exception {
        JSONObject job = new JSONObject().put("isDownload", allow).put("retryIntervalTime", retry)
                .put("pkgList", new JSONArray(pkgs));
        server.put("job", job.toString().getBytes());
    }

    private void bind(String cloudConfig) throws Exception {
        server.put("config", cloudConfig.getBytes());
        controller = Robolectric.buildService(PreDownloadService.class).create();
        service = IBgPreDownloadServer.Stub.asInterface(controller.get().onBind(new Intent()));
        // the game's calls come in as binder transactions from its own uid
        shadowOf(app.getPackageManager()).setNameForUid(CLIENT_UID, "com.example.game");
        ShadowBinder.setCallingUid(CLIENT_UID);
        service.registerPreDownloadEventCallback(new IPreDownloadCallback.Stub() {
            @Override
            public void onEvent(String func, String json) {
                events.add(new String[]{func, json});
            }
        });
        // the cloud config is fetched on the service's worker; start fails ("1") until it chose a downloader
        for (int i = 0; i < 100 && BgPreDownloadManager.getInstance().getChooseDownloader() == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Waits for the event, skipping others, while the main looper's clock moves on. */
    private JSONObject await(String func) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            String[] event = events.poll(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (event != null && event[0].equals(func)) {
                return event[1].isEmpty() ? new JSONObject() : new JSONObject(event[1]);
            }
        }
        throw new AssertionError("no " + func);
    }

    /** The game's downloader, which the PEACE strategy looks up once, when its class loads. */
    private static void gameDownloader(PreDownload4TGPA downloader) {
        PreDownload4TGPA.instance = downloader;
        Reflect.onClass(PeaceDownloadStrategy.class).set("proxy",
                Reflect.onClass("com.belmeno.mgpa.bgdownload.strategy.peace.PeaceDownloaderProxy").create().get());
    }

    private File downloaded(String name) {
        return new File(DownloadUtil.getDownloadPath(), name);
    }

    @Test
    public void boundServiceDownloadsTheJobAndReportsEachStep() throws Exception {
        serveJob(true, 0, pkg("a.bin", a, DigestUtils.md5Hex(a)), pkg("b.bin", b, DigestUtils.md5Hex(b)));
        bind(OWN);
        assertEquals(1, service.getVersion());
        assertEquals(DownloaderLibType.OWN, BgPreDownloadManager.getInstance().getChooseDownloader());
        assertEquals("com.example.game", PreDownloadService.currentBindPkg());

        service.startPreDownload(MOBILE);
        assertEquals(2, await("onStart").getJSONArray("fileList").length());
        assertEquals("1", await("onComplete").getString("state"));
        assertArrayEquals(a, Files.readAllBytes(downloaded("a.bin").toPath()));
        assertArrayEquals(b, Files.readAllBytes(downloaded("b.bin").toPath()));
        assertTrue(ShadowLog.getLogsForTag("MGPA-BgDownloadCallback").stream()
                .anyMatch(log -> log.msg.equals("total progress 100")));

        service.getPreDownloadFilesInfo();
        JSONObject info = await("onFileInfo");
        assertEquals(0, info.getInt("needBgPreDownload"));
        assertEquals("COMPLETE", info.getJSONArray("fileList").getJSONObject(0).getString("downloadStatus"));
    }

    @Test
    public void pauseFromTheClientIsReportedAsSuch() throws Exception {
        byte[] slow = bytes(400 * 1024);
        serveJob(true, 0, pkg("slow.bin", slow, DigestUtils.md5Hex(slow)));
        bind(OWN);
        service.startPreDownload("{\"canDownloadMobile\":true,\"limitedSpeed\":100}");
        await("onStart");

        service.pausePreDownload();
        assertEquals("1", await("onPause").getString("state"));
        service.getPreDownloadFilesInfo();
        JSONObject file = await("onFileInfo").getJSONArray("fileList").getJSONObject(0);
        assertEquals("PAUSE", file.getString("downloadStatus"));
        assertTrue(file.getInt("progress") < 100);
    }

    @Test
    public void deletingAllPausesARunningDownload() throws Exception {
        byte[] slow = bytes(400 * 1024);
        JSONObject file = pkg("slow.bin", slow, DigestUtils.md5Hex(slow));
        serveJob(true, 0, file);
        bind(OWN);
        service.startPreDownload("{\"canDownloadMobile\":true,\"limitedSpeed\":100}");
        await("onStart");

        service.deletePreDownloadFiles(new String[0]);
        ITkdDownloader tkd = Reflect.on(PreDownloadCore.getInstance()).get("downloader");
        for (int i = 0; i < 50 && tkd.getDownload(file.getString("url")).downloadStatus != DownloadStatus.PAUSE; i++) {
            Thread.sleep(100);
        }
        assertEquals(DownloadStatus.PAUSE, tkd.getDownload(file.getString("url")).downloadStatus);
    }

    @Test
    public void eachEndReasonReachesTheClientAsItsCode() throws Exception {
        bind(OWN);
        JSONObject[][] jobs = {{}, {pkg("a.bin", a, "")}, {pkg("a.bin", a, "")},
                {pkg("a.bin", a, "").put("size", Long.MAX_VALUE / 4)}, {pkg("a.bin", a, "")}};
        boolean[] allow = {true, false, false, true, true};
        int[] retry = {0, 0, 30, 0, 0};
        String[] expected = {"onComplete {\"state\":\"2\"}", "onFail {\"errorCode\":\"5\"}",
                "onFail {\"errorCode\":\"3\",\"delaySeconds\":30}", "onFail {\"errorCode\":\"2\"}",
                "onFail {\"errorCode\":\"4\"}"};
        for (int i = 0; i < jobs.length; i++) {
            PreDownloadCore.getInstance().job = new PreDownloadJob();
            serveJob(allow[i], retry[i], jobs[i]);
            // the last case asks for WiFi on the host's mobile network
            service.startPreDownload(i == 4 ? "{\"canDownloadMobile\":false}" : MOBILE);
            String func = expected[i].split(" ")[0];
            assertEquals(expected[i], func + " " + await(func));
        }
        assertFalse(downloaded("a.bin").exists());

        PreDownloadCore.getInstance().job = new PreDownloadJob();
        server.put("job", "not a job".getBytes());
        service.startPreDownload(MOBILE);
        assertEquals("6", await("onFail").getString("errorCode"));
    }

    @Test
    public void fileWithTheWrongMd5IsDeletedAndTheJobFails() throws Exception {
        serveJob(true, 0, pkg("a.bin", a, DigestUtils.md5Hex(b)));
        bind(OWN);
        service.startPreDownload(MOBILE);
        assertEquals("6", await("onFail").getString("errorCode"));
        assertFalse(downloaded("a.bin").exists());
    }

    @Test
    public void deleteRemovesTheNamedFilesThenAll() throws Exception {
        serveJob(true, 0, pkg("a.bin", a, DigestUtils.md5Hex(a)), pkg("b.bin", b, DigestUtils.md5Hex(b)));
        bind(OWN);
        // the job is fetched before any start, so its files are WiFi-only
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service.getPreDownloadFilesInfo();
        assertEquals(2, await("onFileInfo").getJSONArray("fileList").length());
        // nothing is downloaded yet in this process: the worker goes on
        service.deletePreDownloadFiles(new String[]{"a.bin"});
        service.startPreDownload(MOBILE);
        assertEquals("1", await("onComplete").getString("state"));

        service.deletePreDownloadFiles(new String[]{"a.bin"});
        // the file goes first, then the task and the job's entry
        for (int i = 0; i < 50 && PreDownloadCore.getInstance().job.getPkgByFileName("a.bin") != null; i++) {
            Thread.sleep(100);
        }
        assertFalse(downloaded("a.bin").exists());
        assertTrue(downloaded("b.bin").exists());
        service.getPreDownloadFilesInfo();
        assertEquals(1, await("onFileInfo").getJSONArray("fileList").length());

        service.deletePreDownloadFiles(new String[0]);
        for (int i = 0; i < 50 && downloaded("b.bin").exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(downloaded("b.bin").exists());
        service.unregisterPreDownloadEventCallback();
        service.getPreDownloadFilesInfo();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.stream().noneMatch(e -> e[0].equals("onFileInfo")));
    }

    @Test
    public void peaceDrivesTheGamesDownloaderAndFallsBackToOwnWithoutIt() throws Exception {
        gameDownloader(null);
        bind("{\"strategy\":{\"enabled\":true,\"libTypes\":[\"PEACE\",\"OWN\"]}}");
        assertEquals(DownloaderLibType.OWN, BgPreDownloadManager.getInstance().getChooseDownloader());
        controller.destroy();

        gameDownloader(new PreDownload4TGPA(new String[]{"p1.pak", "p2.pak"}, new long[]{300, 200}, 100));
        BgPreDownloadManager.getInstance().setDownloadCore(null);
        bind("{\"strategy\":{\"enabled\":true,\"libTypes\":[\"PEACE\",\"OWN\"]}}");
        assertEquals(DownloaderLibType.PEACE, BgPreDownloadManager.getInstance().getChooseDownloader());
        service.startPreDownload(MOBILE);
        assertEquals(2, await("onStart").getJSONArray("fileList").length());
        assertEquals("1", await("onComplete").getString("state"));
        service.getPreDownloadFilesInfo();
        assertEquals(100, await("onFileInfo").getJSONArray("fileList").getJSONObject(1).getInt("progress"));
    }

    @Test
    public void aDownloaderTypeThisVersionLacksIsSkipped() throws Exception {
        bind("{\"strategy\":{\"enabled\":true,\"libTypes\":[\"NEXT\",\"OWN\"]}}");
        assertEquals(DownloaderLibType.OWN, BgPreDownloadManager.getInstance().getChooseDownloader());
    }

    @Test
    public void peaceIsClosedByTheCloudSwitch() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        gameDownloader(new PreDownload4TGPA(new String[]{"p1.pak"}, new long[]{100}, 100) {
            @Override
            public void tick() {
                ticks.incrementAndGet();
            }
        });
        bind("{\"strategy\":{\"enabled\":false,\"libTypes\":[\"PEACE\"]}}");
        service.startPreDownload(MOBILE);
        assertEquals("5", await("onFail").getString("errorCode"));
        // the ended job does not go on polling the game's downloader
        Thread.sleep(1200);
        assertEquals(0, ticks.get());
    }
}
