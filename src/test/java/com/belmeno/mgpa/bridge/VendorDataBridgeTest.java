package com.belmeno.mgpa.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmeno.mgpa.common.constant.EventSource;
import com.belmeno.mgpa.common.constant.GameDataKey;
import com.belmeno.mgpa.common.settings.GameSettings;
import com.belmeno.mgpa.config.SceneConfigHolder;
import com.belmeno.mgpa.event.EventDispatcher;
import com.belmeno.mgpa.event.EventMessage;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.bridge.OppoCosaVendorBridge;
import com.belmeno.mgpa.vendor.host.PerfServiceStandIn;

import org.joor.Reflect;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VendorDataBridgeTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final PerfServiceStandIn service = new PerfServiceStandIn();

    @Before
    public void setUp() {
        // The bridge's state is static: each test starts as a new game process.
        Reflect.onClass(VendorDataBridge.class).set("vendorType", VendorBridgeType.NONE).set("connected", false)
                .set("lastLevel", -1).set("lastUpdateTime", 0L);
        Reflect.onClass(GameSettings.class).set("threadTidAllowed", true).set("sceneTransformEnabled", false);
        SceneConfigHolder.SceneConfig config = SceneConfigHolder.getInstance().config;
        config.transformRules = null;
        config.forbidRules = null;
        AppUtil.init(RuntimeEnvironment.getApplication());
        EventDispatcher.getInstance().setListener((EventMessage message) -> events.add(message.source + " " + message.data));
    }

    private void connect(String... vendors) {
        SceneConfigHolder.getInstance().config.vendorList.list = vendors.length == 0 ? null
                : new ArrayList<>(Arrays.asList(vendors));
        VendorDataBridge.init();
        waitFor(VendorDataBridge::isConnected);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theChainFallsThroughToTheFirstBridgeThatConnects() throws InterruptedException {
        // Every bridge is tried; the standard binder v1 service refuses this game, and only the TGPA v2 service is there.
        PerfServiceStandIn refusing = new PerfServiceStandIn().serve("binder1");
        refusing.supportState = 1;
        service.serve("tgpa2");
        connect();
        assertEquals(VendorBridgeType.TGPABINDER_INTERNATIONAL, VendorDataBridge.getVendorType());
        assertEquals(Arrays.asList("{\"1\":\"1\"}", "{\"99\":\"0\"}"), service.gameInfo);
        assertTrue(refusing.gameInfo.isEmpty());

        // The bridge's bind timeout passes without a second START.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service.gameInfo.size());
        VendorDataBridge.sendGameData(GameDataKey.SCENE.getKey(), "7");
        assertEquals("{\"1\":\"7\"}", service.gameInfo.get(2));
    }

    @Test
    public void withNoVendorTheGameDataStaysHome() {
        connect("huawei", "xiaomi", "vivo_socket", "samsung");
        assertEquals(VendorBridgeType.NONE, VendorDataBridge.getVendorType());
        VendorDataBridge.sendGameData(GameDataKey.SCENE.getKey(), "7");
        assertNull(VendorDataBridge.getUniqueId());
        assertFalse(VendorDataBridge.isSSPAvailable());
        assertEquals("ERROR", VendorDataBridge.getHardwareData());
    }

    @Test
    public void gameDataIsFilteredAndFormattedForTheVendor() {
        service.serve("cosa");
        connect("oppo");
        service.gameInfo.clear();
        HashMap<String, String> data = new HashMap<>();
        data.put("1", "5");
        data.put("3", "1234");
        data.put("5", "1");
        data.put("10", "player-open-id");
        VendorDataBridge.sendGameInfo(data);
        VendorDataBridge.sendGameData(GameDataKey.OPEN_ID.getKey(), "player-open-id");
        VendorDataBridge.sendGameData(GameDataKey.RESET_THREAD_TID.getKey(), "1");
        Reflect.onClass(GameSettings.class).set("threadTidAllowed", false);
        VendorDataBridge.sendGameData(GameDataKey.THREAD_TID.getKey(), "99");
        SceneConfigHolder.SceneConfig config = SceneConfigHolder.getInstance().config;
        config.forbidRules = new SceneConfigHolder.ForbidRules();
        config.forbidRules.rules.put("8", "3");
        VendorDataBridge.sendGameData(GameDataKey.CPU_LEVEL.getKey(), "3");
        VendorDataBridge.sendGameData(GameDataKey.CPU_LEVEL.getKey(), "2");
        Reflect.onClass(GameSettings.class).set("sceneTransformEnabled", true);
        config.transformRules = new SceneConfigHolder.TransformRules();
        config.transformRules.scenes.put("5", "105");
        VendorDataBridge.sendGameData(GameDataKey.SCENE.getKey(), "5");
        HashMap<String, String> extras = new HashMap<>();
        extras.put("2", "60");
        VendorDataBridge.sendGameInfoWithExtras(GameDataKey.SCENE.getKey(), "6", extras);
        HashMap<String, String> frame = new HashMap<>();
        frame.put("10", "player-open-id");
        VendorDataBridge.sendMergedGameInfo(new HashMap<>(), frame);
        assertEquals(Arrays.asList("{\"sceneId\":5,\"tid\":1234}", "{\"8\":\"2\"}", "{\"sceneId\":105}",
                "{\"sceneId\":6,\"fps\":60}",
                "{\"10\":\"player-open-id\"}"), service.gameInfo);
    }

    @Test
    public void vendorInfoComesBackToTheGame() {
        service.serve("cosa");
        connect("oppo_cosa");
        VendorDataBridge.sendGameData(GameDataKey.SCENE.getKey(), "5");
        assertEquals("{\"sceneId\":\"5\"}", service.gameInfo.get(service.gameInfo.size() - 1));
        assertEquals(service.uniqueId, VendorDataBridge.getUniqueId());
        assertEquals("1", VendorDataBridge.getPreDownloadSwitch(""));
        assertTrue(VendorDataBridge.isSSPAvailable());

        OppoCosaVendorBridge bridge = (OppoCosaVendorBridge) VendorBridgeManager.getAvailableVendorBridgeAdapter();
        bridge.handleCallback("{\"preDownloadServiceSwitch\":\"0\"}");
        bridge.handleCallback("{\"gpuBusy\":\"high\"}");
        bridge.handleCallback("{\"uniqueId\":\"phone-1\"}");
        assertEquals(Arrays.asList("PRE_DOWNLOAD_SERVICE {\"PreDownloadServiceSwitch\":\"0\"}", "VENDOR high",
                "PRE_DOWNLOAD_SERVICE {\"PreDownloadServiceSwitch\":\"1\"}"), events);
    }

    @Test
    public void thermalLevelsAreFoldedAndRateLimited() {
        service.serve("cosa");
        connect("oppo_cosa");
        service.thermal(3);
        service.thermal(4);
        service.thermal(1);
        service.thermal(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        service.thermal(1);
        service.thermal(2);
        assertEquals(Arrays.asList(
                EventSource.VENDOR + " {\"temperatureLevel\":\"3\",\"frequencySignal\":\"2\",\"frequencyLevel\":\"2\"}",
                EventSource.VENDOR + " {\"temperatureLevel\":\"1\",\"frequencySignal\":\"2\",\"frequencyLevel\":\"1\"}",
                EventSource.VENDOR + " {\"temperatureLevel\":\"2\",\"frequencySignal\":\"2\",\"frequencyLevel\":\"1\"}"),
                events);
    }
}
