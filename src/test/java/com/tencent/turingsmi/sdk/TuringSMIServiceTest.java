package com.tencent.turingsmi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.turing.DataReq;
import com.tencent.turing.DeviceInfo;
import com.tencent.turing.TuringClient;
import com.tencent.turing.host.TuringServer;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TuringSMIServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final File samples = new File(app.getFilesDir(), "turing/sample");
    private TuringServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK and its client are one a process; each test starts as a new process.
        Reflect.onClass(TuringSMIService.class).set("sInstance", null);
        Reflect.on(TuringClient.instanceHolder).set("instance", null);
        server = new TuringServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the touch dispatcher is one a process too: a session left running would keep its hook
        TuringSMIService.stop(StopConfig.build());
        server.stop();
    }

    private void init(TuringSMIConfig config) throws TuringSMIException {
        TuringSMIService.init(app, new TuringSMIJob.Builder().setTuringSMIConfig(config.setServerUrl(server.url())).build());
    }

    /** A game callback that answers each sample with upload and logs what it hears. */
    private IDataCallBack callback(final boolean upload) {
        return new IDataCallBack() {
            @Override
            public boolean onDataCallBack(boolean valid) {
                events.add(valid);
                return upload;
            }

            @Override
            public void onUploadResult(UploadResult result) {
                events.add(result);
            }
        };
    }

    private StartConfig.Builder onActivity(int scenes) {
        return StartConfig.build().setMonitorActivity(activity).setUniqueId("player-1").setScenes(scenes);
    }

    /** A three-point swipe on the activity's window. */
    private void swipe() {
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 120, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 70, 140, 0));
    }

    private Object next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> cached() {
        String[] names = samples.list();
        return names == null ? List.of() : Arrays.asList(names);
    }

    @Test
    public void initSyncsTheSessionAndGetsTheDeviceIdentity() throws Exception {
        assertEquals("", TuringSMIService.getSDKInfo());
        assertFalse(TuringSMIService.start(onActivity(1), callback(true)));

        init(new TuringSMIConfig());
        await(() -> !DeviceInfo.getIdentity(app).isEmpty());
        assertTrue(DeviceInfo.getIdentity(app).startsWith("dev_"));
        assertEquals(List.of(152, DeviceInfo.CMD_IDENTITY), server.cmds);
        assertEquals("1.0.8", TuringSMIService.getSDKInfo());
    }

    @Test
    public void startSamplesTheActivityAndUploadsEachGesture() throws Exception {
        init(new TuringSMIConfig());
        assertFalse(TuringSMIService.start(StartConfig.build().setMonitorActivity(activity), callback(true)));
        assertTrue(TuringSMIService.start(onActivity(3), callback(true)));

        swipe();
        assertEquals(true, next());
        UploadResult result = (UploadResult) next();
        assertTrue(result.isSuccess());
        assertEquals(0, result.getRetCode());
        DataReq sample = server.uploads.get(0);
        assertEquals("player-1", sample.uniqueId);
        assertEquals(3, sample.scenes);
        assertEquals("0,10.0,100.0,0;2,40.0,120.0,20;1,70.0,140.0,40;", sample.touches);
        assertTrue(cached().isEmpty());
    }

    @Test
    public void stopEndsSamplingAndLeavesAStatisticsRecord() throws Exception {
        init(new TuringSMIConfig());
        TuringSMIService.start(onActivity(1), callback(false));
        assertTrue(TuringSMIService.stop(StopConfig.build()));
        assertFalse(TuringSMIService.stop(StopConfig.build()));

        swipe();
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        String[] stats = new File(app.getFilesDir(), "turing/stat").list();
        assertEquals(1, stats.length);
    }

    @Test
    public void aUploadedSampleCarriesTheCrashAndStatisticsRecords() throws Exception {
        init(new TuringSMIConfig());
        await(() -> !DeviceInfo.getIdentity(app).isEmpty());
        TuringSMIImpl impl = Reflect.onClass(TuringSMIService.class).get("sInstance");
        impl.getModuleContext().getExceptionHandler().handleCatchException(new IllegalStateException("boom"), "test");
        TuringSMIService.start(onActivity(1), null);
        TuringSMIService.stop(StopConfig.build());
        File crash = new File(app.getFilesDir(), "turing/crash");
        File stat = new File(app.getFilesDir(), "turing/stat");
        assertEquals(1, crash.list().length);

        DataReq sample = new DataReq();
        sample.touches = "0,1.0,1.0,0;1,1.0,1.0,5;";
        assertTrue(TuringSMIService.upload(UploadConfig.build().setUniqueId("player-1").setDataReq(sample)));
        await(() -> server.uploads.size() == 1 && crash.list().length == 0 && stat.list().length == 0);
        DataReq got = server.uploads.get(0);
        assertEquals(sample.touches, got.touches);
        assertTrue(new String(got.crash).contains("java.lang.IllegalStateException: boom"));
        assertTrue(got.statistics.startsWith("uniqueId=player-1,scenes=1,samples=0,"));

        // with no cached sample of the scenes, an upload carries a new crash record alone
        impl.getModuleContext().getExceptionHandler().handleCatchException(new IllegalStateException("again"), "test");
        assertTrue(TuringSMIService.upload(UploadConfig.build().setScenes(9)));
        await(() -> server.uploads.size() == 2 && crash.list().length == 0);
        assertNull(server.uploads.get(1).touches);
        assertTrue(new String(server.uploads.get(1).crash).contains("again"));
    }

    @Test
    public void cachedSamplesAreUploadedByScenesAndThenDeleted() throws Exception {
        init(new TuringSMIConfig());
        TuringSMIService.start(onActivity(5), callback(false));
        swipe();
        swipe();
        await(() -> cached().size() == 2);
        // a session on a view, with no callback: its samples are cached
        View view = new View(app);
        TuringSMIService.start(StartConfig.build().setMonitorView(view).setUniqueId("player-1").setScenes(6), null);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 1, 1, 0));
        await(() -> cached().size() == 3);

        assertTrue(TuringSMIService.upload(UploadConfig.build().setScenes(5)));
        await(() -> server.uploads.size() == 2 && cached().size() == 1);
        assertTrue(cached().get(0).startsWith("6_"));
        assertEquals(5, server.uploads.get(0).scenes);
        assertNull(server.uploads.get(0).gesture);
        assertNotNull(server.uploads.get(1).touches);
    }

    @Test
    public void clearCacheDropsCachedSamplesButKeepsTheDailyCount() throws Exception {
        init(new TuringSMIConfig());
        TuringSMIService.start(onActivity(1), callback(false));
        swipe();
        await(() -> cached().size() == 1);

        TuringSMIService.clearCache();
        await(() -> cached().isEmpty());
        assertEquals("1", app.getSharedPreferences("turing_kv", Context.MODE_PRIVATE).getString("k_m_c_d", null));
    }

    @Test
    public void dailyQuotaHoldsForARolling24Hours() throws Exception {
        init(new TuringSMIConfig().setMaxSamplesLimitDaily(2));
        assertTrue(TuringSMIService.start(onActivity(1), callback(false)));
        swipe();
        swipe();
        await(() -> cached().size() == 2);

        // the quota is reached: start answers true but samples nothing
        assertTrue(TuringSMIService.start(onActivity(1), callback(false)));
        swipe();
        assertEquals(true, next());
        assertEquals(true, next());
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));

        // 25 hours on, a new window opens
        app.getSharedPreferences("turing_kv", Context.MODE_PRIVATE).edit()
                .putString("k_d_s", String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L)).commit();
        assertTrue(TuringSMIService.start(onActivity(1), callback(false)));
        swipe();
        assertEquals(true, next());
    }

    @Test
    public void aSessionStopsAtItsSampleLimit() throws Exception {
        init(new TuringSMIConfig().setMaxSamplesLimitPerTime(2));
        TuringSMIService.start(onActivity(1), callback(false));
        swipe();
        swipe();
        swipe();
        await(() -> cached().size() == 2);
        Thread.sleep(300);
        assertEquals(2, cached().size());
        assertEquals(2, events.size());

        // a new session counts afresh
        TuringSMIService.start(onActivity(1), callback(false));
        swipe();
        await(() -> cached().size() == 3);
    }
}
