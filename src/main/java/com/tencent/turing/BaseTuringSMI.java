package com.tencent.turing;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.turingsmi.sdk.DataUsageType;
import com.tencent.turingsmi.sdk.GestureType;
import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.TuringSMIException;
import com.tencent.turingsmi.sdk.TuringSMIJob;
import com.tencent.turingsmi.sdk.UploadResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine core: its module context (TuringEnvironment), the sampling engine, and the local
 * samples, crash records and statistics records that uploads carry. A cached sample is stored in
 * the "sample" folder as "<scenes>_s<n>".
 */
public abstract class BaseTuringSMI {
    public static final String SDK_VERSION = "1.0.8";

    private final TuringEnvironment mEnv;
    private final MasterManager mMasterManager;

    public BaseTuringSMI(Context context, TuringSMIJob job) {
        mEnv = new TuringEnvironment(context, job);
        mMasterManager = new MasterManager(mEnv);
    }

    public TuringEnvironment getModuleContext() {
        return mEnv;
    }

    public MasterManager getMasterManager() {
        return mMasterManager;
    }

    public void initTuringSMI() throws TuringSMIException {
        if (mEnv.getAppContext() == null) {
            throw new TuringSMIException("context is null");
        }
        init();
    }

    /**
     * Opens the storage and sets the exception handler.
     */
    protected void init() {
        mEnv.getStorage().init(mEnv.getAppContext());
        mEnv.setReporter(new Reporter(mEnv));
    }

    public String getSDKInfo() {
        return SDK_VERSION;
    }

    public boolean startMasterEngine(StartConfig.Builder builder, MasterDataCallBack callBack) {
        return mMasterManager.start(builder, callBack);
    }

    public void handleDataCallBack(DataReq dataReq, StartConfig.Builder builder) {
        storageTrainSample(builder.getDataUsageType(), builder.getGestureType(), builder.getUniqueId(),
                builder.getScenes(), dataReq);
    }

    public boolean storageTrainSample(DataUsageType usageType, GestureType gestureType, String uniqueId, int scenes, DataReq dataReq) {
        dataReq.uniqueId = uniqueId;
        dataReq.scenes = scenes;
        dataReq.usage = usageType.name();
        dataReq.gesture = gestureType.name();
        try {
            File file = File.createTempFile(scenes + "_s", "", mEnv.getStorage().getDir("sample"));
            return FileUtils.writeFile(file, CryptoUtil.serialize(dataReq));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hands each cached sample of these scenes to uploadLocalSample.
     *
     * @return whether there was one
     */
    public boolean uploadSamplesByScenes(Object loader, int scenes) {
        File[] files = mEnv.getStorage().getDir("sample").listFiles();
        boolean found = false;
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.getName().startsWith(scenes + "_")) {
                found = true;
                uploadLocalSample(loader, (DataReq) CryptoUtil.parse(FileUtils.readFile(file), new DataReq(), false), file.getPath());
            }
        }
        return found;
    }

    protected abstract void uploadLocalSample(Object loader, DataReq dataReq, String filePath);

    /**
     * Takes the gesture type out of a cached sample.
     */
    public GestureType getAndDeleteGestureFeature(DataReq dataReq) {
        GestureType type = GestureType.valueOf(dataReq.gesture);
        dataReq.gesture = null;
        return type;
    }

    /**
     * @return each statistics record file with its text
     */
    public Map<File, String> getStatistics() {
        Map<File, String> statistics = new HashMap<>();
        File[] files = mEnv.getStorage().getDir("stat").listFiles();
        if (files != null) {
            for (File file : files) {
                byte[] data = FileUtils.readFile(file);
                if (data != null) {
                    statistics.put(file, new String(data));
                }
            }
        }
        return statistics;
    }

    public void buildStatisticsField(DataReq dataReq, Map<File, String> statistics) {
        if (!statistics.isEmpty()) {
            dataReq.statistics = TextUtils.join("\n", statistics.values());
        }
    }

    public void deleteStatistics(Map<File, String> statistics) {
        for (File file : statistics.keySet()) {
            file.delete();
        }
    }

    /**
     * @param count the number of packs of up to five records
     */
    public List<CrashInfo> getReportCrash(int count, String sdkInfo) {
        List<ReportBatch> batches = ReportManager.getInstance().buildBatches(mEnv, count, sdkInfo);
        return batches == null ? null : new ArrayList<CrashInfo>(batches);
    }

    public void buildCrashField(DataReq dataReq, CrashInfo crashInfo) {
        if (crashInfo != null) {
            dataReq.crash = crashInfo.data;
        }
    }

    public void deleteBuglyCrash(CrashInfo crashInfo) {
        if (crashInfo != null) {
            mEnv.getLoader().delete(crashInfo.keys);
        }
    }

    /**
     * A request with only crash and statistics records.
     */
    public DataReq buildCrashReq(CrashInfo crashInfo, Map<File, String> statistics) {
        DataReq dataReq = new DataReq();
        buildCrashField(dataReq, crashInfo);
        buildStatisticsField(dataReq, statistics);
        return dataReq;
    }

    public UploadResult buildUploadResult(boolean success, int retCode, ProtoMessage response, DataUsageType usageType) {
        return new UploadResult(success, retCode, response, usageType);
    }
}
