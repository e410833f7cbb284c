/*
 * Wraps Android SharedPreferences so callers can read, write, test and prune entries in a named
 * preferences file by passing a context, the file name and a key. Each method first checks its
 * arguments. On a null context or an empty name or key it logs and returns a fallback (false, or
 * null for getString); otherwise it opens the file in private mode. Writes use commit, so they
 * finish before the method returns and report whether they succeeded.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class MSDKPopupSpUtils {
	
	public final static String POPUP_COMMON = "MSDKPopupCommon";
	public final static String POPUP_FREQUENCY_ONCE = "MSDKPopupFrequencyOnce";

	/**
	 * Gives true only when the named file holds the key; invalid arguments give false, the same
	 * answer as an absent key.
	 */
	public static boolean contains(Context ctx, String spModuleName, String key) {
		if (ctx == null) {
			MSDKPopupLog.e("MSDKPopupSpUtils::contains, context is null");
			return false;
		}
		if (TextUtils.isEmpty(spModuleName)) {
			MSDKPopupLog.e("MSDKPopupSpUtils::contains, spModuleName is empty");
			return false;
		}
		if (TextUtils.isEmpty(key)) {
			MSDKPopupLog.e("MSDKPopupSpUtils::contains, key is empty");
			return false;
		}
		SharedPreferences sp = ctx.getSharedPreferences(spModuleName,
				Context.MODE_PRIVATE);
		return sp.contains(key);
	}
	/**
	 * Removes every entry whose key is not in keys, keeping only the listed ones; an empty set
	 * clears the whole file.
	 */
	public static boolean deleteAllItemsWithout(Context ctx,
			String spModuleName, HashSet<String> keys) {
		if (ctx == null) {
			MSDKPopupLog.e("MSDKPopupSpUtils::deleteWithout, context is null");
			return false;
		}
		if (TextUtils.isEmpty(spModuleName)) {
			MSDKPopupLog
					.e("MSDKPopupSpUtils::deleteWithout, spModuleName is empty");
			return false;
		}
		if (keys == null) {
			MSDKPopupLog.e("MSDKPopupSpUtils::deleteWithout, keys is null");
			return false;
		}
		SharedPreferences sp = ctx.getSharedPreferences(spModuleName,
				Context.MODE_PRIVATE);
		Map<String, ?> maps = sp.getAll();
		// Keys are gathered first so all removals go through one editor and one commit. Example:
		// stored entries a, b, c with keys {a} remove b and c in a single write.
		ArrayList<String> targetKeys = new ArrayList<String>();
		for (Map.Entry<String, ?> item : maps.entrySet()) {
			String key = item.getKey();
			if (!keys.contains(key)) {
				targetKeys.add(key);
			}
		}
		if (targetKeys.size() > 0) {
			SharedPreferences.Editor edit = sp.edit();
			for (String key : targetKeys) {
				edit.remove(key);
			}
			return edit.commit();
		}
		// A file with nothing to remove counts as success, and no write happens.
		return true;
	}



	/**
	 * Invalid arguments yield null rather than defValue; only a valid lookup of a missing key
	 * yields defValue.
	 */
	public static String getString(Context ctx, String spModuleName, String key,
			String defValue) {
		if (ctx == null) {
			MSDKPopupLog.e("MSDKPopupSpUtils::getString, context is null");
			return null;
		}
		if (TextUtils.isEmpty(spModuleName)) {
			MSDKPopupLog.e("MSDKPopupSpUtils::getString, spModuleName is empty");
			return null;
		}
		if (TextUtils.isEmpty(key)) {
			MSDKPopupLog.e("MSDKPopupSpUtils::getString, key is empty");
			return null;
		}
		SharedPreferences sp = ctx.getSharedPreferences(spModuleName,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * The value goes straight to putString, where null acts as a removal of the key; the result is
	 * the commit's success flag.
	 */
	public static boolean putString(Context ctx, String spModuleName,
			String key, String value) {
		if (ctx == null) {
			MSDKPopupLog.e("MSDKPopupSpUtils::putString, context is null");
			return false;
		}
		if (TextUtils.isEmpty(spModuleName)) {
			MSDKPopupLog.e("MSDKPopupSpUtils::putString, spModuleName is empty");
			return false;
		}
		if (TextUtils.isEmpty(key)) {
			MSDKPopupLog.e("MSDKPopupSpUtils::putString, key is empty");
			return false;
		}
		SharedPreferences sp = ctx.getSharedPreferences(spModuleName,
				Context.MODE_PRIVATE);
		return sp.edit().putString(key, value).commit();
	}

}
