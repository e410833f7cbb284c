package examples;

import static com.belmeno.tgpatask.Diagnosis.await;
import static com.belmeno.tgpatask.Diagnosis.reports;

import com.belmeno.tgpatask.Diagnosis;
import com.belmeno.tgpatask.host.ProbeServer;
import com.belmeno.tgpatask.host.ShadowWaitingSystemClock;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network diagnosis: init against the stand-in server on 127.0.0.1 (TLS), let it hand out a ping and
 * a UDP boce task against localhost, run the task loop, then detect the delay to the probe server
 * (UDP 40000). Prints the reports the SDK sends and the delay result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWaitingSystemClock.class)
public class NetworkDiagnosisExample {

    @Test
    public void diagnose() throws Exception {
        try (Diagnosis game = new Diagnosis(); ProbeServer probe = new ProbeServer(40000, 0, 42000)) {
            probe.latencyMs = 5;
            game.init(game.allOn());
            System.out.println("control config from https://" + game.server.getHost() + ": " + game.server.controlConfig);
            game.manager.setTaskConfig(new JSONObject().put("whiteList", new JSONArray().put("localhost")).put("ldnsSwitch", false).toString());
            game.server.tasks.add(new JSONObject("{taskID:1,name:ping,msg:{type:ping,host:localhost,count:'3',method:native}}"));
            game.server.tasks.add(new JSONObject("{taskID:2,name:boce,msg:{type:boce,method:UDP,host:localhost,port:'40000',count:'3',content:hello}}"));

            game.manager.start();
            // localhost has an IPv4 and an IPv6 address: each task runs once for each
            await("the task reports", () -> reports("ping").size() == 2 && reports("boce").size() == 2);
            for (String name : new String[]{"init", "sdk", "ping", "boce"}) {
                for (String report : reports(name)) {
                    System.out.println("ENQ_" + name + " " + report);
                }
            }

            List<ArrayList<NetworkInfo>> results = new CopyOnWriteArrayList<>();
            ArrayList<String> ips = new ArrayList<>();
            ips.add("127.0.0.1");
            game.manager.detectNetDelayInfo(new NetworkInfoParam.Builder().count(5).size(64).sotimeout(500).waittime(5000)
                    .localSessionId("example").ips(ips).build(), new NetworkInfoCallback() {
                @Override
                public void notifyDelayInfo(ArrayList<NetworkInfo> infos) {
                    results.add(infos);
                }

                @Override
                public void notifyBandwidth(String result) {
                }
            });
            await("the delay", () -> !results.isEmpty() && !reports("detect").isEmpty());
            for (NetworkInfo info : results.get(0)) {
                System.out.println("delay (ip, address, ms, loss): " + info.generateResult() + "   samples: " + info.generateDetail());
            }
            System.out.println("ENQ_detect " + reports("detect").get(0));
        }
    }
}
