package com.belmeno.tgpatask;

import static org.junit.Assert.fail;

import android.app.Application;

import com.belmeno.tgpatask.host.EnqServer;
import com.belmeno.tgpatask.transceivertool.json.BaseConfig;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Plays the game for the network diagnosis tests and example: starts the stand-in server, has
 * HTTPS trust it, and inits the SDK against it. Robolectric keeps the SDK's singleton from test to
 * test, so its state of an earlier init is dropped first (by reflection: no API resets it).
 */
public class Diagnosis implements AutoCloseable {
    public static final String OPENID = "player-1";

    public final EnqServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final TransceiverManager manager = TransceiverManager.getInstance();
    // what the game's callback received
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final VmpCallback callback = info -> {
        messages.add(info);
        return 0;
    };
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public Diagnosis() throws Exception {
        server = new EnqServer();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
        reset();
    }

    /**
     * A control config with every switch on, every task type and command let through, QoS by the
     * server's token ("qCloud") and a fast ping monitor.
     */
    public JSONObject allOn() throws Exception {
        return new JSONObject()
                .put("sdkAvailable", true).put("taskAvailable", true).put("delayStartTime", -1)
                .put("taskCacheAvailable", true).put("qosAvailable", true)
                .put("localMonitorAvailable", true).put("localTaskAvailable", true).put("localTapdAvailable", true)
                .put("releaseTaskFuncList", new JSONArray("[ping,boce,httpboce,tracert,syslog,log,signal,dns]"))
                .put("localTaskFuncList", new JSONArray("[custompipe,ping,icmp,udp,dns,log,qos]"))
                .put("localMonitorFuncList", new JSONArray("[ping,icmp,udp]"))
                .put("icmp", new JSONObject().put("freq", 200).put("soTimeout", 200))
                .put("qos", new JSONObject().put("qosType", "qCloud").put("securityTokenUrl", server.url("/qos/token")));
    }

    /**
     * Inits with the server handing out this control config, and waits for the SDK to have taken it.
     */
    public void init(JSONObject config) throws Exception {
        server.controlConfig = config;
        manager.init(OPENID, server.getHost(), app);
        await("the control config", () -> manager.getControlConfig().getSDKAvailable());
        // the config is parsed before the task cache is set up for this app: wait for both
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("tranceiverControl")) {
                thread.join(20000);
            }
        }
    }

    /**
     * The events reported under name (ENQ_ is added), as Reporter logs them: "{key=value, ..}".
     */
    public static List<String> reports(String name) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MGPA-Reporter")) {
            if (item.msg.startsWith("ENQ_" + name + " {")) {
                list.add(item.msg.substring(item.msg.indexOf('{')));
            }
        }
        return list;
    }

    /**
     * The value of a field with no comma in a report.
     */
    public static String field(String report, String key) {
        Matcher matcher = Pattern.compile("[{ ]" + Pattern.quote(key) + "=([^,}]*)").matcher(report);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The localTaskApi object of the last message the callback got for cmd (any case), waiting
     * for it. A refusal carries it as JSON text, a result as an object.
     */
    public JSONObject localTaskResult(String cmd) throws Exception {
        JSONObject[] found = new JSONObject[1];
        await("the " + cmd + " result", () -> {
            for (String message : messages) {
                try {
                    JSONObject json = new JSONObject(message);
                    Object api = json.opt("localTaskApi");
                    JSONObject result = api instanceof String ? new JSONObject((String) api) : (JSONObject) api;
                    if (result != null && cmd.equalsIgnoreCase(result.optString("cmd"))) {
                        found[0] = result;
                    }
                } catch (Exception e) {
                    // not a local task's message
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    @Override
    public void close() throws Exception {
        reset();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.close();
    }

    private void reset() throws Exception {
        set("runningFlag", false);
        Thread thread = (Thread) get("mThread");
        if (thread != null) {
            thread.join(20000);
        }
        set("hasInitInnerModule", false);
        set("controlConfig", new ControlConfig());
        set("baseConfig", new BaseConfig());
        ((ArrayList<?>) get("taskList")).clear();
        manager.lastQueryTaskCloudTime = 0;
        manager.randomUrl = null;
        manager.registerCallback(null);
    }

    private Object get(String name) throws Exception {
        Field field = TransceiverManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(manager);
    }

    private void set(String name, Object value) throws Exception {
        Field field = TransceiverManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(manager, value);
    }
}
