package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.tencent.tkd.downloader.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PreDownloadPkg {

    public enum DownloadStatus {
        FAILED(-1),
        CREATED(0), START(1), PROGRESS(2), PAUSE(3), COMPLETE(4);
        private int status;

        DownloadStatus(int status) {
            this.status = status;
        }
    }


    private final String md5;
    public String jobSummary;
    public String path;
    public long downloadedSize;
    public int progress;
    public int lastLoggedProgress;
    public StringBuilder logBuffer;
    public StringBuilder infoBuffer;

    private DownloadStatus status;

    private final DownloadInfo downloadInfo;

    public PreDownloadPkg(String fileName,
                          String md5,
                          String url,
                          long fileSize,
                          String relativeDownloadPath,
                          boolean canDownloadFrom3G
    ) {
        this.downloadInfo = new DownloadInfo.Builder(url)
                .fileSize(fileSize)
                .fileName(fileName)
                .mobileCanDownload(canDownloadFrom3G)
                .folderPath(BgPreDownloadManager.mConfig.getDownloadPath())
                .build();
        this.md5 = md5;
        this.path = relativeDownloadPath;
        this.status = DownloadStatus.CREATED;
        logBuffer = new StringBuilder();
        infoBuffer = new StringBuilder();
    }


    public static PreDownloadPkg fromJson(JSONObject jsonObject) throws JSONException {
        return new PreDownloadPkg(jsonObject.getString("pkg"),
                jsonObject.getString("md5"),
                jsonObject.getString("url"),
                jsonObject.getLong("size"),
                jsonObject.optString("path", ""),
                BgPreDownloadManager.mConfig.isCanMobileNet()

        );
    }

    public void setSummary(String summary) {

    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public String getFileName() {
        return downloadInfo.fileName;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fileSize", downloadInfo.fileSize);
            jsonObject.put("progress", progress);
            jsonObject.put("downloadStatus", status);
            jsonObject.put("md5", md5);
            jsonObject.put("fileName", downloadInfo.fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getMd5() {
        return md5;
    }

    public long getFileSize() {
        return downloadInfo.fileSize;
    }
}
