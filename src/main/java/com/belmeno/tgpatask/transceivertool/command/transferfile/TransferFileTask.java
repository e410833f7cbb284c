package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The first form of the "log" task: uploads the file, or the files of the folder, that logPath
 * names (relative to the external files dir unless absolute), by method (tdm-binary unless named).
 * As in TransferFileV2Task, an absolute path must lie in a folder named after the package and no
 * path may hold "..".
 */
public class TransferFileTask extends TransferFileV2SubTask {

    public TransferFileTask(String name, long taskID, String type, Map<String, String> data, String taskScene) {
        super(name, taskID, type, data, taskScene, new ArrayList<UploadFileInfo>());
    }

    @Override
    public boolean checkParamValid() {
        String logPath = data.get("logPath");
        if (!data.containsKey("type") || logPath == null || logPath.length() < 1 || logPath.contains("..")) {
            return false;
        }
        if (data.get("method") == null || data.get("method").length() < 1) {
            data.put("method", "tdm-binary");
        }
        String exFileDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        File file = new File(logPath.startsWith("/") ? logPath : exFileDir + File.separator + logPath);
        String dir = file.isDirectory() ? file.getPath() : file.getParent();
        if (logPath.startsWith("/") && (dir == null || !dir.contains(TransceiverManager.getInstance().getAppContext().getPackageName()))) {
            return false;
        }
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        fileList.clear();
        for (File item : files == null ? new File[0] : files) {
            if (item.isFile()) {
                fileList.add(new UploadFileInfo(item));
            }
        }
        return super.checkParamValid();
    }
}
