package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Uploads one batch of the files a TransferFileV2Task picked: zips them and sends the zip as
 * destName with authCode to url, by method (cos-put unless the task names one).
 */
public class TransferFileV2SubTask extends TNetCommandTask {
    protected ArrayList<UploadFileInfo> fileList;

    public TransferFileV2SubTask(String name, long taskID, String type, Map<String, String> data, String taskScene, ArrayList<UploadFileInfo> fileList) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.fileList = fileList;
        this.data = new HashMap<>(data);
        this.result = new HashMap<>();
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("network_type", "");
        this.result.put("client_addr", "");
        this.result.put("filename", "");
        this.result.put("filesize", "");
        this.result.put("client_path", "");
        this.result.put("server_path", "");
        this.result.put("upload_time", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public boolean checkParamValid() {
        for (String key : new String[]{"authCode", "url", "destName"}) {
            if (data.get(key) == null || data.get(key).length() < 1) {
                return false;
            }
        }
        if (data.get("method") == null || data.get("method").length() < 1) {
            data.put("method", "cos-put");
        }
        return true;
    }

    @Override
    public void executeTask() {
        long startTime = System.currentTimeMillis();
        try {
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            result.put("filename", UploadFileInfo.getAllFileName(fileList));
            result.put("server_path", data.get("destName"));
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, String.format("forbidden task type %s", type));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            if (fileList.isEmpty()) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                return;
            }
            // the zip gets a name of its own: destName is the server's and may hold any path
            String zipPath = String.format(Locale.ENGLISH, "%s/ENQSDK/transferfile/%d_%s.zip",
                    FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), taskID, CosSigUtil.getUUID());
            ArrayList<String> paths = new ArrayList<>();
            for (UploadFileInfo info : fileList) {
                paths.add(info.fileHandle.getPath());
            }
            if (!FileUtil.compressMultiFiles(paths, zipPath)) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                return;
            }
            result.put("filesize", String.valueOf(FileUtil.getFileSize(zipPath)));
            result.put("client_path", zipPath);
            errorCode = ReportBase.getInstance().upload2Cos(zipPath, data.get("destName"), data.get("url"), data.get("authCode"), data.get("method"));
            FileUtil.deleteFile(zipPath);
            result.put("upload_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));
            status = errorCode == ErrorCode.SUCCESS.getKey() ? TaskStatus.DONE.getKey() : TaskStatus.FAILED.getKey();
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e));
        } finally {
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(System.currentTimeMillis() - startTime));
        }
    }
}
