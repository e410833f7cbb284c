package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.MsdkHost;
import com.syrotro.gcloud.msdk.api.crash.MSDKPluginCrash;
import com.syrotro.gcloud.msdk.api.friend.MSDKPluginFriend;
import com.syrotro.gcloud.msdk.api.login.MSDKPluginLogin;
import com.syrotro.gcloud.msdk.api.push.MSDKPluginPush;
import com.syrotro.gcloud.msdk.api.report.MSDKPluginReport;
import com.syrotro.gcloud.msdk.pelronix.crash.StandinCrash;
import com.syrotro.gcloud.msdk.pelronix.push.StandinPush;
import com.syrotro.gcloud.msdk.pelronix.report.StandinReport;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginRoutersTest {

    @Before
    public void setUp() {
        MsdkHost.start();
    }

    @After
    public void tearDown() {
        MsdkHost.stop();
    }

    @Test
    public void loginResultOfTheChannelReachesTheVM() throws Exception {
        MSDKPluginLogin.login("Standin", "{\"seqID\":\"seq-1\"}");
        JSONObject result = MsdkHost.lastPluginResult();
        assertEquals("101", result.getString("observerID"));
        JSONObject ret = result.getJSONObject("ret");
        assertEquals(0, ret.getInt("retCode"));
        assertEquals("Standin", ret.getString("channel"));
        assertEquals("seq-1", ret.getString("seqID"));

        MSDKPluginLogin.logout("Standin", "{\"seqID\":\"seq-2\"}");
        MSDKPluginLogin.autoLogin("Standin", "{\"seqID\":\"seq-3\"}");
        assertEquals("seq-3", MsdkHost.lastPluginResult().getJSONObject("ret").getString("seqID"));
    }

    @Test
    public void pushParsesTheNotificationForTheChannel() throws Exception {
        MSDKPluginPush.addLocalNotification("Standin", "{\"title\":\"Raid\",\"content\":\"starts at 8\",\"hour\":20}", "seq-4");
        assertEquals("Raid", StandinPush.localNotifications.get(StandinPush.localNotifications.size() - 1).title);
        assertEquals(StandinPush.PUSH_OBSERVER_ID, MsdkHost.lastPluginResult().getInt("observerID"));
    }

    @Test
    public void friendCallsAnswerTheCallersObserverAndTheQuestionsAnswerAtOnce() throws Exception {
        MSDKPluginFriend.share("Standin", "{\"type\":10001,\"link\":\"https://game.example.test\"}", "seq-5", 7);
        assertEquals(7, MsdkHost.lastPluginResult().getInt("observerID"));
        assertFalse(MSDKPluginFriend.isBackendSupported("Standin", 1, 0, "seq-6"));
    }

    @Test
    public void reportAndCrashCallsReachTheChannelOnTheMainThread() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        Thread caller = new Thread(() -> {
            try {
                MSDKPluginReport.reportEvent("Standin", "seq-7", "levelUp", params, true, "");
                MSDKPluginCrash.setUserId("Standin", "player-1");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        int reports = StandinReport.events.size();
        caller.start();
        caller.join();
        assertEquals(reports, StandinReport.events.size());
        shadowOf(getMainLooper()).idle();
        assertEquals("reportEvent levelUp {level=3} realtime", StandinReport.events.get(reports));
        assertTrue(StandinCrash.events.contains("setUserId player-1"));
    }

    @Test
    public void unknownChannelOrBadJsonThrowsToTheCallerAndNothingIsSent() throws Exception {
        int sent = MsdkHost.vmMessages().size();
        assertThrows(ClassNotFoundException.class, () -> MSDKPluginLogin.login("Nowhere", "{\"seqID\":\"seq-8\"}"));
        assertThrows(ClassNotFoundException.class, () -> MSDKPluginCrash.init("Nowhere"));
        assertThrows(JSONException.class, () -> MSDKPluginFriend.sendMessage("Standin", "not json", "seq-9", 7));
        assertThrows(JSONException.class, () -> MSDKPluginLogin.login("Standin", "{\"seqID\":"));
        List<JSONObject> messages = MsdkHost.vmMessages();
        assertEquals(sent, messages.size());
    }
}
