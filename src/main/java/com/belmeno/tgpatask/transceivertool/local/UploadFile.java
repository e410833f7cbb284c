package com.belmeno.tgpatask.transceivertool.local;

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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Local "log" command: zips the file or folder that param "logPath" names, asks task/getfiletoken
 * for an upload token as UploadTapdFile does, and PUTs the zip to the cosHost it gives. The game
 * gets {"localTaskApi":{"code","msg","param","data":{"result":code},"cmd"}}.
 */
public class UploadFile implements ILocalTask {

    @Override
    public int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        if (param.get("logPath") == null || param.get("logPath").length() < 1) {
            LogUtil.e("TGPATask", "no logPath");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (!FileUtil.checkFileExsits(param.get("logPath"))) {
            LogUtil.e("TGPATask", "log file is not existed: " + param.get("logPath"));
            return ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int exceuteLocalTask(final LocalTaskParam param, final String uuid, final VmpCallback callback) {
        int code = checkParam(param.param);
        if (code != ErrorCode.SUCCESS.getKey()) {
            return code;
        }
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                LocalTaskResult res = upload(param, uuid);
                try {
                    JSONObject data = new JSONObject();
                    data.put("result", res.errorCode.getKeyStr());
                    JSONObject localTaskApi = new JSONObject();
                    localTaskApi.put("code", res.errorCode.getKey());
                    localTaskApi.put("msg", res.errorDesc);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(param));
                    localTaskApi.put("data", data);
                    localTaskApi.put("cmd", param.cmd);
                    if (callback != null) {
                        callback.notifySystemInfo(new JSONObject().put("localTaskApi", localTaskApi).toString());
                    }
                    HashMap<String, String> report = new HashMap<>();
                    report.put("type", param.type);
                    report.put("cmd", param.cmd);
                    report.put("name", param.name);
                    report.put("param", LocalTaskParam.generateJsonStr(param));
                    report.put("taskUuid", uuid);
                    report.put("invokeCode", "");
                    report.put("executeCode", res.errorCode.getKeyStr());
                    report.put("executeTime", String.valueOf(System.currentTimeMillis() - start));
                    report.put("executeResult", data.toString());
                    ReportBase.report("localTaskApi", report);
                } catch (Exception e) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", e));
                }
            }
        });
        return ErrorCode.SUCCESS.getKey();
    }

    private static LocalTaskResult upload(LocalTaskParam param, String uuid) {
        String logPath = param.param.get("logPath");
        String zipFileName = String.format("uploadLogFile_%s.zip", uuid);
        String zipFilePath = String.format("%s/TGPA/ENQ/upload/%s",
                FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), zipFileName);
        FileUtil.createDirs(new File(zipFilePath).getParent());
        boolean zipped;
        if (new File(logPath).isDirectory()) {
            zipped = FileUtil.compress(logPath, zipFilePath);
        } else {
            ArrayList<String> files = new ArrayList<>();
            files.add(logPath);
            zipped = FileUtil.compressMultiFiles(files, zipFilePath);
        }
        if (!zipped) {
            return new LocalTaskResult(ErrorCode.ERROR_SYSTEM_COMPRESS, "zip files error! filename: " + zipFileName);
        }
        try {
            HashMap<String, String> request = new HashMap<>(param.param);
            request.put("filename", zipFileName);
            request.put("filesize", String.valueOf(FileUtil.getFileSize(zipFilePath)));
            request.put("md5", CosSigUtil.getFileMD5(zipFilePath));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);
            String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/getfiletoken");
            String response = httpUtil.post(url, new CustomPipeReq(request).generatePostParam());
            UploadTapdFile.TaskConfig token = new UploadTapdFile.TaskConfig();
            if (response == null || !token.parseJson(new JSONObject(response)) || token.code != 0
                    || token.data.get("cosHost") == null || token.data.get("authCodes") == null) {
                return new LocalTaskResult(ErrorCode.ERROR_HTTP_RESP_NULL, "get log cosinfo from server failed!");
            }
            httpUtil.setmConnectTimeout(3000);
            int status = httpUtil.putFile(token.data.get("cosHost"), token.data.get("authCodes"), zipFilePath);
            if (status == 0) {
                return new LocalTaskResult(ErrorCode.ERROR_HTTP_RESP_NULL, "cosServer resp is null");
            } else if (status != 200) {
                return new LocalTaskResult(ErrorCode.ERROR_AUTH_COS, "cosServer response: auth fail");
            }
            return new LocalTaskResult(ErrorCode.SUCCESS, "upload log zip file to cos success!");
        } catch (Exception e) {
            return new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
        } finally {
            FileUtil.deleteFile(zipFilePath);
        }
    }
}
