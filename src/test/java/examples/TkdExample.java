package examples;

import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.TkdDownload;
import com.tencent.tkd.downloader.TkdDownloaderConfig;
import com.tencent.tkd.downloader.host.RangeFileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a file from a local range server at 128 KB/s, pauses it, and resumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TkdExample {
    private final LinkedBlockingQueue<DownloadStatus> statuses = new LinkedBlockingQueue<>();

    @Test
    public void downloadPauseResume() throws Exception {
        byte[] data = new byte[512 * 1024];
        new Random(1).nextBytes(data);
        RangeFileServer server = new RangeFileServer();
        String url = server.put("game-pack.bin", data);
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");

        ITkdDownloader downloader = TkdDownload.downloader(RuntimeEnvironment.getApplication(),
                new TkdDownloaderConfig.Builder().limitedSpeed(128 * 1024).build());
        downloader.addDownloadListener((status, info) -> {
            System.out.println("event " + status + ": " + info.fileName + " " + info.progress + "% "
                    + info.downloadedSize + " bytes, " + info.speed + " B/s");
            statuses.add(status);
        });
        System.out.println("start -> " + downloader.startDownload(new DownloadInfo.Builder(url)
                .fileName("game-pack.bin").folderPath(folder.getPath()).build()));
        waitFor(DownloadStatus.PROGRESS);
        Thread.sleep(1000);

        downloader.pauseDownload(url);
        waitFor(DownloadStatus.PAUSE);
        DownloadTaskInfo paused = downloader.getDownload(url);
        System.out.println("paused at " + paused.downloadedSize + " of " + paused.fileSize + " bytes");

        System.out.println("resume -> " + downloader.startDownload(url));
        waitFor(DownloadStatus.COMPLETE);
        System.out.println("server saw ranges " + server.ranges);
        byte[] got = Files.readAllBytes(new File(folder, "game-pack.bin").toPath());
        System.out.println("file " + folder + "/game-pack.bin, " + got.length + " bytes, same as served: "
                + Arrays.equals(data, got));
        server.stop();
    }

    private void waitFor(DownloadStatus wanted) throws InterruptedException {
        DownloadStatus status;
        do {
            status = statuses.poll(30, TimeUnit.SECONDS);
        } while (status != null && status != wanted);
    }
}
