/*
 * Defines the common shape of a GPM module: the constructor stores the shared collaborators and
 * creates four named observers for subclasses. Init, error messages, debug mode, openId, level
 * load and level finish are abstract; every other method is a default that does nothing or returns
 * 0, so a subclass overrides only what it supports. setContext must run before
 * addLifeCycleCallbacks, which reads the stored context.
 */
package com.tencent.gcloud.gpm.template;

import android.app.Application;
import android.content.Context;

import com.tencent.gcloud.gpm.messageobserver.GeneralObserver;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

import java.util.Map;

public abstract class GPMModuleTemplate {

    protected String mModuleName;
    protected CCStrategyTemplate mCCStrategyTemplate; // cc平台 开关与配置
    protected SessionState mSessionState;
    protected DeviceInfoHelper mDeviceInfoHelper;
    protected String mAppId;
    protected Context mContext;

    protected TDMReportExecStatusHelper mTdmReporterExecStatusHelper;
    protected IMessageObserver mMarkLevelActionObserver; // 标示进入游戏 的回调
    protected IMessageObserver mSetQualityActionObserver;// 设置游戏画质的回调
    protected IMessageObserver mLogActionObserver;
    protected IMessageObserver mFpsActionObserver;// GPM FPS幀率檢測回調

    /**
     * The passed references are kept as given, with no null checks; mContext is not set here and
     * stays null until setContext.
     */
    public GPMModuleTemplate(String moduleName,String appId,CCStrategyTemplate ccStrategyTemplate,
                     TDMReportExecStatusHelper  tdmReporter, SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        mModuleName = moduleName;
        mAppId = appId;
        mCCStrategyTemplate = ccStrategyTemplate;
        mTdmReporterExecStatusHelper = tdmReporter;
        mSessionState = sessionState;
        mDeviceInfoHelper = deviceInfoHelper;

        // Each instance gets its own four observers, told apart by the name string; the second
        // argument is true for all four.
        mMarkLevelActionObserver = new GeneralObserver("GPMOnMarkLevelLoad", true);
        mSetQualityActionObserver = new GeneralObserver("GPMOnSetQuality", true);
        mLogActionObserver = new GeneralObserver("GPMOnLog", true);
        mFpsActionObserver = new GeneralObserver("GPMOnFpsNotify", true);

    }

    public String getModuleName() {
        return mModuleName;
    }

    public void setContext(Context context) {
        // Only the application context is kept, so a module never holds on to an activity; a null
        // argument throws NullPointerException here.
        mContext = context.getApplicationContext();
    }

    /**
     * 在 Application 上注册 Activity 生命周期回调
     */
    public void addLifeCycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        // Registration is skipped silently when no Application is found for the stored context.
        Application application = ApplicationProvider.get(mContext);
        if (application != null) {
            application.registerActivityLifecycleCallbacks(callbacks);
        }
    }


    /**
     * GPM init函数
     */
    abstract public int initContext(String instanceId, String gameConfPath, boolean isLocalDebug);

    /**
     * 获取错误信息
     */
    abstract public String getErrorMsg(int errorCode);

    /**
     * 开启调试模式
     */
    abstract public void enableDebugMode();

    /** 设置 openId */
    abstract public void setOpenId(String openId);

    /**
     * 游戏相关接口
     */

    abstract public void markLevelLoad(String sceneName);
    abstract public void markLevelFin();
    /**
     * 扫描 WiFi 信息
     */
    public void ScanWifiInfo(){};

    /**
     * 获取cc 平台
     */
    public CCStrategyTemplate getCCStrategy() {
        return mCCStrategyTemplate;
    }

    /**
     * 动态类加载检测, 同步检测, 默认返回 0
     */
    public int checkDCLSByQccSync(String sdcardPath,String regPath,String dclsService) {
        // All three detection hooks ignore their arguments in the base class, so a module that
        // does not override them reports 0 for any path or service.
        return 0;
    }
    /**
     * 动态类加载检测, 异步检测, 默认返回 0
     */
    public int checkDCLSByQcc(String sdcardPath,String regPath,String dclsService) {
        return 0;
    }

    /**
     * 动态类加载检测, 按字符串检测, 默认返回 0
     */
    public int checkDCLSByString(String dcls,String sdcardPath,String regPath,String dclsService) {
        return 0;
    }


    /**
     * Both postEvent overloads, the tag pairs and the custom-parameter setters below do nothing
     * unless overridden; the Map and String forms are separate methods, so overriding one leaves
     * the other empty.
     */
    public void postEvent(String trackInfoName, String trackInfoValue){};

    public void postEvent(String trackInfoName, Map<String, String> trackInfoValue){};

    public void beginTag(String tagStr){};
    public void endTag(){};

    public void beginExtTag(String tagStr){};
    public void endExtTag(String tagStr){};

    /** 外部序列化配置传入  **/
    public void addCustomParamsInGame(Map<String, String> customParams){};
    public void addCustomParamsInStepEvent(String  eventCategory, Map<String, String> customParams){};



    /** 外部结构化配置传入  **/
    public void addCustomParamsInGame(String customParams){};
    public void addCustomParamsInStepEvent(String  eventCategory, String  customParams){};


    public void syncServerTime(long lServerTime){};

    public void setQulaity(int iQuality, int iDuration){};
    public void setTargetFramerate(int framerate) {}
    /**
     * Takes eleven values in a fixed order; callers and overrides must keep that order, since many
     * adjacent parameters are ints and a swap would still compile.
     */
    public void saveFps(float average, int low1, int high1, int low3, int high3,
                        int dropframe, int frametime, int scene, int realfps, int extraValue, String extra){}

    public void saveGpuInfo(String GpuInfo) {}
    public void setEngineMetaInfo(int engineType, String engineVerison, int engineLevel,
                                  String channel,String hostApp, String extra1,
                                  int extra2, int extra3, int extra4, int extra5) {
    }

    public void setDefinedDeviceClass(int iDeviceClass){};

    public void AutoEndScene(boolean enable){}

    public void enablePostEventFunc() {}

    /**
     * In the base this does nothing, so a category named here is not linked unless a subclass acts
     * on it.
     */
    public void linkStepEventSession(String eventCategory){}

    public void detectInTimeout(){}


    /**
     * 设置服务器信息
     */
    public void setServerInfo(String strIp, String strPort){}

    public void setVersionIden(String version_iden){}
    public void postDyeingEvent(int type,String buff){}
    public void postCoordinates(float x, float y, float z, float yaw, float pitch, float roll){}
    public void postNetLatency(int latency){}
    /**
     * Accepts the step fields plus the isLinkSession and isRandom flags; the base drops the event
     * entirely, so step events go nowhere unless a subclass overrides this.
     */
    public void postStepEvent(
            String eventCategory, int stepId, int stepStatus,
            int stepCode, String stepMsg, String extDefinedKey,
            boolean isLinkSession, boolean isRandom
    ){}
    /**
     * Empty by default, unlike markLevelLoad and markLevelFin, which every concrete module must
     * implement.
     */
    public void markLevelLoadCompleted(){}
}
