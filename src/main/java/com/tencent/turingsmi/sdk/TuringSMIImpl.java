/*
 * Runs the sampling and upload workflow on top of BaseTuringSMI. start checks a daily quota kept
 * in the key-value store, then gives the master engine a callback that counts each sample, stops
 * sampling at the per-run or daily limit, and then caches the sample, uploads it, or sends only
 * crash and statistics data. Requests go through an ISharkLoader whose request forwards to the
 * SharkClient created in init; while that client is null, requests are dropped. Uploads, local
 * sends and cache clearing run as TuringTask objects on the module task executor, and each task
 * reports exceptions to the module exception handler under its own tag. For immediate uploads,
 * statistics and crash files are deleted only after a successful send or a successful local save.
 */
package com.tencent.turingsmi.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.turing.BaseTuringSMI;
import com.tencent.turing.CrashInfo;
import com.tencent.turing.DataReq;
import com.tencent.turing.FileUtils;
import com.tencent.turing.GestureCmd;
import com.tencent.turing.KeyValueStore;
import com.tencent.turing.MasterDataCallBack;
import com.tencent.turing.ProtoMessage;
import com.tencent.turing.ResultMessage;
import com.tencent.turing.SharkClient;
import com.tencent.turing.TuringTask;

import java.io.File;
import java.util.List;
import java.util.Map;

/*
 * 说明：图灵数据采集
 */

public class TuringSMIImpl extends BaseTuringSMI implements ITuringSMI {
    private static final String TAG = "";


    /**
     * Created in init; every loader below skips sending while this is null.
     */
    private SharkClient mClient;
    /**
     * Counts samples in the current start run. It is reset to zero just before the engine starts
     * and compared against the per-time limit in the data callback.
     */
    private int mCurtSamplesCountPerTime;


    public TuringSMIImpl(Context context, TuringSMIJob job) {
        super(context, job);
    }

    /**
     * 保存每天的采样总个数
     */
    private void countSamplesDaily(int count) {
        // Without a store the count is not persisted at all.
        KeyValueStore keyValueStore = getModuleContext().getStorage().getKeyValueStore();
        if (keyValueStore == null) {
            return;
        }
        keyValueStore.put("k_m_c_d", String.valueOf(count));
    }

    /**
     * 获取每天的采样总个数
     */
    private int getSampleCountDaily() {
        KeyValueStore keyValueStore = getModuleContext().getStorage().getKeyValueStore();
        if (keyValueStore == null) {
            return 0;
        }
        // The count is stored as a decimal string. A missing or empty value counts as zero, and a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        String curSamples = keyValueStore.getValue("k_m_c_d");
        if (!TextUtils.isEmpty(curSamples)) {
            return Integer.valueOf(curSamples);
        } else {
            return 0;
        }
    }


    /**
     * 当前每天的采样总数是否已达到每天最大采样个数
     */
    private boolean isOverMaxSamplesCountDaily() {
        // Uses a rolling 24-hour window rather than calendar days; the window start is stored
        // under k_d_s as epoch milliseconds.
        KeyValueStore keyValueStore = getModuleContext().getStorage().getKeyValueStore();
        if (keyValueStore == null) {
            return false;
        }
        String lastDay = keyValueStore.getValue("k_d_s");
        String nowDay = "";
        if (TextUtils.isEmpty(lastDay)) {
            nowDay = String.valueOf(System.currentTimeMillis());
        } else {
            long last = Long.valueOf(lastDay);
            long now = System.currentTimeMillis();
            // Within 86400000 ms (24 hours) of the stored start, the stored count is compared with
            // the daily limit: with a limit of 50 and a count of 50 this returns true. Math.abs
            // also treats a stored time up to 24 hours in the future as inside the window.
            if (Math.abs(now - last) < 86400000L) {
                return getSampleCountDaily() >= getModuleContext().getJob().getTSConfig().getMaxSamplesLimitDaily();
            }
            nowDay = String.valueOf(now);
        }
        //重置
        keyValueStore.put("k_d_s", nowDay);
        countSamplesDaily(0);
        return false;
    }

    /**
     * 立即停止
     */
    private boolean stopNow() {
        // Returns false when stopImmediately throws; the throwable goes to the exception handler
        // under stop_Immediately instead of propagating into the data callback.
        boolean isSuccess = false;
        try {
            isSuccess = getMasterManager().stopImmediately();
        } catch (Throwable t) {
            if (getModuleContext() != null && getModuleContext().getExceptionHandler() != null) {
                getModuleContext().getExceptionHandler().handleCatchException(t, "stop_Immediately");
            }
        }
        return isSuccess;
    }

