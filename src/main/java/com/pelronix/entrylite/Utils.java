/*
 * Static helpers for the entry code: running work on the main thread, choosing a cache directory,
 * computing a file's MD5 as lowercase hex, and reading an asset or a file into a string. The
 * hashing and reading helpers log failures and return null instead of throwing.
 */
package com.pelronix.entrylite;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.pelronix.embedded.PxLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;

class Utils {
	// call method in main thread
	static public void CallInMainThread(Runnable run){
		// On the main thread the task runs at once; from any other thread it is posted and runs
		// later, so callers cannot assume it has finished when this returns.
		if (IsInMainThread()){
			run.run();
		}else {
			Handler handler = new Handler(Looper.getMainLooper());
			final Runnable runnable = run;
			handler.post(new Runnable() {
				@Override
				public void run() { runnable.run(); }
			});
		}
	}

	// get external cache directory, falls back to internal cache directory
	public static String GetExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir != null){
			return dir.getAbsolutePath();
		}else {
			// getExternalCacheDir returns null when external storage is unavailable, and the
			// internal cache directory is used then.
			return context.getCacheDir().getAbsolutePath();
		}
	}

	// get file content md5
	public static String HashFile(String filename){
		try {
			InputStream is = new FileInputStream(filename);
			byte[] buffer = new byte[1024];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while ((numRead = is.read(buffer)) != -1) {
				digest.update(buffer, 0, numRead);
			}

			is.close();

			StringBuilder encrypt = new StringBuilder();
			byte[] encryptBuffer = digest.digest();
			for (byte b : encryptBuffer) {
				// %02x writes two lowercase hex digits per byte, so the 16-byte digest becomes 32
				// characters; for example byte 0x0A gives "0a" and byte -1 gives "ff".
				encrypt.append(String.format("%02x",b));
			}

			return encrypt.toString();
		}catch (Exception err){
			PxLog.Error(String.format("HashFile failed, %s", err.getMessage()));
		}

		return null;
	}

	// is main thread
	public static boolean IsInMainThread() {
		return (Looper.getMainLooper().getThread() == Thread.currentThread());
	}

	// read asset file
	public static String ReadAssetFile(Context context,String filename){
		try {
			AssetManager asset = context.getAssets();
			InputStream inputStream = asset.open(filename);
			byte[] buffer=new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			// The asset's bytes are decoded as UTF-8.
			String text = new String(buffer, Charset.forName("UTF-8"));
			return text;
		}catch (IOException err){
			PxLog.Error(String.format("ReadAssetFile failed, filename: %s, error: %s",filename,err.getMessage()));
			return null;
		}
	}

	// read system file
	public static String ReadSystemFile(String filename){
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are joined with a single \n and no trailing newline is added, so "abc\n" reads
			// back as "abc" and \r\n endings become \n.
			boolean isFirst = true;
			while ((line = reader.readLine()) != null) {
				if (!isFirst) {
					sb.append('\n');
				}
				isFirst = false;
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		}catch (IOException err){
			PxLog.Error(String.format("ReadSystemFile failed, filename: %s, error: %s",filename,err.getMessage()));
			return null;
		}
	}
}
