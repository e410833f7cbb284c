package com.belmeno.mgpa.bgdownload.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.PreDownloadConfig;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.util.DownloadUtil;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.tencent.tkd.downloader.TkdDownload;
import com.tencent.tkd.downloader.db.DownloadDbStore;
import com.tencent.tkd.downloader.host.RangeFileServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CommonDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hotfixMovesEachGoodFileIntoPlace() throws Exception {
        Reflect.onClass(TkdDownload.class).set("downloader", null);
        Reflect.onClass(DownloadDbStore.class).set("instance", null);
        AppUtil.init(app);
        BgPreDownloadManager.getInstance().init(new PreDownloadConfig(true, "", 0, "", CtrlRole.ROM, false));
        RangeFileServer server = new RangeFileServer();
        byte[] data = new byte[32 * 1024];
        new Random(7).nextBytes(data);
        JSONArray pkgs = new JSONArray();
        for (String name : new String[]{"good.pak", "bad.pak", "busy.pak"}) {
            String md5 = DigestUtils.md5Hex(name.equals("bad.pak") ? new byte[1] : data);
            pkgs.put(new JSONObject().put("pkg", name).put("md5", md5).put("url", server.put(name, data))
                    .put("size", data.length));
        }
        server.put("hotfix", new JSONObject().put("isDownload", true).put("pkgList", pkgs).toString().getBytes());
        // a folder stands where busy.pak goes, so it can't be moved there
        File busy = new File(AppUtil.getAppExFilesDir(), "busy.pak");
        assertTrue(new File(busy, "keep").mkdirs());

        CommonDownloader downloader = CommonDownloader.getInstance();
        downloader.startDownload(server.url("hotfix"));
        for (int i = 0; i < 100 && (downloader.preDownloadJob.getStatus() != PreDownloadJobStatus.INFO_FETCH_END
                || downloader.preDownloadJob.hasUnfinishedPkg()); i++) {
            Thread.sleep(100);
        }
        server.stop();

        assertArrayEquals(data, Files.readAllBytes(new File(AppUtil.getAppExFilesDir(), "good.pak").toPath()));
        assertFalse(new File(DownloadUtil.getDownloadPath(), "good.pak").exists());
        assertFalse(new File(DownloadUtil.getDownloadPath(), "bad.pak").exists());
        assertEquals(PreDownloadPkg.DownloadStatus.FAILED,
                downloader.preDownloadJob.getPkgByFileName("bad.pak").getStatus());
        assertEquals(PreDownloadPkg.DownloadStatus.FAILED,
                downloader.preDownloadJob.getPkgByFileName("busy.pak").getStatus());
        String reports = ShadowLog.getLogsForTag("MGPA-Reporter").toString();
        assertTrue(reports, reports.matches("(?s).*code=-1002, file=bad.pak.*"));
        assertTrue(reports, reports.matches("(?s).*code=-1003, file=busy.pak.*"));
    }
}
