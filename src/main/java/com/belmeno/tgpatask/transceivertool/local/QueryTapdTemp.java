/*
 * Runs a local task that sends the caller's task parameters to a remote "task/query_tapd_template"
 * endpoint on a worker thread and reports the outcome to the game through a callback.
 * exceuteLocalTask validates the parameters with checkParam, builds the URL from the configured
 * host and hands an AsyncTask to the cached thread pool. The runnable's run calls getTempsFromCos,
 * which makes up to three attempts through tryGetCosInfo, each encrypting the payload with a fresh
 * random key before posting it. The response text and the result are kept in fields that
 * reportTaskExecuteResult2Game reads in run's finally block, so each run reports once whatever the
 * outcome.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.RSAUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryTapdTemp implements ILocalTask {

    @Override
    public int checkParam(HashMap<String,String> param) {
        ErrorCode errorCode = ErrorCode.SUCCESS;

        Context context = TransceiverManager.getInstance().getAppContext();

        if (context == null) {
            String errorStr = "please init first";
            LogUtil.e("TGPATask", errorStr);
            errorCode = ErrorCode.ERROR_DATA_INIT_INVALID;
            // Returning here means a missing app context is reported even when testerName is also
            // absent.
            return errorCode.getKey();
        }

        String testerName = param.get("testerName");

        if (testerName == null){
            String errorStr = "param field is not matched! ple check testerName!";
            LogUtil.e("TGPATask", errorStr);
            errorCode = ErrorCode.ERROR_DATA_INIT_INVALID;
        }

        return errorCode.getKey();
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam taskParam, String scriptId, VmpCallback callback){

        int ret = checkParam(taskParam.param);

        if (ret != ErrorCode.SUCCESS.getKey())
            return ret;

        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/query_tapd_template");

        AsyncTask task = new AsyncTask(urlPath, taskParam, scriptId, callback);

        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);

        return ErrorCode.SUCCESS.getKey();
    }


    /**
     * Holds per-run state: responseData is written by each attempt and read by parseResponse and
     * the reporter, and taskExecuteResult is set in run and read in its finally block.
     */
    private static class AsyncTask implements Runnable{

        private String urlPath;
        private String uuid;
        private LocalTaskParam localParam;
        private VmpCallback customPipeCallback;
        private LocalTaskResult taskExecuteResult;

        private long taskExecuteTime = 0L;
        private String responseData;

        /**
         * Filled by tryGetCosInfo; the same two keys are overwritten on each retry, so it carries
         * only the latest encrypted pair.
         */
        private HashMap<String,String> paramEncrypt = new HashMap<>();

        public AsyncTask(String url, LocalTaskParam param, String scriptId, final VmpCallback cb){

            urlPath = url;
            localParam = param;
            uuid = scriptId;
            customPipeCallback = cb;
        }

        /**
         * Supplies the Base64 public key that RSAUtil.encrypt uses to wrap the per-attempt AES
         * key.
         */
        private static String getPubKey(){
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
        }


        /**
         * Returns SUCCESS on the first attempt whose body parses with a success code, otherwise
         * FAILED after three attempts.
         */
        private LocalTaskResult getTempsFromCos() throws JSONException {

            TransceiverManager.getInstance().refreshNetworkInfo();

            // Attempts run with tryCount 3, 2, 1, so the logged attempt number 3 - tryCount + 1
            // reads 1, 2, 3.
            int tryCount = 3;

            do {
                // Cleared first so an exception in tryGetCosInfo counts as a null response instead
                // of reusing the previous attempt's text.
                responseData = null;

                try {
                    responseData = tryGetCosInfo();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String logStr;

                if (responseData != null) {
                    // A non-null body whose "code" is not the SUCCESS key is logged and retried
                    // like a missing one.
                    if (parseResponse()) {
                        String str = String.format("remote server response: %s", responseData);
                        LogUtil.i("TGPATask", str);
                        return new LocalTaskResult(ErrorCode.SUCCESS, "Request cos succeed!");
                    } else
                        logStr = String.format("remote server response: %s", responseData);
                }
                else
                    logStr = "get tapd cos token response null! times:"+(3 - tryCount + 1);

                LogUtil.d("TGPATask", logStr);

                --tryCount;

            } while (tryCount > 0);


            // responseData still holds the last attempt's body or null, which the reporter then
            // reads.
            return new LocalTaskResult(ErrorCode.FAILED, "Request cos failed!");
        }

        private boolean parseResponse(){
            // Returns true only when "code" parses to the SUCCESS key; a body that is not JSON or
            // lacks "code" gives false.
            LogUtil.i("TGPATask", String.format("remote server response: %s", responseData));

            boolean result = false;

            try {
                JSONObject jsonRsp = new JSONObject(responseData);
                // getString also accepts a numeric "code", returning it as text before it is
                // parsed.
                int ret = Integer.parseInt(jsonRsp.getString("code"));
                if (ErrorCode.SUCCESS.getKey() == ret)
                {
                    result = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return result;
        }

        /**
         * A new 32-character key drawn from 36 lowercase letters and digits is made per attempt,
         * used as the AES key and sent RSA-encrypted.
         */
        private static String prepareReportKey() {
            String base = "0123456789abcdefghijklmnopqrstuvwxyz";
            SecureRandom random = new SecureRandom(); // 创建随机数生成器
            StringBuilder sb = new StringBuilder(); // 创建动态字符串，用于存储随机字符

            for (int i = 0; i < 32; i++) {
                char c = base.charAt(random.nextInt(base.length()));
                sb.append(c); // 将生成的字符添加到动态字符串中
            }
            return sb.toString();
        }

        /**
         * Sends {"localTaskApi": {"data": {"result": code}, "code": code, "msg": desc, "param":
         * [...], "cmd": cmd}}; if building it throws, only an error is logged and the callback is
         * not called.
         */
        private void reportTaskExecuteResult2Game(){
            try {
                if (TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable())
                    showTaskExecuteResultByToast(taskExecuteResult);

                JSONObject jsonDataResult = new JSONObject();
                JSONObject report = new JSONObject();
                JSONObject description = new JSONObject();
                description.put("result", taskExecuteResult.errorCode.getKeyStr());
                report.put("data", description);
                report.put("code", taskExecuteResult.errorCode.getKeyStr());
                report.put("msg", taskExecuteResult.errorDesc);

                // If responseData is null or has no "data" array, an empty array is reported so
                // the game is still notified.
                JSONArray jsonArray = new JSONArray();
                try {
                    // The server's "data" field is read as text and then parsed as a JSON array.
                    jsonArray = new JSONArray(new JSONObject(responseData).getString("data"));
                } catch (Exception e) {
                    Log.w("TGPATask", "no data array in server response");
                }

                report.put("param", jsonArray);
                String taskCmdStr = localParam.cmd;
                report.put("cmd", taskCmdStr);

                jsonDataResult.put("localTaskApi", report);

                Log.i("TGPATask", "reportTaskExecuteResult2Game jsonData:" + jsonDataResult);

                // With no callback the report is built and logged but delivered nowhere.
                if (customPipeCallback != null)
                    customPipeCallback.notifySystemInfo(jsonDataResult.toString());

            } catch (Exception e){
                Log.e("TGPATask", "make report data for game exception!");
            }
        }

        private void showTaskExecuteResultByToast(final LocalTaskResult result){
            // run executes on a pool thread, so the toast is posted to the main looper, where
            // Android widgets must be used.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String toastTip = String.format(Locale.ENGLISH, "tapd result: %d, desc: %s", result.errorCode.getKey(), result.errorDesc);
                    Toast.makeText(TransceiverManager.getInstance().getAppContext(), toastTip, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Wraps {param, cmd, type, name} as a string under "param" next to "appid", AES-encrypts
         * that object and sends it with the RSA-encrypted key. Returns the response body, or null
         * when no request body could be made.
         */
        private String tryGetCosInfo() throws Exception{

            JSONObject innerParam = new JSONObject(localParam.param);

            JSONObject paramJsonObject = new JSONObject();
            paramJsonObject.put("param", innerParam);

            paramJsonObject.put("cmd", localParam.cmd);
            paramJsonObject.put("type", localParam.type);
            paramJsonObject.put("name", localParam.name);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", AppUtil.getGamePackageName());
            jsonObject.put("param", paramJsonObject.toString());

            String reportKey = prepareReportKey();

            String encryptedKey = RSAUtil.encrypt(reportKey, getPubKey());
            String encryptedData = AESUtil.encryptToBase64(jsonObject.toString(), reportKey);

            paramEncrypt.put("encrypted_key", encryptedKey);
            paramEncrypt.put("event_data", encryptedData);

            CustomPipeReq httpReq = new CustomPipeReq(paramEncrypt);
            String requestData = httpReq.generatePostParam();

            if (requestData == null) {
                LogUtil.e("TGPATask", "generate requestData failed");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, "generate requestData failed");
                // getTempsFromCos treats this null like an empty response and retries.
                return null;
            }

            LogUtil.i("TGPATask", String.format("request remote server Data: %s", requestData));

            HttpUtil client = new HttpUtil();
            // Limits each attempt to 1 s to connect and 3 s to read, so three attempts wait at
            // most about 12 s on the network.
            client.setmConnectTimeout(1000);
            client.setmReadTimeout(3000);
            return client.post(urlPath, requestData);
        }


        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            try {
                taskExecuteResult = getTempsFromCos();

                if (taskExecuteResult.errorCode != ErrorCode.SUCCESS)
                    return;

                LogUtil.d("TGPATask", "pass parameters to cos success!");
                taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd template query task successfully!");

            } catch (Exception e){
                // Exceptions that escape getTempsFromCos, such as a JSONException while building
                // the payload, are reported with their text as ERROR_TASK_FAIL_UNKNOWN.
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {
                try {
                    // The measured time covers every attempt, including failed ones.
                    taskExecuteTime = System.currentTimeMillis() - startTime;

                    LogUtil.d("TGPATask", "execute task for tapd finished! code: " + taskExecuteResult.errorCode.getKeyStr() + " , desc: " + taskExecuteResult.errorDesc);
                    LogUtil.d("TGPATask", "execute task for tapd finished! total time: " + taskExecuteTime);

                    reportTaskExecuteResult2Game();

                } catch (Exception e) {
                    String logStr = String.format("Exception:%s", e.toString());
                    LogUtil.e("TGPATask", logStr);
                    e.printStackTrace();
                }
            }
        }
    }
}
