/*
 * Captures Android logcat output for one task, zips it and uploads it, filling event fields in the
 * result map. checkParamValid fills in defaults and clamps the task data. executeTask then creates
 * the log folders and builds one LogcatThread per buffer type parsed from type_filter. A
 * background thread starts the collectors, waits up to duration seconds, compresses the log folder
 * and uploads it through ReportBase, then calls reportResult. The caller of executeTask waits up
 * to five seconds for every collector to signal that its run has begun. The collectors share
 * resultBuffer, threadMap and both latches, and stop interrupts them and empties threadMap.
 */
package com.belmeno.tgpatask.transceivertool.command.syslog;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SysLogTask extends TNetCommandTask {

    /**
     * Sized to the number of collectors in startLogCatThread; each collector counts it down at the
     * very end of run, after its file and process are released.
     */
    private CountDownLatch countDownLatch = null;
    /**
     * Each collector counts this down as soon as its run begins, before any file work.
     * executeTask's finally block waits on it to tell whether the threads started, not whether
     * capture succeeded.
     */
    private CountDownLatch countDownLatchAfterCreateThread = null;

    /**
     * Keyed by the enum's value string, so a buffer type repeated in type_filter yields one
     * collector. stop empties it, after which stop returns early.
     */
    private Map<String, LogcatThread> threadMap;
    /**
     * Joined to the app's external files folder. Each task gets this plus its taskID for raw logs,
     * and all tasks share this plus "zipFiles/" for archives.
     */
    private static final String logCatDir = "/ENQSDK/logcat/";
    /**
     * Empty until executeTask sets it; LogcatThread reads it in its constructor, so collectors
     * must be built only after it is assigned.
     */
    private String logCatDirPath = "";
    private String logCatZipPath = "";
    private Thread executeThread = null;
    /**
     * A StringBuffer because several collectors append "type:done;" or "type:failed;" to it
     * concurrently; its text becomes threads_result.
     */
    private StringBuffer resultBuffer = new StringBuffer();

    /**
     * Used both as the upper bound for max_size in MB and as the 1024 factor when converting MB to
     * bytes, e.g. max_size 10 gives 10*1024*1024 = 10485760 bytes.
     */
    private static final long maxFileSize = 1024; //日志上传文件最大大小(MB)

    /**
     * Set by zipFiles, then read by uploadFiles and by the filesize and client_path result fields.
     */
    private String zipFilePath = "";


    public SysLogTask(String name, long taskID, String type, Map<String, String> map, String taskScene) {
        this.taskScene = taskScene;
        this.name = name;
        this.taskID = taskID;
        this.type = type;

        result = new HashMap<>();
        data = new HashMap<>();
        // Entries are copied into a new map, so the defaults that checkParamValid writes do not
        // reach the caller's map.
        data.putAll(map);
        threadMap = new HashMap<>();

        // 事件参数上报：初始化
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("type_filter", "");
        result.put("duration", "");
        result.put("threads_result", "");
        result.put("threads_status", "");
        result.put("exec_time", "");
        result.put("filename", "");
        result.put("filesize", "");
        result.put("client_path", "");
        result.put("server_path", "");
        result.put("upload_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    /**
     * The constant names are the tokens accepted in type_filter because initLogCatThread uses
     * valueOf, which is case-sensitive; "Main" is rejected.
     */
    private enum LogCatType {
        //与logcat -b 参数是一致的
        base("base"),
        radio("radio"),
        system("system"),
        events("events"),
        main("main");

        String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        LogCatType(String value) {
            this.value = value;
        }
    }

    /**
     * One collector per buffer type; it streams logcat lines into logcat_<type>.log until it is
     * interrupted or its byte limit is reached.
     */
    private class LogcatThread extends Thread {
        private final Object lockObject = new Object();
        private LogCatType type;
        private String filter;
        List<String> logCmdList = new ArrayList<>();
        List<String> logClearCmdList = new ArrayList<>();
        String logcatPath = "";

        /**
         *
         * @param filter 日志过滤字符串
         * @param type 日志类型枚举
         */
        LogcatThread(String filter, LogCatType type) {
            this.type = type;
            this.filter = filter;
            // Example: the item "radio:RIL" builds "logcat -b radio -s RIL". The base type omits
            // -b, so logcat reads its default buffers, and an empty filter omits -s.
            logCmdList.add("/system/bin/logcat");
            if (type != LogCatType.base) {
                logCmdList.add("-b");
                logCmdList.add(type.getValue());
            }
            if (filter != null && !filter.isEmpty()) {
                logCmdList.add("-s");
                logCmdList.add(filter);
            }

            logClearCmdList.add("/system/bin/logcat");
            logClearCmdList.add("-c");

            // If the folder path is still empty, logcatPath stays empty and the file steps in run
            // fail.
            if (logCatDirPath.length() > 0) {
                logcatPath = String.format("%s/logcat_%s.log", logCatDirPath, type.getValue());
            }
        }

        @Override
        public void run() {
            super.run();

            if (countDownLatchAfterCreateThread != null) {
                countDownLatchAfterCreateThread.countDown(); //标记当前线程已创建
            }
            LogUtil.i("TGPATask_Task", String.format("日志线程[%s]开始执行[type=%s][filter=%s]",
                    getName(), type.getValue(), filter));

            // Leftovers are removed because createNewFile below returns false for an existing
            // file, which would send the thread to the failed branch.
            if (!FileUtil.deleteFile(logcatPath)) {
                LogUtil.e("TGPATask_Task", String.format("删除文件[%s]失败", logcatPath));
            }

            File logFile = new File(logcatPath);
            if (logFile.exists()) {
                if (!logFile.delete()) {
                    LogUtil.e("TGPATask_Task", String.format("删除文件[%s]失败", logcatPath));
                }
            }

            ProcessBuilder builder = new ProcessBuilder();
            Process p = null;
            Process pClear = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            FileOutputStream fs = null;

            try {
                if (logFile.createNewFile()) {
                    LogUtil.i("TGPATask_Task", String.format("创建文件[%s]成功", logcatPath));
                    LogUtil.i("TGPATask_Task", String.format("开始采集[%s]日志", type.getValue()));
                    boolean isRun = true;
                    fs = new FileOutputStream(logFile, true);

                    // The clear command runs to completion before capture starts, so the file
                    // holds only lines logged from this point on.
                    pClear = builder.command(logClearCmdList).start();
                    pClear.waitFor();
                    pClear.destroy();

                    p = builder.command(logCmdList).start();
                    is = p.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    // max_size was clamped to 1..1024 by checkParamValid; a non-numeric value
                    // lands in the NumberFormatException handler and marks this type failed.
                    long maxSizeByte = Long.parseLong(data.get("max_size")) * maxFileSize * maxFileSize;
                    long curSizeByte = 0;
                    // A read happens only when the reader is ready, so readLine does not block and
                    // the interrupt flag is checked on each pass. Bytes are counted after the
                    // newline is added; with a 1 MB limit, the line that takes the total to
                    // 1048576 bytes or more is still written, and then capture stops.
                    while (true) {
                        if (!isInterrupted() && br.ready()) {
                            String line = br.readLine();
                            if (line != null) {
                                byte[] bs = String.format("%s\n", line).getBytes();
                                fs.write(bs); //写入byte到文件
                                curSizeByte += bs.length;
                                if (curSizeByte < maxSizeByte) {
                                    continue;
                                }
                                isRun = false; //超过max_size则中断采集
                            }
                        }

                        // Pauses 300 ms when no output is waiting. An interrupt during this wait
                        // throws InterruptedException into the handler below, so that type is
                        // reported as failed rather than done.
                        if (isRun && !br.ready()) {
                            synchronized (lockObject) {
                                lockObject.wait(300);
                            }
                        }

                        if (isInterrupted() || !isRun) {
                            break;
                        }
                    }

                    LogUtil.i("TGPATask_Task", String.format( "停止采集[%s]日志", type.getValue()));
                    resultBuffer.append(String.format("%s:done;",type.getValue()));
                } else {
                    LogUtil.e("TGPATask_Task", String.format("创建文件[%s]失败", logcatPath));
                    resultBuffer.append(String.format("%s:failed;",type.getValue()));
                }
            }
            catch (IOException e) {
                LogUtil.e("TGPATask_Task", String.format("创建文件[%s]失败", logcatPath));
                resultBuffer.append(String.format("%s:failed;",type.getValue()));
            } catch (InterruptedException e) {
                LogUtil.e("TGPATask_Task", String.format("线程[%s]被中断", getName()));
                resultBuffer.append(String.format("%s:failed;",type.getValue()));
            }catch (NumberFormatException e) {
                LogUtil.e("TGPATask_Task", String.format("线程[%s]获取最大值失败", getName()));
                resultBuffer.append(String.format("%s:failed;",type.getValue()));
            }finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (p != null) {
                    p.destroy();
                }

                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            LogUtil.i("TGPATask_Task", String.format("日志线程[%s]结束执行[type=%s][filter=%s]",
                    getName(), type.getValue(), filter));
            // Counted down after cleanup, including after a caught failure, so startLogCatThread's
            // await can finish.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }

    /**
     * Parses type_filter as "type:filter;type:filter". Example: "main:ActivityManager;radio;foo"
     * builds a main collector filtered by ActivityManager and an unfiltered radio collector, and
     * logs foo as unknown. A repeated type keeps its first filter. Returns ERROR_PARAM_REQ_INVALID
     * when no collector was built.
     */
    private int initLogCatThread() {
        String logCatType = data.get("type_filter");
        for (String item : logCatType.split(";")) {
            String[] temp = item.split(":");
            String type = temp[0].trim();
            String filter = "";

            if (temp.length > 1) {
                filter = temp[1].trim();
            }

            try {
                LogCatType catType = LogCatType.valueOf(type);
                if (threadMap.containsKey(catType.getValue())) {
                    LogUtil.i("TGPATask_Task", String.format("type[%s]已存在", catType.getValue()));
                } else {
                    LogcatThread thread = new LogcatThread(filter, catType);
                    // Daemon threads do not keep the process alive if capture is still running at
                    // exit.
                    thread.setDaemon(true);
                    thread.setName(String.format("enq_log_%s_thread", catType.getValue()));
                    threadMap.put(catType.getValue(), thread);
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask_Task", String.format("日志类型[%s]不存在", item));
            }
        }
        if (threadMap.size() < 1) {
            return ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Starts every collector, then waits up to duration seconds on the finish latch. On timeout,
     * stop interrupts the collectors, and the untimed await blocks until each has cleaned up and
     * counted down, so zipping never sees a file still being written. exec_time records the
     * wall-clock span.
     */
    private int startLogCatThread() {
        if (countDownLatch == null) {
        } else {
            countDownLatch = null;
        }
        // Must exist before any collector starts, because each one counts it down at the end of
        // its run.
        countDownLatch = new CountDownLatch(threadMap.size());

        long exeStartTimeStamp = System.currentTimeMillis();
        try {
            for (LogcatThread thread : threadMap.values()) {
                LogUtil.i("TGPATask_Task", String.format("线程[%s]启动", thread.getName()));
                thread.start();
            }
            // checkParamValid keeps duration within 1..3600, so the timeout is at most one hour.
            long duration = Integer.parseInt(data.get("duration"));
            if (countDownLatch.await(duration, TimeUnit.SECONDS)) {
                LogUtil.w("TGPATask_Task", "所有子线程已停止");
            } else {
                LogUtil.i("TGPATask_Task", "达到执行超时时间，主动停止子线程");
                stop();
                countDownLatch.await();
            }
        } catch (InterruptedException e) {
            LogUtil.i("TGPATask_Task", "收到中断信号");
            stop();
        }

        long exeOverTimeStamp = System.currentTimeMillis();

        result.put("exec_time", String.valueOf(exeOverTimeStamp - exeStartTimeStamp));

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * 压缩日志文件
     */
    private boolean zipFiles() {
        // Runs only if both the raw log folder and the zip folder exist. The canonical-path check
        // rejects a destName that resolves outside the zip folder; for example "../x.zip" resolves
        // to the parent folder and fails the startsWith test.
        File logcatFile = new File(logCatDirPath);
        File zipFiles = new File(logCatZipPath);
        if(logcatFile.exists() && zipFiles.exists()) {//文件是否存在
            String destName = data.get("destName");
            try {
                String basePath = zipFiles.getCanonicalPath() + File.separator;
                String targetPath = new File(logCatZipPath, destName).getCanonicalPath();
                if (!targetPath.startsWith(basePath)) {
                    LogUtil.e("TGPATask_Task", String.format("压缩文件路径无效[%s]", destName));
                    return false;
                }
            } catch (IOException e) {
                LogUtil.e("TGPATask_Task", String.format("压缩文件路径无效[%s]", destName));
                return false;
            }
            // logCatZipPath ends in "/", so plain concatenation gives the archive path inside that
            // folder.
            String zipFile = logCatZipPath + destName;
            zipFilePath = zipFile;
            return FileUtil.compress(logCatDirPath, zipFile);
        }
        return false;
    }


    @Override
    public boolean checkParamValid() {
        if (data == null) {
            return false;
        }
        if (data.containsKey("authCode") && data.get("authCode") != null && data.get("authCode").length() >= 1 &&
                data.containsKey("url") && data.get("url") != null && data.get("url").length() >= 1 &&
                data.containsKey("destName") && data.get("destName") != null && data.get("destName").length() >= 1) {
            if (!data.containsKey("method") || data.get("method") == null || data.get("method").length() < 1) {
                data.put("method", "tdm-binary");
            }
            if (!data.containsKey("type_filter") || data.get("type_filter") == null || data.get("type_filter").length() < 1) {
                data.put("type_filter", "base:");
            }
            if (!data.containsKey("duration") || data.get("duration") == null || data.get("duration").length() < 1) {
                data.put("duration", "3600");
            }
            if (!data.containsKey("max_size") || data.get("max_size") == null || data.get("max_size").length() < 1) {
                data.put("max_size", String.valueOf(maxFileSize));
            }
            long max_size = Long.parseLong(data.get("max_size"));
            if (max_size < 1 || max_size > maxFileSize) {
                data.put("max_size", String.valueOf(maxFileSize));
            }
            int duration = Integer.parseInt(data.get("duration"));
            if (duration > 3600 || duration < 1) {
                data.put("duration", String.valueOf(3600));
            }
            if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo" ) == null) {
                data.put("sensitiveInfo" , "");
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        // 日志中不输出上传签名
        Map<String, String> logData = new HashMap<>(data);
        logData.remove("authCode");
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                taskID, logData.toString(), startTimeStamp));
        try {
            result.put("duration", data.get("duration"));
            result.put("type_filter", data.get("type_filter"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            // 任务开关判断
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", name));
                this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            String fileString = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            logCatDirPath = fileString + logCatDir + taskID;

            if (!FileUtil.createDirs(logCatDirPath)) {
                LogUtil.e("TGPATask_Task", "创建任务日志文件夹失败: " + logCatDirPath);
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }

            logCatZipPath = fileString + logCatDir + "zipFiles/";
            if (!FileUtil.createDirs(logCatZipPath)) {
                LogUtil.e("TGPATask_Task", "创建任务日志压缩包文件夹失败: " + logCatZipPath);
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }

            // Called only after logCatDirPath is set, since each LogcatThread builds its file path
            // from it in the constructor.
            errorCode = initLogCatThread();


            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                // The null checks mean a repeated executeTask call on the same instance creates no
                // second latch or executor thread.
                if (countDownLatchAfterCreateThread == null) {
                    countDownLatchAfterCreateThread = new CountDownLatch(threadMap.size());
                }

                if (executeThread == null) {
                    executeThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The collection outcome sets status first; the upload result then
                            // overwrites status and errorCode, so the final values reflect the
                            // upload.
                            errorCode = startLogCatThread();
                            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                                status = TaskStatus.DONE.getKey();
                                LogUtil.i("TGPATask_Task","logcat线程执行完成");
                            } else {
                                status = TaskStatus.FAILED.getKey();
                                LogUtil.i("TGPATask_Task","logcat线程执行失败");
                            }

                            errorCode = uploadFiles();
                            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                                status = TaskStatus.DONE.getKey();
                                LogUtil.i("TGPATask_Task","logcat上传日志完成");

                                // These fields are filled only after a successful upload; filename
                                // comes from the logPath entry of the task data.
                                result.put("filename", data.get("logPath"));
                                result.put("filesize", String.valueOf(FileUtil.getFileSize(zipFilePath)));
                                result.put("client_path", zipFilePath);
                                result.put("server_path", data.get("destName"));
                                result.put("upload_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));
                            } else {
                                status = TaskStatus.FAILED.getKey();
                                LogUtil.i("TGPATask_Task","logcat上传日志失败");
                            }
                            // Overwrites the "created" or "failed" value written by executeTask's
                            // finally block once collection and upload have finished.
                            result.put("threads_status", "done");
                            result.put("threads_result", resultBuffer.toString());
                            result.put("event_code", String.valueOf(errorCode));

                            reportResult();
                        }
                    };
                    executeThread.start();
                }
            } else {
                this.status = TaskStatus.FAILED.getKey();
                LogUtil.i("TGPATask_Task","执行失败");
            }


        } catch (Exception e) {
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            try {
                // If every collector begins within 5 s, the task is marked DONE with SUCCESS while
                // capture continues in the background. Otherwise it is marked failed with
                // ERROR_PROCESS_EXECUTE_TIMEOUT. With no latch, as after a parameter or folder
                // failure, status and errorCode stay as set earlier.
                if (countDownLatchAfterCreateThread != null &&
                        countDownLatchAfterCreateThread.await(5, TimeUnit.SECONDS)) {
                    LogUtil.i("TGPATask_Task", "所有子线程已创建");
                    this.status = TaskStatus.DONE.getKey();
                    this.errorCode = ErrorCode.SUCCESS.getKey();
                    result.put("threads_status", "created");
                } else if (countDownLatchAfterCreateThread != null) {
                    LogUtil.w("TGPATask_Task", "达到等待超时时间，可能创建子线程失败");
                    this.status = TaskStatus.FAILED.getKey();
                    this.errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_TIMEOUT.getKey();
                    result.put("threads_status", "failed");
                }
            } catch (InterruptedException e) {
                LogUtil.i("TGPATask_Task", "收到中断信号");
                stop();
            }

            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"TaskId=%d End ", taskID));
            // Written after errorCode is settled for this call; executeThread later writes its own
            // value after the upload.
            result.put("event_code", String.valueOf(errorCode)); // 设置完上报的所有参数再添加上报code

            long endTimeStamp = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(endTimeStamp - startTimeStamp));
        }
    }

    /**
     * Interrupts each collector; each then stops reading, releases its process and file, and
     * counts down the finish latch. The map is cleared, so a later call does nothing.
     */
    public void stop() {
        if (threadMap.size() < 1) {
            return;
        }

        for (LogcatThread thread : threadMap.values()) {
            if (thread != null) {
                thread.interrupt();
            }
        }
        threadMap.clear();
    }

    /**
     * 通过COS上传接口上传日志文件
     */
    public int uploadFiles() {
        if (zipFiles()) {
            String destPath = data.get("destName");
            String signature = data.get("authCode");
            String url = data.get("url");
            String method = data.get("method");

            return ReportBase.getInstance().upload2Cos(zipFilePath, destPath, url, signature, method);
        } else {
            LogUtil.e("TGPATask_Task", "生成压缩文件失败");
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
    }

}
