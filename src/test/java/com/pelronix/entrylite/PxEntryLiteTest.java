package com.pelronix.entrylite;

import android.app.Activity;
import android.view.View;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.standin.ShadowOpenPlatformMgr;
import com.pelronix.standin.ShadowPxEmbedNative;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PxEntryLiteTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowPxEmbedNative.reset();
        ShadowOpenPlatformMgr.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PxEntryLite.SetActivity(activity);
        PxEntryLite.SetEventListener((requestId, msg) -> results.add(requestId + " " + msg));
    }

    @After
    public void tearDown() {
        OpenPlatformMgr.ShutdownSdkVM();
        PxEmbedMgr.ShutDown();
    }

    /** Opens a url and returns the id of the window the sdk opened for it. */
    private int OpenWindow(String url) throws Exception {
        int requestId = PxEntryLite.OpenUrl(url);
        assertTrue(requestId >= 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith(requestId + " "));
        return new JSONObject(results.get(0).substring(results.get(0).indexOf(' ') + 1)).getInt("viewId");
    }

    @Test
    public void openUrlIsAnsweredWithTheWindowTheSdkOpened() throws Exception {
        AtomicInteger offMain = new AtomicInteger();
        Thread thread = new Thread(() -> offMain.set(PxEntryLite.OpenUrl("asset://games/demo.pxml")));
        thread.start();
        thread.join();
        assertEquals(-1, offMain.get());

        int window = OpenWindow("asset://games/demo.pxml");
        assertTrue(ShadowOpenPlatformMgr.calls.contains("nativeInformWindowLoaded " + window + " asset://games/demo.pxml true"));
    }

    @Test
    public void entryActionsResizeAndCloseTheSdksWindows() throws Exception {
        int window = OpenWindow("asset://games/demo.pxml");
        View view = ViewWrapperMgr.GetViewWrapperByViewId(window).GetPxView();
        ShadowOpenPlatformMgr.SendToEntry("{\"cmd\":2,\"args\":{\"actionId\":7,\"type\":0,\"args\":{\"viewId\":" + window + ",\"width\":120,\"height\":80}}}");
        ShadowOpenPlatformMgr.SendToEntry("{\"cmd\":2,\"args\":{\"actionId\":8,\"type\":3,\"args\":{\"viewId\":" + window + "}}}");
        ShadowOpenPlatformMgr.SendToEntry("{\"cmd\":2,\"args\":{\"actionId\":9,\"type\":2,\"args\":{\"viewId\":" + window + ",\"visible\":false}}}");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));

        assertEquals(120, view.getLayoutParams().width);
        assertEquals(List.of(
                "{\"cmd\":4,\"args\":{\"actionId\":7,\"succeed\":true,\"errMsg\":\"success\"}}",
                "{\"cmd\":4,\"args\":{\"actionId\":8,\"succeed\":true,\"errMsg\":\"success\"}}",
                "{\"cmd\":4,\"args\":{\"actionId\":9,\"succeed\":false,\"errMsg\":\"viewId " + window + " not exists\"}}"),
                ShadowOpenPlatformMgr.sent.subList(ShadowOpenPlatformMgr.sent.size() - 3, ShadowOpenPlatformMgr.sent.size()));
        assertTrue(ShadowOpenPlatformMgr.calls.contains("nativeInformWindowClosed " + window));
    }

    @Test
    public void sdkScriptFromTheCdnRunsOnlyWhenItsMd5Matches() throws Exception {
        OpenWindow("asset://games/demo.pxml");
        assertEquals(0, OpenPlatformMgr.Initialize());
        assertTrue(ShadowOpenPlatformMgr.calls.contains("nativeSetConfig {}\n"));
        File cdn = new File(activity.getExternalCacheDir(), "EntryLite/cdn");
        File bin = new File(cdn, "gameletcore.bin");
        Files.write(bin.toPath(), "// newer sdk script".getBytes(StandardCharsets.UTF_8));
        File md5 = new File(cdn, "gameletcore.bin.md5hash");
        Files.write(md5.toPath(), "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8));

        OpenPlatformMgr.ShutdownSdkVM();
        OpenPlatformMgr.StartUpSdkVM();
        assertTrue(ShadowPxEmbedNative.calls.get(ShadowPxEmbedNative.calls.size() - 2).endsWith(" asset://openplatform/gameletcore.bin"));

        Files.write(md5.toPath(), DigestUtils.md5Hex(Files.readAllBytes(bin.toPath())).toUpperCase().getBytes(StandardCharsets.UTF_8));
        OpenPlatformMgr.ShutdownSdkVM();
        OpenPlatformMgr.StartUpSdkVM();
        assertTrue(ShadowPxEmbedNative.calls.get(ShadowPxEmbedNative.calls.size() - 1).endsWith(" " + bin.getAbsolutePath()));
    }
}
