/*
 * Static facade that starts and stops the embedded native engine and holds the process-wide state
 * around it: the starting thread's id, the Activity context, custom font paths, the cache
 * directory and a lazily created script VM. StartUp records the calling thread and hands the
 * native side a listener that serves log output and asset reads. It then schedules a main-looper
 * runnable that drains queued UI actions and ticks a frame, reposting itself every 20 ms. The font
 * setters and ShutDown return -2 on any thread other than the one that called StartUp. ShutDown
 * destroys the VM and stops the native core, and only on a zero result stops the tick and releases
 * canvas, input and context state.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelronix.embedded.Native.IPxNativeEmbedListener;
import com.pelronix.embedded.Native.IPxNativeFileLoadListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PxEmbedMgr {

	/**
	 * Id of the thread that ran StartUp; IsSafeThread compares the current thread against it.
	 */
	private static long        gMgrStartTid = 0;
	private static Context     gContext = null;

	//默认支持的字体路径
	static private String 		gStrDefaultFontPath = "";
	/**
	 * Font name to file path, filled only by AddFontByPath; it stays null until StartUp succeeds,
	 * so HasCustomFont answers false before then.
	 */
	static private Map<String, String> gMapCustomFonts = null;

	/**
	 * Delay in milliseconds before MainUIFrameTick reposts gMainRunnable, which caps the
	 * main-looper tick at about 50 per second.
	 */
	static private int         gIntervalMS          = 20;    //负责刷新FrameTick的主UI时间间隔
	static private Handler     gMainTickTimer       = null;
	static private Runnable    gRunnable;
	static private Runnable gMainRunnable = null;
	/**
	 * Created on first use by getMetaVM and destroyed by ShutDown.
	 */
	static private PxVm gPxMetaVm = null;

	/**
	 * Set by StartUp as densityDpi / 72 and stays 1.0 until then.
	 */
	static private float	gNumDpiRatio = 1.0f;	// dpi比例
	static private int gDpiRatio = 0;
	static private int gIntCoreLibVersionTag = 3;

	public static int GetCoreLibVersionTag() {
		return gIntCoreLibVersionTag;
	}

	// 设置core核的版本, 需要在StartUp前设置
	public static void SetCoreLibVersionTag(int nTag){
		gIntCoreLibVersionTag = nTag;
	}

	// 获取dpi比例
	public static float GetDPIRatio() {
		return gNumDpiRatio;
	}

	private static IPxNativeEmbedListener gIPxNativeEmbedListener = null;

	public static boolean HasCustomFont(String fontName) {
		if (gMapCustomFonts == null) {
			return false;
		}

		if (gMapCustomFonts.containsKey(fontName)) {
			return true;
		}

		return false;
	}

	/**
	 * Application cache path plus "/pelronix", set by StartUp and empty until then.
	 */
	private static String gStrCachePath = "";

	public static boolean IsStartUp() {
		return PxEmbedNative.IsStartUp();
	}

	public static String Version() {
		if (IsStartUp()) {
			return PxEmbedNative.Version();
		}

		PxLog.Warn("PxEmbedMgr Get Version error not startup");
		return "";
	}

	/**
	 * Fonts added from a buffer are not recorded in gMapCustomFonts, so HasCustomFont and the path
	 * lookup in SetDefaultFont do not see them.
	 */
	public static int AddFontByBuffer(String fontName, byte[] fontData) {
		if (!IsSafeThread()) {
			PxLog.Error("PxEmbedMgr AddFontByBuffer must call same as StartUp thread");
			return -2;
		}

		return PxEmbedNative.AddInnerFontByBuffer(fontName, fontData);
	}

	public static int AddFontByPath(String fontName, String fontPath, boolean loaded) {
		if (!IsSafeThread()) {
			PxLog.Error("PxEmbedMgr AddFontByPath must call same as StartUp thread");
			return -2;
		}

		// The path is recorded before the native call, so it stays in the map whatever code the
		// native side returns.
		gMapCustomFonts.put(fontName, fontPath);
		return PxEmbedNative.AddInnerFontByPath(fontName, fontPath, loaded);
	}

	public static int SetDefaultFont(String strFontKey) {
		if (!IsSafeThread()) {
			PxLog.Error("PxEmbedMgr SetDefaultFont  must call same as StartUp thread");
			return -2;
		}

		// The stored path changes only for fonts added by path; for any other key the previous
		// path is kept while the native default still changes.
		if (HasCustomFont(strFontKey)) {
			gStrDefaultFontPath = gMapCustomFonts.get(strFontKey);
		}

		int ret = PxEmbedNative.SetInnerDefaultFont(strFontKey);

		// Keeps the Java canvas manager on the same default font as the native core.
		PxCanvasMgr.Ptr().SetDefaultFontName(strFontKey);
		return ret;
	}

	public static String GetDefaultFont() {
		if (!IsSafeThread()) {
			PxLog.Error("PxEmbedMgr GetDefaultFont  must call same as StartUp thread");
			return "";
		}

		String strFontKey = PxEmbedNative.GetInnerDefaultFont();

		// An empty native answer falls back to the name held by the canvas manager.
		if (strFontKey.length() <= 0) {
			strFontKey = PxCanvasMgr.Ptr().DefaultFontName();
		}

		return strFontKey;
	}

	public static int SetDefaultFontSize(int fontSize) {
		if (!IsSafeThread()) {
			PxLog.Error("PxEmbedMgr v  must call same as StartUp thread");
			return -2;
		}

		int ret = PxEmbedNative.SetInnerDefaultFontSize(fontSize);
		// The canvas manager gets the size whatever the native call returned.
		PxCanvasMgr.Ptr().SetDefaultFontSize(fontSize);
		return ret;
	}

	public static int GetDefaultFontSize() {
		if (!IsSafeThread()) {
			PxLog.Error("PxEmbedMgr GetDefaultFontSize  must call same as StartUp thread");
			return 0;
		}

		int fontSize = PxEmbedNative.InnerGetDefaultFontSize();
		// A zero or negative native size falls back to the canvas manager's size.
		if (fontSize <= 0) {
			fontSize = PxCanvasMgr.Ptr().DefaultFontSize();
		}

		return fontSize;
	}

	static public String GetNativeDefaultFontPath() {
		return gStrDefaultFontPath;
	}

	static public String GetCustomFontPath(String fontName) {
		return gMapCustomFonts.get(fontName);
	}

	static public Context GetMainContext() {
		return gContext;
	}

	static public String GetCachePath() {
		return gStrCachePath;
	}

	/**
	 * Guards the swap of gRunnables, so posting threads and the draining main looper never touch
	 * the same list at once.
	 */
	static private  Object         gRunnablesLock = new Object();
	static private   List<Runnable>  gRunnables = new LinkedList<Runnable>();

	/**
	 * Empties the queue, then runs the actions it held in the order they were posted; an action
	 * posted meanwhile waits for the next call. It is called by gMainRunnable on the main looper
	 * before each UI tick. Null entries are skipped.
	 */
	static public void executeUiRunnables()
	{
		List<Runnable> runnables;
		synchronized (gRunnablesLock) {
			// The list is swapped under the lock and run outside it, so an action may itself call
			// runOnUiThread without blocking; the new action lands in the fresh list.
			runnables = gRunnables;
			gRunnables = new LinkedList<Runnable>();
		}
		// 遍历执行
		ListIterator<Runnable> it = runnables.listIterator();
		while (it.hasNext()) {
			Runnable curr = it.next();
			if (curr != null) {
				curr.run();
			}
		}

	}

	/**
	 * May be called from any thread; the action runs on the main looper at the next tick, and
	 * ticks exist only between a successful StartUp and ShutDown.
	 */
	public static void runOnUiThread(Runnable action) {
		synchronized (gRunnablesLock) {
			gRunnables.add(action);
		}

	}

	// 通过主语言VM发送消息，未启动或VM创建失败时返回null
	public static String HotUpdate(String newClosure, int timeoutMs) {
		if (IsStartUp() == false) {
			PxLog.Error("PxEmbedMgr HotUpdate not startup!!!");
			return null;
		}

		// The first call creates the VM here with no listener and may wait up to 5 seconds for it
		// to report ready.
		PxVm metaVm = getMetaVM(null);
		if (metaVm == null) {
			return null;
		}

		// Blocks up to timeoutMs for the VM's reply and returns it unchanged.
		return gPxMetaVm.SendMessage(newClosure, gPxMetaVm.VmId(), timeoutMs);
	}

	// 获取主语言VM
	public static PxVm getMetaVM(IPxVmListener _listener) {
		// Only the first successful call uses _listener; later calls return the existing VM and
		// ignore the argument.
		if (gPxMetaVm == null) {
			gPxMetaVm = new PxVm();
			gPxMetaVm.SetPxVmListener(_listener);
			gPxMetaVm.Init(true, -1);

			gPxMetaVm.DoFile("asset://metaJs/applet_loader_entrance", -1);

			// The loader script must answer "ok" to "ready" within 5000 ms; otherwise the VM is
			// destroyed and left null, so the next call tries to create it again.
			String ret = gPxMetaVm.SendMessage("ready", gPxMetaVm.VmId(), 5 * 1000);
			if (!ret.equals("ok")) {
				// 说明没有成功启动applet_loader
				gPxMetaVm.Destroy(-1);
				gPxMetaVm = null;
				PxLog.Error("PxEmbedMgr getMetaVM Create MetaVM failed " + ret);
			}
		}

		return gPxMetaVm;
	}

	public static void SetClipboard(String str) {
		ClipboardManager cmb = (ClipboardManager) PxEmbedMgr.GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Does nothing when the clipboard service is unavailable; the clip has no label.
		if (cmb != null) {
			ClipData clip = ClipData.newPlainText(null, str );
			cmb.setPrimaryClip(clip);
		}
	}

	public static String GetClipboard() {
		ClipboardManager cmb = (ClipboardManager) PxEmbedMgr.GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns the first item's text, or "" when there is no clip, the clip is empty or the
		// item holds no text.
		if (cmb != null && cmb.hasPrimaryClip() && cmb.getPrimaryClip().getItemCount() > 0)
		{
			ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
			CharSequence text = item.getText();
			return text != null ? text.toString() : "";
		}
		return "";
	}


	/**
	 * Posting to the main looper makes StartUp record the main thread, so IsSafeThread is true
	 * only there. ThreadInit comes second because it returns early until IsStartUp is true.
	 */
	public static void MainThreadStartUp(final Activity mainActiviy, final int fInterval) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				StartUp(mainActiviy, fInterval);
				ThreadInit();
			}
		});
	}

	public static void MainThreadShutDown() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// ThreadUnInit must precede ShutDown, since it does nothing once the engine
				// reports it is not started.
				ThreadUnInit();
				ShutDown();
			}
		});
	}

	static private Handler gTickHandle = null;

	/**
	 * Replaces any view created earlier; if the engine is not started when the posted runnable
	 * runs, nothing happens.
	 */
	static public void MainThreadCreatePxViewToMainUI(final Activity mainActiviy,
													  final int x, final int y,
													  final int width, final int height,
													  final boolean bNativeView, final boolean bCoreAsync, final String url
	) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 检查当前是否已经完成初始化了
				if (!IsStartUp()) {
					return;
				}

				FrameLayout contentContainer = (FrameLayout) mainActiviy.findViewById(android.R.id.content);
				// The old view is removed first, so at most one engine view sits in the content
				// container.
				if (gPxEmbedView != null) {
					contentContainer.removeView(gPxEmbedView);
					gPxEmbedView = null;
				}

				gPxEmbedView = new PxView(mainActiviy);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
				// x and y become the left and top margins, placing the view's top-left corner.
				lp.setMargins(x, y, 0, 0);
				gPxEmbedView.setLayoutParams(lp);
				gPxEmbedView.InitPxView(bNativeView, bCoreAsync);
				// The view is initialised and attached before LoadUrl, so the URL loads into a
				// view already in the layout.
				contentContainer.addView(gPxEmbedView);
				gPxEmbedView.LoadUrl(url);
			}
		});
	}

	static public void MainThreadDeletePxViewToMainUI(final Activity mainActiviy)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 移除已经创建的view
				if (gPxEmbedView != null) {
					FrameLayout contentContainer = (FrameLayout) mainActiviy.findViewById(android.R.id.content);
					contentContainer.removeView(gPxEmbedView);
					gPxEmbedView = null;
				}
			}
		});
	}

	/**
	 * For hosts that started the engine off the main thread: only then does the main-looper tick
	 * call MainUIFrameTick instead of MainFrameTick, so the host must drive MainFrameTick from the
	 * starting thread through this method.
	 */
	public static void FrameTick() {
		// 只需要相同的线程执行FrameTick就行
		if (IsSafeThread() && !PxEmbedNative.IsInMainThread() && IsStartUp()) {
			PxEmbedNative.MainFrameTick();
		}
	}

	static public void ThreadInit() {
		if(IsStartUp() == false) {
			PxLog.Error("PxEmbedMgr ThreadInit not startup!!!");
			return;
		}
		PxEmbedNative.nativeThreadInit();
	}

	static public void ThreadUnInit() {
		if(IsStartUp() == false) {
			PxLog.Error("PxEmbedMgr ThreadUnInit not startup!!!");
			return;
		}
		PxEmbedNative.nativeThreadUnInit();
	}

	public static void OnPaused(final Activity activity) {
		if (IsStartUp() == false) {
			return;
		}
	}

	public static void OnResumed(final Activity activity) {
		if (IsStartUp() == false) {
			return;
		}
	}

	public static void OnStopped(final Activity activity) {

		if (IsStartUp() == false) {
			return;
		}
	}

	public static void OnStarted(final Activity activity) {

		if (IsStartUp() == false) {
			return;
		}
	}

	public static boolean IsSafeThread() {
		// Before StartUp the stored id is 0.
		return gMgrStartTid == Thread.currentThread().getId();
	}

	private  static void MainUIFrameTick() {
		// Returning here without reposting ends the tick loop once the engine is no longer
		// started.
		if (IsStartUp() == false) {
			return;
		}

		// On the starting thread the full frame tick runs; otherwise only the UI part, and
		// FrameTick covers the rest.
		if (IsSafeThread()) {
			PxEmbedNative.MainFrameTick();
		} else {
			PxEmbedNative.MainUIFrameTick();
		}


		if (gMainTickTimer != null) {
			// ShutDown removes the pending callback and nulls the handler, which stops this
			// repost.
			gMainTickTimer.postDelayed(gMainRunnable, gIntervalMS);
		}
	}

	/**
	 * Read and written only inside runnables posted to the main looper.
	 */
	static PxView gPxEmbedView = null;

	// 启动引擎	 第三个参数为layoutCustomConfigPath  String类型
	public static int StartUp(Activity activity, int fInterval, String layoutCustomConfigPath) {
		if (!IsStartUp()) {
			// Recorded first; every IsSafeThread check afterwards compares against this id.
			gMgrStartTid   = Thread.currentThread().getId();

			// 初始化native对外的Listener
			gIPxNativeEmbedListener = new IPxNativeEmbedListener() {
				@Override
				public boolean OnJniLog(EPxLogGroupType logGroupType, EPxLogLevelType logLevelType, String strJson) throws IOException {
					return PxLog.OutPutLog(logGroupType, logLevelType, strJson);
				}

				@Override
				public boolean StartLoadFile(int nType, String strUrl, int nId, IPxNativeFileLoadListener listener) throws IOException {
					// Serves only bundled assets and delivers the bytes synchronously through the
					// listener; it returns true only when a non-empty asset was read.
					if (gContext == null) {
						return false;
					}

					InputStream ips = null;
					boolean isLoadOK = false;
					try {
						// The prefix check also rejects "https" URLs.
						if (strUrl.startsWith("http")) {
							// 不从网络加载
							isLoadOK = false;
							return isLoadOK;
						}

						// Anything longer than 2048 characters is refused.
						if (strUrl.length() > 2 * 1024) {
							// 判断url内容不能超过2kb
							isLoadOK = false;
							return isLoadOK;
						}

						String realUrl = strUrl;
						if (strUrl.startsWith("asset://")) {
							strUrl = strUrl.substring(8);
							realUrl = strUrl;
						}

						//-- 读取asset
						ips = gContext.getAssets().open(realUrl);
						if (ips != null) {
							int length = ips.available();
							if (length > 0) {
								byte[] data = new byte[length];
								ips.read(data);

								listener.OnLoadedCall(nType, strUrl, nId, data);
								isLoadOK = true;
							}

							// 必须要手动关掉ips流才行
							ips.close();
							ips = null;
						}
						return isLoadOK;
					} catch (Exception e) {
						if (ips != null) {
							ips.close();
							ips = null;
						}
						return isLoadOK;
					} finally {
						if (ips != null) {
							ips.close();
						}
					}
				}

				@Override
				public boolean StopLoadFile(int type, String strUrl, int nId) throws IOException {
					return false;
				}
			};

			// 获取安卓上的cache地址
			gStrCachePath = PxUtil.getCachePath(activity) + "/pelronix";
			File dir = new File(gStrCachePath);
			if (!dir.exists()) {
				// mkdir creates only the last directory level, beneath the cache path.
				dir.mkdir();
			}

			DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			int nWidth = displayMetrics.widthPixels;
			int nHeight = displayMetrics.heightPixels;

			//计算dpi
			gNumDpiRatio = displayMetrics.densityDpi / 72.0f;

			// Set before the native Startup so StartLoadFile can already open assets while the
			// core starts.
			gContext = activity;

			// 启动节点
			int ret = PxEmbedNative.Startup(activity, gIPxNativeEmbedListener, gStrCachePath, gIntCoreLibVersionTag, nWidth, nHeight, true, false,
					layoutCustomConfigPath);
			// On failure the native code is returned before the tick or the font map is created.
			if (ret != 0) {
				PxLog.Warn("PxEmbedMgr StartUp error Code: " + ret);
				return ret;
			}

			gMainTickTimer = new Handler(Looper.getMainLooper());
			gMainRunnable = new Runnable() {
				@Override
				public void run() {
					// 执行UI的主线程
					executeUiRunnables();
					MainUIFrameTick();
				}
			};

			// The first tick is posted at once; MainUIFrameTick posts every later one.
			gMainTickTimer.post(gMainRunnable);
			gMapCustomFonts = new HashMap<String, String>();
			PxCanvas.InitCanvas();

			// Off the main thread the host must call FrameTick itself; both branches return the
			// same code.
			if (!PxEmbedNative.IsInMainThread()) {
				PxLog.Warn("PxEmbedMgr StartUp not in main UI thread, need custom to call FrameTick");
				return ret;
			}

			return ret;
		}

		PxLog.Warn("PxEmbedMgr StartUp error already startup@!!!!!!!!!!!!!!!!!!!!");
		return 0;
	}

	public static int StartUp(Activity activity, int fInterval) {
		// Same as the three-argument form with an empty layout config path.
		int ret = StartUp(activity, fInterval, "");
		return ret;
	}

	public static int ShutDown() {
		// Returns -3 when not started and -2 from a thread other than the starting one.
		if (IsStartUp() == false) {
			PxLog.Warn("PxEmbedMgr ShutDown error not startup !!!!!!!!!!!!!!!!!!!!");
			return -3;
		}

		if (IsSafeThread() == false) {
			PxLog.Error("PxEmbedMgr ShutDown must call same as StartUp thread");
			return -2;
		}

		// The VM is destroyed before the native core stops.
		if (gPxMetaVm != null) {
			gPxMetaVm.Destroy(-1);
			gPxMetaVm = null;
		}

		int ret = PxEmbedNative.Shutdown();
		// On a nonzero result the tick, fonts, listener and context are left as they were.
		if (ret == 0) {
			if(gMainTickTimer != null){
				gMainTickTimer.removeCallbacks(gMainRunnable);
				gMainRunnable = null;
				gMainTickTimer = null;
			}

			// 回收内部资源
			PxCanvasMgr.Destroy();
			PxInputSystem.UnInit(gContext);

			// Cleared rather than nulled, so HasCustomFont answers false until paths are added
			// again.
			gMapCustomFonts.clear();
			gIPxNativeEmbedListener = null;
			gContext = null;
		} else {
			PxLog.Error("PxEmbedMgr ShutDown PxEmbedNative.Shutdown error ret:" + ret);
		}

		return ret;
	}

}
