// Stand-in for libPxEmbedded, the native renderer and script VM core behind PxEmbedNative's natives.
package com.pelronix.standin;

import android.app.Activity;
import android.content.res.AssetManager;

import com.pelronix.embedded.Native.PxEmbedNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the core's state (started, view and VM ids, made only once started, loaded scripts, default font), records every
 * call in {@link #calls}, and calls back into Java as the core does. Scripts are loaded but not
 * run: a VM that has loaded its script answers "ok" to "ready". A view that loads a page is
 * drawn as a background and the page's url, sent through CallJavaMgrViewPaintData.
 */
@Implements(PxEmbedNative.class)
public class ShadowPxEmbedNative {
    public static final List<String> calls = new ArrayList<>();
    public static int frameTicks = 0;

    private static boolean started = false;
    private static int lastViewId = 0;
    private static int lastVmId = 0;
    private static int lastFileId = 0;
    private static final Map<Integer, int[]> viewSizes = new HashMap<>();
    private static final Map<Integer, String> vmScripts = new HashMap<>();
    private static final Map<Integer, byte[]> loadedFiles = new HashMap<>();
    private static String defaultFont = "";
    private static int defaultFontSize = 0;

    /** Forgets all state, as a fresh process would; each test starts with it. */
    public static void reset() {
        calls.clear();
        frameTicks = 0;
        started = false;
        lastViewId = 0;
        lastVmId = 0;
        lastFileId = 0;
        viewSizes.clear();
        vmScripts.clear();
        loadedFiles.clear();
        defaultFont = "";
        defaultFontSize = 0;
    }

    private static void record(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            sb.append(sb.length() == 0 ? "" : " ").append(p);
        }
        calls.add(sb.toString());
    }

    @Implementation
    public static boolean nativeIsStartUp() {
        return started;
    }

    @Implementation
    public static String nativeVersion() {
        return "stand-in";
    }

    @Implementation
    public static int nativeStartup(Activity mainActivity, AssetManager assetsManager, String cachePath, int versionTag, int screenWidth, int screenHeight, boolean bInMainThread, boolean bForeground, boolean bLoadSaveWnd, String path) {
        record("nativeStartup", cachePath, versionTag, screenWidth, screenHeight, bInMainThread);
        started = true;
        return 0;
    }

    @Implementation
    public static int nativeShutdown() {
        record("nativeShutdown");
        started = false;
        vmScripts.clear();
        viewSizes.clear();
        return 0;
    }

    @Implementation
    public static int nativeSetInnerDefaultFont(String strName) {
        defaultFont = strName;
        return 0;
    }

    @Implementation
    public static int nativeAddInnerFontByPath(String strName, String strPath, boolean bMultipleProcess) {
        record("nativeAddInnerFontByPath", strName, strPath);
        return new File(strPath).isFile() ? 0 : -1;
    }

    @Implementation
    public static int nativeAddInnerFontByBuffer(String strName, byte[] srcBuf) {
        record("nativeAddInnerFontByBuffer", strName, srcBuf.length);
        return 0;
    }

    @Implementation
    public static String nativeInnerGetDefaultFont() {
        return defaultFont;
    }

    @Implementation
    public static int nativeSetInnerDefaultFontSize(int nSize) {
        defaultFontSize = nSize;
        return 0;
    }

    @Implementation
    public static int nativeInnerGetDefaultFontSize() {
        return defaultFontSize;
    }

    @Implementation
    public static void nativeMainFrameTick() {
        frameTicks++;
    }

    @Implementation
    public static void nativeMainUIFrameTick() {
        frameTicks++;
    }

    @Implementation
    public static void nativeThreadInit() {
        record("nativeThreadInit");
    }

    @Implementation
    public static void nativeThreadUnInit() {
        record("nativeThreadUnInit");
    }

    @Implementation
    public static void nativeFileLoaded(int nFileId, String strFileName, int result, byte[] bufResult) {
        record("nativeFileLoaded", nFileId, strFileName, result, bufResult.length);
        loadedFiles.put(nFileId, bufResult);
    }

    @Implementation
    public static void nativeFontRegister(int nRegFontIndex, int viewId, boolean bResult) {
        record("nativeFontRegister", nRegFontIndex, viewId, bResult);
    }

    @Implementation
    public static int nativeViewCreate(Object surface, int nWidth, int nHeight, float fScale, boolean bRegMessage) {
        if (!started) {
            return 0;
        }
        viewSizes.put(++lastViewId, new int[]{nWidth, nHeight});
        record("nativeViewCreate", lastViewId, nWidth, nHeight);
        return lastViewId;
    }

    @Implementation
    public static int nativeViewLoadUrl(int viewId, String url) throws Exception {
        record("nativeViewLoadUrl", viewId, url);
        return LoadPage(viewId, url);
    }

    @Implementation
    public static int nativeViewLoadData(int viewId, byte[] srcBuf, String url) throws Exception {
        record("nativeViewLoadData", viewId, srcBuf.length, url);
        return LoadPage(viewId, url);
    }

    private static int LoadPage(int viewId, String url) throws Exception {
        int[] size = viewSizes.get(viewId);
        if (size == null) {
            return -1;
        }
        PxEmbedNative.CallJavaViewOnLoadComplete(viewId, url, 0);
        int fontId = PxEmbedNative.CallJavaViewResCreateFont(viewId, PxEmbedNative.CallJavaViewResDefaultFontName(), PxEmbedNative.CallJavaViewResDefaultFontSize(), 400, 0, 0);
        Paint(viewId, Concat(FillRect(0, 0, size[0], size[1], 0xFFF0F0F0), Text(fontId, url, 4, 4, size[0] - 4, size[1] - 4, 0xFF202020)));
        return 0;
    }

    @Implementation
    public static int nativeViewPostMessage(int viewId, String strMessage, int nRsvFlags) {
        record("nativeViewPostMessage", viewId, strMessage, nRsvFlags);
        return viewSizes.containsKey(viewId) ? 0 : -1;
    }

    @Implementation
    public static void nativeViewPause(int viewId) {
        record("nativeViewPause", viewId);
    }

    @Implementation
    public static void nativeViewResume(int viewId) {
        record("nativeViewResume", viewId);
    }

    @Implementation
    public static int nativeViewUpdateSize(int viewId, int nWidth, int nHeight) {
        record("nativeViewUpdateSize", viewId, nWidth, nHeight);
        viewSizes.put(viewId, new int[]{nWidth, nHeight});
        return 0;
    }

    /** Tells Java inside the call, as the core does, before Java unbinds the id. */
    @Implementation
    public static int nativeViewDestroy(int viewId) throws Exception {
        record("nativeViewDestroy", viewId);
        if (viewSizes.remove(viewId) == null) {
            return -1;
        }
        PxEmbedNative.CallJavaViewOnDestroy(viewId);
        return 0;
    }

    @Implementation
    public static int nativeViewClose(int viewId) {
        record("nativeViewClose", viewId);
        return viewSizes.containsKey(viewId) ? 0 : -1;
    }

    @Implementation
    public static boolean nativeViewTouchEvent(int viewId, int nTouchX, int nTouchY, int nPointerId, int nAction) {
        record("nativeViewTouchEvent", viewId, nTouchX, nTouchY, nPointerId, nAction);
        return true;
    }

    @Implementation
    public static boolean nativeViewMouseEvent(int viewId, int nAction, int nPosX, int nPosY, int nFlags, int nPressDelta, boolean bDoubleClick) {
        record("nativeViewMouseEvent", viewId, nAction, nPosX, nPosY, nFlags, nPressDelta, bDoubleClick);
        return true;
    }

    @Implementation
    public static boolean nativeViewKeyEvent(int viewId, int nKeyValue) {
        record("nativeViewKeyEvent", viewId, nKeyValue);
        return true;
    }

    @Implementation
    public static int nativeViewKeyBoardInput(int viewId, String strText, boolean bComposing, boolean bReplace, boolean bRemove) {
        record("nativeViewKeyBoardInput", viewId, strText);
        return 0;
    }

    @Implementation
    public static int nativeVMCreate(boolean isLogicVM, int nRsvFlags) {
        if (!started) {
            return 0;
        }
        record("nativeVMCreate", ++lastVmId, isLogicVM);
        return lastVmId;
    }

    /**
     * An asset:// script is asked of Java through CallJavaMgrStartLoadFile; a path is read from
     * disk. Once the openplatform sdk script is loaded, the sdk reports that it is initialized.
     */
    @Implementation
    public static int nativeVMDoFile(int nVmId, String sName, int nRsvFlags) throws Exception {
        record("nativeVMDoFile", nVmId, sName);
        boolean loaded;
        if (sName.startsWith("asset://")) {
            int fileId = ++lastFileId;
            loaded = PxEmbedNative.CallJavaMgrStartLoadFile(fileId, sName, 0) && loadedFiles.containsKey(fileId);
        } else {
            File file = new File(sName);
            loaded = file.isFile() && Files.readAllBytes(file.toPath()).length > 0;
        }
        if (!loaded) {
            return -1;
        }
        vmScripts.put(nVmId, sName);
        if (sName.endsWith("gameletcore.bin")) {
            ShadowOpenPlatformMgr.SdkStarted();
        }
        return 0;
    }

    @Implementation
    public static int nativeVMDoBuffer(int nVmId, byte[] srcBuf, String sName, boolean isLogicVM, int nRsvFlags) {
        record("nativeVMDoBuffer", nVmId, sName, srcBuf.length);
        vmScripts.put(nVmId, sName);
        return 0;
    }

    @Implementation
    public static int nativeVMClose(int nVmId, int nRsvFlags) {
        return 0;
    }

    @Implementation
    public static int nativeVMDestroy(int nVmId, int nRsvFlags) {
        record("nativeVMDestroy", nVmId);
        vmScripts.remove(nVmId);
        return 0;
    }

    @Implementation
    public static String nativeVMSendMessage(int nVmId, String sMessage, int nRsvFlags, int nLenOfParam2, boolean isMainThread) {
        record("nativeVMSendMessage", nVmId, sMessage);
        return vmScripts.containsKey(nVmId) && "ready".equals(sMessage) ? "ok" : "";
    }

    @Implementation
    public static int nativeVMFrameTick(int nVmId) {
        return 0;
    }

    @Implementation
    public static void nativeViewExternOpened(int nOpenIndex, int nViewId, int bSuccess) {
        record("nativeViewExternOpened", nOpenIndex, nViewId, bSuccess);
    }

    @Implementation
    public static void nativeVmExternOpened(int nOpenIndex, int nViewId, int bSuccess) {
        record("nativeVmExternOpened", nOpenIndex, nViewId, bSuccess);
    }

    // The draw stream, as the core's renderer writes it: commands of [type][length][body], packed
    // per view into records of [56 34 12 FE][view id][length][commands], all little-endian.

    /** Sends the commands of one view to Java as one record. */
    public static void Paint(int viewId, byte[] commands) throws Exception {
        byte[] packet = Record(viewId, commands);
        PxEmbedNative.CallJavaMgrViewPaintData(packet, packet.length);
    }

    public static byte[] Record(int viewId, byte[] commands) {
        return LE(12 + commands.length).put(new byte[]{0x56, 0x34, 0x12, (byte) 0xFE}).putInt(viewId).putInt(commands.length).put(commands).array();
    }

    public static byte[] Command(int type, byte[] body) {
        return LE(5 + body.length).put((byte) type).putInt(body.length).put(body).array();
    }

    public static byte[] FillRect(int left, int top, int right, int bottom, int argb) {
        return Command(7, LE(76).put(Identity()).putInt(left).putInt(top).putInt(right).putInt(bottom).put(Color(argb)).array());
    }

    public static byte[] Text(int fontId, String text, int left, int top, int right, int bottom, int argb) {
        byte[] str = text.getBytes(StandardCharsets.UTF_8);
        return Command(4, LE(8 + str.length + 60).putInt(fontId).putInt(str.length).put(str).put(Identity())
                .putInt(left).putInt(top).putInt(right).putInt(bottom).put(Color(argb)).array());
    }

    public static byte[] Line(int width, int argb, float x0, float y0, float x1, float y1) {
        return Command(8, LE(52).put(Identity()).putInt(width).putInt(0).put(Color(argb)).putFloat(x0).putFloat(y0).putFloat(x1).putFloat(y1).array());
    }

    public static byte[] ClipPush(int left, int top, int right, int bottom) {
        return Command(2, LE(40).put(Identity()).putInt(left).putInt(top).putInt(right).putInt(bottom).array());
    }

    public static byte[] ClipPop() {
        return Command(3, new byte[0]);
    }

    /** An image stretched from src onto dst, drawn in an opaque white paint. */
    public static byte[] Image(int imageId, int[] dst, int[] src) {
        return Command(6, LE(117).putInt(imageId).put(Identity()).putInt(dst[0]).putInt(dst[1]).putInt(dst[2]).putInt(dst[3])
                .putInt(src[0]).putInt(src[1]).putInt(src[2]).putInt(src[3]).put(Color(0xFFFFFFFF)).array());
    }

    public static byte[] Concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] Identity() {
        return LE(24).putFloat(1).putFloat(0).putFloat(0).putFloat(1).putFloat(0).putFloat(0).array();
    }

    /** Colours go as b, g, r, a. */
    private static byte[] Color(int argb) {
        return new byte[]{(byte) argb, (byte) (argb >> 8), (byte) (argb >> 16), (byte) (argb >>> 24)};
    }

    private static ByteBuffer LE(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
