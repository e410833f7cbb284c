/*
 * Creates listener objects at run time from class names given as strings, so that calls on them
 * reach a handler keyed by a listener name. NewDynamicListener builds either a JDK proxy for an
 * interface or a javassist subclass for an abstract class, and records each created object in a
 * shared static list until RemoveDxDynamicObj takes it out. SetStaticListener and
 * SetStaticObjListener build an interface proxy and pass it by reflection to a named one-argument
 * method, either on a class or on a given instance. All interface proxies route their calls
 * through PxDynamicListenerProxy.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javassist.util.proxy.MethodFilter;
import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;

public class PxDynamicListenerMgr {
	private static String Tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerMgr";
	/**
	 * Keeps each created listener strongly reachable from Java; an entry stays until
	 * RemoveDxDynamicObj is called with the same object.
	 */
	static private List<Object> sPxDynamicObject = new ArrayList<>(); //避免内存泄漏，需要全局  List使用对象
	/**
	 * Guards every read and write of sPxDynamicObject, since the list is shared by all callers of
	 * the static methods.
	 */
	private static ReentrantLock sListLock = new ReentrantLock();

	/**
	 * Returns the new listener, or null when the class is not found, is a concrete class, or
	 * cannot be built; failures are logged rather than thrown.
	 */
	public static Object NewDynamicListener(String Interface_name, String str_listener_name) {
		Object object = null;
		try {
			Class<?> castClass = Class.forName(Interface_name);
			// Interfaces take the JDK Proxy path with a PxDynamicListenerProxy carrying the
			// listener name as its handler.
			if (castClass.isInterface()){
				ClassLoader classLoader = castClass.getClassLoader();
				PxDynamicListenerProxy pxDynamicListenerProxy = new PxDynamicListenerProxy(str_listener_name);
				object = Proxy.newProxyInstance(classLoader, new Class[]{castClass}, pxDynamicListenerProxy);
			} else {
				// Only abstract classes get a generated subclass; a concrete class matches neither
				// branch, so object stays null and nothing is registered.
				if (Modifier.isAbstract(castClass.getModifiers())) {
					ProxyFactory factory = new ProxyFactory();
					factory.setSuperclass(castClass);
					factory.setFilter(new MethodFilter() {
						@Override
						public boolean isHandled(Method method) {
							// Only abstract methods go to the handler; concrete methods keep the
							// behaviour they inherit from the superclass.
							return Modifier.isAbstract(method.getModifiers());
						}
					});
					Class<?> obj = factory.createClass();
					// newInstance needs an accessible no-argument constructor in the abstract
					// class; without one the exception is caught below and null is returned.
					object = obj.newInstance();
					((ProxyObject) object).setHandler(new PxDynamicListenerAbstract(Interface_name, str_listener_name));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "SetStaticListener Exception " + e.getMessage());
		}

		// Only objects that were actually built are added, so the list never holds null.
		if (object != null) {
			{//加锁
				sListLock.lock();
				sPxDynamicObject.add(object);
				sListLock.unlock();
			}//解锁
		}

		return object;
	}
	/**
	 * Drops the first entry that is the same object (== identity, not equals); an object that is
	 * not in the list only produces an error log.
	 */
	public static void RemoveDxDynamicObj(Object obj) {
		int i;
		{//加锁
			sListLock.lock();
			for (i = 0; i < sPxDynamicObject.size(); i++) {
				if (sPxDynamicObject.get(i) == obj) {
					break;
				}
			}
			// The loop leaves i equal to size() when nothing matched, which is how the two
			// branches tell a hit from a miss.
			if (i < sPxDynamicObject.size()) {
				sPxDynamicObject.remove(i);
				sListLock.unlock();
			} else {
				sListLock.unlock();
				Log.e(Tag, "RemoveDxDynamicObj error! ");
			}//解锁
		}
	}
	/**
	 * Builds an interface proxy for the listener class and passes it to a static method named
	 * Func_name that takes exactly that interface type.
	 */
	public static void SetStaticListener(String Class_IDXJSMainActivity, String Class_OnDXJSMainActivityListener,
	                                     String Func_name, String str_listener_name){
		try {
			Class<?> castClass = Class.forName(Class_OnDXJSMainActivityListener);
			PxDynamicListenerProxy pxDynamicListenerProxy = new PxDynamicListenerProxy(str_listener_name);
			Object object = Proxy.newProxyInstance(castClass.getClassLoader(),
					new Class[]{castClass}, //桥梁角色
					pxDynamicListenerProxy);

			Object[] args = new Object[1];
			args[0] = object;

			Class<?> clazz = Class.forName(Class_IDXJSMainActivity);
			try {
				// getDeclaredMethod only looks at methods declared in this class itself, not
				// inherited ones, and setAccessible also opens private ones.
				Method method = clazz.getDeclaredMethod(Func_name, castClass);
				method.setAccessible(true);
				try {
					// The class object is passed as the receiver, which reflection ignores when
					// the method is static.
					method.invoke(clazz, args);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					Log.e(Tag, "SetStaticListener IllegalAccessException "+  e.getMessage());
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					Log.e(Tag, "SetStaticListener InvocationTargetException "+ e.getMessage());
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				Log.e(Tag, "SetStaticListener NoSuchMethodException "+ e.getMessage());
			}
		}catch (ClassNotFoundException e){
			e.printStackTrace();
			Log.e(Tag, "SetStaticListener ClassNotFoundException "+ e.getMessage());
		}
	}
	/**
	 * Same as SetStaticListener, but the setter is called on the given object, so it can be an
	 * instance method.
	 */
	public static void SetStaticObjListener(Object object, String Class_IDXJSMainActivity, String Class_OnDXJSMainActivityListener,
	                                     String Func_name, String str_listener_name){
		try {
			Class<?> castClass = Class.forName(Class_OnDXJSMainActivityListener);
			PxDynamicListenerProxy pxDynamicListenerProxy = new PxDynamicListenerProxy(str_listener_name);
			Object listener = Proxy.newProxyInstance(castClass.getClassLoader(),
					new Class[]{castClass}, //桥梁角色
					pxDynamicListenerProxy);

			Object[] args = new Object[1];
			args[0] = listener;

			Class<?> clazz = Class.forName(Class_IDXJSMainActivity);
			try {
				Method method = clazz.getDeclaredMethod(Func_name, castClass);
				method.setAccessible(true);
				try {
					method.invoke(object, args);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					Log.e(Tag, "SetStaticObjListener IllegalAccessException "+  e.getMessage());
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					Log.e(Tag, "SetStaticObjListener InvocationTargetException "+ e.getMessage());
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				Log.e(Tag, "SetStaticObjListener NoSuchMethodException "+ e.getMessage());
			}
		}catch (ClassNotFoundException e){
			e.printStackTrace();
			Log.e(Tag, "SetStaticObjListener ClassNotFoundException "+ e.getMessage());
		}
	}
}
