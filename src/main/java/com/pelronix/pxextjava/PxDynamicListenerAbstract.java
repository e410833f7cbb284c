package com.pelronix.pxextjava;

import java.lang.reflect.Method;

import javassist.util.proxy.MethodHandler;

/**
 * Handler of a javassist subclass of an abstract listener class: each abstract method is
 * forwarded to native code like a Proxy call.
 */
public class PxDynamicListenerAbstract implements MethodHandler {
	private String str_listener_name;

	public PxDynamicListenerAbstract(String str_class_name, String str_listener_name) {
		this.str_listener_name = str_listener_name;
	}

	@Override
	public Object invoke(Object self, Method thisMethod, Method proceed, Object[] args) throws Throwable {
		return PxDynamicListenerProxy.globalInvoke(str_listener_name, self, thisMethod, args);
	}
}
