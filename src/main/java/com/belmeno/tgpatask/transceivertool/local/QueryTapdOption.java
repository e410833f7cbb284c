/*
 * Sends the caller's task parameters to a query endpoint on the configured host and returns the
 * server's data to the game callback as JSON. exceuteLocalTask checks initialisation, builds the
 * URL, queues an AsyncTask on the cached pool and returns SUCCESS at once, so the real outcome
 * arrives only through the callback. Each request is encrypted with a fresh random AES key, and
 * that key is wrapped with the embedded RSA public key. AsyncTask.run makes up to three attempts
 * one second apart, then its finally block logs the result and calls reportTaskExecuteResult2Game,
 * which can also show a toast on the main thread.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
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

import org.json.JSONObject;

/**
 * 通过远程访问接口查询tapd选项数据
 */
public class QueryTapdOption implements ILocalTask {

    /**
     * The param map is not inspected; only SDK initialisation is checked.
     */
    @Override
    public int checkParam(HashMap<String, String> param) {
        // 初始化参数校验
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int exceuteLocalTask(final LocalTaskParam localParam, String uuid,
                                final VmpCallback vmpCallback) {
        // localParam must be non-null, because its param map is read here.
        int errorCode = checkParam(localParam.param);
        if (errorCode != ErrorCode.SUCCESS.getKey()) {
            return errorCode;
        }

        String url = String.format("https://%s/%s",
                TransceiverManager.getInstance().getBaseConfig()
                        .getHost(), "task/query_tapd_option");

        AsyncTask localTask = new AsyncTask(url, localParam, uuid, vmpCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(localTask);

        // Returned before any network work starts. Failures later in the task reach the game only
        // through the callback.
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * A plain Runnable. One instance holds the state of one query, and its fields are written and
     * read on the pool thread.
     */
    private static class AsyncTask implements Runnable {
        private String urlPath;
        private LocalTaskResult taskExecuteResult;
        //全流程执行耗时，最大可能为（(connect + read)×retry）+（retryInterval ×(retry - 1)）
        private long taskExecuteTime = 0;
        private LocalTaskParam localParam;
        private String uuid;
        private VmpCallback customPipeCallback;
        /**
         * Set only when the server answers with code 0. While it is null, the callback's data
         * field falls back to a result code.
         */
        private String responseData;
        /**
         * Reused across attempts; each attempt overwrites both keys.
         */
        private HashMap<String, String> paramEncrypt = new HashMap<String, String>();

        public AsyncTask(String urlPath, LocalTaskParam localParam, String uuid,
                         VmpCallback customPipeCallback) {
            this.urlPath = urlPath;
            this.localParam = localParam;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

		// 公钥
		private static String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
		
		/**
		 * The task fields are serialised into a string stored under "param" next to appid, so the
		 * server receives JSON nested inside a string.
		 */
		private String getDataFromServer() throws Exception {
       		JSONObject param = new JSONObject(localParam.param);

            JSONObject json = new JSONObject();
            json.put("param", param);
            json.put("cmd", localParam.cmd);
            json.put("type", localParam.type);
            json.put("name", localParam.name);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", AppUtil.getGamePackageName());
            jsonObject.put("param", json.toString());

            // 生成AES Key
            String key = prepareReportKey();
            // 通过RSA加密生成的AES Key
            String encrpytKey = RSAUtil.encrypt(key, getPubKey());
            // 获得AES加密数据
            String aesData = AESUtil.encryptToBase64(jsonObject.toString(), key);

            // A new AES key is made on every attempt, so each retry sends different ciphertext.
            // The key travels only in RSA-encrypted form.
            paramEncrypt.put("encrypted_key", encrpytKey);
            paramEncrypt.put("event_data", aesData);
            String requestData = new CustomPipeReq(paramEncrypt).generatePostParam();
            // run() treats this null like an empty response: it records ERROR_HTTP_TIMEOUT,
            // retries, and replaces this result after the loop.
            if (requestData == null) {
                LogUtil.e("TGPATask", "generate requestData failed");
                taskExecuteResult = new LocalTaskResult(
                        ErrorCode.ERROR_PARAM_REQ_INVALID,
                        "generate requestData failed");
                return null;
            }
			LogUtil.i("TGPATask", String.format("request remote server Data: %s",
					requestData));
			HttpUtil httpUtil = new HttpUtil();
            // With these timeouts, three attempts and two 1000 ms pauses, one run can take about
            // (1000+3000)×3+1000×2 = 14000 ms.
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);

            String data = httpUtil.post(urlPath, requestData);

			return data;
		}
		
		private static String getPubKey(){
	        return pubKey;
	    }

        /**
         * Builds a 32-character key, drawing each character with SecureRandom from 36 lowercase
         * letters and digits.
         */
        private static String prepareReportKey() {
            String alphabetAndNumeric = "0123456789abcdefghijklmnopqrstuvwxyz";
            SecureRandom random = new SecureRandom();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                stringBuilder.append(alphabetAndNumeric.charAt(random.nextInt(alphabetAndNumeric.length())));
            }
            return stringBuilder.toString();
        }
		

		@Override
		public void run() {
			long beginTime = System.currentTimeMillis();
			try {
				// At most three attempts, with a 1000 ms pause before the second and third.
				int RETRY_CNT = 3;
				boolean bFinished = false;
				ErrorCode errorCode = ErrorCode.FAILED;

				for (int i = 0; i < RETRY_CNT; i++) {
					if (i != 0) {
						SystemClock.sleep(1000); // retryInterval
					}
					try {
						String serverData = getDataFromServer();
						if (!TextUtils.isEmpty(serverData)) {
							JSONObject jsonObject = new JSONObject(serverData);
							// A response with a "code" field ends the loop, whether it succeeded
							// or failed. A response without one, an empty response or an exception
							// leads to another attempt. For example, empty, then exception, then
							// exception ends with ERROR_HTTP_TIMEOUT, because an exception leaves
							// errorCode unchanged.
							if (jsonObject.has("code")) {
								int errCode = jsonObject.getInt("code");
								if (errCode != 0) {
									LogUtil.d("TGPATask", String.format("remote server get success, but server error, count: %d , response: %s", i + 1, serverData));
									bFinished = false;
									errorCode = ErrorCode.ERROR_HTTP_RESP_ERROR;
									break;
								} else {
									LogUtil.d("TGPATask", String.format("remote server get success, count: %d ,response: %s", i + 1, serverData));
									bFinished = true;
									// The "data" value must be a string holding a JSON object,
									// because reportTaskExecuteResult2Game parses it.
									responseData = jsonObject.getString("data");
									errorCode = ErrorCode.SUCCESS;
									break;
								}
							} else {
								LogUtil.d("TGPATask", String.format("remote server get error, count: %d , response: %s", i + 1, serverData));
								errorCode = ErrorCode.ERROR_HTTP_RESP_INVALID;
							}
						} else {
							LogUtil.d("TGPATask", "remote server get response null!");
							errorCode = ErrorCode.ERROR_HTTP_TIMEOUT;
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.d("TGPATask", String.format("remote server get exception, count: %d", i + 1));
					}
				}

				if (bFinished) {
					taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS,
							"execute tapd option query task successfully!");
				} else {
					//没有获取到tapd选项数据
					taskExecuteResult = new LocalTaskResult(
							errorCode,
							"remote server get tapd option failed!");
				}
			} catch (Exception e) {
				// Catches anything that escapes the retry loop, so taskExecuteResult is set before
				// the finally block reads it.
				taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN,
						e.toString());
			} finally {
				try {
					// The total includes every attempt and retry pause.
					taskExecuteTime = System.currentTimeMillis() - beginTime;
					LogUtil.d("TGPATask", "execute task for tapd option finished! code: "
							+ taskExecuteResult.errorCode.getKeyStr() + " , desc: " + taskExecuteResult.errorDesc);
					LogUtil.d("TGPATask", "execute task for tapd option finished! total time: " + taskExecuteTime);

					// 返回执行结果给游戏
					reportTaskExecuteResult2Game();
				} catch (Exception e) {
					LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
					e.printStackTrace();
				}
			}
		}

		/**
		 * 上报任务执行情况给游戏
		 */
		private void reportTaskExecuteResult2Game() {
			try {

				// The toast is shown only when the control config enables it.
				if (TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable()) {
					showTaskExecuteResultByToast(taskExecuteResult);
				}

				JSONObject result = new JSONObject();
				JSONObject cmdResult = new JSONObject();

				// Sends the server's data object when there is one; otherwise sends {"result":
				// code}. If responseData is not JSON-object text, parsing throws, the catch below
				// logs it, and the callback is not called.
				cmdResult.put("data", responseData == null ? (new JSONObject()).put("result", taskExecuteResult.errorCode.getKeyStr()) : new JSONObject(responseData));
				cmdResult.put("code", taskExecuteResult.errorCode.getKeyStr());
				cmdResult.put("msg", taskExecuteResult.errorDesc);
				cmdResult.put("param", LocalTaskParam.generateJsonStr(localParam));
				cmdResult.put("cmd", localParam.cmd);

				result.put("localTaskApi", cmdResult);

				Log.i("TGPATask", "reportTaskExecuteResult2Game jsonData: " + result);
				// With a null callback, the result is only logged.
				if (customPipeCallback != null) {
					customPipeCallback.notifySystemInfo(result.toString());
				}
			} catch (Exception e) {
				Log.e("TGPATask", String.format("make report data for game exception! Exception: %s", e.toString()));
			}
		}

		/**
		 * 通过Toast显示任务执行结果（SDK内部使用，不对外）
		 * @param taskResult 任务执行结果
		 */
		private void showTaskExecuteResultByToast(final LocalTaskResult taskResult) {
			//将 showToast 指令的调用切换到 UI 线程
			Handler handler = new Handler(Looper.getMainLooper());
			// run() executes on a pool thread, while a Toast must be shown from the main looper.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Locale.ENGLISH keeps the %d digits the same on any device locale.
					String content = String.format(Locale.ENGLISH, "tapd result: %d, desc: %s", taskResult.errorCode.getKey(), taskResult.errorDesc);
					Toast.makeText(TransceiverManager.getInstance().
							getAppContext(), content, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
