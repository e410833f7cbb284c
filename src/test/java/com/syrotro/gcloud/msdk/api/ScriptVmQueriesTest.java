package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.MsdkHost;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginHelper;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitiveHelper;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ScriptVmQueriesTest {

    @Before
    public void setUp() {
        MsdkHost.start();
    }

    @After
    public void tearDown() {
        MsdkHost.stop();
    }

    private static JSONObject lastMessage() throws Exception {
        List<JSONObject> messages = MsdkHost.vmMessages();
        return messages.get(messages.size() - 1);
    }

    /**
     * The VM stand-in runs no MSDK script, so it answers every query with "".
     */
    @Test
    public void queriesGoToTheEnginesVmAndAnEmptyAnswerGivesTheDefaults() throws Exception {
        MSDKLoginRet ret = MSDKLoginHelper.getLoginRet();
        JSONObject message = lastMessage();
        assertEquals("game", message.getString("handler"));
        JSONObject call = new JSONObject(message.getString("msg"));
        assertEquals("login", call.getString("module"));
        assertEquals("getLoginRet", call.getString("method"));
        assertEquals(2, call.getInt("returnType"));
        assertNull(ret.openID);

        assertFalse(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
        assertEquals("msdk-sensitive", lastMessage().getString("handler"));
        assertEquals("{\"methodName\":\"getCouldCollectSensitiveInfo\"}", lastMessage().getString("msg"));

        MSDKTools.requestRecoverGuest();
        call = new JSONObject(lastMessage().getString("msg"));
        assertEquals("requestRecoverGuest", call.getString("method"));
        assertEquals(1, call.getInt("returnType"));
    }
}
