/*
 * Routes push operations to a plugin per platform. Each public method looks up the plugin by
 * platform name on the calling thread, then hands the call to ThreadUtils.runOnMainThread. Plugins
 * are found by reflection from the platform name and kept in a static map, so later calls for the
 * same platform reuse the cached instance. Lookup and reflection failures throw to the caller, and
 * so does the JSON parse in addLocalNotification. seqID passes unchanged into every plugin call.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.core.push.PushInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 推送组件
 */
public class MSDKPluginPush {
	/**
	 * Keyed by the platform string exactly as passed, so "Foo" and "foo" are separate entries with
	 * separate instances.
	 */
	private static HashMap<String, PushInterface> pushPlugins = new HashMap<String, PushInterface>();

	/**
	 * The JSON is parsed before the plugin is resolved, so malformed input throws before any class
	 * is loaded or any work is handed to the main thread.
	 */
	public static void addLocalNotification(String platform, String json, final String seqID) throws Exception {
		final MSDKLocalNotification localNotification = new MSDKLocalNotification(json);
		final PushInterface pushInterface = (PushInterface) getPushInstance(platform);
		// The notification, plugin and seqID are final locals, so the Runnable can capture them
		// and use them when it runs on the main thread.
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				pushInterface.addLocalNotification(localNotification, seqID);
			}
		});
	}

	/**
	 * Same pattern as every operation here: resolve on the calling thread, then run the plugin
	 * method through runOnMainThread.
	 */
	public static void clearLocalNotifications(String platform, final String seqID) throws Exception {
		final PushInterface pushInterface = (PushInterface) getPushInstance(platform);
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				pushInterface.clearLocalNotifications(seqID);
			}
		});
	}

	public static void deleteAccount(String platform, final String account, final String seqID) throws Exception {
		final PushInterface pushInterface = (PushInterface) getPushInstance(platform);
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				pushInterface.deleteAccount(account, seqID);
			}
		});
	}

	public static void deleteTag(String platform, final String tag, final String seqID) throws Exception {
		final PushInterface pushInterface = (PushInterface) getPushInstance(platform);
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				pushInterface.deleteTag(tag, seqID);
			}
		});
	}

	/**
	 * Example: platform "Foo" loads com.syrotro.gcloud.msdk.pelronix.push.FooPush.
	 */
	private static Object getPushInstance(String platform) throws Exception {
		// On a miss the class is loaded and instantiated. These failures all throw before anything
		// is cached, so the next call tries again: a missing class gives ClassNotFoundException,
		// no public no-arg constructor gives NoSuchMethodException, and a class that is not a
		// PushInterface gives ClassCastException at the cast.
		Object obj = pushPlugins.get(platform);
		if (obj == null) {
			String className = String.format("com.syrotro.gcloud.msdk.pelronix.push.%sPush", platform);
			obj = newInstance(className);
			pushPlugins.put(platform, (PushInterface) obj);
		}
		return obj;
	}

	/**
	 * getConstructor finds only a public constructor with no parameters. An exception thrown
	 * inside that constructor comes out wrapped in InvocationTargetException.
	 */
	private static Object newInstance(String className) throws Exception {
		Class pluginClass = Class.forName(className);
		@SuppressWarnings("unchecked")
		Constructor<Object> constructor = pluginClass.getConstructor();
		return constructor.newInstance();
	}

	/**
	 * The account and seqID go to the plugin unchanged. Registration happens inside the plugin on
	 * the main thread.
	 */
	public static void registerPush(String platform, final String account, final String seqID) throws Exception {
		final PushInterface pushInterface = (PushInterface) getPushInstance(platform);
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				pushInterface.registerPush(account, seqID);
			}
		});
	}

	public static void setAccount(String platform, final String account, final String seqID) throws Exception {
		final PushInterface pushInterface = (PushInterface) getPushInstance(platform);
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				pushInterface.setAccount(account, seqID);
			}
		});
	}

	public static void setTag(String platform, final String tag, final String seqID) throws Exception {
		final PushInterface pushInterface = (PushInterface) getPushInstance(platform);
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				pushInterface.setTag(tag, seqID);
			}
		});
	}

	/**
	 * Needs no account; only seqID is passed to the plugin.
	 */
	public static void unregisterPush(String platform, final String seqID) throws Exception {
		final PushInterface pushInterface = (PushInterface) getPushInstance(platform);
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				pushInterface.unregisterPush(seqID);
			}
		});
	}
}
