/*
 * Forwards host activity lifecycle events to a static list of ILifeCycle observers that
 * registerChannel builds from the configured channel names. registerChannel reads
 * MSDK_LIFECYCLE_OBSERVERS from MSDKPIXINI, asks MSDKModules for one observer per channel, and
 * keeps the ones it gets. executeLifecycle then unpacks the params map for each event and calls
 * the matching ILifeCycle method on every observer. registerChannel has to run before events
 * arrive, because an observer added later never sees the earlier events.
 */
package com.syrotro.gcloud.msdk.api.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import java.util.ArrayList;
import java.util.HashMap;

public class MSDKPIXPluginLifeCycleManager {
	private static final String MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";
	/**
	 * Shared by both methods; observers receive each event in the order they were registered.
	 */
	private static ArrayList<ILifeCycle> lifeCycles = new ArrayList<>();
	private static boolean mIsPreRegisterLoaded = false;
	
	/**
	 * Values are read from params by key ("intent", "bundle", "requestCode", "resultCode",
	 * "permissions", "grantResults"), and each case unpacks only the keys it needs.
	 */
	public static void executeLifecycle(JSMessageDefine.LifeCycleMethod methodName, HashMap<String, Object> params) {
		for (ILifeCycle lifeCycle : lifeCycles) {
			if (lifeCycle == null) {
				continue;
			}
			// These locals are reset for every observer, so one observer's values never carry over
			// to the next.
			Bundle bundle = null;
			int[] grantResultsArr = null;
			
			switch (methodName) {
				case onCreate:
					Intent onCreateIntent = (Intent) params.get("intent");
					if (onCreateIntent != null) {
						bundle = onCreateIntent.getExtras();
					}
					lifeCycle.onCreate(bundle);
					break;
				// Both onCreate and onActivityCreated reach ILifeCycle.onCreate; the first passes
				// the intent's extras and the second passes the supplied bundle as it is.
				case onActivityCreated:
					Bundle onActivityCreatedBundle = (Bundle) params.get("bundle");
					lifeCycle.onCreate(onActivityCreatedBundle);
					break;
				case onNewIntent:
					Intent onNewIntent = (Intent) params.get("intent");
					lifeCycle.onNewIntent(onNewIntent);
					break;
				case onActivityStarted:
					lifeCycle.onStart();
					break;
				case onActivityStopped:
					lifeCycle.onStop();
					break;
				case onActivityResumed:
					lifeCycle.onResume();
					break;
				case onActivityPaused:
					lifeCycle.onPause();
					break;
				case onActivitySaveInstanceState:
					Bundle saveBundle = (Bundle) params.get("bundle");
					lifeCycle.onSaveInstanceState(saveBundle);
					break;
				case onActivityDestroyed:
					lifeCycle.onDestroy();
					break;
				case onActivityResult:
					// params must hold both codes, because unboxing a missing key (null) into int
					// throws NullPointerException.
					int requestCode = (int) params.get("requestCode");
					int resultCode = (int) params.get("resultCode");
					Intent data = (Intent) params.get("intent");
					lifeCycle.onActivityResult(requestCode, resultCode, data);
					break;
				case onRequestPermissionsResult:
					int requestCodeResult = (int) params.get("requestCode");
					ArrayList<String> permissionsList = (ArrayList<String>) params.get("permissions");
					ArrayList<Integer> grantResultsList = (ArrayList<Integer>) params.get("grantResults");
					String[] permissionsArr = null;
					// A null or empty list leaves the array null, so observers get null rather
					// than a zero-length array.
					if (permissionsList != null && permissionsList.size() > 0) {
						permissionsArr = new String[permissionsList.size()];
						permissionsList.toArray(permissionsArr);
					}
					
					if (grantResultsList != null && grantResultsList.size() > 0) {
						grantResultsArr = new int[grantResultsList.size()];
						for (int i = 0; i < grantResultsList.size(); i++) {
							// Each Integer is unboxed in order, so [0, -1] becomes int[]{0, -1}.
							grantResultsArr[i] = grantResultsList.get(i);
						}
					}
					lifeCycle.onRequestPermissionsResult(requestCodeResult, permissionsArr, grantResultsArr);
					break;
			}
		}
	}
	
	/**
	 * Runs at most once. Channels are comma-separated, and each one maps to
	 * com.syrotro.gcloud.msdk.<channel>LifeCycleObserver, so "A,B" loads ALifeCycleObserver and
	 * BLifeCycleObserver.
	 */
	public static void registerChannel() {
		if (mIsPreRegisterLoaded) {
			return;
		}
		String channelLifeCycleList = MSDKPIXINI.getValue(MSDK_LIFECYCLE_OBSERVERS, "");
		// "".split(",") returns [""], which would produce a class name with no channel; the empty
		// check gives zero channels instead.
		String[] channelList = channelLifeCycleList.isEmpty() ? new String[0] : channelLifeCycleList.split(",");
		if (channelList != null && channelList.length > 0) {
			for (String channel : channelList) {
				try {
					// Channel names are not trimmed, so "A, B" builds the name with " B" (leading
					// space) for the second channel.
					String mainName = String.format("com.syrotro.gcloud.msdk.%sLifeCycleObserver", channel);
					ILifeCycle plugin = MSDKModules.getInstance().getChannelInstance(ILifeCycle.class, mainName);
					if (plugin != null) {
						lifeCycles.add(plugin);
					}
					else {
						MSDKLog.e("", "'" + mainName + "' hook lifecycle error, make sure there is such class !!!");
					}
				} catch (Exception e) {
					MSDKLog.d("", "addActivityLifeMonitor for channel : " + channel + " failed : " + e.getMessage());
				}
			}
		}
		else{
			MSDKLog.d("", "addActivityLifeMonitor with empty channels");
		}
		// The flag is set even when every channel failed, so failed channels are not retried on a
		// later call.
		mIsPreRegisterLoaded = true;
	}
}
