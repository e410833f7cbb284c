/*
 * Turns a file-transfer command into queued upload subtasks. checkParamValid turns the command map
 * into fields: an absolute log path, a time window in seconds, a file cap, auth codes, url and
 * destination name. It must run before executeTask, which reads those fields. executeTask checks
 * that the task type is allowed and that the path passes the package-directory check. It then
 * collects the files modified inside the window, keeps the newest ones, and groups them into
 * batches. Each batch is queued as a TransferFileV2SubTask with its own auth code and numbered
 * destination name, while status, error code and timings go into the result map.
 */
package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransferFileV2Task extends TNetCommandTask {
    /**
     * Batch limits: a batch closes at 20 files, and the whole task fails if more than 100 files
     * match before trimming.
     */
    private static final int DEFAUT_TASK_FILE_MAX_NUM = 20;
    private static final int DEFAUT_TOTAL_FILE_MAX_NUM = 100;
    /**
     * Files above this size are uploaded alone, and a batch is closed as soon as its summed size
     * exceeds it.
     */
    private static final long DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE = 80 * 1024 * 1024;
    // 默认文件修改时间周期
    private static final long DEFAULT_FILE_MODIFY_TIME_INTERVAL = 7 * 24 * 3600;

    /**
     * Filled by checkParamValid from the command map; executeTask relies on them being set first.
     */
    private String urlParam = "";
    private String logPathParam = "";
    private String authCodesParam = "";
    private String destNameParam = "";
    private long startTimeParam = 0L;
    private long endTimeParam = 0L;
    private int maxFileNumParam = 0;

    /**
     * The incoming map is copied, so the defaults later written into data (maxFileNum, bucket,
     * sensitiveInfo) do not touch the caller's map.
     */
    public TransferFileV2Task(String name, long taskID, String type, Map<String, String> data, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(data);
        // Every report key is pre-filled with an empty string so the map has the same keys even
        // when the task fails early; prepare and executeTask overwrite them later.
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


    /**
     * Returns false when the external files dir or the package name is unavailable, or when the
     * path contains "..". A path not starting with "/" is accepted as is.
     */
    private boolean checkFileGDPR(String fileName) {
        String sdRootPath = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String packageName = TransceiverManager.getInstance().getAppContext().getPackageName();
        if (sdRootPath == null || sdRootPath.length() == 0 || packageName == null || packageName.length() == 0) {
            return false;
        }

        if (fileName.contains("..")) {
            return false;
        }

        //白名单策略，判断文件Dir，若不以sdcard路径为开头，均认为普通文件
        if (!fileName.startsWith("/")) {
            return true;
        }

        //判断文件所在目录路径中带有packageName的为在sdcard业务子目录下，也为普通文件
        String dirPath = fileName.endsWith("/") ? fileName.substring(0, fileName.length() - 1) : fileName;
        if (!FileUtil.checkDirExsits(dirPath)) {
            dirPath = dirPath.substring(0, Math.max(dirPath.lastIndexOf("/"), 0));
        }
        // An absolute path is accepted only if that directory path contains the app's package name
        // somewhere in it.
        return dirPath.contains(packageName);
    }

    /**
     * 判断文件修改时间是否在 start 和 end 之间，包含边界
     */
    private boolean checkFileModifyTime(File file, long start, long end) {
        if (file == null) {
            return false;
        }
        boolean result = false;
        // lastModified is in milliseconds, so it is divided down to seconds to match the window
        // set in checkParamValid. A missing file reports 0, which falls inside the window only
        // when start is 0 or less.
        long fileModifyTime = file.lastModified() / 1000;
        if (fileModifyTime >= start && fileModifyTime <= end) {
            result = true;
        }
        return result;
    }

    /**
     * 获得指定文件名列表中所有文件总的文件大小
     */
    private long getAllFileSize(ArrayList<UploadFileInfo> allFileList) {
        long allFileSize = 0;
        for (UploadFileInfo fileInfo : allFileList) {
            allFileSize += fileInfo.fileSize;
        }
        return allFileSize;
    }

    /**
     * Looks only at the direct regular files of dir, with no recursion into subdirectories. With a
     * pattern, the whole file name must match (matches, not find), and only files inside the time
     * window are kept.
     */
    private ArrayList<UploadFileInfo> getFileList(File dir, java.util.regex.Pattern pattern, long start, long end) {
        ArrayList<UploadFileInfo> fileList = new ArrayList<UploadFileInfo>();
        if (dir == null || !dir.isDirectory()) {
            return fileList;
        }

        File[] allfiles = dir.listFiles();
        if (allfiles == null || allfiles.length == 0) {
            return fileList;
        }

        for (File file : allfiles) {
            if (file.isFile() && this.checkFileModifyTime(file, start, end)) {
                if (pattern == null) {
                    UploadFileInfo info = new UploadFileInfo(file);
                    fileList.add(info);
                } else {
                    Matcher matcher = pattern.matcher(file.getName());
                    if (matcher.matches()) {
                        UploadFileInfo info = new UploadFileInfo(file);
                        fileList.add(info);
                    }
                }

            }
        }

        return fileList;
    }

    /**
     * 指定文件或目录下的文件
     *
     * @param dir 指定日志文件完整路径或日志文件目录
     */
    private ArrayList<UploadFileInfo> getFileList(String dir, long start, long end) {
        ArrayList<UploadFileInfo> fileList = new ArrayList<UploadFileInfo>();
        File dirFile = new File(dir);
        //指定文件
        if (dirFile.isFile() && this.checkFileModifyTime(dirFile, start, end)) {
            UploadFileInfo info = new UploadFileInfo(dirFile);
            fileList.add(info);
            return fileList;
        }
        //指定目录
        else if (dirFile.isDirectory()) {
            return this.getFileList(dirFile, null, start, end);
        }

        return fileList;
    }

    /**
     * Resolves the log path in two ways. If FileUtil reports the path exists, it is read as a file
     * or directory. Otherwise the last path segment is read as a regex over file names in its
     * parent directory. For example, "/a/logs/app_.*\.log" scans "/a/logs" for names matching
     * "app_.*\.log".
     */
    private ArrayList<UploadFileInfo> getUploadFileList(String dir, long start, long end) {
        if (dir != null && dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }
        if (FileUtil.checkFileExsits(dir)) {
            return this.getFileList(dir, start, end);
        }
        int index = 0;
        ArrayList<UploadFileInfo> fileList = new ArrayList<UploadFileInfo>();

        //非完整路径，通过正则表达式进行匹配
        index = dir.lastIndexOf("/");
        String dirPath = dir.substring(0, index);
        //匹配目录不存在，返回空列表，设置TaskStatus.FAILED
        if (!FileUtil.checkDirExsits(dirPath)) {
            // The empty list makes executeTask fail with ERROR_SYSTEM_FILELIST_EMPTY.
            return fileList;
        }

        //对包含正则表达式的文件进行匹配并遍历
        index += 1;
        String fileName = dir.substring(index, dir.length());
        java.util.regex.Pattern pattern = null;
        try {
            pattern = java.util.regex.Pattern.compile(fileName);
        } catch (Exception e) {
            LogUtil.d("TGPATask_Task", "file name compile pattern failed!");
            return fileList;
        }

        return this.getFileList(new File(dirPath), pattern, start, end);
    }

    /**
     * The release-list check runs before the path check, so a disabled task type reports
     * ERROR_CONFIG_FUNC_CLOSE even for a bad path.
     */
    private ErrorCode prepare() {
        if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)) {
            LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", this.type));
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE;
        }
        if (!this.checkFileGDPR(logPathParam)) {
            LogUtil.debug("TaskId=%d Failed: checkFileGDPR fail", this.taskID);
            return ErrorCode.ERROR_PRIVATE_FILE;
        }


        // The report records the raw logPath and destName from the command, not the absolute path
        // or the numbered names given to subtasks.
        this.result.put("filename", this.data.get("logPath"));
        this.result.put("client_path", this.data.get("logPath"));
        this.result.put("server_path", this.data.get("destName"));
        this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
        this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
        return ErrorCode.SUCCESS;
    }


    /**
     * Returns false when type is missing, or when logPath, authCodes, url or destName is missing
     * or empty. Malformed startTime or endTime numbers also return false.
     */
    @Override
    public boolean checkParamValid() {
        if (this.data == null) {
            return false;
        }

        if (!this.data.containsKey("type")) {
            return false;
        }

        if (this.data.containsKey("logPath") && this.data.get("logPath") != null && this.data.get("logPath").length() >= 1) {
            String logPath = this.data.get("logPath");

            //日志文件完整路径传入的是相对路径，默认放到对应路径
            if (logPath.startsWith("/")) {
                // A relative logPath is placed under the app's external files dir, so
                // checkFileGDPR and the file scan see an absolute path.
                this.logPathParam = logPath;
            } else {
                String exfilePath = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
                this.logPathParam = exfilePath + File.separator + logPath;
            }
        } else {
            return false;
        }

        // file times are compared in seconds (checkFileModifyTime)
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        //指定时间验证
        try {
            // endTime is clamped to now, so later times are cut to the current second.
            if (this.data.containsKey("endTime")) {
                long endTime = Long.parseLong(this.data.get("endTime"));
                if (endTime <= currentTimeStamp) {
                    this.endTimeParam = endTime;
                } else {
                    this.endTimeParam = currentTimeStamp;
                }
            } else {
                this.endTimeParam = currentTimeStamp;
            }
            if (this.data.containsKey("startTime")) {
                long startTime = Long.parseLong(this.data.get("startTime"));
                //非法的startTime，设置默认值
                if (startTime >= this.endTimeParam) {
                    this.startTimeParam = this.endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
                } else {
                    this.startTimeParam = startTime;
                }
            } else {
                this.startTimeParam = this.endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
            }
        } catch (Exception e) {
            LogUtil.debug("parse start/end time exception!");
            return false;
        }
        //上传文件个数验证
        try {
            // A missing maxFileNum makes parseInt throw and lands in the catch. Any value outside
            // 1..10, or unparsable, becomes 10 and is written back into data, where the subtasks
            // see it.
            int maxFileNum = Integer.parseInt(this.data.get("maxFileNum"));
            if (maxFileNum < 1 || maxFileNum > 10) {
                data.put("maxFileNum", String.valueOf(10));
                this.maxFileNumParam = 10;
            } else {
                this.maxFileNumParam = maxFileNum;
            }
        } catch (Exception e) {
            data.put("maxFileNum", String.valueOf(10));
            this.maxFileNumParam = 10;
        }

        if (this.data.containsKey("authCodes") && this.data.get("authCodes") != null && this.data.get("authCodes").length() >= 1) {
            this.authCodesParam = this.data.get("authCodes");
        } else {
            return false;
        }

        if (this.data.containsKey("url") && this.data.get("url") != null && this.data.get("url").length() >= 1) {
            this.urlParam = this.data.get("url");
        } else {
            return false;
        }

        if (this.data.containsKey("destName") && this.data.get("destName") != null && this.data.get("destName").length() >= 1) {
            this.destNameParam = this.data.get("destName");
        } else {
            return false;
        }

        // A missing or empty bucket defaults to "transceivertool"; sensitiveInfo only needs to be
        // present and defaults to "".
        if (this.data.containsKey("bucket") && this.data.get("bucket") != null && this.data.get("bucket").length() >= 1) {
        } else {
            this.data.put("bucket", "transceivertool");
        }

        if (this.data.containsKey("sensitiveInfo") && this.data.get("sensitiveInfo") != null) {
        } else {
            this.data.put("sensitiveInfo", "");
        }

        return true;
    }

    @Override
    public void executeTask() {
        // Wall-clock start used for the total time that finally writes into the result, even when
        // the task returns early.
        long startTime = System.currentTimeMillis();

        try {
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID, this.data.toString(), startTime));

            ErrorCode errorCode = this.prepare();
            if (errorCode != ErrorCode.SUCCESS) {
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = errorCode.getKey();
                return;
            }

            //使用正则表达式分别查找对应文件
            ArrayList<UploadFileInfo> srcFileList = this.getUploadFileList(this.logPathParam, this.startTimeParam, this.endTimeParam);
            if (srcFileList.size() == 0) {
                LogUtil.debug("TaskId=%d Failed: Get src filelist is empty", this.taskID);
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return;
            }
            //文件数量太大，兜底策略
            if (srcFileList.size() > DEFAUT_TOTAL_FILE_MAX_NUM) {
                LogUtil.debug("TaskId=%d Failed: Get src filelist is too large, more then 100.", this.taskID);
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                return;
            }

            //按照文件修改时间排序
            Collections.sort(srcFileList, new Comparator<UploadFileInfo>() {
                @Override
                public int compare(UploadFileInfo fileInfo, UploadFileInfo t1) {
                    // Arguments are compared in reverse order, so larger modifyTime (newer files)
                    // come first and the trim below keeps the newest ones.
                    return Long.compare(t1.modifyTime, fileInfo.modifyTime);
                }
            });

            // 取前 maxFileNumParam 个文件
            if (srcFileList.size() > this.maxFileNumParam) {
                // Clearing the subList view removes the tail from srcFileList itself.
                srcFileList.subList(this.maxFileNumParam, srcFileList.size()).clear();
            }

            LogUtil.debug("TaskId=%d, all file name: %s.", this.taskID, UploadFileInfo.getAllFileName(srcFileList));
            long allFileSize = this.getAllFileSize(srcFileList);
            // Computed but not read afterwards in this method.
            long allFileSizeLimit = allFileSize / 10;
            allFileSizeLimit = Math.max(allFileSizeLimit, DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE);
            //文件上传时，对应的authCodes 从 j = 1 开始；此后压缩或上传文件，authCodes分配时，保证和j保持对应
            String[] authCodeList = this.authCodesParam.split(";;");

            long subTaskFileSizeCount = 0L;
            ArrayList<UploadFileInfo> subTaskFileList = null;
            int j = 1;
            // i only advances inside the body. The loop also stops once every auth code from index
            // 1 on is used, so any files left after that are not queued.
            for (int i = 0; i < srcFileList.size() && j <= authCodeList.length - 1; ) {
                // A fresh batch is started lazily after each flush, with its size counter reset.
                if (subTaskFileList == null) {
                    subTaskFileList = new ArrayList<UploadFileInfo>();
                    subTaskFileSizeCount = 0L;
                }
                //每个文件 处理
                UploadFileInfo uploadFileInfo = srcFileList.get(i);
                //文件大小超过 80M ，那么单独上传
                if (uploadFileInfo.fileSize > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE) {
                    // A file too large for batching gets its own subtask. Its logPath is the
                    // file's own path, and it uses auth code j and destination "<destName>_j".
                    ArrayList<UploadFileInfo> singlelist = new ArrayList<UploadFileInfo>();
                    singlelist.add(uploadFileInfo);
                    String authCode = authCodeList[j];
                    String logPathResult = singlelist.get(0).fileHandle.getPath();
                    String destName = String.format(Locale.ENGLISH, "%s_%d", this.destNameParam, j);

                    HashMap<String, String> dataHashMap = new HashMap<String, String>(this.data);
                    dataHashMap.put("authCode", authCode);
                    dataHashMap.put("destName", destName);
                    dataHashMap.put("logPath", logPathResult);

                    TransferFileV2SubTask task = new TransferFileV2SubTask(this.name, this.taskID, "log", dataHashMap, this.taskScene, singlelist);
                    TransceiverManager.getInstance().addTaskList(-1, task);
                    LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", this.taskID, logPathResult, destName);
                    j++;
                    ++i;
                    // Skips the batch handling below, so an oversized file never enters or closes
                    // the open batch.
                    continue;
                }

                //subTaskFileList 用于存储不超过 80M 的文件， subTaskFileSizeCount 记录当前这批 log 的大小
                subTaskFileList.add(uploadFileInfo);
                subTaskFileSizeCount += uploadFileInfo.fileSize;

                //当前此批 log 大小超过 80M ；或者当前此批 log 个数达到 20 个文件
                if (subTaskFileSizeCount > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE || subTaskFileList.size() >= DEFAUT_TASK_FILE_MAX_NUM) {
                    String authCode = authCodeList[j];
                    // Batch subtasks carry the resolved log path, not a single file path; the file
                    // list itself is passed to the subtask.
                    String logPathResult = this.logPathParam;
                    String destName = String.format(Locale.ENGLISH, "%s_%d", this.destNameParam, j);

                    HashMap<String, String> dataHashMap = new HashMap<String, String>(this.data);
                    dataHashMap.put("authCode", authCode);
                    dataHashMap.put("destName", destName);
                    dataHashMap.put("logPath", logPathResult);


                    TransferFileV2SubTask task = new TransferFileV2SubTask(this.name, this.taskID, "log", dataHashMap, this.taskScene, subTaskFileList) ;
                    TransceiverManager.getInstance().addTaskList(-1, task);
                    LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", this.taskID, logPathResult, destName);
                    // Setting subTaskFileList to null makes the next iteration open a new batch.
                    subTaskFileList = null;
                    j++;
                }
                ++i;
            }


            //将剩余 list 加到最后的任务中
            if (subTaskFileList != null && subTaskFileList.size() > 0 && j < authCodeList.length) {
                String authCode = authCodeList[j];
                String logPathResult = this.logPathParam;
                String destName = String.format(Locale.ENGLISH, "%s_%d", this.destNameParam, j);

                HashMap<String, String> dataHashMap = new HashMap<String, String>(this.data);
                dataHashMap.put("authCode", authCode);
                dataHashMap.put("destName", destName);
                dataHashMap.put("logPath", logPathResult);

                TransferFileV2SubTask task = new TransferFileV2SubTask(this.name, this.taskID, "log", dataHashMap, this.taskScene, subTaskFileList) ;
                TransceiverManager.getInstance().addTaskList(-1, task);
                LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", this.taskID, logPathResult, destName);
            }

            // DONE means the subtasks were queued, not that any upload finished.
            this.status = TaskStatus.DONE.getKey();
            this.errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.debug("TaskId=%d Fail:%s", this.taskID, e.toString());
        } finally {
            long endTime = System.currentTimeMillis();
            LogUtil.debug("TaskId=%d End, total time: %d", this.taskID, endTime - startTime);
            // Runs on every exit path, including early returns, so event_code always reflects the
            // final errorCode.
            this.result.put("event_code", String.valueOf(this.errorCode));
            this.result.put("event_total_time", String.valueOf(endTime - startTime));
        }
    }

}
