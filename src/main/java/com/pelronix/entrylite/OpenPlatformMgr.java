/*
 * Bridges Java and the native open platform: window events and messages are passed straight to
 * native methods, Initialize sets the cache path, config and entry info, and StartUpSdkVM creates
 * the single PxVm and loads the core binary, preferring a cached copy when its hash matches.
 * Static fields hold that VM, an availability flag and the handler that sets the flag when an
 * SDK-initialized command arrives; ShutdownSdkVM unregisters the handler and clears all three.
 * PxEntryLite.OpenUrl calls Initialize before StartUpSdkVM.
 */
package com.pelronix.entrylite;

import android.os.Build;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxVm;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class OpenPlatformMgr {
	// openplatform sdk vm
	private static PxVm gSdkVm = null;

	// is openplatform sdk available
	private static boolean gSdkAvailable = false;

	// sdk vm initialize cmd handler
	private static ICmdHandler gInitializedCmdHandler = null;

	//--------------------------------------------------------------------------
	// public interface
	//--------------------------------------------------------------------------

	// inform openplatform window closed
	public static void InformWindowClosed(int viewId) {
		nativeInformWindowClosed(viewId);
	}

	// inform openplatform window loaded
	public static void InformWindowLoaded(int viewId,String url, boolean isSuccess) {
		nativeInformWindowLoaded(viewId,url,isSuccess);
	}

	// inform openplatform window message
	public static void InformWindowMessage(int viewId,String msg) {
		nativeInformWindowMessage(viewId,msg);
	}

	// inform openplatform window open request
	public static void InformWindowOpenRequest(int viewId,String cfg, String url,
											   String winInfo, boolean canCache) {
		nativeInformWindowOpenRequest(viewId,cfg,url, winInfo, canCache);
	}

	// openplatform initialize,return 0 if succeed, otherwise return error code
	public static int Initialize() {
		// Native initialization runs before the cache path and config are set; it returns nothing,
		// so it cannot make this method fail.
		nativeInitialize();

		// set cache path
		File cacheFolder = new File(Utils.GetExternalCacheDir(PxEntryLite.GetActivity()),"EntryLite");
		// A plain file named cdn would stop mkdirs from creating the directory, so such a file is
		// deleted first.
		File cdnFolder = new File(cacheFolder,"cdn");
		if (cdnFolder.exists() && cdnFolder.isFile()){
			cdnFolder.delete();
		}
		if (!cdnFolder.exists()){
			cdnFolder.mkdirs();
		}
		// The native side is given the EntryLite folder, not its cdn subfolder.
		nativeSetCachePath(cacheFolder.getAbsolutePath());

		// Config source order: cdn/config.json when it exists as a file, and the bundled asset
		// openplatform/config.json when it is absent or when nativeSetConfig rejects it; only the
		// last nativeSetConfig result is kept in retCode.
		File cdnConfigFile = new File(cdnFolder,"config.json");
		String config = null;
		int retCode;
		// set config
		if (cdnConfigFile.exists() && cdnConfigFile.isFile()){
			config = Utils.ReadSystemFile(cdnConfigFile.getAbsolutePath());
			retCode = nativeSetConfig(config);
			// Any non-zero code means the cdn config was rejected, and the fallback's code then
			// replaces it.
			if (retCode != 0){
				config = Utils.ReadAssetFile(PxEntryLite.GetActivity(),"openplatform/config.json");
				retCode = nativeSetConfig(config);
				PxLog.Warn("initialize gameletcore with cdn config failed, use embedded instead");
			}else {
				PxLog.Debug("initialize gameletcore with cdn config");
			}
		}else {
			config = Utils.ReadAssetFile(PxEntryLite.GetActivity(),"openplatform/config.json");
			retCode = nativeSetConfig(config);
			PxLog.Debug("initialize gameletcore with embedded config");
		}

		// The code from the final config attempt is returned as is and entry info is not sent; for
		// example, cdn rejected with 3 and asset rejected with 5 returns 5.
		if (retCode != 0){
			PxLog.Error( String.format("initialize gameletcore failed with code %d",retCode));
			return retCode;
		}

		// entry info
		try {
			// Entry info is a JSON object with entryType AndroidApp and entryVersion taken from
			// Build.VERSION.RELEASE, passed to native code as a string.
			JSONObject entryInfoObj = new JSONObject();
			entryInfoObj.put("entryType","AndroidApp");
			entryInfoObj.put("entryVersion",Build.VERSION.RELEASE);
			String entryInfo = entryInfoObj.toString();
			nativeSetEntryInfo(entryInfo);
		}catch (JSONException err){
		}
		// A JSONException while building entry info is swallowed, so 0 is still returned even
		// though no entry info was sent.
		return 0;
	}

	// is sdk available
	public static boolean IsSdkAvailable() {
		// True only after the VM has sent S2E_SDK_INITIALIZED following StartUpSdkVM; it is reset
		// to false on shutdown and on each new startup.
		return gSdkAvailable;
	}

	// is sdk vm startup
	public static boolean IsSdkVMStartUp() {
		// Only reports that the VM object exists, which can be before the SDK is available.
		return (gSdkVm != null);
	}

	// send message
	public static void SendMessage(String msg) {
		nativeSendMessage(msg);
	}

	// set openplatform config
	public static int SetConfig(String config) {
		return nativeSetConfig(config);
	}

	// shutdown sdk vm
	public static void ShutdownSdkVM() {
		// Does nothing when no VM exists, so a second shutdown call has no effect.
		if (gSdkVm == null) {
			return ;
		}

		// The handler is removed before the VM is destroyed, so the initialized command can no
		// longer set gSdkAvailable.
		if (gInitializedCmdHandler != null) {
			CmdDispatcher.RemoveCmdHandler(ECommand.S2E_SDK_INITIALIZED,gInitializedCmdHandler);
			gInitializedCmdHandler = null;
		}

		gSdkAvailable = false;
		gSdkVm.Destroy(-1);
		// Clearing the field lets a later StartUpSdkVM create a fresh VM.
		gSdkVm = null;
	}

	// start up sdk vm
	public static void StartUpSdkVM() {
		// A call while a VM already exists only logs a warning; nothing is restarted or reloaded.
		if (gSdkVm != null) {
			PxLog.Warn("Openplatform vm has been started up");
		}else {
			// Availability stays false until the new VM reports that it has initialized.
			gSdkAvailable = false;

			// init sdk vm
			gSdkVm = new PxVm();

			// set vm listener
			PxVmListenerImpl vmListener = new PxVmListenerImpl();
			gSdkVm.SetPxVmListener(vmListener);

			gSdkVm.Init(true,-1);

			// load gamelet binary
			File cacheFolder = new File(Utils.GetExternalCacheDir(PxEntryLite.GetActivity()),"EntryLite");
			File cdnFolder = new File(cacheFolder,"cdn");
			File cdnGameletBinFile = new File(cdnFolder,"gameletcore.bin");
			File cdnGameletMd5File = new File(cdnFolder,"gameletcore.bin.md5hash");
			// The cached binary is used only when both it and its .md5hash file exist and the
			// computed hex hash equals the file text ignoring case, so a stored uppercase hash
			// still matches; ReadSystemFile drops the trailing line break of a one-line hash file.
			if (cdnGameletBinFile.exists() && cdnGameletBinFile.isFile() &&
					cdnGameletMd5File.exists() && cdnGameletMd5File.isFile()){
				String binHash = Utils.HashFile(cdnGameletBinFile.getAbsolutePath());
				String md5 = Utils.ReadSystemFile(cdnGameletMd5File.getAbsolutePath());
				// A null hash or unreadable hash file falls back to the embedded asset binary.
				if (binHash != null && md5 != null && binHash.equalsIgnoreCase(md5)){
					gSdkVm.DoFile(cdnGameletBinFile.getAbsolutePath(),-1);
					PxLog.Debug("loaded cdn gameletcore binary");
				}else {
					PxLog.Warn(String.format("gameletcore binary md5 not match! hash:%s expected:%s",binHash,md5));
					gSdkVm.DoFile("asset://openplatform/gameletcore.bin",-1);
					PxLog.Debug("loaded embedded gameletcore binary");
				}
			}else {
				gSdkVm.DoFile("asset://openplatform/gameletcore.bin",-1);
				PxLog.Debug("loaded embedded gameletcore binary");
			}


			// The handler is kept in a field so ShutdownSdkVM can unregister it; it ignores the
			// message text and only sets the flag.
			gInitializedCmdHandler = new ICmdHandler() {
				@Override
				public void Process(String message) {
					gSdkAvailable = true;
				}
			};

			// wait for sdk initialized
			CmdDispatcher.AddCmdHandler(ECommand.S2E_SDK_INITIALIZED,gInitializedCmdHandler);
		}
	}

	// native implementations
	private static native void nativeInformWindowClosed(int viewId);
	private static native void nativeInformWindowLoaded(int viewId, String url, boolean isSuccess);
	private static native void nativeInformWindowMessage(int viewId, String msg);
	private static native void nativeInformWindowOpenRequest(int viewId, String cfg, String url,
															 String winInfo, boolean canCache);
	private static native void nativeInitialize();
	private static native void nativeSendMessage(String msg);
	private static native void nativeSetCachePath(String path);
	/**
	 * nativeSetConfig is the only native call here that returns a status, and callers treat 0 as
	 * success.
	 */
	private static native int  nativeSetConfig(String config);
	private static native void nativeSetEntryInfo(String info);
}