    private boolean upload(final UploadConfig.Builder builder, final ISharkLoader loader) {
        //立即上传
        if (builder.getDataReq() != null) {
            return uploadImmediately(builder, loader);
        } else {
            return uploadLocal(builder, loader);
        }
    }

    /**
     * Returns true as soon as the task is queued; the real outcome arrives later through
     * loader.onUploadResult.
     */
    private boolean uploadImmediately(final UploadConfig.Builder builder, final ISharkLoader loader) {
        getModuleContext().getTaskExecutor().execute(new TuringTask() {
            @Override
            public void doRun() {
                final Map<File, String> statisticsMap = getStatistics();
                // Statistics and the first reported crash are attached to the same DataReq, so
                // they travel with the sample and are deleted once it is delivered or cached.
                buildStatisticsField((DataReq) builder.getDataReq(), statisticsMap);

                final CrashInfo buglyMode;
                List<CrashInfo> crashInfoList = getReportCrash(1, getSDKInfo());
                if (crashInfoList != null && !crashInfoList.isEmpty()) {
                    buglyMode = crashInfoList.get(0);
                } else {
                    buglyMode = null;
                }
                buildCrashField((DataReq) builder.getDataReq(), buglyMode);
                //回传
                ISharksCallBack callBack = new ISharksCallBack() {

                    @Override
                    public void onFinish(int mainCmd, int subCmd, int retCode, int status, ProtoMessage protoMessage) {
                        boolean isSuccess = false;
                        // Success needs main command 0, a non-null response, retCode 0 and a sub
                        // command equal to the one derived from the gesture type; anything else
                        // counts as failure.
                        if (mainCmd == 0 &&
                                protoMessage != null &&
                                retCode == 0 &&
                                subCmd == GestureCmd.getSubCmd(builder.getGestureType())) {
                            isSuccess = true;
                        }
                        UploadResult result = buildUploadResult(isSuccess, retCode, protoMessage, builder.getDataUsageType());
                        loader.onUploadResult(result);
                        // Runs after the loader has been told the result, and decides whether to
                        // cache the sample and delete the attached files.
                        handleUploadImmediately(isSuccess, builder, statisticsMap, buglyMode);
                    }
                };
                //发送请求
                loader.request(GestureCmd.getMainCmd(builder.getGestureType()),
                        GestureCmd.getSubCmd(builder.getGestureType()),
                        builder.getDataReq(), new ResultMessage(), callBack);
            }

            @Override
            public void handleCatchException(Throwable t) {
                if (getModuleContext() != null && getModuleContext().getExceptionHandler() != null) {
                    getModuleContext().getExceptionHandler().handleCatchException(t, "upload_now");
                }
            }
        });
        return true;
    }

    private boolean uploadLocal(final UploadConfig.Builder builder, final ISharkLoader loader) {
        getModuleContext().getTaskExecutor().execute(new TuringTask() {
            @Override
            public void doRun() {
                //是否存在符合上报条件的样本特征
                boolean isExist = uploadSamplesByScenes(loader, builder.getScenes());
                // uploadSamplesByScenes reports whether any stored sample matched the scene; only
                // when none did are crash and statistics data sent on their own.
                if (!isExist) {
                    //上报不存在样本特征的场景类型
                    uploadLocalBgly(builder.getGestureType(), loader);
                }
            }

            @Override
            public void handleCatchException(Throwable t) {
                if (getModuleContext() != null && getModuleContext().getExceptionHandler() != null) {
                    getModuleContext().getExceptionHandler().handleCatchException(t, "upload_local");
                }
            }
        });
        return true;
    }

    @Override
    public void clearCache() {
        // Clearing runs asynchronously on the task executor, so this returns before the cache is
        // actually empty.
        final TuringSMIImpl self = this;
        getModuleContext().getTaskExecutor().execute(new TuringTask() {
            @Override
            public void doRun() {
                self.getModuleContext().getStorage().clearCache();
            }

            @Override
            public void handleCatchException(Throwable t) {
                if (self.getModuleContext() != null && self.getModuleContext().getExceptionHandler() != null) {
                    self.getModuleContext().getExceptionHandler().handleCatchException(t, "clear_cache");
                }
            }
        });
    }

    /**
     * A failed send is saved as a training sample only when the builder allows caching. Statistics
     * and crash files are deleted when the data was delivered or saved, so they are kept if both
     * fail.
     */
    protected void handleUploadImmediately(boolean isSuccess, UploadConfig.Builder builder,
                                           Map<File, String> statisticsMap, CrashInfo buglyMode) {
        boolean isSaved = false;
        if (!isSuccess &&
                builder.isIsCache()) {
            isSaved = storageTrainSample(builder.getDataUsageType(), builder.getGestureType(), builder.getUniqueId(),
                    builder.getScenes(), (DataReq) builder.getDataReq());
        }

        if (isSuccess || isSaved) {
            //删除统计文件
            deleteStatistics(statisticsMap);
            //删除统计崩溃文件
            deleteBuglyCrash(buglyMode);
        }
    }

