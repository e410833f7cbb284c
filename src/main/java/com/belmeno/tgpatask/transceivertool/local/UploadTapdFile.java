/*
 * Checks a local upload request, keeps the log, photo and video paths that exist on disk, and
 * then, on a pooled thread, zips each non-empty list, asks a gateway for a COS host and
 * credential, and PUTs the zip there. exceuteLocalTask runs checkParam and then checkParamPro on
 * the caller's thread. checkParamPro fills the instance lists, and AsyncTask receives those same
 * list objects. AsyncTask.run uploads the logs first; photos and videos are tried only after the
 * log upload succeeds, and their outcome does not change the final result. The result goes to the
 * game callback and then to the report servers, together with the zip metadata gathered in
 * reportData.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTapdFile implements ILocalTask {

    /**
     * Paths from "logPath" that FileUtil.checkFileExsits accepted. Only checkParamPro appends to
     * this list and nothing here clears it, so entries from earlier calls on the same instance
     * remain. The photo and video lists below follow the same rule.
     */
    private ArrayList<String> mExistLogFileList = new ArrayList<>();
    private ArrayList<String> mExistPhotoFileList = new ArrayList<>();
    private ArrayList<String> mExistVideoFileList = new ArrayList<>();

    @Override
    public int checkParam(HashMap<String, String> param) {
        int code = ErrorCode.SUCCESS.getKey();
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            code = ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        } else if (param.get("apkVersion") == null || param.get("resVersion") == null || param.get("pipelineName") == null
                || param.get("buildID") == null || param.get("testerName") == null
                || param.get("testerAccount") == null || param.get("openID") == null) {
            LogUtil.e("TGPATask", "param field is not all matched! ple check!");
            code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        return code;
    }

    /**
     * Logs are mandatory, while photos and videos are optional. Example: logPath holds two paths
     * and only one exists, so one entry is kept and the result is SUCCESS. If neither exists, the
     * result is ERROR_SYSTEM_NO_FILE. Missing photos or videos only produce log lines.
     */
    public int checkParamPro(HashMap<String, ArrayList<String>> paramArrayList) {
        int code = ErrorCode.SUCCESS.getKey();
        ArrayList<String> srcLogFileList = paramArrayList.get("logPath");
        if (null == srcLogFileList || srcLogFileList.size() <= 0) {
            LogUtil.e("TGPATask", "logPath field was not found or empty!");
            code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            for (int index = 0; index < srcLogFileList.size(); ++index) {
                String srcLogFile = srcLogFileList.get(index);
                if (FileUtil.checkFileExsits(srcLogFile)) {
                    mExistLogFileList.add(srcLogFile);
                } else {
                    LogUtil.w("TGPATask", String.format("src log file is not existed, filePath: %s", srcLogFile));
                }
            }
            // Returning the error here also skips scanning photoPath and videoPath, so those lists
            // stay as they were.
            if (mExistLogFileList.size() <= 0) {
                LogUtil.e("TGPATask", "no log file is existed!");
                code = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
            } else {
                ArrayList<String> srcPhotoFileList = paramArrayList.get("photoPath");
                if (null == srcPhotoFileList || srcPhotoFileList.size() <= 0) {
                    LogUtil.w("TGPATask", "photoPath field was not found or empty!");
                } else {
                    for (int index = 0; index < srcPhotoFileList.size(); ++index) {
                        String srcPhotoFile = srcPhotoFileList.get(index);
                        if (FileUtil.checkFileExsits(srcPhotoFile)) {
                            mExistPhotoFileList.add(srcPhotoFile);
                        } else {
                            LogUtil.w("TGPATask", String.format("src photo file is not existed, filePath: %s", srcPhotoFile));
                        }
                    }
                }
                // Logged at error level, but the code stays SUCCESS; run later skips the photo
                // step when this list is empty.
                if (mExistPhotoFileList.size() <= 0) {
                    LogUtil.e("TGPATask", "no photo file is existed!");
                }
                ArrayList<String> srcVideoFileList = paramArrayList.get("videoPath");
                if (null == srcVideoFileList || srcVideoFileList.size() <= 0) {
                    LogUtil.w("TGPATask", "videoPath field was not found or is empty!");
                } else {
                    for (int index = 0; index < srcVideoFileList.size(); ++index) {
                        String srcVideoFile = srcVideoFileList.get(index);
                        if (FileUtil.checkFileExsits(srcVideoFile)) {
                            mExistVideoFileList.add(srcVideoFile);
                        } else {
                            LogUtil.w("TGPATask", String.format("src video file is not existed, filePath: %s", srcVideoFile));
                        }
                    }
                }
                // Same rule as for photos: an empty video list is logged only, and run skips the
                // video step.
                if (mExistVideoFileList.size() <= 0) {
                    LogUtil.e("TGPATask", "no video file is existed!");
                }
            }
        }

        return code;
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback vmpCallback) {
        int code = checkParam(param.param);
        if (code != ErrorCode.SUCCESS.getKey()) {
            return code;
        }

        code = checkParamPro(param.paramArrayList);
        if (code != ErrorCode.SUCCESS.getKey()) {
            return code;
        }

        // The token endpoint is the configured host followed by task/getfiletoken over https.
        // tryGetCosInfo POSTs to it once per attempt.
        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(),
                "task/getfiletoken");
        AsyncTask task = new AsyncTask(urlPath, param, uuid, vmpCallback, mExistLogFileList, mExistPhotoFileList, mExistVideoFileList);
        // The task runs on the cached executor and reads the three lists by reference, so they
        // must not change while it runs.
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * All state for one upload run. Helper methods report failures by assigning taskExecuteResult
     * as well as through their return values, so the order in which run calls them decides which
     * message survives.
     */
    private static class AsyncTask implements Runnable {
        /**
         * Relative folder under the external files directory where zips are written.
         * prepareUploadDir empties or creates it at the start of each run.
         */
        private static final String TAPD_UPLOAD_DIR = "TGPA/ENQ/tapdUpload";
        /**
         * Milliseconds from the start of run to its finally block, sent as executeTime in the
         * cloud report.
         */
        private long taskExecuteTime = 0;
        private String uuid = "";
        private String urlPath;
        private LocalTaskParam localParam;
        private ArrayList<String> existLogFileList;
        private ArrayList<String> existPhotoFileList;
        private ArrayList<String> existVideoFileList;
        private VmpCallback customPipeCallback;
        /**
         * Written by tryGetCosInfo and uploadFile2Cos on failure. Each path through run's try and
         * catch assigns it again before the finally block reports it.
         */
        private LocalTaskResult taskExecuteResult;
        /**
         * Pre-filled with empty strings so the cloud report carries every zip field even when a
         * stage never ran. The "...ZipCosPath" keys are added only once a COS host has been
         * obtained.
         */
        private HashMap<String, String> reportData = new HashMap<String, String>() {{
            put("exsitLogFiles", "");
            put("logZipName", "");
            put("logZipSize", "");
            put("logZipMD5", "");

            put("exsitPhotoFiles", "");
            put("photoZipName", "");
            put("photoZipSize", "");
            put("photoZipMD5", "");

            put("exsitVideoFiles", "");
            put("videoZipName", "");
            put("videoZipSize", "");
            put("videoZipMD5", "");
        }};

        public AsyncTask(String urlPath, LocalTaskParam localParam, String uuid, VmpCallback customPipeCallback,
                         ArrayList<String> existLogFileList, ArrayList<String> existPhotoFileList, ArrayList<String> existVideoFileList) {
            this.urlPath = urlPath;
            this.localParam = localParam;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
            this.existLogFileList = existLogFileList;
            this.existPhotoFileList = existPhotoFileList;
            this.existVideoFileList = existVideoFileList;
        }

        /**
         * Returns null for a null body, for JSON that TaskConfig cannot parse, for a non-zero
         * code, or when authCodes or cosHost is missing or shorter than two characters. cosHost
         * becomes CosInfo.url and authCodes becomes CosInfo.accessCode.
         */
        private CosInfo parseGetFileTokenResp(String response) {
            if (null == response) {
                return null;
            }
            try {
                TaskConfig taskConfig = new TaskConfig();
                if (!taskConfig.parseJson(new JSONObject(response))) {
                    return null;
                }
                if (taskConfig.code != 0) {
                    return null;
                }
                String credential = taskConfig.data.get("authCodes");
                String domain = taskConfig.data.get("cosHost");
                if (credential == null || credential.length() < 2 || domain == null || domain.length() < 2) {
                    return null;
                } else {
                    return new CosInfo(domain, credential);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Makes up to three attempts, but retries only when no body came back. The first non-null
         * body is parsed and returned even if parsing yields null. Example: attempt one returns
         * null and attempt two returns code 1, so the method returns null after two requests.
         */
        private CosInfo prepareCosInfo(String zipFileName, long zipFileSize, String zipFileMD5) {
            for (int index = 0; index < 3; ++index) {
                String response = tryGetCosInfo(zipFileName, zipFileSize, zipFileMD5);
                if (null != response) {
                    LogUtil.i("TGPATask", "remote server response received");
                    return parseGetFileTokenResp(response);
                }
                LogUtil.d("TGPATask", "get tapd cos token response null! times:" + (index + 1));
            }
            LogUtil.e("TGPATask", "get tapd cos token failed!");
            return null;
        }

        /**
         * The zip is written to externalDir/TGPA/ENQ/tapdUpload/zipFileName. A null return means
         * compression failed. Callers check the result with FileUtil.checkFileExsits instead of
         * testing for null.
         */
        private String prepareTestFiles2Zip(ArrayList<String> fileList, String zipFileName) {
            String zipFilePath = String.format("%s/%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()),
                    TAPD_UPLOAD_DIR, zipFileName);
            if (!FileUtil.compressMultiFiles(fileList, zipFilePath)) {
                return null;
            }

            return zipFilePath;
        }

        /**
         * Creates the folder when it is absent and returns whether that worked. When the folder
         * already exists, its files are cleared and true is returned without checking the clear.
         */
        private boolean prepareUploadDir() {
            String logUploadDir = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()),
                    TAPD_UPLOAD_DIR);
            if (!FileUtil.checkDirExsits(logUploadDir)) {
                return FileUtil.createDirs(logUploadDir);
            } else {
                FileUtil.clearFiles(logUploadDir, 1);
                return true;
            }
        }

        /**
         * Builds
         * {"localTaskApi":{"data":{"result":code},"code":code,"msg":desc,"param":...,"cmd":...}}
         * and passes it to notifySystemInfo. Any exception, including a null taskExecuteResult, is
         * caught and only logged, so the cloud report that follows in run still runs.
         */
        private void reportTaskExecuteResult2Game() {
            try {
                if (TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable()) {
                    showTaskExecuteResultByToast(taskExecuteResult);
                }

                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObject2 = new JSONObject();
                JSONObject jsonObject3 = new JSONObject();

                jsonObject2.put("result", taskExecuteResult.errorCode.getKeyStr());

                jsonObject3.put("data", jsonObject2);
                jsonObject3.put("code", taskExecuteResult.errorCode.getKeyStr());
                jsonObject3.put("msg", taskExecuteResult.errorDesc);
                jsonObject3.put("param", LocalTaskParam.generateJsonStr(localParam));
                jsonObject3.put("cmd", localParam.cmd);

                jsonObject.put("localTaskApi", jsonObject3);

                if (null != customPipeCallback) {
                    LogUtil.e("TGPATask", "callback data for game data: " + jsonObject.toString());
                    customPipeCallback.notifySystemInfo(jsonObject.toString());
                } else {
                    LogUtil.e("TGPATask", "callback data for game failed, callback is null!");
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask", "make report data for game exception!");
            }
        }

        /**
         * This runs on the executor thread, so the Toast is posted to a Handler on the main
         * looper. The Toast shows only when the control config enables it.
         */
        private void showTaskExecuteResultByToast(final LocalTaskResult taskResult) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    String log = String.format(Locale.ENGLISH, "tapd result: %d, desc: %s", taskResult.errorCode.getKey(), taskResult.errorDesc);
                    Toast toast = Toast.makeText(TransceiverManager.getInstance().getAppContext(), log, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }

        /**
         * Copies localParam.param so the added filename, filesize and md5 fields do not change the
         * caller's map. Example: a 2048-byte zip sends filesize "2048". If the request cannot be
         * built, the method returns null, which prepareCosInfo treats as no response and retries.
         * Timeouts are 1 s to connect and 3 s to read.
         */
        private String tryGetCosInfo(String zipFileName, long zipFileSize, String zipFileMD5) {
            HashMap<String, String> paramData = new HashMap<>(localParam.param);
            paramData.put("filename", zipFileName);
            paramData.put("filesize", String.valueOf(zipFileSize));
            paramData.put("md5", zipFileMD5);
            CustomPipeReq pipeReq = new CustomPipeReq(paramData);
            String requestData = pipeReq.generatePostParam();
            if (null == requestData) {
                LogUtil.e("TGPATask", "generate requestData failed");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID,
                        "generate requestData failed");
                return null;
            } else {
                LogUtil.i("TGPATask", String.format("request remote server Data: %s", requestData));
                HttpUtil httpUtil = new HttpUtil();
                httpUtil.setmConnectTimeout(1000);
                httpUtil.setmReadTimeout(3000);
                return httpUtil.post(urlPath, requestData);
            }
        }

        /**
         * Up to three PUT attempts that stop at the first success. After three failures,
         * taskExecuteResult holds the failure from the last attempt.
         */
        private boolean tryUploadFiles2Cos(String zipFilePath, CosInfo cosInfo) {
            for (int index = 0; index < 3; ++index) {
                if (uploadFile2Cos(zipFilePath, cosInfo)) {
                    return true;
                } else {
                    LogUtil.e("TGPATask", "upload files to cos failed! times: " + (index + 1));
                }
            }
            return false;
        }

        /**
         * putFile returning 0 means no response. 200 is success. Any other status, such as 403 or
         * 500, is recorded as ERROR_AUTH_COS.
         */
        private boolean uploadFile2Cos(String zipFilePath, CosInfo cosInfo) {
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmReadTimeout(3000);
            httpUtil.setmConnectTimeout(3000);
            int response = httpUtil.putFile(cosInfo.url, cosInfo.accessCode, zipFilePath);
            if (0 == response) {
                LogUtil.d("TGPATask", "cosServer resp is null");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_HTTP_RESP_NULL, "cosServer resp is null");
                return false;
            } else if (200 == response) {
                LogUtil.d("TGPATask", "upload file to cos ok");
                return true;
            } else {
                LogUtil.e("TGPATask", "cosServer response: auth fail");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_AUTH_COS, "cosServer response: auth fail");
                return false;
            }
        }

        /**
         * Only the log upload returns a LocalTaskResult, because its failure decides the overall
         * result. The zip is deleted only after a successful upload; after a failed upload it
         * stays in the upload folder until the next run clears it. This is the only step that
         * calls refreshNetworkInfo before requesting a token.
         */
        private LocalTaskResult uploadLog2Cos() {
            //1,构造日志信息发送至网关
            reportData.put("exsitLogFiles", existLogFileList.toString());

            //2,压缩文件
            String zipFileName = String.format("uploadLogFile_%s.zip", this.uuid);
            String zipFilePath = prepareTestFiles2Zip(existLogFileList, zipFileName);
            if (!FileUtil.checkFileExsits(zipFilePath)) {
                LogUtil.e("TGPATask", "compress log files to zip error! filename: " + zipFileName);
                return new LocalTaskResult(ErrorCode.ERROR_SYSTEM_COMPRESS, "zip files error! filename: " + zipFileName);
            }
            //3,获取压缩文件信息
            long zipFileSize = FileUtil.getFileSize(zipFilePath);
            String zipFileMD5 = CosSigUtil.getFileMD5(zipFilePath);

            //4,构造压缩包日志信息发送至网关
            reportData.put("logZipName", zipFileName);
            reportData.put("logZipSize", String.valueOf(zipFileSize));
            reportData.put("logZipMD5", zipFileMD5);

            TransceiverManager.getInstance().refreshNetworkInfo();
            //5,请求获取上传压缩文件至cos的信息
            CosInfo cosInfo = prepareCosInfo(zipFileName, zipFileSize, zipFileMD5);
            if (cosInfo == null) {
                LogUtil.e("TGPATask", "get log cosinfo from server failed!");
                return new LocalTaskResult(ErrorCode.ERROR_HTTP_RESP_NULL, "get log cosinfo from server failed!");
            } else {
                reportData.put("logZipCosPath", cosInfo.url);
            }
            //6,尝试上传至cos
            if (!tryUploadFiles2Cos(zipFilePath, cosInfo)) {
                LogUtil.e("TGPATask", "upload log zip file to cos try 3 times failed! ple manual upload it, path: " + zipFilePath);
                return new LocalTaskResult(ErrorCode.ERROR_HTTP_UPLOAD_TIMEOUT, "upload log zip file to cos try 3 times failed!");
            }
            //7,删除压缩包
            FileUtil.deleteFile(zipFilePath);
            return new LocalTaskResult(ErrorCode.SUCCESS, "upload log zip file to cos success!");
        }

        /**
         * Same flow as uploadLog2Cos, but it returns a boolean that run only logs. The photo keys
         * in reportData keep whatever was set before a failure. Example: if zipping succeeds but
         * no token is obtained, name, size and MD5 are filled but photoZipCosPath is absent.
         */
        private boolean uploadPhoto2Cos() {
            //1,构造日志信息发送至网关
            reportData.put("exsitPhotoFiles", existPhotoFileList.toString());

            //2,压缩文件
            String zipFileName = String.format("uploadPhotoFile_%s.zip", this.uuid);
            String zipFilePath = prepareTestFiles2Zip(existPhotoFileList, zipFileName);
            if (!FileUtil.checkFileExsits(zipFilePath)) {
                LogUtil.e("TGPATask", "compress photo files to zip error!");
                return false;
            }
            //3,获取压缩文件信息
            long zipFileSize = FileUtil.getFileSize(zipFilePath);
            String zipFileMD5 = CosSigUtil.getFileMD5(zipFilePath);

            //4,构造压缩包日志信息发送至网关
            reportData.put("photoZipName", zipFileName);
            reportData.put("photoZipSize", String.valueOf(zipFileSize));
            reportData.put("photoZipMD5", zipFileMD5);

            //5,请求获取上传压缩文件至cos的信息
            CosInfo cosInfo = prepareCosInfo(zipFileName, zipFileSize, zipFileMD5);
            if (cosInfo == null) {
                LogUtil.e("TGPATask", "get photo cosinfo from server failed!");
                return false;
            } else {
                reportData.put("photoZipCosPath", cosInfo.url);
            }
            //6,尝试上传至cos
            if (!tryUploadFiles2Cos(zipFilePath, cosInfo)) {
                Log.e("TGPATask", "upload photo zip file to cos try 3 times failed! ple manual upload it, path: " + zipFilePath);
                return false;
            }
            //7,删除压缩包
            FileUtil.deleteFile(zipFilePath);
            return true;
        }

        /**
         * Same flow as uploadPhoto2Cos with the video keys. A failure here is logged only and
         * leaves the overall SUCCESS in place.
         */
        private boolean uploadVideo2Cos() {
            //1,构造日志信息发送至网关
            reportData.put("exsitVideoFiles", existVideoFileList.toString());

            //2,压缩文件
            String zipFileName = String.format("uploadVideoFile_%s.zip", this.uuid);
            String zipFilePath = prepareTestFiles2Zip(existVideoFileList, zipFileName);
            if (!FileUtil.checkFileExsits(zipFilePath)) {
                LogUtil.e("TGPATask", "compress video files to zip error!");
                return false;
            }
            //3,获取压缩文件信息
            long zipFileSize = FileUtil.getFileSize(zipFilePath);
            String zipFileMD5 = CosSigUtil.getFileMD5(zipFilePath);

            //4,构造压缩包日志信息发送至网关
            reportData.put("videoZipName", zipFileName);
            reportData.put("videoZipSize", String.valueOf(zipFileSize));
            reportData.put("videoZipMD5", zipFileMD5);

            //5,请求获取上传压缩文件至cos的信息
            CosInfo cosInfo = prepareCosInfo(zipFileName, zipFileSize, zipFileMD5);
            if (cosInfo == null) {
                LogUtil.e("TGPATask", "get video cos info from server failed!");
                return false;
            } else {
                reportData.put("videoZipCosPath", cosInfo.url);
            }
            //6,尝试上传至cos
            if (!tryUploadFiles2Cos(zipFilePath, cosInfo)) {
                Log.e("TGPATask", "upload video zip file to cos try 3 times failed! ple manual upload it, path: " + zipFilePath);
                return false;
            }
            //7,删除压缩包
            FileUtil.deleteFile(zipFilePath);
            return true;
        }

        /**
         * Works on a copy of reportData, so the task fields added here never change the field.
         * invokeCode is sent empty. The same map goes to ReportBase.report and then to
         * report2SelfServer. Any Throwable is logged at debug level only.
         */
        public void reportTaskExecuteResult2Cloud() {
            try {
                HashMap<String, String> reportData = new HashMap<>(this.reportData);
                reportData.put("type", localParam.type);
                reportData.put("cmd", localParam.cmd);
                reportData.put("name", localParam.name);
                reportData.put("param", LocalTaskParam.generateJsonStr(localParam));
                reportData.put("taskUuid", uuid);
                reportData.put("invokeCode", "");
                reportData.put("executeCode", taskExecuteResult.errorCode.getKeyStr());
                reportData.put("executeTime", String.valueOf(taskExecuteTime));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", taskExecuteResult.errorCode.getKeyStr());
                reportData.put("executeResult", jsonObject.toString());

                ReportBase.report("localTaskApiTapd", reportData);
                ReportBase.getInstance().report2SelfServer("localTaskApiTapd", reportData);
            } catch (Throwable e) {
                LogUtil.d("TGPATask", "report task execute result exception!");
            }
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                do {
                    // This runs before any zipping, because prepareTestFiles2Zip writes into this
                    // folder. If the folder cannot be created, the run stops with
                    // ERROR_SYSTEM_NO_FILE.
                    if (!prepareUploadDir()) {
                        taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_SYSTEM_NO_FILE,
                                "create enq tapd dir failed");
                        break;
                    }

                    // checkParamPro already rejects an empty log list. This check covers a task
                    // whose shared list is empty when it runs.
                    if (existLogFileList.size() <= 0) {
                        taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_SYSTEM_NO_FILE,
                                "no log file is existed!");
                        break;
                    }
                    LocalTaskResult result = uploadLog2Cos();
                    if (result.errorCode != ErrorCode.SUCCESS) {
                        taskExecuteResult = result;
                    } else {
                        LogUtil.d("TGPATask", "upload all log files to cos success!");
                        // Photos and videos are attempted only on this success branch, so a failed
                        // log upload skips them entirely.
                        if (existPhotoFileList.size() <= 0) {
                            LogUtil.d("TGPATask", "no photo file is exist!");
                        } else {
                            if (uploadPhoto2Cos()) {
                                LogUtil.d("TGPATask", "upload all photo files to cos success!");
                            } else {
                                LogUtil.d("TGPATask", "upload all photo files to cos failed!");
                            }
                        }
                        if (existVideoFileList.size() <= 0) {
                            LogUtil.d("TGPATask", "no video file is exist!");
                        } else {
                            if (uploadVideo2Cos()) {
                                LogUtil.d("TGPATask", "upload all video files to cos success!");
                            } else {
                                LogUtil.d("TGPATask", "upload all video files to cos failed!");
                            }
                        }
                        // Assigned after the optional steps, so it overwrites any failure that
                        // their uploadFile2Cos calls left in taskExecuteResult.
                        taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS,
                                "execute tapd task success!");
                    }
                } while (false);
            } catch (Exception e) {
                // An exception from any step replaces the result with ERROR_TASK_FAIL_UNKNOWN and
                // the exception text. The finally block still reports it.
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {
                try {
                    // The duration includes the wait time of every token request and upload retry
                    // across all three file types.
                    taskExecuteTime = System.currentTimeMillis() - start;
                    LogUtil.d("TGPATask", "execute task for tapd finished! code: " + taskExecuteResult.errorCode.getKeyStr()
                            + " , desc: " + taskExecuteResult.errorDesc);
                    LogUtil.d("TGPATask", "execute task for tapd finished! total time: " + taskExecuteTime);
                    reportTaskExecuteResult2Game();
                    reportTaskExecuteResult2Cloud();
                } catch (Throwable e) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * cosHost from the token response becomes the PUT target, and authCodes is sent by putFile as
     * the credential.
     */
    private static class CosInfo {
        public String url;
        public String accessCode;

        public CosInfo(String url, String accessCode) {
            this.url = url;
            this.accessCode = accessCode;
        }
    }

    /**
     * code starts at -1, so a TaskConfig that was never parsed fails the code != 0 check in
     * parseGetFileTokenResp.
     */
    static class TaskConfig {
        int code = -1;
        String message = "";
        HashMap<String, String> data = new HashMap<>();

        /**
         * Requires "code", "errmsg" and a "data" object; any missing field returns false, and
         * fields read before the failure stay set. Keys with JSON null values are skipped, so
         * their later lookup returns null and is rejected by the length checks.
         */
        boolean parseJson(JSONObject jsonObject) {
            try {
                code = jsonObject.getInt("code");
                message = jsonObject.getString("errmsg");
                JSONObject jsonMap = jsonObject.getJSONObject("data");
                Iterator<String> iterator = jsonMap.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!jsonMap.isNull(key)) {
                        String value = jsonMap.getString(key);
                        data.put(key, value);
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("TGPATask", e.toString());
                return false;
            }

            return true;
        }
    }
}
