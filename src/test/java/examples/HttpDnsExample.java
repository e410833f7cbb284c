package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import com.tencent.gcloud.httpdns.HttpDnsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import standin.httpdns.HttpDnsServer;

/**
 * HTTP DNS: init against the stand-in server on 127.0.0.1, then resolve two names, the first one
 * twice (the second time from the cache, with no query to the server).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsExample {

    @Test
    public void resolve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's network has an IPv4 and an IPv6 address
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.10"), 24));
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("2001:db8::10"), 64));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);

        HttpDnsServer server = new HttpDnsServer(Map.of("game.example.test", List.of("203.0.113.7", "2001:db8::7")), "example-secret");
        String serverAddress = server.start();
        HttpDnsService service = new HttpDnsService();
        service.init(app, "example-app", "example-secret", serverAddress, false, 2000);
        for (String name : new String[]{"game.example.test", "localhost", "game.example.test"}) {
            String ips = service.getAddrByName(name);
            System.out.println(name + " -> " + ips + "   (queries the server has had: " + server.getQueries() + ")");
        }
        server.stop();
    }
}
