/*
 * Runs the APM module on top of GPMModuleTemplate. initContext checks the cloud-control strategy
 * (APMCCStrategy), builds the Routine, ReceiverMgr, TrimMemMgr and WifiScanner collectors,
 * registers them for activity lifecycle callbacks and starts native monitoring. Scene, tag, event
 * and DCLS calls first pass validCheck, then forward their data to GPMNativeHelper. Scene state
 * lives in mCurrentSceneName, mIsLevelLoaded and mIsLevelFin, plus an index pair that
 * markLevelLoad advances; tags are reported against that index. Startup timing is coordinated by a
 * static semaphore that initContext releases and a thread started by startUpFinish waits on.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.matrix.backtrace.Backtrace;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.qcc.QccAgent;
import com.tencent.gcloud.gpm.receiver.ReceiverMgr;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.service.ServiceAgent;
import com.tencent.gcloud.gpm.stepevent.StepEventPortal;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.ActivityHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.WeSightConnection;
import com.tencent.gcloud.gpm.wifi.WifiScanner;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class ApmModule extends GPMModuleTemplate {
    /**
     * Starts with zero permits, so the thread from startUpFinish blocks in acquire until a
     * successful initContext releases one. If init never reaches the INIT branch, that thread
     * stays blocked.
     */
    private static Semaphore mInitSem = new Semaphore(0);
    /**
     * Zero means startUpFinish has not run yet; once set to an elapsedRealtime value it makes
     * later startUpFinish calls return at once.
     */
    private static long mStartUpTIme = 0;
    /**
     * Written by initContext before mInitSem is released, so the startup thread that acquires the
     * permit reads the value computed for this launch.
     */
    private static boolean sIsFirstLaunch = false;


    /**
     * Set by setOpenId, or restored from the "apm_cfg" preferences by initCachedOpenId during
     * init.
     */
    private String mOpenId = null;
    private APMCCStrategy mAPMCCStrategy = null;

    /**
     * Each markLevelLoad copies this into sBackwardStartIdx and then increments it. The first
     * scene uses 30000, the second 30001, and so on.
     */
    private int sForwardStartIdx = 30000;
    /**
     * Index of the current scene. Every levelControl call (load, load completed, fin, tags and ext
     * tags) passes it, which ties those events to the scene that markLevelLoad opened.
     */
    private int sBackwardStartIdx = 30000;

    /**
     * Null means no scene is open. markLevelLoad sets it and markLevelFin clears it, and tag calls
     * refuse to run while it is null.
     */
    private String mCurrentSceneName = null;
    private boolean mIsLevelLoaded = false;
    private boolean mIsLevelFin = false;

    /**
     * Last quality from setQulaity; it is sent only with the next markLevelLoad, not with later
     * events.
     */
    private int mFusionQuality = 0;

    private QccAgent mQccAgent = null;

    /**
     * Makes markLevelLoad query and push GPU info only on the first scene of the module's life.
     */
    private boolean mIsGpuInfoNativeSet = false;

    // add tag
    private Stack<String> mTagStack = new Stack<>();

    // for basic data collect
    private Routine mRoutine = null;

    // for APP statue
    private ReceiverMgr mReceiverMgr = null;

    // for lowMem status
    private TrimMemMgr mTrimMemMgr = null;

    // stepportal
    private StepEventPortal mStepPortal = null;

    /**
     * True only after initContext completes its INIT branch. validCheck and enablePostEventFunc
     * refuse to work until then.
     */
    private boolean mApmModelInit = false;
    /**
     * Set at the start of initContext once the context check passes, so any second call returns
     * -1, even when the first call failed later with 10003.
     */
    private boolean mApmModelDuplicateInit = false;

    /**
     * Once true, buglyShare returns without touching preferences again.
     */
    private boolean mBuglySet = false;

    /**
     * The local time is stored in seconds, to match the server time passed in by syncServerTime.
     */
    private long mSyncServerTime = 0;
    private long mSyncLocalTime = 0;

    private ServiceAgent mServiceAgent = new ServiceAgent();

    // for scene monitor
    private long mSceneLoadTimestamp = 0;
    /**
     * Milliseconds between markLevelLoad and markLevelLoadCompleted for the current scene.
     */
    private int mSceneLoadTime = 0;
    private WifiScanner mWifiScanner = null;

    /**
     * An empty string means the id has not been fetched yet, so GetCSDeviceId keeps retrying until
     * WeSightConnection returns a non-empty value.
     */
    private String mCrashSightDeviceId = "";

    public ApmModule(String moduleName, String appId, CCStrategyTemplate ccStrategy,
                     TDMReportExecStatusHelper execStatusHelper, SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        super(moduleName, appId, ccStrategy, execStatusHelper, sessionState, deviceInfoHelper);
    }

    /**
     * Queries WeSightConnection only while the cached id is empty. A non-empty result is cached
     * and handed to native, so native receives it at most once; an empty result leaves the cache
     * empty for the next retry.
     */
    private void GetCSDeviceId() {
        if(mCrashSightDeviceId.isEmpty()){
            mCrashSightDeviceId = WeSightConnection.GetCSDeviceId();

            if(!mCrashSightDeviceId.isEmpty()){
                GPMNativeHelper.SetCsDeviceId(mCrashSightDeviceId);
            }

        }
    }

    /**
     * Stores the version string in the "BuglySdkInfos" preferences under a fixed key. It writes
     * only when the stored value is missing (read as "N/A") or differs. When the stored value
     * already matches, nothing is written and mBuglySet stays false, so the next call reads the
     * preferences again.
     */
    private void buglyShare() {
        if (mContext == null) {
            return;
        }

        if (mBuglySet) {
            return;
        }


        SharedPreferences sharedPreferences  = mContext.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        if(null == sharedPreferences){
            return;
        }

        String gpmGameKey = "b563002ef4";
        String gpmVer = "8.0.26.2.2.18";

        String key = gpmGameKey;

        String gcloudVer = sharedPreferences.getString(key, "N/A");

        if( (gcloudVer == null) || (gcloudVer.equals("N/A")) || (!gcloudVer.equals(gpmVer)) ){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, gpmVer);
            editor.commit();
            mBuglySet = true;
        }
    }




    /**
     * Builds "distVersion#buildVersion", compares it with the "apm_version_check" value in
     * "apm_cfg", and then always stores the current string. Example: stored "1.0#5" and current
     * "1.1#6" returns true and stores "1.1#6", so the next launch returns false. A first install
     * reads "N/A" and also returns true. Without a context it returns false.
     */
    private boolean checkFirstLaunch() {
        String currentVersion = mDeviceInfoHelper.mAppDistVersion + "#" + mDeviceInfoHelper.mAppBuildVersion;
        String lastVersion = "";
        boolean isFirstLaunch = false;

        SharedPreferences sharedPreferences;
        if (mContext != null
                && (sharedPreferences = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE)) != null) {
            lastVersion = sharedPreferences.getString("apm_version_check", "N/A");
            boolean retVersionCheck = lastVersion.equals(currentVersion);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString("apm_version_check", currentVersion);
                editor.commit();
            }

            isFirstLaunch = !retVersionCheck;
        }

        GPMLogger.d("currentVersion :" + currentVersion + " " + lastVersion + " " + isFirstLaunch);

        return isFirstLaunch;
    }

    //如果当前设置了OpenId则记录下来，否则使用上次设置的OpenId
    private void initCachedOpenId() {
        // A non-null id (set through setOpenId before init) is persisted again under
        // "apm_user_name". In that case setOpenId has already sent it to native.
        if (mOpenId != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", mOpenId);
                    editor.commit();
                }
            }
        }

        // Reached only when no id was set, because the branch above does not change mOpenId. The
        // id saved by an earlier session is restored, with "APM_HN" when nothing was stored, and
        // pushed to native.
        if (mOpenId == null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                String tempname = "APM_HN";
                tempname = sharedPreferences.getString("apm_user_name", tempname);
                GPMLogger.d("retrive last login name : " + tempname);
                mOpenId = tempname;
                if (mOpenId != null) {
                    GPMNativeHelper.setOpenId(mOpenId);
                }
            }
        }
    }

    /**
     * Opens and closes an empty "tri_init" file in the app's private files directory; MODE_PRIVATE
     * truncates any existing file. Errors are only printed, so init goes on either way.
     */
    private void preCreateFile() {
        FileOutputStream openFileOutput = null;
        try {
            openFileOutput = mContext.openFileOutput("tri_init", Context.MODE_PRIVATE);
            if (openFileOutput == null){
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } finally{
            if (openFileOutput != null){
                try {
                    openFileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Returns 131 without a context, -1 on any repeat call, 10003 when x86 collection, the module
     * or the INIT feature is disabled by cloud control, and 0 on success. The startup message is
     * sent before the module-enabled check, so it goes out even when init then fails with 10003.
     */
    @Override
    public int initContext(String appKey, String Tag, boolean debugMode) {
        if (mContext == null) {
            return 131;
        }
        if (mApmModelDuplicateInit) {
            return -1;
        }
        buglyShare();
        // Set before the strategy checks, so a call that fails afterwards cannot be retried on
        // this instance.
        mApmModelDuplicateInit = true;

        // QccAgent is created before any cloud-control check, so the DCLS methods have an agent
        // even when init later fails. They still return -1 through validCheck.
        if (mQccAgent == null) {
            mQccAgent = new QccAgent(mContext, appKey, mDeviceInfoHelper);
        }

        if (debugMode) {
            enableDebugMode();
        }

        //generate tri_init file
        preCreateFile();

        // Passes true to getGpuInfo here; markLevelLoad queries again with false on the first
        // scene. A native failure is only logged.
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, true);
        try {
            GPMNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());
        } catch (Exception e) {
            GPMLogger.e("NativeSetGfxInfo Error");
        }

        // mAPMCCStrategy stays null unless the template's strategy is an APMCCStrategy, and
        // validCheck then rejects every gated call.
        if (mCCStrategyTemplate instanceof APMCCStrategy) {
            mAPMCCStrategy = (APMCCStrategy) mCCStrategyTemplate;
        }

        // On x86 devices collection needs the X86_OPEN_COLLECT feature; otherwise init stops here
        // with 10003.
        if (DeviceInfoHelper.isArch86() && !mAPMCCStrategy.isFeatureEnabled("X86_OPEN_COLLECT")) {
            GPMLogger.e("x86 collection disabled by cc");
            return 10003;
        }

        // Fetched before the startup thread starts, so the thread can read the cached device id
        // when it builds its packet.
        GetCSDeviceId();

        boolean isLaunchMsgEnabled = mAPMCCStrategy.isFeatureEnabled("LAUNCH_MSG");

        if (isLaunchMsgEnabled) {
            // Sends an "apm_startup" packet off the calling thread, using the network state, the
            // current time, a random number and the session ids. Any exception is logged and does
            // not affect the init result.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SessionState sessionState = mSessionState;
                        String perfSightDeviceId = mCrashSightDeviceId;
                        Random rand = new Random();
                        GPMNativeHelper.packetAndSendByTDM("apm_startup", 0, 0, 0,"NA",
                                NetworkUtil.getNetworkState(mContext).getLeft(), System.currentTimeMillis(), 0,
                                rand.nextInt(), sessionState.getSessionId(), perfSightDeviceId, sessionState.getUniversalSessionId(), "NA"
                        );
                    } catch (Exception exception) {
                        GPMLogger.e("SendbootMsg error: " + exception.getMessage());
                    }
                }
            });
            thread.setName("APM-startupThread");
            thread.start();
        }

        if(!mAPMCCStrategy.checkModuleEnabled()){
            GPMLogger.e("disabled by CC Strategy, init failed");
            return 10003;
        }

        if (mAPMCCStrategy.isFeatureEnabled("INIT")) {
            GPMLogger.v("APM SDK VERSION: 826");

            // Runs only once the INIT feature is confirmed, before any collector is created.
            FileUtil.cleanSpace(mContext);

            //retrive last login name and cached it in native
            initCachedOpenId();

            // Runs after initCachedOpenId, so the request layer receives either the explicitly set
            // id or the restored one.
            RequestImp.initOnce(mContext, mAppId, mOpenId, mDeviceInfoHelper);

            // Each collector is created only when absent.
            if (mReceiverMgr == null) {
                mReceiverMgr = new ReceiverMgr();
                mReceiverMgr.registerStatusReceiver(mContext);
            }

            if (mRoutine == null) {
                mRoutine = new Routine(mContext, mAPMCCStrategy, mDeviceInfoHelper.mBrand);
            }

            if (mTrimMemMgr == null) {
                mTrimMemMgr = new TrimMemMgr(mContext, mAPMCCStrategy);
            }

            if (mWifiScanner == null) {
                mWifiScanner = new WifiScanner(mContext, mAPMCCStrategy);
            }

            GPMNativeHelper.setGameActivity(ActivityHelper.getCurrentActivityName());

            // The four collectors are registered together and receive the activity status changes
            // tracked by LifeCycleMgr.
            List<ActivityStatusChangedInterface> lifecycleObservers = new ArrayList<>();

            lifecycleObservers.add(mRoutine);
            lifecycleObservers.add(mReceiverMgr);
            lifecycleObservers.add(mTrimMemMgr);
            lifecycleObservers.add(mWifiScanner);
            LifeCycleMgr.registerLifeCycle(mContext, lifecycleObservers);

            // The Java routine is started before native monitoring.
            mRoutine.start();
            GPMNativeHelper.startNativeMonitoring();

            // The backtrace library is optional. Catching Throwable also covers a failed
            // System.loadLibrary, so init still succeeds without it.
            if (mAPMCCStrategy.isFeatureEnabled("TRACE_THREAD")) {
                try {
                    GPMLogger.i("init with backtrace");
                    System.loadLibrary("ApmBacktrace");
                    Backtrace.instance().configure(mContext.getApplicationContext()).commit();
                } catch (Throwable e) {
                    GPMLogger.i("failed to find backtrace lib");
                }
            }

            GPMLogger.i("PerfSight INIT SUCCESSED");

            // Set before the first-launch check and the semaphore release, so validCheck passes
            // for any call made after this point.
            mApmModelInit = true;

            // Computed before mInitSem.release so the startup thread, which waits on the
            // semaphore, reads the final sIsFirstLaunch value.
            sIsFirstLaunch = checkFirstLaunch();
            mInitSem.release();

            mServiceAgent.init(mContext, mAPMCCStrategy);

            return 0;
        } else {
            GPMLogger.e("init disabled by CC strategy, init failed");
            return 10003;
        }
    }

    /**
     * Switches on step events in the strategy, but only after a successful init.
     */
    @Override
    public void enablePostEventFunc() {
        if (!mApmModelInit) {
            GPMLogger.e("APM module inited failed");
            return;
        }

        if (mAPMCCStrategy == null) {
            return;
        }

        mAPMCCStrategy.enableApmStepEvent();

        return;
    }

    /**
     * A null or empty name is only logged; the value is still passed to native.
     */
    @Override
    public void setVersionIden(String versionName) {
        if ((versionName == null) || (versionName.isEmpty())) {
            GPMLogger.e("VersionName is NULL or is empty");
        }

        GPMNativeHelper.setRevisedVersion(versionName);
    }

    /**
     * Null is ignored. Otherwise the id is saved under "apm_user_name" (the key initCachedOpenId
     * reads) when a context exists, and is always sent to native. It works before init as well.
     */
    @Override
    public void setOpenId(String openId) {
        if (openId == null) {
            return;
        }
        mOpenId = openId;
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", mOpenId);
                    editor.commit();
                }
            }
        }

        GPMNativeHelper.setOpenId(mOpenId);

        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "setOpenId: " + openId);
        }
    }

    /**
     * The quality also goes to native at once, with its group id.
     */
    @Override
    public void setQulaity(int quality, int groupid) {
        mFusionQuality = quality;
        GPMNativeHelper.setQuality(quality, groupid);
    }

    @Override
    public void setTargetFramerate(int targetFramerate) {
        GPMNativeHelper.setTargetFramerate(targetFramerate);
    }

    @Override
    public void setDefinedDeviceClass(int deviceClass) {
        GPMNativeHelper.setDeviceClass(deviceClass);
    }

    //add tags
    @Override
    public void beginTag(String tagName) {
        // Tags nest inside the open scene as a stack of at most 8. Only a name equal to the top of
        // the stack is rejected, so A, B, A is accepted but A, A is not. Each accepted tag is sent
        // with code 11 and the scene index.
        if (!validCheck("beginTag", "TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("AddTag ERROR, no current scene marked");

            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "beginTagError, no scene marked");
            }

            return;
        }

        if (tagName == null) {
            GPMLogger.e("AddTag ERROR, TagName is null");
            return;
        }

        // With 8 tags open, the ninth beginTag is dropped until endTag pops one.
        if (mTagStack.size() >= 8) {
            GPMLogger.e("AddTag ERROR, reaches max limit 8, return");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "AddTag ERROR, reaches max limit 8");
            }

            return;
        }

        // Only the top of the stack is compared, so a name repeated deeper in the stack is still
        // allowed.
        if (mTagStack.size() != 0) {
            String lastTagName = mTagStack.peek();
            if (lastTagName.equals(tagName)) {
                GPMLogger.e("AddTag ERROR, equals the last TagName : " + tagName);
                if (GPMLogger.isDebugMode()) {
                    GPMLogger.dispatch(-1, "AddTag ERROR, equals the last TagName : " + tagName);
                }

                return;
            }
        }

        mTagStack.push(tagName);

        GPMNativeHelper.levelControl(sBackwardStartIdx, 11, 0, tagName, "");
        GPMLogger.i("BeginTag: " + tagName + " in Level " + mCurrentSceneName);

        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "BeginTag: " + tagName);
        }
    }

    @Override
    public void endTag() {
        // Closes the most recently opened tag with code 13. markLevelLoad clears the stack, so
        // after a new scene starts, an endTag for an older tag finds the stack empty and is
        // rejected.
        if (!validCheck("endTag", "TAG_FUNC")) {
            return;
        }

        if (mTagStack.size() == 0) {
            GPMLogger.e("EndTag ERROR, there's no tag marked");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "EndTag ERROR, there's no tag marked");
            }

            return;
        }

        String tagName = mTagStack.pop();
        GPMNativeHelper.levelControl(sBackwardStartIdx, 13, 0, tagName, "");

        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "endTag");
        }
    }

    @Override
    public void beginExtTag(String tagName) {
        String noSceneMarkedMsg;

        // Unlike beginTag, ext tags are not pushed on mTagStack, so there is no depth limit or
        // repeat check. The name is sent with code 15.
        if (!validCheck("beginExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            noSceneMarkedMsg = "beginExtTag error, there's no scene been marked";
            GPMLogger.e(noSceneMarkedMsg);

            return;
        }

        if (tagName == null) {
            noSceneMarkedMsg = "AddTag ERROR, TagName is null";
            GPMLogger.e(noSceneMarkedMsg);

            return;
        }

        GPMNativeHelper.levelControl(sBackwardStartIdx, 15, 0, tagName, "");
        GPMLogger.i("beginExtTag: " + tagName + " in Level " + mCurrentSceneName);

        return;
    }

    @Override
    public void endExtTag(String tagName) {
        String noSceneMarkedMsg;

        // Sends the given name with code 16. No check is made that a matching beginExtTag
        // happened.
        if (!validCheck("endExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            noSceneMarkedMsg = "endExtTag error, there's no scene been marked";
            GPMLogger.e(noSceneMarkedMsg);

            return;
        }

        if (tagName == null) {
            noSceneMarkedMsg = "endExtTag ERROR, TagName is null";
            GPMLogger.e(noSceneMarkedMsg);
            return;
        }

        GPMNativeHelper.levelControl(sBackwardStartIdx, 16, 0, tagName, "");
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "endTag");
        }
    }

    @Override
    public void setServerInfo(String billId, String host) {


    }

    //step event related
    @Override
    public void linkStepEventSession(String id) {
        // The step portal is created on first use and shared with postStepEvent.
        if (!validCheck("linkStepEventSession", "POST_STEP_EVENT")) {
            return;
        }

        if (mStepPortal == null) {
            mStepPortal = new StepEventPortal(mContext, mSessionState);
        }

        if (mStepPortal != null) {
            mStepPortal.linkSession(id);
        } else {
            GPMLogger.e("linkStepEventSession error, portal is null");
        }
    }

    @Override
    public void postStepEvent(String key, int eventId, int stepNo, int totalStep, String point, String detail, boolean immediately, boolean failMsg) {
        // Creates the same shared StepEventPortal if linkStepEventSession has not run yet.
        if (!validCheck("postStepEvent", "POST_STEP_EVENT")) {
            return;
        }

        if (mStepPortal == null) {
            mStepPortal = new StepEventPortal(mContext, mSessionState);
        }

        mStepPortal.postStepEvent(key, eventId, stepNo, totalStep, point, detail);
    }

    @Override
    public void postEvent(String eventCode, Map<String, String> params) {

    }

    @Override
    public void markLevelLoad(String sceneName) {
        String logMsg;
        int logLevel;

        // In order: checks feature and name, gives the scene a new UUID, syncs GPU info once,
        // drops a repeat of the open scene, auto-finishes a different open scene, then advances
        // the index and opens the new scene natively with code 1.
        if (!validCheck("markLevelLoad", "MARK_LEVEL_LOAD")) {
            return;
        }

        if (sceneName == null) {
            GPMLogger.e("MarkLevelLoad: sceneName is null");
            return;
        }

        // each scene is assigned a uuid while entering
        UUID uuid = UUID.randomUUID();

        //把uuid和session id通过设置到WesightConnection中去
        WeSightConnection.setConnectionUUids(mSessionState.getUniversalSessionId(), mSessionState.getSessionId(), uuid.toString());

        // Retries the device id, since it may still be empty when init ran.
        GetCSDeviceId();

        // Clearing the stack here means tags never span two scenes.
        if (mTagStack != null) {
            mTagStack.clear();
        }

        // set gpu info
        if (!mIsGpuInfoNativeSet) {
            // getGpuInfo is called with false here, unlike the call in initContext.
            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, false);
            GPMNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());
            GPMLogger.d(gpuInfo.getVendor() + " " + gpuInfo.getRender() + "  " + gpuInfo.getVersion());

            // resetEnabledQualcommGfx receives true only for a "qualcomm" vendor on Android 10
            // (API 29) or newer. QUALCOMM_GFX is read after that call to set Routine's EGL flag.
            mAPMCCStrategy.resetEnabledQualcommGfx(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && "qualcomm".equalsIgnoreCase(gpuInfo.getVendor()));
            mRoutine.setEglPssEnable(mAPMCCStrategy.isFeatureEnabled("QUALCOMM_GFX"));

            mIsGpuInfoNativeSet = true;
        }

        // Loading the scene that is already open is filtered. Example: "Lobby" then "Lobby" drops
        // the second call, while "Lobby", markLevelFin, "Lobby" is accepted because markLevelFin
        // clears the name.
        if ((mCurrentSceneName != null) && (sceneName.equals(mCurrentSceneName)) && (!mIsLevelFin)) {
            GPMLogger.e("MarkLevelLoad: scene name is the same, sceneName : " + mCurrentSceneName);
            logMsg = "markLevelLoad repeated: " + sceneName + ", filtered";
            logLevel = -1;

            GPMLogger.dispatch(logLevel, logMsg);

            return;
        }

        // A different scene still open is finished first. If markLevelFin is rejected by its own
        // validCheck, the old name is simply overwritten below.
        if (mCurrentSceneName != null) {
            markLevelFin();

            logMsg = "markLevelLoad without markLevelFin: " + sceneName + " , auto markLevelFin";
            logLevel = 0;

            GPMLogger.dispatch(logLevel, logMsg);
        }

        mIsLevelFin = false;
        mIsLevelLoaded = false;

        // An empty name is replaced by the placeholder shown, so native never receives an empty
        // scene name.
        if (sceneName.length() == 0) {
            sceneName = "A_DEF_NULL_";
        }
        mCurrentSceneName = sceneName;

        //set scene name to ReceiverMgr
        mReceiverMgr.setCurrentSceneName(mCurrentSceneName);

        // Example: with sForwardStartIdx at 30000, this scene gets index 30000 and the next one
        // 30001.
        sBackwardStartIdx = sForwardStartIdx;
        sForwardStartIdx++;

        String currentActivityName = ActivityHelper.getCurrentActivityName();

        GPMLogger.d(" main activity :" + currentActivityName);

        //set current activity name
        GPMNativeHelper.setGameActivity(currentActivityName);

        // Code 1 opens the scene with the stored quality and the scene UUID that was also given to
        // WeSightConnection.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 1, mFusionQuality, sceneName, uuid.toString());

        //read lowMem info immediately
        if (mAPMCCStrategy != null && mAPMCCStrategy.isFeatureEnabled("LOW_MEM_STATE_REPORT")) {
            GPMNativeHelper.readLowMemInfoMmap();
        }
        GPMLogger.i("MarkLevelLoad, Level : " + sceneName);

        // The scene load timer restarts just after the routine is told about the new level.
        if (mRoutine != null) {
            mRoutine.markLevel();
        }

        // restart scene load timer
        mSceneLoadTimestamp = System.currentTimeMillis();

        logMsg = "markLevelLoad: " + sceneName;
        logLevel = 0;

        GPMLogger.dispatch(logLevel, logMsg);
    }

    @Override
    public void markLevelLoadCompleted() {
        String logMsg;
        int logLevel;

        // Allowed once per open scene; a second call is rejected until a new markLevelLoad resets
        // mIsLevelLoaded.
        if (!validCheck("markLevelLoadCompleted", "MARK_LEVEL_LOAD_COMPLETED")) {
            return;
        }

        if (mCurrentSceneName == null) {
            logMsg = "MarkLevelloadCompleted:  no current scene marked";
            GPMLogger.e(logMsg);

            if (GPMLogger.isDebugMode()) {
                logLevel = -1;

                GPMLogger.dispatch(logLevel, logMsg);
            }

            return;
        }

        if (mIsLevelLoaded) {
            logMsg = "MarkLevelloadCompleted:  the current level is loaded, " + mCurrentSceneName;
            GPMLogger.e(logMsg);

            if (GPMLogger.isDebugMode()) {
                logLevel = -1;

                GPMLogger.dispatch(logLevel, logMsg);
            }

            return;
        }

        mIsLevelLoaded = true;

        GPMNativeHelper.levelControl(sBackwardStartIdx, 2, 0, mCurrentSceneName, "");
        // Elapsed milliseconds since markLevelLoad, cast to int. Example: loaded at 1000 and
        // completed at 3500 gives 2500.
        mSceneLoadTime = (int)(System.currentTimeMillis() - mSceneLoadTimestamp);
        GPMLogger.i("scene loaded time: " + mCurrentSceneName + " " + mSceneLoadTime);

        if (GPMLogger.isDebugMode()) {
            logMsg = "MarkLevelloadCompleted:  " + mCurrentSceneName;
            logLevel = 0;

            GPMLogger.dispatch(logLevel, logMsg);
        }
    }

    @Override
    public void AutoEndScene(boolean enable) {
        // Only false acts, by finishing the open scene; true does nothing.
        if (!enable) {
            if (null != mCurrentSceneName) {
                markLevelFin();
            }
        }
    }

    @Override
    public void ScanWifiInfo() {
        // Has no validCheck. It does nothing until initContext has created the scanner.
        if (mWifiScanner != null) {
            mWifiScanner.ScanWifi();
        }
    }

    @Override
    public void markLevelFin() {
        String logMsg;
        int logLevel;

        // Sends code 3 for the open scene, then clears the scene name both here and in
        // ReceiverMgr. The tag stack is left as is until the next markLevelLoad.
        if (!validCheck("markLevelFin", "MARK_LEVEL_FIN")) {
            return;
        }

        if (mCurrentSceneName == null) {
            logMsg = "markLevelFin, no scene marked";
            logLevel = -1;

            GPMLogger.e(logMsg);
            GPMLogger.dispatch(logLevel, logMsg);

            return;
        }
        // mIsLevelLoaded is reset so that the next scene can report its own load completion.
        mIsLevelFin = true;
        mIsLevelLoaded = false;

        logMsg = "markLevelFin, Level : " + mCurrentSceneName;
        logLevel = 0;

        GPMNativeHelper.levelControl(sBackwardStartIdx, 3, 0, mCurrentSceneName, "");

        GPMLogger.i(logMsg);

        // The name is kept locally because the field is cleared before the final log line is
        // built.
        String sceneName = mCurrentSceneName;
        mCurrentSceneName = null;
        //clear scene name in ReceiverMgr
        mReceiverMgr.setCurrentSceneName(null);

        if (mRoutine != null) {
            mRoutine.markLevelFin();
        }

        logMsg = "markLevelFin, sceneName: " + sceneName;

        GPMLogger.dispatch(logLevel, logMsg);
    }

    @Override
    public void postCoordinates(float x, float y, float z, float angle1, float angle2, float angle3) {
        if (!validCheck("postCoordinates", "POST_TRACK_STATE")) {
            return;
        }

        //直接将其储存至native层
        GPMNativeHelper.postCoordinates(x, y, z, angle1, angle2, angle3);
    }

    @Override
    public void postDyeingEvent(int eventId, String Tag) {
        // A Tag that is null, only whitespace, or exactly "NA" is sent as null. Example: "  "
        // becomes null and "boss" stays "boss".
        if (!validCheck("postDyeingEvent", "POST_EVENT")) {
            return;
        }

        String custom_event_id = null;
        if (Tag != null) {
            if (Tag.trim().length() == 0 || "NA".equals(Tag)) {
                custom_event_id = null;
            } else {
                custom_event_id = Tag;
            }
        }

        GPMNativeHelper.postEvent(eventId, custom_event_id);
    }

    @Override
    public int checkDCLSByQccSync(String configName, String info, String key) {
        // Returns -1 when the DEF_DCLS feature check fails or no QccAgent exists; otherwise
        // returns the agent's result unchanged.
        if (!validCheck("checkDCLSByQccSync", "DEF_DCLS")) {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }

        return mQccAgent.checkDCLSByQccSync(configName, info, key);
    }

    @Override
    public int checkDCLSByString(String info, String key, String md5, String value) {
        // Same -1 rules as checkDCLSByQccSync.
        if (!validCheck("checkDCLSByString", "DEF_DCLS")) {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }

        return mQccAgent.checkDCLSByString(info, key, md5, value);
    }

    @Override
    public int checkDCLSByQcc(String configName, String info, String key) {
        // Same -1 rules as checkDCLSByQccSync.
        if (!validCheck("checkDCLSByQcc", "DEF_DCLS")) {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }

        return mQccAgent.checkDCLSByQcc(configName, info, key);
    }

    @Override
    public void syncServerTime(long syncServerTime){
        // Pairs the server time with local epoch seconds taken at the same moment, so native can
        // relate the two clocks.
        mSyncServerTime = syncServerTime;
        mSyncLocalTime = System.currentTimeMillis() / 1000;
        GPMNativeHelper.syncServerTime(mSyncServerTime, mSyncLocalTime, 1);
    }

    /**
     * Four gates in order: a strategy exists, init succeeded, the given feature is enabled, and
     * the local ApmLocalStrategy has not stopped PerfSight. The first failing gate logs and
     * returns false.
     */
    private boolean validCheck(String funName, String ccStrKey) {
        if (mAPMCCStrategy == null) {
            GPMLogger.e("funcname: " + funName + " cc is null");
            return false;
        }

        //if init faild, return here
        if (!mApmModelInit) {
            GPMLogger.e("APM module inited failed");

            return false;
        }

        if (!mAPMCCStrategy.isFeatureEnabled(ccStrKey)) {
            GPMLogger.v("funcname: " + funName + " disabled by qcc");
            return false;
        }

        if (!ApmLocalStrategy.getInstance().IsPerfSightEnable()) {
            GPMLogger.w("APM module stop");
            return false;
        }

        return true;
    }

    @Override
    public void enableDebugMode() {
        GPMLogger.enableDebugMode();
        GPMLogger.setLogObserver(mLogActionObserver);
        GPMNativeHelper.enableDebugMode();
    }

    @Override
    public String getErrorMsg(int errorCode) {
        // Maps fixed codes to messages, with 0 giving an empty string. Any code not listed, such
        // as 10003 or -1 from initContext, gives "unknown error: <code>".
        switch (errorCode) {
            case 0: {
                return "";
            }
            case 100: {
                return "MarkLevelLoad, AppId is null";
            }
            case 101: {
                return "MarkLevelLoad, context is null";
            }
            case 102: {
                return "MarkLevelLoad, SceneName is null";
            }
            case 103: {
                return "MarkLevelLoad, CC disabled";
            }
            case 104: {
                return "MarkLevelLoad, Same scene name";
            }
            case 110: {
                return "MarkLevelLoadCompleted, AppId is null";
            }
            case 111: {
                return "MarkLevelLoadCompleted, apm disabled";
            }
            case 112: {
                return "MarkLevelloadCompleted, no scene set";
            }
            case 113: {
                return "MarkLevelloadCompleted, current level is loaded";
            }
            case 120: {
                return "MarkLevelFin, appid is null";
            }
            case 121: {
                return "MarkLevelFin, apm disabled";
            }
            case 122: {
                return "MarkLevelFin, no scene set";
            }
            case 123: {
                return "MarkLevelFin, context is null";
            }
            //init
            case 130: {
                return "InitContext, init more than once";
            }
            case 131: {
                return "InitContext, context is null";
            }
            case 132: {
                return "InitContext, CC disabled";
            }
            case 133: {
                return "InitContext, exception occurred";
            }
        }

        return "unknown error: " + errorCode;
    }

    /**
     * Static, and effective only once per process because the nonzero mStartUpTIme guard returns
     * early. It records the finish time and leaves posting to a thread that waits for initContext.
     */
    public static void startUpFinish() {
        if (mStartUpTIme != 0) {
            return;
        }

        mStartUpTIme = SystemClock.elapsedRealtime();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long processStartTime = 0;
                    // The process start and the recorded finish time both use the elapsedRealtime
                    // time base, so they can be compared directly.
                    processStartTime = android.os.Process.getStartElapsedRealtime();
                    // wait until initContext has finished
                    mInitSem.acquire();
                    GPMNativeHelper.postStartUpTime(mStartUpTIme, processStartTime, sIsFirstLaunch);
                } catch (Exception exception) {
                    GPMLogger.e("post startUpTime error: " + exception.getMessage());
                }
            }
        });

        thread.setName("APM-startUpFinishThread");
        thread.start();
    }
}
