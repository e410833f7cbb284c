package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.Diagnosis.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpatask.host.ProbeServer;
import com.belmeno.tgpatask.host.ShadowWaitingSystemClock;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local task API (with its TAPD commands) and the IP info query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWaitingSystemClock.class)
public class LocalTaskApiTest {
    private Diagnosis game;
    private ProbeServer probe;
    private String logFile;

    @Before
    public void setUp() throws Exception {
        game = new Diagnosis();
        probe = new ProbeServer(0, 0, 0);
        game.init(game.allOn());
        logFile = FileUtil.getExFileDir(game.app) + "/game.log";
        FileUtil.createFile(logFile);
        FileUtil.saveFile(logFile, "log line");
    }

    @After
    public void tearDown() throws Exception {
        game.close();
        probe.close();
    }

    private void call(String cmd, JSONObject param) throws Exception {
        game.manager.localTaskApi(new JSONObject().put("type", "localTask").put("cmd", cmd).put("name", cmd + "-task").put("param", param).toString(), game.callback);
    }

    @Test
    public void runsTheLocalCommands() throws Exception {
        game.server.ipInfo.put("127.0.0.1", new JSONObject().put("isp", "loopback"));
        call("custompipe", new JSONObject().put("cmdId", "0x01").put("cip", "127.0.0.1"));
        call("icmp", new JSONObject().put("host", "127.0.0.1").put("count", "3"));
        call("udp", new JSONObject().put("host", "127.0.0.1").put("port", probe.getUdpPort()).put("count", "2").put("content", "hello"));
        call("log", new JSONObject().put("logPath", logFile));
        call("dns", new JSONObject());

        JSONObject pipe = game.localTaskResult("custompipe");
        assertEquals(0, pipe.getInt("code"));
        assertEquals("loopback", new JSONObject(pipe.getJSONObject("data").getString("result")).getString("isp"));
        assertEquals("3", game.localTaskResult("icmp").getJSONObject("data").getString("rece_pkg"));
        JSONObject udp = game.localTaskResult("udp").getJSONObject("data");
        assertEquals("2", udp.getString("rece_pkg"));
        assertTrue(udp.getString("raw_response").startsWith("127.0.0.1:"));
        assertEquals(0, game.localTaskResult("log").getInt("code"));
        assertEquals(1, game.server.uploads.size());
        // this host resolves only the hosts file's names, so the dns command's random probe name fails here
        assertFalse(game.localTaskResult("dns").getString("code").equals("0"));
    }

    @Test
    public void runsTheTapdCommands() throws Exception {
        game.server.tapdTemplates = new JSONArray().put(new JSONObject().put("name", "crash"));
        game.server.tapdOptions = new JSONObject().put("priority", new JSONArray("[high,low]"));
        String tester = "\"apkVersion\":\"1.0\",\"resVersion\":\"1\",\"pipelineName\":\"p\",\"buildID\":\"7\",\"testerName\":\"t\",\"testerAccount\":\"a\",\"openID\":\"o\"";
        game.manager.localTaskTapd("{\"type\":\"localTask\",\"cmd\":\"tapdTemp\",\"param\":{\"testerName\":\"t\"}}", game.callback);
        game.manager.localTaskTapd("{\"type\":\"localTask\",\"cmd\":\"tapdOption\",\"param\":{}}", game.callback);
        game.manager.localTaskTapd("{\"type\":\"localTask\",\"cmd\":\"tapd\",\"param\":{" + tester + ",\"logPath\":[\"" + logFile + "\"]}}", game.callback);

        assertEquals("crash", game.localTaskResult("tapdTemp").getJSONArray("param").getJSONObject(0).getString("name"));
        assertEquals("high", game.localTaskResult("tapdOption").getJSONObject("data").getJSONArray("priority").getString(0));
        assertEquals("0", game.localTaskResult("tapd").getString("code"));
        assertEquals(1, game.server.uploads.size());
        await("the self report", () -> !game.server.requests("/task/report_data").isEmpty());
    }

    @Test
    public void refusedByParameterChecksAndGates() throws Exception {
        call("icmp", new JSONObject().put("host", "127.0.0.1").put("count", "300"));
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), game.localTaskResult("icmp").getInt("code"));
        call("udp", new JSONObject().put("host", "127.0.0.1").put("port", "70000").put("content", "hello"));
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), game.localTaskResult("udp").getInt("code"));

        game.manager.getControlConfig().parseJson(new JSONObject().put("localTaskFuncList", new JSONArray("[custompipe]")));
        call("dns", new JSONObject());
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), game.localTaskResult("dns").getInt("code"));
        game.manager.getControlConfig().parseJson(new JSONObject().put("localTaskAvailable", false).put("localTapdAvailable", false));
        call("custompipe", new JSONObject().put("cmdId", "0x01"));
        // a refusal names the command by its LocalTaskCMD constant
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), game.localTaskResult("COUTOMEPIPE").getInt("code"));
        game.manager.localTaskTapd("{\"type\":\"localTask\",\"cmd\":\"tapdOption\",\"param\":{}}", game.callback);
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), game.localTaskResult("tapdOption").getInt("code"));
        assertTrue(game.server.requests("/enq/custompipe").isEmpty());
    }

    @Test
    public void queryIpInfoForwardsTheServersAnswer() throws Exception {
        game.server.ipInfo.put("127.0.0.1", new JSONObject().put("isp", "loopback").put("region", "local"));

        game.manager.queryIpInfo("localhost", game.callback);

        await("the ip info", () -> !game.messages.isEmpty());
        JSONObject info = new JSONObject(game.messages.get(0));
        assertEquals(0, info.getInt("code"));
        assertEquals("local", info.getString("region"));
        assertFalse(info.has("ip"));
    }
}
