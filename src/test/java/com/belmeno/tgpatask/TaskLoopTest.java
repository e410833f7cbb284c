package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.Diagnosis.await;
import static com.belmeno.tgpatask.Diagnosis.field;
import static com.belmeno.tgpatask.Diagnosis.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpatask.host.EnqServer;
import com.belmeno.tgpatask.host.ProbeServer;
import com.belmeno.tgpatask.host.ShadowWaitingSystemClock;
import com.belmeno.tgpatask.transceivertool.command.autotask.AutoDnsTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * The cloud task loop, its white list, gates and task cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWaitingSystemClock.class)
public class TaskLoopTest {
    private Diagnosis game;
    private ProbeServer probe;

    @Before
    public void setUp() throws Exception {
        game = new Diagnosis();
        probe = new ProbeServer(0, 0, 0);
        game.init(game.allOn());
        game.manager.registerCallback(game.callback);
        game.manager.setTaskConfig(new JSONObject().put("whiteList", new JSONArray().put("127.0.0.1")).put("ldnsSwitch", false)
                .put("cosDefaultDomain", game.server.cosDomain()).put("qcloudAppid", EnqServer.COS_APPID).toString());
    }

    @After
    public void tearDown() throws Exception {
        game.close();
        probe.close();
    }

    private void task(long id, String name, String... msg) throws Exception {
        JSONObject json = new JSONObject().put("type", name.equals("log_v2") ? "log" : name);
        for (int i = 0; i < msg.length; i += 2) {
            json.put(msg[i], msg[i + 1]);
        }
        game.server.tasks.add(new JSONObject().put("taskID", id).put("name", name).put("taskType", "0").put("msg", json));
    }

    @Test
    public void runsEachTaskTypeAndReportsIt() throws Exception {
        String logDir = FileUtil.getExFileDir(game.app) + "/TGPA/Log";
        FileUtil.createFile(logDir + "/game.log");
        FileUtil.saveFile(logDir + "/game.log", "log line");
        game.server.cosAuthCodes.add("cos-auth");
        task(1, "ping", "host", "127.0.0.1", "count", "2", "method", "native");
        task(2, "boce", "method", "UDP", "host", "127.0.0.1", "port", String.valueOf(probe.getUdpPort()), "count", "2");
        task(3, "boce", "method", "TCP", "host", "127.0.0.1", "port", String.valueOf(probe.getTcpPort()), "count", "2");
        task(4, "httpboce", "url", game.server.url("/enq/getip"), "count", "2");
        task(5, "tracert", "host", "127.0.0.1", "method", "6", "count", "1", "maxHops", "3");
        task(6, "syslog", "authCode", "cos-auth", "url", game.server.cosUrl(), "destName", "syslog.zip", "method", "cos-put", "duration", "1");
        task(7, "log", "logPath", "TGPA/Log/game.log", "authCode", "cos-auth", "url", game.server.cosUrl(), "destName", "log1.zip", "method", "cos-put");
        task(8, "log_v2", "logPath", "TGPA/Log", "authCodes", ";;cos-auth", "url", game.server.cosUrl(), "destName", "logs");
        task(9, "signal", "notice", "maintenance at 10:00");
        game.manager.randomUrl = "probe.ldns.enq.example";
        game.manager.addTaskList(-1, new AutoDnsTask("dns", 1, "dns", new HashMap<>(), game.manager.scene));

        assertEquals(0, game.manager.start());

        await("all reports", () -> reports("log").size() == 3 && reports("syslog").size() == 2 && reports("dns").size() == 1
                && reports("signal").size() == 1 && reports("tracert").size() == 1);
        assertEquals("9", field(reports("sdk").get(0), "task_num"));
        assertEquals("2", field(reports("ping").get(0), "rece_pkg"));
        for (String boce : reports("boce")) {
            assertEquals(boce, "2", field(boce, "rece_pkg"));
        }
        assertEquals("2", field(reports("httpboce").get(0), "rece_pkg"));
        assertTrue(field(reports("tracert").get(0), "trace_info").startsWith("1 127.0.0.1"));
        assertEquals("0", field(reports("syslog").get(1), "event_code"));
        for (String log : reports("log")) {
            assertEquals(log, "0", field(log, "event_code"));
        }
        assertTrue(game.server.uploads.keySet().containsAll(java.util.List.of("/syslog.zip", "/log1.zip", "/logs_1")));
        assertTrue(game.messages.contains("{\"signal\":{\"type\":\"signal\",\"notice\":\"maintenance at 10:00\"}}"));
        assertEquals("127.0.0.1", game.manager.localDns4);
    }

    @Test
    public void whiteListAndGatesRefuseTasks() throws Exception {
        game.manager.getControlConfig().parseJson(new JSONObject().put("releaseTaskFuncList", new JSONArray("[ping]")));
        task(1, "ping", "host", "localhost", "method", "native");
        task(2, "boce", "method", "UDP", "host", "127.0.0.1", "port", String.valueOf(probe.getUdpPort()));

        game.manager.start();

        await("both reports", () -> reports("ping").size() == 1 && reports("boce").size() == 1);
        assertEquals(ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKeyStr(), field(reports("ping").get(0), "event_code"));
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKeyStr(), field(reports("boce").get(0), "event_code"));
    }

    @Test
    public void taskListIsAskedAgainAfterNoAnswer() throws Exception {
        game.server.taskListFailures = 1;
        task(1, "ping", "host", "127.0.0.1", "method", "native");

        game.manager.start();

        await("the ping report", () -> reports("ping").size() == 1);
        assertEquals(2, game.server.requests("/enq/probe_server").size());
    }

    @Test
    public void cachedTasksRunWithoutAskingTheServer() throws Exception {
        TaskConfigSub cached = new TaskConfigSub();
        cached.parseJson(new JSONObject().put("taskID", 7).put("name", "ping").put("taskType", "1")
                .put("msg", new JSONObject().put("type", "ping").put("host", "127.0.0.1").put("method", "native")));
        TaskConfigSub notCacheable = new TaskConfigSub();
        notCacheable.parseJson(new JSONObject(cached.generateJsonString()).put("taskID", 8).put("taskType", "0"));
        TaskCacheManager.getInstance().addTaskCache("7", cached);
        TaskCacheManager.getInstance().addTaskCache("8", notCacheable);

        game.manager.start();

        await("the cached task", () -> reports("ping").size() == 1);
        assertEquals("-1", field(reports("sdk").get(0), "http_code"));
        assertEquals("1", field(reports("sdk").get(0), "task_num"));
        assertTrue(game.server.requests("/enq/probe_server").isEmpty());
        // a task that ran leaves the cache
        assertTrue(TaskCacheManager.getInstance().getAllTask().isEmpty());
    }
}
