package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Looper;

import com.tencent.gcloud.httpdns.core.HttpDnsManager;
import com.tencent.gcloud.httpdns.networkchange.Jni;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import standin.httpdns.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {
    private static final String GAME_HOST = "game.example.test";
    private static final String GAME_IPS = "203.0.113.7;2001:db8::7";

    private Application app;
    private HttpDnsServer server;
    private String serverAddress;
    private HttpDnsService service;

    @Before
    public void setUp() throws Exception {
        // HttpDnsManager and DnsCache keep their state for the process; each test has a new application.
        ReflectionHelpers.setStaticField(HttpDnsManager.class, "sAppContext", null);
        ReflectionHelpers.setStaticField(HttpDnsManager.class, "sReceiver", null);
        DnsCache.clearAll();

        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.10"), 24));
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("2001:db8::10"), 64));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);

        server = new HttpDnsServer(Map.of(GAME_HOST, List.of("203.0.113.7", "2001:db8::7")), "test-secret");
        serverAddress = server.start();
        service = new HttpDnsService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initThenResolveAsksTheServerOnceAndThenUsesTheCache() {
        service.init(app, " app-key ", "test-secret", serverAddress, false, 2000);

        assertEquals(GAME_IPS, service.getAddrByName(GAME_HOST));
        assertEquals(GAME_IPS, service.getAddrByName(GAME_HOST));
        assertEquals(2, server.getQueries().size());
        assertTrue(server.getQueries().stream().anyMatch(q -> q.startsWith("A " + GAME_HOST + " app-key ")));
        assertTrue(server.getQueries().stream().anyMatch(q -> q.startsWith("AAAA " + GAME_HOST + " app-key ")));
    }

    @Test
    public void openIdGoesWithTheQueries() {
        service.init(app, "app-key", "test-secret", serverAddress, false, 2000);
        assertTrue(service.setOpenId("player-1"));

        service.getAddrByName(GAME_HOST);
        assertTrue(server.getQueries().contains("A " + GAME_HOST + " app-key player-1"));
    }

    @Test
    public void resolvesAreReportedToTheGCloudCoreButCacheHitsAreNot() {
        service.init(app, "app-key", "test-secret", serverAddress, false, 2000);
        service.getAddrByName(GAME_HOST);
        service.getAddrByName(GAME_HOST);

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("GCloudReport");
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).msg, reports.get(0).msg.contains("name=HDNSGetHostByName"));
        // monitor: resultCode (100100) 1 and resultData (110104) the "v4;v6" answer
        assertTrue(reports.get(1).msg, reports.get(1).msg.contains("100100=1"));
        assertTrue(reports.get(1).msg, reports.get(1).msg.contains("110104=" + GAME_IPS));
    }

    @Test
    public void withoutInitTheAnswerIsZeros() {
        assertEquals("0;0", service.getAddrByName(GAME_HOST));
        assertEquals(0, server.getQueries().size());
    }

    @Test
    public void cacheExpiresAtThreeQuartersOfTheTtl() throws Exception {
        service.init(app, "app-key", "test-secret", serverAddress, false, 2000);
        service.getAddrByName(GAME_HOST);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(HttpDnsServer.TTL_SECONDS * 3 / 4 - 1));
        Thread.sleep(200);
        service.getAddrByName(GAME_HOST);
        assertEquals(2, server.getQueries().size());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        for (int i = 0; i < 100 && null != DnsCache.getV4(GAME_HOST, ""); i++) {
            Thread.sleep(20);
        }
        assertEquals(GAME_IPS, service.getAddrByName(GAME_HOST));
        assertEquals(4, server.getQueries().size());
    }

    @Test
    public void remoteConfigCanTurnHttpDnsOff() {
        service.init(app, "app-key", "test-secret", serverAddress, false, 2000);
        HttpDnsResolver.getInstance().setRemoteConfigProvider((key, defaultValue) -> "useHttpDns".equals(key) ? 0 : defaultValue);

        assertTrue(service.getAddrByName("localhost").startsWith("127.0.0.1;"));
        assertEquals(0, server.getQueries().size());
    }

    @Test
    public void httpDnsTimeoutFallsBackToLocalDns() throws Exception {
        try (MockWebServer slowServer = new MockWebServer()) {
            slowServer.enqueue(new MockResponse().setBody("203.0.113.9|127.0.0.1,600").setHeadersDelay(2, TimeUnit.SECONDS));
            slowServer.start(InetAddress.getLoopbackAddress(), 0);
            service.init(app, "app-key", "1", slowServer.url("/d").toString(), false, 1000);

            assertTrue(service.getAddrByName("localhost").startsWith("127.0.0.1;"));
        }
    }

    @Test
    public void queriesTheNetworkCannotCarryDoNotHoldTheAnswerBack() throws Exception {
        service.init(app, "app-key", "test-secret", serverAddress, false, 10000);
        // no wifi network is bound, so both HTTP queries are skipped
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            assertEquals("0;0", caller.submit(() -> service.getAddrByName(GAME_HOST, "wifi")).get(5, TimeUnit.SECONDS));
        } finally {
            caller.shutdownNow();
        }
    }

    @Test
    public void badAnswersGiveZero() throws Exception {
        try (MockWebServer badServer = new MockWebServer()) {
            badServer.enqueue(new MockResponse().setBody("203.0.113.9|127.0.0.1,ten"));
            badServer.enqueue(new MockResponse().setBody("not an answer"));
            badServer.start(InetAddress.getLoopbackAddress(), 0);
            service.init(app, "app-key", "1", badServer.url("/d").toString(), false, 1000);

            assertEquals("0;0", service.getAddrByName(GAME_HOST));
        }
    }

    @Test
    public void networkChangeClearsTheCoreCache() {
        Jni.initDnsNetworkChangeC2j();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowLog.getLogsForTag("GCloudCore").size());
    }

    @Test
    public void testLogsReachTheEngine() {
        service.init(app, "app-key", "test-secret", serverAddress, true, 2000);
        service.getAddrByName(GAME_HOST);

        // The app's engine is Unity, so the log goes through UnitySendMessage.
        boolean relayed = false;
        for (String message : UnityPlayer.messages) {
            relayed |= message.endsWith(".OnTestLog(useCache: false)");
        }
        assertTrue(relayed);
    }
}
