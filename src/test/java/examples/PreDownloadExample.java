package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.core.PreDownloadService;
import com.belmeno.tgpa.bgdownload.IBgPreDownloadServer;
import com.belmeno.tgpa.bgdownload.IPreDownloadCallback;
import com.tencent.tkd.downloader.host.RangeFileServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Binds the pre-download service as another app would, starts a pre-download of two files from the local
 * job and file server, and prints each event the service sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadExample {
    @Test
    public void preDownloadTwoFiles() throws Exception {
        RangeFileServer server = new RangeFileServer();
        JSONArray files = new JSONArray();
        for (String name : new String[]{"patch-1.pak", "patch-2.pak"}) {
            byte[] data = new byte[256 * 1024];
            new Random(name.hashCode()).nextBytes(data);
            files.put(new JSONObject().put("pkg", name).put("md5", DigestUtils.md5Hex(data))
                    .put("url", server.put(name, data)).put("size", data.length));
        }
        server.put("config", "{\"strategy\":{\"enabled\":true,\"libTypes\":[\"PEACE\",\"OWN\"]}}".getBytes());
        server.put("job", new JSONObject().put("isDownload", true).put("pkgList", files).toString().getBytes());
        // the setting that names the job server
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("bgdownload_server", server.url(""));

        IBgPreDownloadServer service = IBgPreDownloadServer.Stub.asInterface(
                Robolectric.buildService(PreDownloadService.class).create().get().onBind(new Intent()));
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        service.registerPreDownloadEventCallback(new IPreDownloadCallback.Stub() {
            @Override
            public void onEvent(String func, String json) {
                System.out.println("event " + func + " " + json);
                events.add(func);
            }
        });
        System.out.println("service version " + service.getVersion());
        // the service fetches its cloud config first, then chooses a downloader
        for (int i = 0; i < 100 && BgPreDownloadManager.getInstance().getChooseDownloader() == null; i++) {
            Thread.sleep(50);
        }
        System.out.println("downloader " + BgPreDownloadManager.getInstance().getChooseDownloader());
        service.startPreDownload("{\"canDownloadMobile\":true,\"limitedSpeed\":200}");

        String event = "";
        for (int i = 0; i < 300 && !event.equals("onComplete") && !event.equals("onFail"); i++) {
            String next = events.poll(100, TimeUnit.MILLISECONDS);
            event = next == null ? event : next;
            // the service sends its end events 20 s after the end, on the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // the progress the service hands to the game side (to the log, as that channel is not in this bundle)
        ShadowLog.getLogsForTag("MGPA-BgDownloadCallback").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("total progress")).distinct().forEach(System.out::println);
        service.getPreDownloadFilesInfo();
        File folder = new File(BgPreDownloadManager.mConfig.getDownloadPath());
        System.out.println("files in " + folder + ": " + String.join(", ", folder.list()));
        server.stop();
    }
}