    @Override
    protected void init() {
        super.init();
        // Created after super.init and initialized with the module context before any sendRequest
        // call can reach it.
        mClient = new SharkClient();
        Log.i("TuringSMI", "[method: init ] server : 1");
        mClient.initialize(getModuleContext(), 1);
    }

    @Override
    public boolean start(final StartConfig.Builder builder, final IDataCallBack callBack) {
        //1.校验当前每天的采样数是否已经大于等于允许每天最大的采样个数值,是，返回true.
        if (isOverMaxSamplesCountDaily()) {
            return true;
        }
        MasterDataCallBack masterCallBack = new MasterDataCallBack() {

            //2.结果通知：数据回调
            @Override
            public void onMasterDataCallBack(final int retCode, final DataReq dataReq) {
                //限制单设备，单次采集样本的个数
                mCurtSamplesCountPerTime++;
                boolean isCurOverSamplesCountPerTime = false;
                // With a per-time limit of 3, the third callback stops the engine at once and
                // marks the limit as reached, so the daily check below does not call stopNow a
                // second time.
                if (mCurtSamplesCountPerTime >= getModuleContext().getJob().getTSConfig().getMaxSamplesLimitPerTime()) {
                    //立即停止采样
                    stopNow();
                    isCurOverSamplesCountPerTime = true;
                }
                //3.数据回调非空，回调外部数据处理结果(是否处理成功)
                if (callBack == null) {
                    //3.1回调空
                    //3.2处理样本缓存
                    if (retCode == 0) {
                        handleDataCallBack(dataReq, builder);
                    }
                    return;
                }

                //3.1抓取的数据是否有效
                boolean isSamplesValid = retCode == 0 && dataReq != null;
                Log.i("TuringSMI", "[method: start-->masterDataCallBack ] " + isSamplesValid + ", retCode : " + retCode);
                // The caller's answer decides what follows. For a valid sample, true means upload
                // now and false means cache it; for an invalid sample, true means send crash and
                // statistics data.
                boolean result = callBack.onDataCallBack(isSamplesValid);
                //3.3上报特征
                if (isSamplesValid) {
                    // Only valid samples count toward the daily total: a stored 49 becomes 50 and,
                    // with a limit of 50, sampling stops here.
                    int curSamples = getSampleCountDaily();
                    curSamples++;
                    //3.3.1记录一条统计
                    countSamplesDaily(curSamples);
                    //3.3.2校验每天采样总数是否达到最大限制,达到则必须停止.
                    if (!isCurOverSamplesCountPerTime && curSamples >= getModuleContext().getJob().getTSConfig().getMaxSamplesLimitDaily()) {
                        stopNow();
                    }
                }
                //样本是否有效判定
                if (!isSamplesValid) {
                    //上报BGLY
                    if (result) {
                        // This loader ignores upload results, so the caller's onUploadResult is
                        // not called for crash-only sends.
                        uploadLocalBgly(builder.getGestureType(), new ISharkLoader() {
                            @Override
                            public void onUploadResult(UploadResult uploadResult) {
                            }

                            @Override
                            public void request(int mainCmd, int subCmd, ProtoMessage req, ProtoMessage resp, ISharksCallBack callBack) {
                                if (mClient != null) {
                                    mClient.sendRequest(mainCmd, subCmd, req, resp, callBack);
                                }
                            }
                        });
                    }
                    //校验不通过
                    return;
                }
                //4.是否需要缓存
                if (!result) {
                    //4.1处理样本缓存
                    if (retCode == 0) {
                        handleDataCallBack(dataReq, builder);
                    }
                    return;
                }
                //4.2允许上传
                UploadConfig.Builder uploadBuilder = UploadConfig.build()
                        .setUniqueId(builder.getUniqueId())
                        .setScenes(builder.getScenes())
                        .setDataUsageType(builder.getDataUsageType())
                        .setGestureType(builder.getGestureType())
                        .setDataReq(dataReq)
                        .setIsCache(true);
                // The upload builder copies the start settings and enables caching, so a failed
                // immediate upload falls back to saving the sample in handleUploadImmediately.
                upload(uploadBuilder, new ISharkLoader() {

                    @Override
                    public void onUploadResult(UploadResult uploadResult) {
                        callBack.onUploadResult(uploadResult);
                    }

                    @Override
                    public void request(int mainCmd, int subCmd, ProtoMessage req, ProtoMessage resp, ISharksCallBack callBack) {
                        if (mClient != null) {
                            mClient.sendRequest(mainCmd, subCmd, req, resp, callBack);
                        }
                    }
                });
            }
        };
        //重置每次最大采样个数
        mCurtSamplesCountPerTime = 0;
        // The counter is reset after the callback object is built but before the engine starts, so
        // counting in the first callback starts from one.
        return startMasterEngine(builder, masterCallBack);
    }

