/*
 * Turns each call on a dynamic listener into one call to native code and converts the native
 * result back to the method's return type. globalInvoke encodes every argument into a single
 * delimited text string, except general objects, which go by reference in a side array of at most
 * 10 together with their slash-separated class names. PxNative.pxListenerInvoke receives the
 * listener name, the method name and this encoding; afterwards one of the nativeListenerResult*
 * calls, chosen by return type, supplies the value. Any exception is printed and the call returns
 * null.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import com.pelronix.PxNative;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Handler for JDK proxies; it only stores the listener name and forwards every call to
 * globalInvoke.
 */
public class PxDynamicListenerProxy implements InvocationHandler {
	private static String Tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerProxy";
	public String str_listener_name;
	public PxDynamicListenerProxy(String str_listener_name) {
		SetListenerName(str_listener_name);
	}
	/**
	 * Static so handlers other than this class can share the same encoding path with their own
	 * listener name.
	 */
	static public Object globalInvoke(String str_listener_name, Object proxy, Method method, Object[] args) throws Throwable {
		try {
			String m_name = method.getName();
			// Fixed room for 10 object arguments; any object argument beyond the tenth is logged
			// and its reference is not sent.
			Object [] n_obj = new Object[10]; //暂时设置 10 个
			Object [] ob_types = new Object[10];
			final int n_ob_max = n_obj.length;
			int n_obj_count = 0;
			String str_type = "";
			// Counts every argument, including ones later dropped or turned into placeholders, so
			// native code gets the method's real argument count.
			final int n_args_count = (args != null) ? args.length : 0;

			int nIndex = 0;

			if (args != null){
				for (Object arg : args) {
					// Tokens are joined with this separator; for example, args (true, 5, "hi")
					// give "Z:true=|@1|2@|=I:5=|@1|2@|=L:hi".
					if (!str_type.isEmpty()){
						str_type += "=|@1|2@|="; //暂时用不太会用到的 符号分隔
					}
					//判断传来的参数类型
					if (arg instanceof Boolean) {
						boolean afArg = ((Boolean) (arg));
						str_type += ("Z:" + afArg);
					} else if (arg instanceof boolean[]) {
						boolean[] arrs = (boolean[]) (arg);
						// Arrays use the type letter plus "A", the length, a colon, then the
						// comma-joined elements; int[]{1,2} gives "IA2:1,2".
						str_type += ("ZA" + arrs.length + ":");
						int j = 0;
						for (; j < arrs.length; ) {
							str_type += (arrs[j]);
							j++;
							if (j != arrs.length) {
								str_type += (",");
							}
						}
					} else if (arg instanceof Byte) {
						byte afArg = ((Byte) (arg)).byteValue();
						str_type += ("B:" + afArg);
					} else if (arg instanceof byte[]) {
						byte[] arrs = (byte[]) (arg);
						str_type += ("BA" + arrs.length + ":");
						int j = 0;
						for (; j < arrs.length; ) {
							byte da = arrs[j];
							str_type += (da);
							j++;
							if (j != arrs.length) {
								str_type += (",");
							}
						}
					} else if (arg instanceof Character) {
						char afArg = ((Character) (arg));
						str_type += ("C:" + afArg);
					} else if (arg instanceof char[]) {
						char[] arrs = (char[]) (arg);
						str_type += ("CA" + arrs.length + ":");
						int j = 0;
						for (; j < arrs.length; ) {
							str_type += (arrs[j]);
							j++;
							if (j != arrs.length) {
								str_type += (",");
							}
						}
					} else if (arg instanceof Short) {
						short afArg = ((Short) (arg));
						str_type += ("S:" + afArg);
					} else if (arg instanceof short[]) {
						short[] arrs = (short[]) (arg);
						str_type += ("SA" + arrs.length + ":");
						int j = 0;
						for (; j < arrs.length; ) {
							short da = arrs[j];
							str_type += (da);
							j++;
							if (j != arrs.length) {
								str_type += (",");
							}
						}
					} else if (arg instanceof Integer) {
						int afArg = ((Integer) (arg));
						str_type += ("I:" + afArg);
					} else if (arg instanceof int[]) {
						int[] arrs = (int[]) (arg);
						str_type += ("IA" + arrs.length + ":");
						int j = 0;
						for (; j < arrs.length; ) {
							str_type += (arrs[j]);
							j++;
							if (j != arrs.length) {
								str_type += (",");
							}
						}
					} else if (arg instanceof Long) {
						long afArg = ((Long) (arg)).longValue();
						str_type += ("J:" + afArg);
					} else if (arg instanceof long[]) {
						long[] arrs = (long[]) (arg);
						str_type += ("JA" + arrs.length + ":");
						int j = 0;
						for (; j < arrs.length; ) {
							str_type += (arrs[j]);
							j++;
							if (j != arrs.length) {
								str_type += (",");
							}
						}
					} else if (arg instanceof Float) {
						float afArg = ((Float) (arg));
						str_type += ("F:" + afArg);
					} else if (arg instanceof float[]) {
						float[] arrs = (float[]) (arg);
						str_type += ("FA" + arrs.length + ":");
						int j = 0;
						for (; j < arrs.length; ) {
							str_type += (arrs[j]);
							j++;
							if (j != arrs.length) {
								str_type += (",");
							}
						}
					} else if (arg instanceof Double) {
						double afArg = ((Double) (arg));
						str_type += ("D:" + afArg);
					} else if (arg instanceof double[]) {
						double[] arrs = (double[]) (arg);
						str_type += ("DA" + arrs.length + ":");
						int j = 0;
						for (; j < arrs.length; ) {
							str_type += (arrs[j]);
							j++;
							if (j != arrs.length) {
								str_type += (",");
							}
						}
					} else if (arg instanceof String) {
						String afArg = ((String) (arg));
						str_type += ("L:" + afArg);
					} else if (arg instanceof String[]) {
						String[] arrs = (String[]) (arg);
						// String elements are joined with "]|[" instead of a comma, so strings may
						// contain commas; {"a","b"} gives "LA2:a]|[b".
						str_type += ("LA" + arrs.length + ":");
						int j = 0;
						for (; j < arrs.length; ) {
							String da = arrs[j];
							str_type += (da);
							j++;
							if (j != arrs.length) {
								str_type += ("]|[");
							}
						}
					} else if (arg instanceof Object) {
						// Any other non-null value is sent by reference: the token "O:n" names its
						// slot n in n_obj, with its class name in ob_types at the same index.
						if (n_obj_count < n_ob_max) {
							str_type += ("O:" + n_obj_count);
							n_obj[n_obj_count] = arg;
							// Dots become slashes, so java.util.List becomes java/util/List.
							ob_types[n_obj_count] = arg.getClass().getName().replace('.', '/');
							n_obj_count++;
						} else {
							Log.e(Tag, "PxDynamicListenerProxy Object count n_obj_count: " + n_obj_count + " >= n_obj_max:" + n_ob_max);
						}
					} else if (arg == null) {
						//不支持null 所以 用int 0 来代替
						str_type += ("I:" + 0);
					} else {
						Log.e(Tag, "PxDynamicListenerProxy  nIndex: " + nIndex + " do not support type " + arg);
						str_type += "L:" + nIndex + "_error_type";
					}
					nIndex++;
				}
			}
			// Arguments are sent in one call; the result getters below are read only after it.
			PxNative.pxListenerInvoke(str_listener_name, m_name, n_args_count, str_type,
					n_obj, ob_types, n_obj_count);
			// Boxed and primitive forms of a type map to the same getter; for example, int and
			// Integer both read the native number.
			if (method.getReturnType() == void.class) {
				return null;
			} else if (method.getReturnType() == Boolean.class || method.getReturnType() == boolean.class) {
				return PxNative.nativeListenerResultBoolean();
			} else if (method.getReturnType() == Byte.class || method.getReturnType() == byte.class) {
				double v = PxNative.nativeListenerResultNumber();
				// Every numeric return is narrowed from the native double; for example 3.9 becomes
				// byte 3 and int 3, truncated toward zero.
				return Double.valueOf(v).byteValue();
			} else if (method.getReturnType() == Character.class || method.getReturnType() == char.class) {
				double v = PxNative.nativeListenerResultNumber();
				return (char) Double.valueOf(v).intValue();
			} else if (method.getReturnType() == Short.class || method.getReturnType() == short.class) {
				double v = PxNative.nativeListenerResultNumber();
				return Double.valueOf(v).shortValue();
			} else if (method.getReturnType() == Integer.class || method.getReturnType() == int.class) {
				double v = PxNative.nativeListenerResultNumber();
				return Double.valueOf(v).intValue();
			} else if (method.getReturnType() == Long.class || method.getReturnType() == long.class) {
				double v = PxNative.nativeListenerResultNumber();
				return Double.valueOf(v).longValue();
			} else if (method.getReturnType() == Float.class || method.getReturnType() == float.class) {
				double v = PxNative.nativeListenerResultNumber();
				return Double.valueOf(v).floatValue();
			} else if (method.getReturnType() == Double.class || method.getReturnType() == double.class) {
				return PxNative.nativeListenerResultNumber();
			} else if (method.getReturnType() == String.class) {
				return PxNative.nativeListenerResultString();
			} else if (method.getReturnType() != null) {
				// Any return type not matched above, including arrays and other objects, is read
				// as a generic object.
				return PxNative.nativeListenerResultObject();
			}
		} catch (Exception e) {
			// Errors are not rethrown, so the proxy caller sees null instead of an exception.
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return globalInvoke(str_listener_name, proxy, method, args);
	}

	/**
	 * Public and non-final, so the name a handler reports can be changed after the proxy is made.
	 */
	public void SetListenerName(String str_listener_name) {
		this.str_listener_name = str_listener_name;
	}
}
