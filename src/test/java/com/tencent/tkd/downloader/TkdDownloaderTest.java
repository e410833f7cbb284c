package com.tencent.tkd.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.tencent.tkd.downloader.db.DownloadDbStore;
import com.tencent.tkd.downloader.db.DownloadStore;
import com.tencent.tkd.downloader.host.RangeFileServer;
import com.tencent.tkd.downloader.range.Range;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TkdDownloaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private final List<String> callbackThreads = new CopyOnWriteArrayList<>();
    private final DownloadListener listener = (status, info) -> {
        callbackThreads.add(Thread.currentThread().getName());
        events.add(new Object[]{status, info});
    };
    private RangeFileServer server;
    private ITkdDownloader downloader;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The downloader and its store are one a process; each test starts as a new process.
        Reflect.onClass(TkdDownload.class).set("downloader", null);
        Reflect.onClass(DownloadDbStore.class).set("instance", null);
        server = new RangeFileServer();
        folder = new File(context.getFilesDir(), "dl");
    }

    @After
    public void tearDown() {
        if (downloader != null) {
            downloader.removeDownloadListener(listener);
        }
        server.stop();
    }

    private ITkdDownloader build(TkdDownloaderConfig.Builder config) {
        Reflect.onClass(TkdDownload.class).set("downloader", null);
        downloader = TkdDownload.downloader(context, config.build());
        downloader.addDownloadListener(listener);
        return downloader;
    }

    private DownloadInfo info(String url, String name, boolean mobile) {
        return new DownloadInfo.Builder(url).fileName(name).folderPath(folder.getPath()).mobileCanDownload(mobile).build();
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /** Waits for the status on the url's task, skipping other events, and returns its info. */
    private DownloadTaskInfo await(DownloadStatus status, String url) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object[] event = events.poll(200, TimeUnit.MILLISECONDS);
            if (event != null && event[0] == status && url.equals(((DownloadTaskInfo) event[1]).url)) {
                return (DownloadTaskInfo) event[1];
            }
        }
        throw new AssertionError("no " + status + " for " + url);
    }

    /** Waits for the status on each url's task, in any order, and returns their infos by url. */
    private Map<String, DownloadTaskInfo> awaitEach(DownloadStatus status, String... urls) throws InterruptedException {
        Map<String, DownloadTaskInfo> infos = new HashMap<>();
        while (infos.size() < urls.length) {
            Object[] event = events.poll(20, TimeUnit.SECONDS);
            assertNotNull("no " + status + " for all of " + List.of(urls), event);
            DownloadTaskInfo info = (DownloadTaskInfo) event[1];
            if (event[0] == status && List.of(urls).contains(info.url)) {
                infos.put(info.url, info);
            }
        }
        return infos;
    }

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void switchNetwork(int type, boolean connected) {
        setNetwork(type, connected);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
    }

    @Test
    public void startDownloadFetchesTwoSlicesIntoTheFile() throws Exception {
        byte[] data = bytes(20 * 1024 * 1024 + 4096);
        String url = server.put("big.bin", data);
        build(new TkdDownloaderConfig.Builder());

        assertEquals(0, downloader.startDownload(info(url, "big.bin", true)));

        await(DownloadStatus.CREATE, url);
        await(DownloadStatus.START, url);
        await(DownloadStatus.PROGRESS, url);
        DownloadTaskInfo done = await(DownloadStatus.COMPLETE, url);
        assertEquals(100, done.progress);
        assertEquals(data.length, done.downloadedSize);
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "big.bin").toPath()));
        assertEquals(1, folder.list().length);
        // the probe, then one request a slice
        assertEquals("bytes=0-0", server.ranges.get(0));
        assertEquals(3, server.ranges.size());
        assertEquals(List.of("down_callback"), callbackThreads.stream().distinct().toList());
    }

    @Test
    public void startDownloadRefusesBadInput() {
        build(new TkdDownloaderConfig.Builder());
        assertEquals(-10026, downloader.startDownload((DownloadInfo) null));
        assertEquals(-10024, downloader.startDownload(""));
        assertEquals(-10025, downloader.startDownload("ftp://127.0.0.1/a.bin"));
        setNetwork(0, false);
        assertEquals(-10027, downloader.startDownload(server.url("a.bin")));
    }

    @Test
    public void missingFileEndsFailed() throws Exception {
        build(new TkdDownloaderConfig.Builder());
        String url = server.url("missing.bin");
        downloader.startDownload(info(url, "missing.bin", true));

        DownloadTaskInfo failed = await(DownloadStatus.FAILED, url);
        assertEquals(404, failed.errorDetail.errCode);
        assertEquals(DownloadStatus.FAILED, downloader.getDownload(url).downloadStatus);
    }

    @Test
    public void pauseKeepsProgressAndResumeAsksForTheRestWithinTheSpeedLimit() throws Exception {
        byte[] data = bytes(300 * 1024);
        String url = server.put("slow.bin", data);
        long limit = 200 * 1024;
        build(new TkdDownloaderConfig.Builder().limitedSpeed(limit));
        downloader.startDownload(info(url, "slow.bin", true));
        await(DownloadStatus.PROGRESS, url);
        Thread.sleep(300);

        downloader.pauseDownload(url);
        await(DownloadStatus.PAUSE, url);
        DownloadTaskInfo paused = downloader.getDownload(url);
        assertEquals(PauseReason.MANUAL, paused.pauseReason);
        assertTrue(paused.downloadedSize > 0 && paused.downloadedSize < data.length);

        server.ranges.clear();
        long resumed = System.currentTimeMillis();
        downloader.startDownload(info(url, "slow.bin", true));
        await(DownloadStatus.COMPLETE, url);
        long missing = data.length - paused.downloadedSize;
        assertEquals("bytes=" + paused.downloadedSize + "-" + (data.length - 1), server.ranges.get(0));
        assertTrue(System.currentTimeMillis() - resumed >= missing * 1000 / limit - 100);
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "slow.bin").toPath()));
    }

    @Test
    public void startingAFinishedTaskWhoseFileIsGoneDownloadsItAgain() throws Exception {
        byte[] data = bytes(4096);
        String url = server.put("again.bin", data);
        build(new TkdDownloaderConfig.Builder());
        downloader.startDownload(info(url, "again.bin", true));
        await(DownloadStatus.COMPLETE, url);

        assertTrue(new File(folder, "again.bin").delete());
        downloader.startDownload(info(url, "again.bin", true));
        await(DownloadStatus.RESTART, url);
        await(DownloadStatus.COMPLETE, url);
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "again.bin").toPath()));
    }

    @Test
    public void networkLossPausesAndWifiResumes() throws Exception {
        byte[] data = bytes(200 * 1024);
        String url = server.put("net.bin", data);
        String queuedUrl = server.put("queued.bin", bytes(4096));
        build(new TkdDownloaderConfig.Builder().limitedSpeed(100 * 1024).maxDownloadCountSameTime(1));
        downloader.startDownload(info(url, "net.bin", true));
        await(DownloadStatus.PROGRESS, url);
        downloader.startDownload(info(queuedUrl, "queued.bin", true));
        await(DownloadStatus.WAITING, queuedUrl);

        switchNetwork(0, false);
        Map<String, DownloadTaskInfo> paused = awaitEach(DownloadStatus.PAUSE, url, queuedUrl);
        assertEquals(PauseReason.NO_NETWORK, paused.get(url).pauseReason);
        assertEquals(DownloadStatus.PAUSE, paused.get(queuedUrl).downloadStatus);
        switchNetwork(ConnectivityManager.TYPE_WIFI, true);
        awaitEach(DownloadStatus.COMPLETE, url, queuedUrl);
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "net.bin").toPath()));
    }

    @Test
    public void deleteRemovesTaskSlicesAndFiles() throws Exception {
        String url = server.put("del.bin", bytes(200 * 1024));
        build(new TkdDownloaderConfig.Builder().limitedSpeed(50 * 1024));
        downloader.startDownload(info(url, "del.bin", true));
        int taskId = await(DownloadStatus.PROGRESS, url).taskId;

        downloader.deleteDownload(url);
        await(DownloadStatus.DELETE, url);
        // the row, the slices and then the files go on the scheduler thread after DELETE is sent
        for (int i = 0; i < 50 && (downloader.getDownload(url) != null || folder.list().length > 0); i++) {
            Thread.sleep(100);
        }
        assertNull(downloader.getDownload(url));
        assertTrue(downloader.getAllDownloadList().isEmpty());
        assertEquals(0, folder.list().length);
        SQLiteOpenHelper db = (SQLiteOpenHelper) DownloadDbStore.getInstance(context, null, null);
        try (Cursor slices = db.getReadableDatabase().rawQuery("SELECT * FROM download_slice WHERE task_id=?",
                new String[]{String.valueOf(taskId)})) {
            assertEquals(0, slices.getCount());
        }
    }

    @Test
    public void rebuiltDownloaderListsTasksAndRestartsThoseNotPausedByHand() throws Exception {
        String wifiUrl = server.put("wifi.bin", bytes(4096));
        String manualUrl = server.put("manual.bin", bytes(200 * 1024));
        build(new TkdDownloaderConfig.Builder().limitedSpeed(50 * 1024));
        // on mobile a WiFi-only task waits with NO_NETWORK
        downloader.startDownload(info(wifiUrl, "wifi.bin", false));
        assertEquals(PauseReason.NO_NETWORK, await(DownloadStatus.PAUSE, wifiUrl).pauseReason);
        downloader.startDownload(info(manualUrl, "manual.bin", true));
        await(DownloadStatus.PROGRESS, manualUrl);
        downloader.pauseDownload(manualUrl);
        await(DownloadStatus.PAUSE, manualUrl);
        assertEquals(2, downloader.getAllDownloadList().size());

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        Reflect.onClass(DownloadDbStore.class).set("instance", null);
        build(new TkdDownloaderConfig.Builder());

        await(DownloadStatus.COMPLETE, wifiUrl);
        assertEquals(DownloadStatus.COMPLETE, downloader.getDownload(wifiUrl).downloadStatus);
        DownloadTaskInfo manual = downloader.getDownload(manualUrl);
        assertEquals(DownloadStatus.PAUSE, manual.downloadStatus);
        assertEquals(PauseReason.MANUAL, manual.pauseReason);
    }

    @Test
    public void slicesFollowTheFileSize() {
        DownloadStore store = DownloadDbStore.getInstance(context, null, null);
        assertEquals(1, store.createSlices(1, 20 * 1024 * 1024 - 1, false).size());
        assertEquals(1, store.createSlices(1, 60 * 1024 * 1024, true).size());
        List<Range> two = store.createSlices(1, 30 * 1024 * 1024, false);
        assertEquals(2, two.size());
        assertEquals(two.get(0).end + 1, two.get(1).start);
        List<Range> three = store.createSlices(1, 60 * 1024 * 1024, false);
        assertEquals(3, three.size());
        assertEquals(0, three.get(0).start);
        assertEquals(three.get(1).end + 1, three.get(2).start);
        assertEquals(60 * 1024 * 1024 - 1, three.get(2).end);
        assertFalse(three.get(0).getLength() < three.get(1).getLength());
    }
}
