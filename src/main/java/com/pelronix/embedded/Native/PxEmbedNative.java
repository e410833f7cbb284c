/*
 * Bridges Java and the native library loaded as "PxEmbedded": the public static methods forward
 * app calls (startup, views, script VMs, fonts, logging) to native functions, and the CallJava*
 * methods are entry points the native side calls back into. Views and VMs get integer ids from the
 * native layer, and each id with a value above zero is bound here to its listeners so later
 * callbacks can find them. View callbacks that can run off the UI thread are posted to the main
 * looper; resource queries refuse to run anywhere but the main thread. Startup stores the embed
 * listener used by the file-load and log callbacks, and a Shutdown that returns 0 clears every
 * registry.
 */
package com.pelronix.embedded.Native;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.pelronix.embedded.EPxKeyBoardType;
import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxInputSystem;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontInfo;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PxEmbedNative {
    /**
     * Read only by the static initializer, so changing it after the class has loaded has no effect
     * on which library is loaded.
     */
    static String libName = "PxEmbedded";

    static {
        // A load failure is only logged, so the class still initializes; any native method called
        // later then throws UnsatisfiedLinkError from the JVM, not from this block.
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            PxLog.Error(e.toString());
            PxLog.Error(libName + "PxEmbedNative library not loaded and required!  ");
        }
    }

    /**
     * Set by Startup and cleared by ClearAll. The log and file-load callbacks test it for null, so
     * callbacks that arrive before Startup or after a successful Shutdown reach no listener.
     */
    private static IPxNativeEmbedListener gINativeEmbedListener = null;

    /**
     * Maps each native view id to the proxy holding its view and draw listeners. Callbacks may
     * look it up from any thread, so the map is wrapped with Collections.synchronizedMap; each
     * single get, put or remove is atomic, but a containsKey followed by a put is not.
     */
    private static Map<Integer, PxNativeViewProxy> gMapViewBind = Collections.synchronizedMap(new HashMap<>());
    /**
     * Guards gMapVmBind. Every access in this class, including ClearAll, takes this lock, because
     * the map itself is a plain HashMap.
     */
    private static Lock gLockForVm = new ReentrantLock();
    /**
     * Maps each native VM id to the listener given to ScriptVMCreate; it is read and written only
     * while gLockForVm is held.
     */
    private static Map<Integer, IPxVmListener> gMapVmBind = new HashMap<>();

    /**
     * Last id handed out by GetFreeId when no freed id is waiting; ClearAll resets it to 0, so
     * numbering starts at 1 again.
     */
    private static int gIntBaseId = 0;
    /**
     * Ids returned through FreeId, reused oldest first by GetFreeId before gIntBaseId grows.
     */
    private static List<Integer> gListCacheId = new ArrayList<>();

    public static void BackGround() {
        nativeBackGround();
    }

    public static void ForeGround() {
        nativeForeGround();
    }

    public static boolean IsStartUp() {
        return nativeIsStartUp();
    }

    /**
     * True only when the current thread is the one running the main looper; the CallJava* methods
     * use this to choose between calling listeners at once and posting to the main thread.
     */
    public static boolean IsInMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    //lib load

    public static String Version() {
        // Returns whatever string the native library reports, with no caching on the Java side.
        return nativeVersion();
    }

    /**
     * The listener is stored before the native call, so a CallJavaMgr callback made during
     * nativeStartup already finds it. This overload passes an empty strLayoutConfigPath.
     * IsInMainThread tells the native side which thread started the library.
     */
    public static int Startup(Activity activity, IPxNativeEmbedListener in, String strCachePath, int nVersionTag, int nWidth, int nHeight, boolean bForeground, boolean bLoadSaveWnd) {
        gINativeEmbedListener = in;
        return nativeStartup(activity, activity.getAssets(), strCachePath, nVersionTag, nWidth, nHeight, IsInMainThread(), bForeground, bLoadSaveWnd, "");
    }

    /**
     * Same sequence as the overload above, but forwards the caller's strLayoutConfigPath to
     * nativeStartup instead of an empty string.
     */
    public static int Startup(Activity activity, IPxNativeEmbedListener in, String strCachePath, int nVersionTag, int nWidth, int nHeight, boolean bForeground, boolean bLoadSaveWnd, String strLayoutConfigPath) {
        gINativeEmbedListener = in;
        return nativeStartup(activity, activity.getAssets(), strCachePath, nVersionTag, nWidth, nHeight, IsInMainThread(), bForeground, bLoadSaveWnd, strLayoutConfigPath);
    }

    public static int Shutdown() {
        // Only a 0 result counts as success: any other value leaves the listener and every view
        // and VM binding in place, so callbacks still resolve after a failed shutdown.
        int nResult = nativeShutdown();
        if (nResult == 0) {
            ClearAll();
        }
        return nResult;
    }

    /**
     * Resets every piece of Java-side state, ending with the embed listener, so the next Startup
     * begins with empty registries and ids counting from 1.
     */
    private static void ClearAll() {
        gMapViewBind.clear();
        // The VM map is cleared under its lock so a concurrent FindVmListenerById never sees it
        // half cleared.
        gLockForVm.lock();
        gMapVmBind.clear();
        gLockForVm.unlock();
        gListCacheId.clear();
        gIntBaseId = 0;
        gINativeEmbedListener = null;
    }

    public static int SetInnerDefaultFont(String strName) {
        return nativeSetInnerDefaultFont(strName);
    }

    public static int AddInnerFontByPath(String strName, String strPath, boolean bMultipleProcess) {
        return nativeAddInnerFontByPath(strName, strPath, bMultipleProcess);
    }

    public static int AddInnerFontByBuffer(String strName, byte[] srcBuf) {
        return nativeAddInnerFontByBuffer(strName, srcBuf);
    }

    public static String GetInnerDefaultFont() {
        return nativeInnerGetDefaultFont();
    }

    public static int SetInnerDefaultFontSize(int nSize) {
        return nativeSetInnerDefaultFontSize(nSize);
    }

    public static int InnerGetDefaultFontSize() {
        return nativeInnerGetDefaultFontSize();
    }

    public static void MainFrameTick() {
        nativeMainFrameTick();
    }

    public static void MainUIFrameTick() {
        nativeMainUIFrameTick();
    }

    //render view
    public static int ViewCreate(IPxViewListener in, IPxViewDrawListener out, Surface sur, int nWidth, int nHeight, float fScale, boolean bRegMessage) {
        // The native side returns the new view id; only a value above zero gets a proxy bound, so
        // 0 or a negative result is passed back to the caller as is and nothing is registered.
        int nViewId = nativeViewCreate(sur, nWidth, nHeight, fScale, bRegMessage);
        if (nViewId > 0) {
            // Binding happens after the native call returns, so a callback the native side makes
            // during nativeViewCreate itself finds no proxy for this id and is logged as not
            // found.
            BindViewListener(nViewId, new PxNativeViewProxy(in, out));
        }
        return nViewId;
    }

    public static int ViewLoadUrl(int nViewId, String sUrl) {
        return nativeViewLoadUrl(nViewId, sUrl);
    }

    /**
     * strMime is passed in the native parameter named document_url.
     */
    public static int ViewLoadData(int nViewId, byte[] srcBuf, String strMime) {
        return nativeViewLoadData(nViewId, srcBuf, strMime);
    }

    /**
     * Goes through nativeViewPostMessage; nParam fills the native parameter named nRsvFlags.
     */
    public static int ViewSendMessage(int nViewId, String strMessage, int nParam) {
        return nativeViewPostMessage(nViewId, strMessage, nParam);
    }

    public static void ViewResume(int nViewId) {
        nativeViewResume(nViewId);
    }

    public static void ViewPause(int nViewId) {
        nativeViewPause(nViewId);
    }

    public static int ViewUpdateSize(int nViewId, int nWidth, int nHeight) {
        return nativeViewUpdateSize(nViewId, nWidth, nHeight);
    }

    public static void ViewUpdateScreenSize(int nViewId, int nWidth, int nHeight) {
        nativeViewUpdateScreenSize(nViewId, nWidth, nHeight);
    }

    public static int ViewDestroy(int nViewId) {
        // The proxy is removed only when the native call returns 0; on any other result the
        // binding stays and callbacks for this id still reach its listeners.
        int nResult = nativeViewDestroy(nViewId);
        if (nResult == 0) {
            RemoveViewListenerById(nViewId);
        }
        return nResult;
    }

    public static int ViewClose(int nViewId) {
        // Unlike ViewDestroy, this leaves the view's proxy bound, so callbacks for the id keep
        // resolving after a close.
        return nativeViewClose(nViewId);
    }

    public static boolean ViewTouchEvent(int nViewId, int nTouchX, int nTouchY, int nPointerId, int nAction) {
        // The boolean comes straight from the native side; nothing on the Java side records the
        // touch.
        return nativeViewTouchEvent(nViewId, nTouchX, nTouchY, nPointerId, nAction);
    }

    public static boolean ViewMouseEvent(int nViewId, int nAction, int nPosX, int nPosY, int nFlags, int nPressDelta, boolean bDoubleClick) {
        return nativeViewMouseEvent(nViewId, nAction, nPosX, nPosY, nFlags, nPressDelta, bDoubleClick);
    }

    public static boolean ViewKeyEvent(int nViewId, int nKeyValue) {
        return nativeViewKeyEvent(nViewId, nKeyValue);
    }

    public static int ViewKeyBoardInput(int nViewId, String strText, boolean bComposing, boolean bReplace, boolean bRemove) {
        return nativeViewKeyBoardInput(nViewId, strText, bComposing, bReplace, bRemove);
    }

    public static int ScriptVMCreate(IPxVmListener listener, boolean bIsLogicVM, int nRsvFlags) {
        // As with views, only an id above zero gets its listener bound, and a bind for an id
        // already present is logged and the earlier listener kept.
        int nNewId = nativeVMCreate(bIsLogicVM, nRsvFlags);
        if (nNewId > 0) {
            BindVmListener(nNewId, listener);
        }
        return nNewId;
    }

    public static int ScriptVMDoFile(int nVmId, String sName, int nRsvFlags) {
        return nativeVMDoFile(nVmId, sName, nRsvFlags);
    }

    public static int ScriptVMDoBuffer(int nVmId, byte[] srcBuf, String sName, boolean bIsLogicVM, int nRsvFlags) {
        return nativeVMDoBuffer(nVmId, srcBuf, sName, bIsLogicVM, nRsvFlags);
    }

    public static String ScriptVMSendMessage(int nVmId, String sMessage, int nRsvFlags, int nLenOfParam2) {
        // Looper.myLooper() is null on a thread without a looper, which compares unequal to the
        // main looper, so the native side is told false there; the reply string comes back
        // synchronously.
        return nativeVMSendMessage(nVmId, sMessage, nRsvFlags, nLenOfParam2, Looper.myLooper() == Looper.getMainLooper());
    }

    public static int ScriptVMFrameTick(int nVmId) {
        return nativeVMFrameTick(nVmId);
    }

    public static int ScriptVMFrameClose(int nVmId, int nRsvFlags) {
        // Closing does not unbind the VM listener; only ScriptVMDestroy with a 0 result does.
        return nativeVMClose(nVmId, nRsvFlags);
    }

    public static int ScriptVMDestroy(int nVmId, int nRsvFlags) {
        // The listener is removed only on a 0 result, mirroring ViewDestroy.
        int nResult = nativeVMDestroy(nVmId, nRsvFlags);
        if (nResult == 0) {
            RemoveVmListenerById(nVmId);
        }
        return nResult;
    }

    public static void EnableJniLog(boolean bEnable) {
        nativeEnableJniLog(bEnable);
    }

    public static void EnableJniLogToJava(boolean bEnable) {
        nativeEnableJniLogToJava(bEnable);
    }

    public static void SwitchJniLogGroup(EPxLogGroupType logGroup, boolean bEnableLog) {
        // The enum's ordinal is what crosses to native code, so reordering the constants of
        // EPxLogGroupType changes the number sent for each group.
        nativeSwitchJniLogGroup(logGroup.ordinal(), bEnableLog);
    }

    public static void SwitchJniLogType(EPxLogLevelType logType, boolean bEnableLog) {
        // As with log groups, the ordinal of EPxLogLevelType is passed, so constant order in that
        // enum fixes the native level numbers.
        nativeSwitchJniLogType(logType.ordinal(), bEnableLog);
    }


    /**
     * Unit of work run on the main thread by CallInMainThread and CallInMainThreadDelay; it may
     * throw IOException, which those helpers catch.
     */
    public interface PxMainCall {
        void CallInMainUI() throws IOException;
    }

    /**
     * Returns true in every case, as soon as the task is queued; the task's own outcome never
     * reaches the caller.
     */
    public static boolean CallInMainThread(PxMainCall pxMainCall) {
        // A Handler bound to the main looper is made per call; tasks posted this way without delay
        // run on the UI thread in the order they were posted.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null task is accepted and queued, then does nothing when it runs.
                if (pxMainCall != null) {
                    try {
                        // An IOException from the task is printed and swallowed; any other runtime
                        // exception propagates out of run on the main thread.
                        pxMainCall.CallInMainUI();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return true;
    }

    /**
     * Same as CallInMainThread but postDelayed waits nTime milliseconds; with 1, as the destroy
     * and close callbacks use, the task runs after the current main-thread work and the native
     * call that led to it have returned.
     */
    private static boolean CallInMainThreadDelay(PxMainCall pxMainCall, int nTime) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pxMainCall != null) {
                    try {
                        pxMainCall.CallInMainUI();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, nTime);
        return true;
    }


    /**
     * Returns the map size after the attempt, whether or not this id was added; ViewCreate ignores
     * the value.
     */
    private static int BindViewListener(int nViewId, PxNativeViewProxy listener) {
        // A duplicate id keeps the proxy already bound and only logs, so the newer listeners for
        // that id are never reachable.
        if (gMapViewBind.containsKey(nViewId)) {
            PxLog.Error("BindViewListener error gMapViewBind.containsKey nViewId:" + nViewId);
        } else {
            gMapViewBind.put(nViewId, listener);
        }
        return gMapViewBind.size();
    }

    private static boolean RemoveViewListenerById(int nViewId) {
        // Returns true only if a proxy was bound; removing an unknown id is harmless and returns
        // false.
        PxNativeViewProxy listener = gMapViewBind.remove(nViewId);
        return listener != null;
    }

    /**
     * Called from any thread by the native callbacks; returns null for ids never bound, already
     * destroyed, or cleared by Shutdown.
     */
    public static PxNativeViewProxy FindViewListenerById(int nViewId) {
        return gMapViewBind.get(nViewId);
    }

    private static int BindVmListener(int nVmId, IPxVmListener listener) {
        // The containsKey check and the put happen under one lock, so two threads binding the same
        // id cannot both insert.
        gLockForVm.lock();
        try {
            if (gMapVmBind.containsKey(nVmId)) {
                PxLog.Error("BindVmListener error gMapVmBind.containsKey nVmId:" + nVmId);
            } else {
                gMapVmBind.put(nVmId, listener);
            }
            return gMapVmBind.size();
        } finally {
            gLockForVm.unlock();
        }
    }

    /**
     * Returns true only when a listener was bound for the id; the lock is released in finally even
     * if remove throws.
     */
    private static boolean RemoveVmListenerById(int nVmId) {
        gLockForVm.lock();
        try {
            IPxVmListener listener = gMapVmBind.remove(nVmId);
            return listener != null;
        } finally {
            gLockForVm.unlock();
        }
    }

    /**
     * Returns null both for an unknown id and for an id bound to a null listener;
     * ContainsVmListenerById tells those apart.
     */
    public static IPxVmListener FindVmListenerById(int nVmId) {
        gLockForVm.lock();
        try {
            return gMapVmBind.get(nVmId);
        } finally {
            gLockForVm.unlock();
        }
    }

    /**
     * Needed to tell a missing id from one bound to null, since FindVmListenerById returns null
     * for both.
     */
    public static boolean ContainsVmListenerById(int nVmId) {
        gLockForVm.lock();
        try {
            return gMapVmBind.containsKey(nVmId);
        } finally {
            gLockForVm.unlock();
        }
    }

    private static int GetFreeId() {
        if (gListCacheId.size() > 0) {
            // Takes from the head of the list, so freed ids come back in the order they were
            // freed: after FreeId(3) then FreeId(1), the next two calls return 3 then 1.
            int nId = gListCacheId.remove(0);
            return nId;
        } else {
            // Pre-increment makes the first id 1, not 0: from gIntBaseId 0 successive calls give
            // 1, 2, 3.
            return ++gIntBaseId;
        }
    }

    private static void FreeId(int nId) {
        // The id is appended even if it is already in the list, so freeing the same id twice makes
        // GetFreeId hand it out twice.
        gListCacheId.add(new Integer(nId));
    }

    //jni call java
    public static int byte2int(byte b1, byte b2, byte b3, byte b4) {
        // Assembles a little-endian 32-bit int; the & 0xFF keeps negative bytes from
        // sign-extending. Example: bytes 0x10, 0x27, 0x00, 0x00 give 0x2710 = 10000, and (byte)
        // 0xFE contributes 254, not -2.
        return (b1 & 0xFF) | (b2 & 0xFF) << 8 | (b3 & 0xFF) << 16 | (b4 & 0xFF) << 24;
    }

    /**
     * Checks the four marker bytes that open every record header at offset nTempLenUsed; the
     * caller makes sure at least 12 bytes remain before calling, so all four reads stay inside the
     * valid data.
     */
    private static boolean CheckViewData(byte[] drawCmdData, int nTempLenUsed) {
        if ((drawCmdData[nTempLenUsed] != 0x56) || (drawCmdData[nTempLenUsed + 1] != 0x34)
                || (drawCmdData[nTempLenUsed + 2] != 0x12) || (drawCmdData[nTempLenUsed + 3] != (byte) 0xFE)) {
            PxLog.Debug("CheckViewData data error:" + drawCmdData[nTempLenUsed] + " " + drawCmdData[nTempLenUsed + 1] + " "
                    + drawCmdData[nTempLenUsed + 2] + " " + drawCmdData[nTempLenUsed + 3]);
            return false;
        }
        return true;
    }

    /**
     * Walks a buffer of back-to-back records, each a 12-byte header (4 marker bytes, view id,
     * payload length, both little-endian) followed by its payload, and hands each payload to the
     * draw listener bound to that view id.
     */
    private static void ViewPaintDataInSafe(byte[] drawCmdData, int nValidDataLen) {
        int nTempLenUsed = 0;

        // A record is only parsed while a full 12-byte header fits in the valid length; leftover
        // bytes shorter than that are ignored.
        while ((nValidDataLen - nTempLenUsed) >= 12) {
            // The walk stops at the first bad marker, so that record and every record after it are
            // dropped, not just the bad one.
            if (!CheckViewData(drawCmdData, nTempLenUsed)) {
                break;
            }

            // Header bytes 4 to 7 hold the target view id.
            int nViewId = byte2int(drawCmdData[nTempLenUsed + 4], drawCmdData[nTempLenUsed + 5], drawCmdData[nTempLenUsed + 6], drawCmdData[nTempLenUsed + 7]);
            // Header bytes 8 to 11 hold the payload length, which is not checked against the bytes
            // that remain.
            int nViewDataLen = byte2int(drawCmdData[nTempLenUsed + 8], drawCmdData[nTempLenUsed + 9], drawCmdData[nTempLenUsed + 10], drawCmdData[nTempLenUsed + 11]);

            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // The listener receives the whole array plus the payload's start offset and
                // length, not a copy of the payload.
                nativeViewDraw.getDrawListener().UpdateDrawData(drawCmdData, nTempLenUsed + 12, nViewDataLen);
            } else {
                // A record for a view with no proxy or no draw listener is logged and skipped, but
                // the offset still advances past it, so later records are still delivered.
                PxLog.Error("ViewPaintDataInSafe error not find nViewId:" + nViewId + " nViewDataLen:" + nViewDataLen);
            }
            // Moves to the next header. Example: with nValidDataLen 40 and two records of 8-byte
            // payload, offsets go 0 to 20 to 40, leaving 0 bytes, which ends the loop.
            nTempLenUsed += nViewDataLen + 12;
        }
    }

    /**
     * Draw data is always dispatched on the UI thread: directly when already there, otherwise
     * posted to the main looper.
     */
    public static void CallJavaMgrViewPaintData(byte[] drawCmdData, int nValidDataLen) throws Exception {
        if (IsInMainThread()) {
            ViewPaintDataInSafe(drawCmdData, nValidDataLen);
        } else {
            PxLog.Debug("CallJavaMgrViewPaintData not in main thread");
            // The posted task reads the same array reference later, so it sees whatever the buffer
            // holds when the task runs.
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    ViewPaintDataInSafe(drawCmdData, nValidDataLen);
                }
            });
        }
    }

    /**
     * Forwards a native log line to the embed listener's OnJniLog after turning the two integer
     * codes into enum values, on the main thread directly or through a posted task otherwise.
     */
    public static boolean CallJavaMgrLog(int nLogGroup, int nLogType, String strText) throws Exception {
        if (IsInMainThread()) {
            if (gINativeEmbedListener != null) {
                // Group codes map 0 to Core, 1 to Script and 2 to Jni; any other code falls back
                // to Core.
                EPxLogGroupType group = EPxLogGroupType.EPxLogGroupCore;
                switch (nLogGroup) {
                    case 0:
                        group = EPxLogGroupType.EPxLogGroupCore;
                        break;
                    case 1:
                        group = EPxLogGroupType.EPxLogGroupScript;
                        break;
                    case 2:
                        group = EPxLogGroupType.EPxLogGroupJni;
                        break;
                    default:
                        break;
                }
                // Level codes map 0 to Log, 1 to Warn, 2 to Error and 3 to Debug; any other code
                // falls back to Log.
                EPxLogLevelType type = EPxLogLevelType.EPxLogLevelLog;
                switch (nLogType) {
                    case 0:
                        type = EPxLogLevelType.EPxLogLevelLog;
                        break;
                    case 1:
                        type = EPxLogLevelType.EPxLogLevelWarn;
                        break;
                    case 2:
                        type = EPxLogLevelType.EPxLogLevelError;
                        break;
                    case 3:
                        type = EPxLogLevelType.EPxLogLevelDebug;
                        break;
                    default:
                        break;
                }
                // On the main thread the listener's own result is returned; with no listener the
                // method falls through and still returns true.
                return gINativeEmbedListener.OnJniLog(group, type, strText);
            }
        } else {
            PxLog.Debug("CallJavaMgrLog not in main thread");
            // Off the main thread the line is queued and the listener's result is discarded.
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() throws IOException {
                    // The listener is read when the task runs, so a Shutdown that succeeds before
                    // then drops the line.
                    if (gINativeEmbedListener != null) {
                        EPxLogGroupType group = EPxLogGroupType.EPxLogGroupCore;
                        switch (nLogGroup) {
                            case 0:
                                group = EPxLogGroupType.EPxLogGroupCore;
                                break;
                            case 1:
                                group = EPxLogGroupType.EPxLogGroupScript;
                                break;
                            case 2:
                                group = EPxLogGroupType.EPxLogGroupJni;
                                break;
                            default:
                                break;
                        }
                        EPxLogLevelType type = EPxLogLevelType.EPxLogLevelLog;
                        switch (nLogType) {
                            case 0:
                                type = EPxLogLevelType.EPxLogLevelLog;
                                break;
                            case 1:
                                type = EPxLogLevelType.EPxLogLevelWarn;
                                break;
                            case 2:
                                type = EPxLogLevelType.EPxLogLevelError;
                                break;
                            case 3:
                                type = EPxLogLevelType.EPxLogLevelDebug;
                                break;
                            default:
                                break;
                        }
                        gINativeEmbedListener.OnJniLog(group, type, strText);
                    }
                }
            });
        }
        // Reached off the main thread, or on it with no listener; in both cases the native side
        // receives true.
        return true;
    }

    /**
     * Runs on the calling thread with no thread check, and returns false when no embed listener is
     * set.
     */
    public static boolean CallJavaMgrStartLoadFile(int nFileId, String strFileName, int nRsv) throws IOException {
        if (gINativeEmbedListener != null) {
            // The listener reports completion through this callback, which passes id, name, result
            // and data straight to nativeFileLoaded; the inner parameters shadow the outer ones,
            // so the values reported are the listener's, not the request's.
            return gINativeEmbedListener.StartLoadFile(nFileId, strFileName, nRsv, new IPxNativeFileLoadListener() {
                @Override
                public int OnLoadedCall(int nFileId, String strFileName, int nResult, byte[] bufResult) throws Exception {
                    nativeFileLoaded(nFileId, strFileName, nResult, bufResult);
                    // The callback's return value is fixed at 0 whatever nativeFileLoaded does.
                    return 0;
                }
            });
        }
        return false;
    }

    /**
     * Also runs on the calling thread; without an embed listener the stop request is answered
     * false.
     */
    public static boolean CallJavaMgrStopLoadFile(int nFileId, String strFileName, int nRsv) throws IOException {
        if (gINativeEmbedListener != null) {
            return gINativeEmbedListener.StopLoadFile(nFileId, strFileName, nRsv);
        }
        return false;
    }

    public static boolean CallJavaViewCheckSupportCapability(int nOption) throws Exception {
        // Queried only on the UI thread; from any other thread the answer is false without asking
        // the canvas manager.
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewCheckSupportCapability must be call in main thread");
            return false;
        } else {
            // nOption is used as an index into EPxDrawCapabilitySupportType.values(), so it must
            // match that enum's constant order.
            return PxCanvasMgr.Ptr().CheckSupport(EPxDrawCapabilitySupportType.values()[nOption]);
        }
    }

    public static void CallJavaViewSetWindowPass(int nViewId, boolean bVar) throws Exception {
        // The proxy is looked up on the calling thread before any thread hop, so the posted task
        // uses the proxy bound at call time even if the view is unbound before the task runs.
        PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
        if (IsInMainThread()) {
            if (nativeViewDraw != null) {
                if (nativeViewDraw.getViewListener() != null) {
                    nativeViewDraw.getViewListener().OnSetWindowPass(bVar);
                }
            } else {
                PxLog.Error("CallJavaViewSetWindowPass ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewSetWindowPass not in main thread");
            // Off the main thread the same checks run inside a posted task, and the native caller
            // returns before the listener is called.
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnSetWindowPass(bVar);
                        }
                    } else {
                        PxLog.Error("CallJavaViewSetWindowPass ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    public static void CallJavaViewSetWindowPriority(int nViewId, int nVar) throws Exception {
        // Same flow as CallJavaViewSetWindowPass: lookup first, then a direct call on the main
        // thread or a posted one elsewhere.
        PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
        if (IsInMainThread()) {
            if (nativeViewDraw != null) {
                if (nativeViewDraw.getViewListener() != null) {
                    nativeViewDraw.getViewListener().OnSetWindowPriority(nVar);
                }
            } else {
                PxLog.Error("CallJavaViewSetWindowPriority ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewSetWindowPriority not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnSetWindowPriority(nVar);
                        }
                    } else {
                        PxLog.Error("CallJavaViewSetWindowPriority ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    public static String CallJavaViewGetClipboardText(int nViewId) {
        // Only the main thread reads the clipboard; from any other thread the native side gets an
        // empty string, with no log.
        if (IsInMainThread()) {
            return PxEmbedMgr.GetClipboard();
        }
        return "";
    }

    public static void CallJavaViewSetClipboardText(int nViewId, String strText) {
        // From any other thread the text is silently not stored.
        if (IsInMainThread()) {
            PxEmbedMgr.SetClipboard(strText);
        }
    }

    /**
     * Like every CallJavaViewRes* method, this runs only on the main thread and answers with a
     * sentinel (0, false or an empty string) when called elsewhere or when the view has no draw
     * listener.
     */
    public static int CallJavaViewResCreateImage(int nViewId, String strImage) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResCreateImage must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // The id returned by the draw listener is what the native side uses to refer to
                // the image later.
                return nativeViewDraw.getDrawListener().CreateImage(strImage);
            } else {
                PxLog.Error("CallJavaViewResCreateImage ViewId:" + nViewId + " not found");
            }
        }
        // 0 is returned both off the main thread and for a missing view or draw listener.
        return 0;
    }

    public static boolean CallJavaViewResUpdateImageByRawData(int nViewId, int nImageId, int nWidth, int nHeight, int nStride, int pxFormat, byte[] rawData) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResUpdateImageByRawData must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // pxFormat is an index into EPxPixelFormat.values(), so the native codes must
                // follow that enum's constant order.
                return nativeViewDraw.getDrawListener().UpdateImage(nImageId, nWidth, nHeight, nStride, EPxPixelFormat.values()[pxFormat], rawData);
            } else {
                PxLog.Error("CallJavaViewResUpdateImageByRawData ViewId:" + nViewId + " not found");
            }
        }
        return false;
    }

    public static int CallJavaViewResCreateFont(int nViewId, String strName, int nSize, int nWeight, int bIsUnderlined, int nFontStyle) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResCreateFont must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // nFontStyle indexes EPxFontStyle.values(); bIsUnderlined is an int and is passed
                // to the draw listener unchanged.
                return nativeViewDraw.getDrawListener().CreateFont(strName, nSize, nWeight, bIsUnderlined,
                        EPxFontStyle.values()[nFontStyle]);
            } else {
                PxLog.Error("CallJavaViewResCreateFont ViewId:" + nViewId + " not found");
            }
        }
        return 0;
    }

    public static int CallJavaViewResCreateSlot(int nViewId, String strImageName, String strImagePath) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResCreateSlot must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // The slot id from the draw listener is returned; 0 stands for failure, off-thread
                // or missing view.
                return nativeViewDraw.getDrawListener().CreateSlot(strImageName, strImagePath);
            } else {
                PxLog.Error("CallJavaViewResCreateSlot ViewId:" + nViewId + " not found");
            }
        }
        return 0;
    }

    public static boolean CallJavaViewResDeleteImage(int nViewId, int nImageId) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResDeleteImage must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // False here also covers a call off the main thread or for an unbound view, not
                // only a failed delete.
                return nativeViewDraw.getDrawListener().DeleteImage(nImageId);
            } else {
                PxLog.Error("CallJavaViewResDeleteImage ViewId:" + nViewId + " not found");
            }
        }
        return false;
    }

    public static boolean CallJavaViewResDeleteFont(int nViewId, int nFontId) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResDeleteFont must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // Same main-thread rule and false sentinel as image deletion.
                return nativeViewDraw.getDrawListener().DeleteFont(nFontId);
            } else {
                PxLog.Error("CallJavaViewResDeleteFont ViewId:" + nViewId + " not found");
            }
        }
        return false;
    }

    public static boolean CallJavaViewResDeleteSlot(int nViewId, int nSlotId) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResDeleteSlot must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // Same main-thread rule and false sentinel as image deletion.
                return nativeViewDraw.getDrawListener().DeleteSlot(nSlotId);
            } else {
                PxLog.Error("CallJavaViewResDeleteSlot ViewId:" + nViewId + " not found");
            }
        }
        return false;
    }

    public static float CallJavaViewResTextWidth(int nViewId, int nFontId, String strText) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResTextWidth must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // The width comes from the draw listener of this view using font nFontId; 0 is
                // returned when the call cannot be made.
                return nativeViewDraw.getDrawListener().MeasureTextWidth(nFontId, strText);
            } else {
                PxLog.Error("CallJavaViewResTextWidth ViewId:" + nViewId + " not found");
            }
        }
        return 0;
    }

    public static float CallJavaViewResPtToPix(int nPtValue) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResPtToPix must be call in main thread");
        } else {
            // Converted by the shared canvas manager, not by any view, so no view id is needed.
            return PxCanvasMgr.Ptr().PtToPix(nPtValue);
        }
        return 0;
    }

    public static int CallJavaViewResGetImageSize(int nViewId, int nImageId, int nIsWidth) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResGetImageSize must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // 0 asks for the width; any other value asks for the height, so both 1 and -1
                // return the height.
                if (nIsWidth == 0) {
                    return nativeViewDraw.getDrawListener().GetImageWidth(nImageId);
                } else {
                    return nativeViewDraw.getDrawListener().GetImageHeight(nImageId);
                }
            } else {
                PxLog.Error("CallJavaViewResGetImageSize ViewId:" + nViewId + " not found");
            }
        }
        return 0;
    }

    public static int CallJavaViewResGetFontInfo(int nViewId, int nFontId, int infoType) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResGetFontInfo must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // infoType indexes EPxFontInfo.values() and picks which metric the draw listener
                // returns.
                return nativeViewDraw.getDrawListener().GetFontInfo(nFontId, EPxFontInfo.values()[infoType]);
            } else {
                PxLog.Error("CallJavaViewResGetFontInfo ViewId:" + nViewId + " not found");
            }
        }
        return 0;
    }

    public static boolean CallJavaViewResIsExternalImage(int nViewId, int nImageId) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResIsExternalImage must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                // Asks the draw listener whether the image came from outside; false is also the
                // off-thread and missing-view answer.
                return nativeViewDraw.getDrawListener().IsImageExternal(nImageId);
            } else {
                PxLog.Error("CallJavaViewResIsExternalImage ViewId:" + nViewId + " not found");
            }
        }
        return false;
    }

    public static String CallJavaViewResDefaultFontName() throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResDefaultFontName must be call in main thread");
        } else {
            // Read from the shared canvas manager; off the main thread the native side gets an
            // empty string.
            return PxCanvasMgr.Ptr().DefaultFontName();
        }
        return "";
    }

    public static int CallJavaViewResDefaultFontSize() throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResDefaultFontSize must be call in main thread");
        } else {
            // Read from the shared canvas manager; off the main thread the native side gets 0.
            return PxCanvasMgr.Ptr().DefaultFontSize();
        }
        return 0;
    }

    /**
     * Registration result comes back later through nativeFontRegister, not as a return value; when
     * called off the main thread or for an unbound view, no result is ever sent back.
     */
    public static void CallJavaViewResRegisterFont(int nViewId, int nRegFontIndex, String strName, String strPath, String strType, int nStyle) throws Exception {
        if (!IsInMainThread()) {
            PxLog.Error("CallJavaViewResRegisterFont must be call in main thread");
        } else {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null && nativeViewDraw.getDrawListener() != null) {
                nativeViewDraw.getDrawListener().RegisterFont(strName, strPath, strType, EPxFontStyle.values()[nStyle],
                        new IPxRegisterFontListener() {
                            @Override
                            public void OnRegisterCall(boolean bResult) {
                                // Passes nRegFontIndex and nViewId back with the result, so the
                                // native side receives the same index it sent in this request.
                                nativeFontRegister(nRegFontIndex, nViewId, bResult);
                            }
                        });
            } else {
                PxLog.Error("CallJavaViewResRegisterFont ViewId:" + nViewId + " not found");
            }
        }
    }

    public static void CallJavaViewOnTransFromEvent(int nViewId, int nTransType, int nXInfo, int nYInfo) throws Exception {
        // Same lookup-then-dispatch flow as the window callbacks; nTransType indexes
        // EPxTransformType.values() before the view listener sees it.
        PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
        if (IsInMainThread()) {
            if (nativeViewDraw != null) {
                if (nativeViewDraw.getViewListener() != null) {
                    nativeViewDraw.getViewListener().OnEventTransform(EPxTransformType.values()[nTransType], nXInfo, nYInfo);
                }
            } else {
                PxLog.Error("CallJavaViewOnTransFromEvent ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnTransFromEvent not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnEventTransform(EPxTransformType.values()[nTransType], nXInfo, nYInfo);
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnTransFromEvent ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    public static void CallJavaViewOnDestroy(int nViewId) throws Exception {
        // Even on the main thread this does not call the listener directly, but posts it with a 1
        // ms delay, so OnViewDestroy runs only after this native callback has returned.
        PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
        if (IsInMainThread()) {
            // The proxy captured above is used, so OnViewDestroy still reaches the listener even
            // if ViewDestroy unbinds the id before the task runs.
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnViewDestroy();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnDestroy ViewId:" + nViewId + " not found");
                    }
                }
            }, 1);
        } else {
            PxLog.Debug("CallJavaViewOnDestroy not in main thread");
            // Off the main thread it is posted without delay, like the other view callbacks.
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnViewDestroy();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnDestroy ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    public static void CallJavaViewOnMessage(int nViewId, String strMessage) throws Exception {
        // Delivers a string message from the native view to its view listener, on the main thread
        // directly or through a posted task.
        PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
        if (IsInMainThread()) {
            if (nativeViewDraw != null) {
                if (nativeViewDraw.getViewListener() != null) {
                    nativeViewDraw.getViewListener().OnMessage(strMessage);
                }
            } else {
                PxLog.Error("CallJavaViewOnMessage ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnMessage not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnMessage(strMessage);
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnMessage ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    public static boolean CallJavaViewOnActivateInput(int nViewId, int nFormType, String strValue, String strOption) {
        // On the main thread the keyboard request goes to PxInputSystem and its result is
        // returned; nFormType indexes EPxKeyBoardType.values().
        if (IsInMainThread()) {
            if (FindViewListenerById(nViewId) != null) {
                return PxInputSystem.OnActivateInput(nViewId, EPxKeyBoardType.values()[nFormType], strValue, strOption);
            }
            PxLog.Error("CallJavaViewOnActivateInput ViewId:" + nViewId + " not found");
            return false;
        } else {
            PxLog.Debug("CallJavaViewOnActivateInput not in main thread");
            // Off the main thread the request is queued and true is returned at once, whether or
            // not the input is later activated.
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    // Unlike the listener callbacks, the view is looked up when the task runs, so
                    // a view destroyed in the meantime gets no keyboard.
                    if (FindViewListenerById(nViewId) != null) {
                        PxInputSystem.OnActivateInput(nViewId, EPxKeyBoardType.values()[nFormType], strValue, strOption);
                    } else {
                        PxLog.Error("CallJavaViewOnActivateInput ViewId:" + nViewId + " not found");
                    }
                }
            });
            return true;
        }
    }

    public static boolean CallJavaViewOnDeactivateInput(int nViewId) {
        // Follows the same pattern as activation: a real result on the main thread, a queued call
        // and an immediate true elsewhere.
        if (IsInMainThread()) {
            if (FindViewListenerById(nViewId) != null) {
                return PxInputSystem.OnDeactivateInput(nViewId);
            }
            PxLog.Error("CallJavaViewOnDeactivateInput ViewId:" + nViewId + " not found");
            return false;
        } else {
            PxLog.Debug("CallJavaViewOnDeactivateInput not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (FindViewListenerById(nViewId) != null) {
                        PxInputSystem.OnDeactivateInput(nViewId);
                    } else {
                        PxLog.Error("CallJavaViewOnDeactivateInput ViewId:" + nViewId + " not found");
                    }
                }
            });
            return true;
        }
    }

    public static void CallJavaViewOnExternalOpen(int nViewId, int nOpenIndex, String strUrl, String strTarget, String strFeatures, boolean bJustWebView) throws Exception {
        // The view listener decides how to open the URL and reports back through the callback,
        // which forwards to nativeViewExternOpened together with nOpenIndex from this request.
        PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
        if (IsInMainThread()) {
            if (nativeViewDraw != null) {
                if (nativeViewDraw.getViewListener() != null) {
                    nativeViewDraw.getViewListener().OnExternalOpen(strUrl, strTarget, strFeatures, bJustWebView, new IPxExternOpenListener() {
                        @Override
                        public void OnOpened(int nViewId, int bSuccess, boolean nDrawNow) {
                            nativeViewExternOpened(nOpenIndex, nViewId, bSuccess);
                        }
                    });
                }
            } else {
                PxLog.Error("CallJavaViewOnExternalOpen ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnExternalOpen not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnExternalOpen(strUrl, strTarget, strFeatures, bJustWebView, new IPxExternOpenListener() {
                                @Override
                                public void OnOpened(int nViewId, int bSuccess, boolean nDrawNow) {
                                    nativeViewExternOpened(nOpenIndex, nViewId, bSuccess);
                                }
                            });
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnExternalOpen ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    public static void CallJavaViewOnExternalClose(int nViewId) throws Exception {
        // Like CallJavaViewOnDestroy: on the main thread the call is posted with a 1 ms delay,
        // elsewhere posted at once, both using the proxy captured here.
        PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
        if (IsInMainThread()) {
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnExternalClose();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnExternalClose ViewId:" + nViewId + " not found");
                    }
                }
            }, 1);
        } else {
            PxLog.Debug("CallJavaViewOnExternalClose not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnExternalClose();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnExternalClose ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    public static void CallJavaViewOnLoadComplete(int nViewId, String strUrl, int nResult) throws Exception {
        // Reports the result of a URL or data load to the view listener, following the
        // lookup-then-dispatch pattern of the other view callbacks.
        PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
        if (IsInMainThread()) {
            if (nativeViewDraw != null) {
                if (nativeViewDraw.getViewListener() != null) {
                    nativeViewDraw.getViewListener().OnLoadComplete(strUrl, nResult);
                }
            } else {
                PxLog.Error("CallJavaViewOnLoadComplete ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnLoadComplete not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnLoadComplete(strUrl, nResult);
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnLoadComplete ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    public static void CallJavaViewOnInternalError(int nViewId, String strError, int nResult) throws Exception {
        // The view listener receives the arguments as (nResult, strError), the reverse of this
        // method's order.
        PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
        if (IsInMainThread()) {
            if (nativeViewDraw != null) {
                if (nativeViewDraw.getViewListener() != null) {
                    nativeViewDraw.getViewListener().OnInternalError(nResult, strError);
                }
            } else {
                PxLog.Error("CallJavaViewOnInternalError ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnInternalError not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (nativeViewDraw != null) {
                        if (nativeViewDraw.getViewListener() != null) {
                            nativeViewDraw.getViewListener().OnInternalError(nResult, strError);
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnInternalError ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    public static String CallJavaViewOnPrompt(int nViewId, String strPrompt, String strDefault) throws Exception {
        // A prompt needs a synchronous answer, so it is only asked on the main thread; from other
        // threads the native side gets an empty string and the listener is never called.
        if (IsInMainThread()) {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null) {
                if (nativeViewDraw.getViewListener() != null) {
                    return nativeViewDraw.getViewListener().OnEventPrompt(strPrompt, strDefault);
                }
            } else {
                PxLog.Error("CallJavaViewOnPrompt ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnPrompt not in main thread");
        }
        // Also returned for an unbound view or a view with no view listener.
        return "";
    }

    public static boolean CallJavaViewOnConfirm(int nViewId, String strConfirm) throws Exception {
        // Answered only on the main thread; from other threads, or without a listener, the answer
        // is false.
        if (IsInMainThread()) {
            PxNativeViewProxy nativeViewDraw = FindViewListenerById(nViewId);
            if (nativeViewDraw != null) {
                if (nativeViewDraw.getViewListener() != null) {
                    // Boolean.TRUE.equals yields true only for a true answer, so a null answer
                    // counts as false.
                    return Boolean.TRUE.equals(nativeViewDraw.getViewListener().OnEventConfirm(strConfirm));
                }
            } else {
                PxLog.Error("CallJavaViewOnConfirm ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnConfirm not in main thread");
        }
        return false;
    }

    /**
     * VM callbacks run on the calling thread with no hop to the main thread, so VM listeners must
     * handle being called from native threads.
     */
    public static void CallJavaVmOnDestroy(int nVmId) throws Exception {
        // Membership is checked first so an id bound to a null listener is not logged as missing;
        // the check and the lookup take the lock separately.
        if (ContainsVmListenerById(nVmId)) {
            IPxVmListener listener = FindVmListenerById(nVmId);
            if (listener != null) {
                listener.OnDestroy();
            }
        } else {
            PxLog.Error("CallJavaVmOnDestroy nVMId:" + nVmId + " not found");
        }
    }

    public static void CallJavaVmOnExternalClose(int nVmId) throws Exception {
        // Unlike CallJavaVmOnDestroy, an id bound to null is logged as not found here.
        IPxVmListener listener = FindVmListenerById(nVmId);
        if (listener != null) {
            listener.OnExternalClose();
        } else {
            PxLog.Error("CallJavaVmOnExternalClose nVMId:" + nVmId + " not found");
        }
    }

    public static int CallJavaVmOnExternalOpen(int nVmId, int nOpenIndex, String strUrl, String strTarget, String strFeatures, boolean bJustNewView) throws Exception {
        IPxVmListener listener = FindVmListenerById(nVmId);
        if (listener != null) {
            // Returns the listener's answer directly; its open result arrives later through
            // nativeVmExternOpened with this request's nOpenIndex.
            return listener.OnExternalOpen(strUrl, strTarget, strFeatures, bJustNewView, new IPxExternOpenListener() {
                @Override
                public void OnOpened(int nViewId, int bSuccess, boolean nDrawNow) {
                    // As in the view version, the callback's nViewId parameter is what native
                    // receives, and nDrawNow is not forwarded.
                    nativeVmExternOpened(nOpenIndex, nViewId, bSuccess);
                }
            });
        } else {
            PxLog.Error("CallJavaVmOnExternalOpen nVMId:" + nVmId + " not found");
        }
        // 0 is the answer when no listener is bound for the VM.
        return 0;
    }

    public static void CallJavaVmOnInternalError(int nVmId, String strError, int nResult) throws Exception {
        IPxVmListener listener = FindVmListenerById(nVmId);
        if (listener != null) {
            // The listener receives the arguments as (nResult, strError), the reverse of this
            // method's order.
            listener.OnInternalError(nResult, strError);
        } else {
            PxLog.Error("CallJavaVmOnInternalError nVMId:" + nVmId + " not found");
        }
    }

    public static void CallJavaVmOnLoadComplete(int nVmId, String strUrl, int nResult) throws Exception {
        IPxVmListener listener = FindVmListenerById(nVmId);
        if (listener != null) {
            // Delivered on the calling thread like the other VM callbacks.
            listener.OnLoadComplete(strUrl, nResult);
        } else {
            PxLog.Error("CallJavaVmOnLoadComplete nVMId:" + nVmId + " not found");
        }
    }

    public static void CallJavaVmOnMessage(int nVmId, String strMessage) throws Exception {
        IPxVmListener listener = FindVmListenerById(nVmId);
        if (listener != null) {
            // Delivered on the calling thread like the other VM callbacks.
            listener.OnMessage(strMessage);
        } else {
            PxLog.Error("CallJavaVmOnMessage nVMId:" + nVmId + " not found");
        }
    }

    public static void CallJavaMgrExecuteUiRunnables() throws IOException {
        // Lets the native side trigger PxEmbedMgr's queued UI work; it runs on whichever thread
        // the native side calls from.
        PxEmbedMgr.executeUiRunnables();
    }

    //native call
    public static native boolean nativeIsStartUp();

    public static native String nativeVersion();

    public static native int nativeSetInnerDefaultFont(String strName);

    public static native int nativeAddInnerFontByPath(String strName, String strPath, boolean bMultipleProcess);

    public static native int nativeAddInnerFontByBuffer(String strName, byte[] srcBuf);

    public static native String nativeInnerGetDefaultFont();

    public static native int nativeSetInnerDefaultFontSize(int nSize);

    public static native int nativeInnerGetDefaultFontSize();

    public static native void nativeForeGround();

    public static native void nativeBackGround();

    public static native void nativeMainFrameTick();

    public static native void nativeMainUIFrameTick();

    /**
     * bInMainThread carries IsInMainThread from the Java wrappers, and strLayoutConfigPath is
     * empty when the shorter Startup overload is used.
     */
    public static native int nativeStartup(Activity mainActivity, AssetManager assetsManager, String strCachePath, int nVersionTag, int nWidth, int nHeight, boolean bInMainThread, boolean bForeground, boolean bLoadSaveWnd, String strLayoutConfigPath);

    public static native int nativeShutdown();

    /**
     * Called from the file-load callback built in CallJavaMgrStartLoadFile to hand the loaded data
     * back to native code.
     */
    public static native void nativeFileLoaded(int nFileId, String strFileName, int result, byte[] bufResult);

    /**
     * Called from the font-registration callback with the index and view id of the original
     * request.
     */
    public static native void nativeFontRegister(int nRegFontIndex, int ViewId, boolean bresult);

    /**
     * The surface is typed as Object here; ViewCreate passes an android.view.Surface.
     */
    public static native int nativeViewCreate(Object surface, int nWidth, int nHeight, float fScale, boolean bRegMessage);

    public static native int nativeViewLoadUrl(int ViewId, String document_url);

    /**
     * The third argument receives the MIME string from ViewLoadData despite its parameter name.
     */
    public static native int nativeViewLoadData(int ViewId, byte[] srcBuf, String document_url);

    /**
     * nRsvFlags receives the nParam given to ViewSendMessage.
     */
    public static native int nativeViewPostMessage(int ViewId, String strMessage, int nRsvFlags);

    public static native void nativeViewPause(int ViewId);

    public static native void nativeViewResume(int ViewId);

    public static native int nativeViewUpdateSize(int ViewId, int nWidth, int nHeight);

    public static native void nativeViewUpdateScreenSize(int ViewId, int nWidth, int nHeight);

    public static native int nativeViewDestroy(int ViewId);

    public static native int nativeViewClose(int ViewId);

    public static native boolean nativeViewTouchEvent(int ViewId, int nTouchX, int nTouchY, int nPointerId, int nAction);

    public static native boolean nativeViewMouseEvent(int ViewId, int nAction, int nPosX, int nPosY, int nFlags, int nPressDelta, boolean bDoubleClick);

    public static native boolean nativeViewKeyEvent(int ViewId, int nKeyValue);

    public static native int nativeViewKeyBoardInput(int ViewId, String strText, boolean bComposing, boolean bReplace, boolean bRemove);

    /**
     * The id returned here is what ScriptVMCreate binds to its listener when above zero.
     */
    public static native int nativeVMCreate(boolean isLogicVM, int nRsvFlags);

    public static native int nativeVMDoFile(int nVmId, String sName, int nRsvFlags);

    public static native int nativeVMDoBuffer(int nVmId, byte[] srcBuf, String sName, boolean isLogicVM, int nRsvFlags);

    public static native int nativeVMClose(int nVmId, int nRsvFlags);

    public static native int nativeVMDestroy(int nVmId, int nRsvFlags);

    /**
     * isMainThread reflects whether the calling thread runs the main looper.
     */
    public static native String nativeVMSendMessage(int nVmId, String sMessage, int nRsvFlags, int nLenOfParam2, boolean isMainThread);

    public static native int nativeVMFrameTick(int nVmId);

    public static native void nativeThreadInit();

    public static native void nativeThreadUnInit();

    public static native void nativeEnableJniLog(boolean bEnabled);

    public static native void nativeEnableJniLogToJava(boolean bEnabled);

    /**
     * Receives the ordinal of an EPxLogLevelType constant.
     */
    public static native void nativeSwitchJniLogType(int nLogLevel, boolean bEnableLog);

    /**
     * Receives the ordinal of an EPxLogGroupType constant.
     */
    public static native void nativeSwitchJniLogGroup(int nLogGroupCore, boolean bEnableLog);

    //call java
    public static native void nativeViewExternOpened(int nOpenIndex, int nViewId, int bSuccess);

    /**
     * Called from the open callback built in CallJavaVmOnExternalOpen, with the request's
     * nOpenIndex and the view id the listener reported.
     */
    public static native void nativeVmExternOpened(int nOpenIndex, int nViewId, int bSuccess);
}
