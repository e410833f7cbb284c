/*
 * Static entry point that loads both native libraries when the class is first used, holds the host
 * activity through a weak reference, and forwards results to one optional listener. OpenUrl runs
 * the startup sequence in order: main-thread and activity checks, embed manager startup, one-time
 * global initialization of the open platform, entry actions and lite client, then SDK VM startup,
 * and finally the request itself.
 */
package com.pelronix.entrylite;

import android.app.Activity;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;

import java.lang.ref.WeakReference;

public class PxEntryLite {
	static {
		System.loadLibrary("PxGameletCore");
		System.loadLibrary("PxEntryLite");
	}
	// application activity
	private static WeakReference<Activity> gMainActivity = null;

	// is global component inited
	private static boolean gGlobalInited = false;

	// event listener
	private static IPxEntryLiteListener gEventListener = null;

	//--------------------------------------------------------------------------
	// public interface
	//--------------------------------------------------------------------------
	// get activity
	static public Activity GetActivity(){
		// Returns null both before SetActivity and after the activity has been garbage-collected.
		return (gMainActivity == null) ? null : gMainActivity.get();
	}

	// open url, must be call in main thread
	static public int OpenUrl(String url){
		String messageOnFailed;
		// The checks run in order, so off the main thread the thread error is returned even when
		// no activity is set.
		if (!Utils.IsInMainThread()){
			messageOnFailed = "PxEntryLite OpenUrl error, must only be called from main thread";
			PxLog.Error(messageOnFailed);
			return EOpenUrlErrorCode.NOT_IN_MAIN_THREAD.getValue();
		}

		if (GetActivity() == null){
			messageOnFailed = "PxEntryLite OpenUrl error, activity not set";
			PxLog.Error(messageOnFailed);
			return EOpenUrlErrorCode.ACTIVITY_NOT_SET.getValue();
		}

		// open embed mgr
		if (!PxEmbedMgr.IsStartUp()){
			// Only a negative code counts as failure; 0 or a positive value continues.
			int retCode = PxEmbedMgr.StartUp(GetActivity(),0);
			if (retCode < 0){
				messageOnFailed = "PxEntryLite OpenUrl error, startup failed";
				PxLog.Error(messageOnFailed);
				return EOpenUrlErrorCode.EMBED_STARTUP_FAILED.getValue();
			}
		}else{
			PxEmbedMgr.ThreadInit();
		}

		// init global component
		if (!gGlobalInited){
			int retCode = OpenPlatformMgr.Initialize();
			if (retCode != 0){
				messageOnFailed = "PxEntryLite OpenUrl error, openplatform initialize failed";
				PxLog.Error(messageOnFailed);
				return EOpenUrlErrorCode.GAMELET_STARTUP_FAILED.getValue();
			}

			// init top components
			EntryActionMgr.Initialize();

			// init lite client
			LiteClient.Initialize();

			// set global inited
			gGlobalInited = true;
		}

		// start sdk vm
		if (!OpenPlatformMgr.IsSdkVMStartUp()) {
			// The VM is started at most once; the request is then sent without waiting for the SDK
			// to become available.
			OpenPlatformMgr.StartUpSdkVM();
		}

		// send open url request
		return LiteClient.SendRequest(url);
	}

	// push message to event
	static void PushMessage(int retCode,String msg) {
		// Results are dropped when no listener is set.
		if (gEventListener != null){
			gEventListener.OnResult(retCode, msg);
		}
	}

	/**
	 * Replaces the previous reference; the activity itself is held only weakly.
	 */
	static public void SetActivity(Activity acitivity) {
		gMainActivity = new WeakReference <Activity>(acitivity);
	}

	// set event listener
	static public void SetEventListener(IPxEntryLiteListener listener){
		gEventListener = listener;
	}

}
