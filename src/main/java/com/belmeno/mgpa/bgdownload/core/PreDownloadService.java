package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.Keep;
import com.belmeno.mgpa.bgdownload.PreDownloadConfig;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.app.AppHolder;
import com.belmeno.mgpa.bgdownload.error.ErrorReporter;
import com.belmeno.mgpa.bgdownload.cache.DownloadCache;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderFactory;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.tgpa.bgdownload.IBgPreDownloadServer;
import com.belmeno.tgpa.bgdownload.IPreDownloadCallback;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PreDownloadService extends Service implements IPreDownloadJobListener {
    private static final String TAG = "TGPA-PreDownloadService";

    class PreDownloadBinder extends IBgPreDownloadServer.Stub {

        PreDownloadBinder() {
        }

        @Override
        public int getVersion() {
            return 1;
        }


        public PreDownloadConfig parseConfig(String jsonStr) {
            try {
                String token = "";
                boolean canDownloadFrom3G = false;
                boolean isAutoResumeByWiFi = false;
                long limitedSpeed = 0;
                if (!StringUtil.isEmpty(jsonStr)) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    canDownloadFrom3G = jsonObject.optBoolean("canDownloadMobile");
                    int speed = jsonObject.optInt("limitedSpeed", 0);
                    // 不为零时最小限制为100
                    if (speed > 0 && speed < 100) {
                        speed = 100;
                    }

                    long curSpeed = BgPreDownloadManager.mConfig.getLimitedSpeed();
                    // 0表示不限速：任一方为0时取较大值，否则取较小值
                    if (curSpeed == 0 || speed == 0) {
                        limitedSpeed = Math.max(curSpeed, speed);
                    } else {
                        limitedSpeed = Math.min(curSpeed, speed);
                    }

                    token = jsonObject.optString("token", "");
                    isAutoResumeByWiFi = jsonObject.optBoolean("isAutoResumeByWiFi", false);
                }

                return new PreDownloadConfig(canDownloadFrom3G, AppHolder.getAppId(), limitedSpeed, token, CtrlRole.ROM, isAutoResumeByWiFi);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void startPreDownload(String configJsonStr) {
            try {
                LogUtil.d(TAG, "[startPreDownload] " + configJsonStr);
                PreDownloadConfig preDownloadConfig = parseConfig(configJsonStr);
                if (preDownloadConfig == null
                        || !BgPreDownloadManager.getInstance().init(preDownloadConfig)) {
                    LogUtil.d(TAG, "[startPreDownload]: parse start download config fail!");
                    startFail(mClients.get(Binder.getCallingUid()), "1");
                    return;
                }
                TaskScheduler.getInstance().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                BgPreDownloadManager.getInstance().startFollow();
                            }
                        }
                );

            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }


        @Override
        public void pausePreDownload() {
            LogUtil.d(TAG, "[pausePreDownload]");
            try {
                TaskScheduler.getInstance().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                mIsPauseFromOuter = true;
                                BgPreDownloadManager.getInstance().stop();
                            }
                        }
                );
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        public void deletePreDownloadFiles(final String[] fileName) {
            LogUtil.d(TAG, "[deletePreDownloadFiles]: " + Arrays.toString(fileName));
            try {
                if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                    BgPreDownloadManager.mConfig.setCtrlRole(CtrlRole.ROM);
                }
                TaskScheduler.getInstance().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                BgPreDownloadManager.getInstance().cleanPreDownloadFile(fileName);
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }


        @Override
        public void registerPreDownloadEventCallback(IPreDownloadCallback cb) {
            if (cb == null) {
                return;
            }
            try {
                LogUtil.d(TAG, "[registerPreDownloadEventCallback]: register IPreDownloadCallback from uid: " + Binder.getCallingUid());
                mClients.put(Binder.getCallingUid(), cb);
                // a binder call, so the calling uid is the client's; in onBind it is this app's own
                String pkg = getPackageManager().getNameForUid(Binder.getCallingUid());
                sCurrentBindPkg = StringUtil.isEmpty(pkg) ? "" : pkg;
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }


        @Override
        public void unregisterPreDownloadEventCallback() {
            LogUtil.d(TAG, "[unregisterPreDownloadEventCallback]: unregister IPreDownloadCallback from uid: " + Binder.getCallingUid());
            mClients.remove(Binder.getCallingUid());
        }

        @Override
        public void getPreDownloadFilesInfo() {
            LogUtil.d(TAG, "[getPreDownloadFilesInfo]");

            try {
                PreDownloadJobInfo jobInfo = BgPreDownloadManager.getInstance().getTasks();
                if (jobInfo.status.ordinal() >= PreDownloadJobStatus.INFO_FETCH_END.ordinal()) {
                    notifyPreDownloadCallback("onFileInfo", BgPreDownloadManager.getInstance().getTasks().jobSummary);
                } else {
                    // 异步查询
                    TaskScheduler.getInstance().post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mIsNotifyTaskInfo = true;
                                    BgPreDownloadManager.getInstance().updateTask();
                                }
                            }
                    );
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }

        }

    }


    class PreDownloadExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[onReceive]: prepare to exit.");
            if (mImpl != null) {
                BgPreDownloadManager.getInstance().stop();
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyPreDownloadCallback("onUnbind", "");
                    }
                }, 1000);
            }
        }
    }

    private ConcurrentHashMap<Integer, IPreDownloadCallback> mClients;
    final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static final long TIME_DELAY_COMPLETE = 20 * 1000;
    private final BroadcastReceiver mReceiver = new PreDownloadExitReceiver();
    final private AtomicInteger mBindNum = new AtomicInteger(0);

    PreDownloadBinder mImpl;

    private static volatile String sCurrentBindPkg = "";

    private static volatile CloudConfig sCloudConfig = CloudConfig.load();

    private boolean mIsPauseFromOuter;
    private boolean mIsNotifyTaskInfo;

    public static String currentBindPkg() {
        return sCurrentBindPkg;
    }

    private void chooseDownloader(final List<DownloaderLibType> downloaderLibTypeList) {
        BgPreDownloadManager.getInstance().setDownloadCore(DownloaderFactory.create(downloaderLibTypeList));
        BgPreDownloadManager.getInstance().onCreate(this);
        BgPreDownloadManager.getInstance().registerDownloadStatusListener(this);
    }

    private void initCloudConfig() {
        final PreDownloadService service = this;
        TaskScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                    sCloudConfig = new TaskFetcher().fetch();
                    if (sCloudConfig.getStrategy() != null) {
                        service.chooseDownloader(sCloudConfig.getStrategy().getLibTypes());
                    }

                    if (!Reporter.hadInit()) {
                        Reporter.init(AppHolder.getContext(), false, "com.tencent.tdm.TDataMaster");
                        Reporter.setReportEventConfig(sCloudConfig.getReportConfig());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public static boolean isOpen() {
        return sCloudConfig.getStrategy() != null && sCloudConfig.getStrategy().isEnabled();
    }

    final void notifyPreDownloadCallback(String func, String params) {
        LogUtil.d(TAG, "[notifyPreDownloadCallback]: key: " + func + " value: " + params);

        if (StringUtil.isEmpty(func)) {
            return;
        }

        for (int key : mClients.keySet()) {
            try {
                IPreDownloadCallback cb = mClients.get(key);
                if (cb != null) {
                    cb.onEvent(func, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "notify client error.");
                if (e instanceof DeadObjectException) {
                    mClients.remove(key);
                }
            }
        }
    }

    private void startFail(IPreDownloadCallback callback, String errorCode) {
        if (!StringUtil.isEmpty(errorCode)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errorCode", errorCode);
                String params = jsonObject.toString();
                if (callback != null) {
                    callback.onEvent("onFail", params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        mBindNum.incrementAndGet();
        LogUtil.d(TAG, "[onBind]: bind service num update to " + mBindNum.get());
        if (mImpl == null) {
            mImpl = new PreDownloadBinder();
        }

        try {
            TaskScheduler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DownloadCache.clearStaleCache();
                }
            });

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return mImpl;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (mBindNum.decrementAndGet() == 0) {
            LogUtil.d(TAG, "[onUnbind]: no one bind service, stop self.");
            stopSelf();
        }
        return super.onUnbind(intent);
    }


    private void processJobEndStatus(PreDownloadJobInfo jobInfo) throws JSONException {
        String event = "onComplete";
        JSONObject jsonObject = new JSONObject();
        long delayTime = 0;
        switch (jobInfo.endReason) {
            case NO_TASKS:
                jsonObject.put("state", "2");
                break;
            case DELAY_RETRY:
                jsonObject.put("errorCode", "3");
                jsonObject.put("delaySeconds", jobInfo.retryDelaySeconds);
                event = "onFail";
                break;
            case NO_SPACE:
                jsonObject.put("errorCode", "2");
                event = "onFail";
                break;
            case NO_ALLOW:
                jsonObject.put("errorCode", "5");
                event = "onFail";
                break;
            case FETCH_TASKS_FAIL:
            case DOWNLOAD_ERROR:
                jsonObject.put("errorCode", "6");
                event = "onFail";
                if (mIsNotifyTaskInfo) {
                    mIsNotifyTaskInfo = false;
                    notifyPreDownloadCallback("onFileInfo", jobInfo.jobSummary);
                }
                break;
            case INCORRECT_NETWORK:
                jsonObject.put("errorCode", "4");
                event = "onFail";
                delayTime = TIME_DELAY_COMPLETE;
                break;
            case DOWNLOAD_COMPLETE:
                jsonObject.put("state", "1");
                delayTime = TIME_DELAY_COMPLETE;
                break;
            case APK_TOO_OLD:
                jsonObject.put("errorCode", "7");
                event = "onFail";
                delayTime = TIME_DELAY_COMPLETE;
                break;
            default:
                event = "";
                break;
        }

        if (delayTime > 0) {
            final String params = jsonObject.toString();
            final String finalEvent = event;
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPreDownloadCallback(finalEvent, params);
                }
            }, TIME_DELAY_COMPLETE);
            tryStayAlive();
        } else {
            notifyPreDownloadCallback(event, jsonObject.toString());
        }
    }

    private void tryStayAlive() {
        String manufacturer = DeviceUtil.getProductManufacture().toLowerCase();
        if ("oppo".equals(manufacturer) || "realme".equals(manufacturer) || "oneplus".equals(manufacturer)) {
            final int maxCount = 3;
            final PreDownloadService service = this;
            final Runnable runnable = new Runnable() {
                private TaskFetcher fetcher = new TaskFetcher();
                private int attempts = 1;

                @Override
                public void run() {
                    fetcher.fetch(TaskScheduler.getInstance(), new TaskFetcher.FetchCallback<PreDownloadJob>() {
                        @Override
                        public void onSuccess(PreDownloadJob result) {
                            // do nothing.
                        }

                        @Override
                        public void onError(int errorCode) {
                            //do nothing.
                        }
                    });

                    if (attempts <= maxCount) {
                        service.mMainHandler.postDelayed(this, 5 * 1000);
                    }
                    attempts += 1;
                }
            };
            mMainHandler.postDelayed(runnable, 5 * 1000);
        }
    }

    private void processJobPauseStatus() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (mIsPauseFromOuter) {
            jsonObject.put("state", "1");
            mIsPauseFromOuter = false;
        } else {
            jsonObject.put("state", "2");
        }
        notifyPreDownloadCallback("onPause", jsonObject.toString());
    }

    private void processJobStartStatus(PreDownloadJobInfo jobInfo) {
        notifyPreDownloadCallback("onStart", jobInfo.jobSummary);
    }


    private void registerMainProcessReceiver() {
        Context context = getApplicationContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter("intent.ACTION_CLOSE_PRE_DOWNLOAD");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mReceiver, filter);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mClients = new ConcurrentHashMap<>();
        AppUtil.init(PreDownloadService.this);
        registerMainProcessReceiver();
        AppHolder.init();
        ErrorReporter.init(getApplication(), false);
        initCloudConfig();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "[onDestroy]: PreDownloadService is destroy.");
        DownloadCache.saveDownloadedSize(BgPreDownloadManager.getInstance().getDownloadedSize());
        super.onDestroy();
        mClients.clear();
        BgPreDownloadManager.getInstance().unregisterDownloadStatusListener(this);
        Context context = getApplicationContext();
        if (context != null) {
            context.unregisterReceiver(mReceiver);
        }
        BgPreDownloadManager.getInstance().onDestroy(PreDownloadService.this);
        // 确保释放进程
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppUtil.isMainProcess()) {
                    System.exit(0);
                }
            }
        }, 1000);
    }

    @Override
    public void onPreDownloadJobStatusChange(final PreDownloadJobStatus status, final PreDownloadJobInfo jobInfo) {
        if (status == null || jobInfo == null) {
            return;
        }
        LogUtil.d(TAG, "[onPreDownloadJobStatusChange]: " + status + " " + jobInfo.endReason);
        try {
            switch (status) {
                case DOWNLOAD_START:
                    processJobStartStatus(jobInfo);
                    break;
                case DOWNLOAD_PAUSE:
                    processJobPauseStatus();
                    break;
                case FOLLOW_END:
                    if (mIsNotifyTaskInfo) {
                        mIsNotifyTaskInfo = false;
                        notifyPreDownloadCallback("onFileInfo", jobInfo.jobSummary);
                    }
                    processJobEndStatus(jobInfo);
                    break;
                case INFO_FETCH_END:
                    if (mIsNotifyTaskInfo) {
                        mIsNotifyTaskInfo = false;
                        notifyPreDownloadCallback("onFileInfo", jobInfo.jobSummary);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus status, PreDownloadJobInfo.PreDownloadPkgInfo pkgInfo) {

    }

}
