// Stand-in for the native bridge of the pxext library (its C++ side is not in this project).
package com.pelronix;

/**
 * Keeps the last listener call that Java forwarded, and answers it with the result last set, as the
 * native listener's script would.
 */
public class PxNative {
	public static String lastListener;
	public static String lastMethod;
	public static String lastTypes;
	public static Object[] lastObjs;
	public static Object[] lastObjTypes;

	public static boolean resultBoolean = false;
	public static double resultNumber = 0;
	public static String resultString = null;
	public static Object resultObject = null;

	public static void pxListenerInvoke(String listener, String method, int argc, String types, Object[] objs, Object[] objTypes, int nObj) {
		lastListener = listener;
		lastMethod = method;
		lastTypes = types;
		lastObjs = objs;
		lastObjTypes = objTypes;
	}

	public static boolean nativeListenerResultBoolean() {
		return resultBoolean;
	}

	public static double nativeListenerResultNumber() {
		return resultNumber;
	}

	public static String nativeListenerResultString() {
		return resultString;
	}

	public static Object nativeListenerResultObject() {
		return resultObject;
	}
}