    @Override
    public boolean stop(StopConfig.Builder stopConfigBuilder) {
        boolean isSuccess = false;
        try {
            // As in stopNow, exceptions are reported, here under the tag stop, and turn into a
            // false result.
            isSuccess = getMasterManager().stop(stopConfigBuilder);
        } catch (Throwable t) {
            if (getModuleContext() != null && getModuleContext().getExceptionHandler() != null) {
                getModuleContext().getExceptionHandler().handleCatchException(t, "stop");
            }
        }
        return isSuccess;
    }

    @Override
    public boolean upload(UploadConfig.Builder builder) {
        final TuringSMIImpl self = this;
        // The public path uses a loader that drops upload results, so the returned boolean only
        // shows that the work was queued, not that it was delivered.
        return upload(builder, new ISharkLoader() {

            @Override
            public void onUploadResult(UploadResult uploadResult) {
                //ignore
            }

            @Override
            public void request(int mainCmd, int subCmd, ProtoMessage req, ProtoMessage resp, ISharksCallBack callBack) {
                if (self.mClient != null) {
                    self.mClient.sendRequest(mainCmd, subCmd, req, resp, callBack);
                }
            }
        });
    }

    /**
     * Sends crash and statistics data without a sample, and only when at least one crash report
     * exists and buildCrashReq returned a request; statistics alone are never sent from here.
     */
    protected void uploadLocalBgly(GestureType gestureType, final ISharkLoader loader) {
        if (loader == null) {
            return;
        }
        final List<CrashInfo> crashInfoList = getReportCrash(1, getSDKInfo());
        if (crashInfoList == null || crashInfoList.size() <= 0) {
            return;
        }
        final Map<File, String> statisticsMap = getStatistics();
        CrashInfo buglyMode;
        if (crashInfoList != null && !crashInfoList.isEmpty()) {
            buglyMode = crashInfoList.get(0);
        } else {
            buglyMode = null;
        }
        DataReq req = buildCrashReq(buglyMode, statisticsMap);
        if (req == null) {
            return;
        }
        final TuringSMIImpl self = this;
        //回传
        final CrashInfo finalBuglyMode = buglyMode;
        ISharksCallBack callBack = new ISharksCallBack() {

            @Override
            public void onFinish(int mainCmd, int subCmd, int retCode, int status, ProtoMessage protoMessage) {
                // Files are deleted on retCode 0 with a response; unlike sample uploads, the main
                // and sub commands are not checked here.
                if (retCode == 0 && protoMessage != null) {
                    //删除统计文件
                    self.deleteStatistics(statisticsMap);
                    //删除统计崩溃文件
                    self.deleteBuglyCrash(finalBuglyMode);
                }
            }
        };
        //发送请求
        loader.request(GestureCmd.getMainCmd(gestureType), GestureCmd.getSubCmd(gestureType), req, new ResultMessage(), callBack);
    }

    /**
     * Sends one stored sample passed in by the base class. ob must be an ISharkLoader and resObj
     * non-null; otherwise the call does nothing.
     */
    @Override
    protected void uploadLocalSample(Object ob, final DataReq resObj, final String filePath) {
        if (!(ob instanceof ISharkLoader)) {
            return;
        }
        final ISharkLoader loader = (ISharkLoader) ob;
        //本地数据转封包结构
        if (resObj == null) {
            return;
        }
        // The gesture type is read from the stored request and removed from it before sending, and
        // it chooses the command pair for the request.
        final GestureType gestureType = getAndDeleteGestureFeature(resObj);
        //回传
        ISharksCallBack callBack = new ISharksCallBack() {
            @Override
            public void onFinish(int mainCmd, int subCmd, int retCode, int status, ProtoMessage protoMessage) {
                boolean isSuccess = false;
                if (mainCmd == 0 &&
                        protoMessage != null &&
                        retCode == 0 &&
                        subCmd == GestureCmd.getSubCmd(gestureType)) {
                    isSuccess = true;
                }
                // The stored file is deleted only after a matching successful response, so a
                // failed send leaves it in place for a later upload.
                if (isSuccess) {
                    ResultMessage result = (ResultMessage) protoMessage;
                    //删除本地上报成功的文件
                    FileUtils.deleteFile(filePath);
                }
            }
        };
        //发送请求
        loader.request(GestureCmd.getMainCmd(gestureType), GestureCmd.getSubCmd(gestureType), resObj, new ResultMessage(), callBack);
    }
}
