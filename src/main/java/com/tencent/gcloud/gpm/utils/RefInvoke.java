/*
 * Static helpers that wrap Java reflection: each loads a class by name or takes a Class, finds a
 * method or field, then invokes, reads or writes it. None catches anything, so every reflective
 * failure propagates to the caller, and an exception thrown by the called method itself arrives
 * wrapped in InvocationTargetException. Methods are found with getMethod, which sees only public
 * members but includes inherited ones. Fields use getDeclaredField plus setAccessible, which
 * reaches private fields but only those declared on that exact class.
 */
package com.tencent.gcloud.gpm.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefInvoke {
	/**
	 * @param className		类名
	 * @param methodName	方法
	 * @param receiver		对象，传null为静态类
	 * @param parameterTypes 方法参数类型
	 * @param parameterValues 方法参数值
	 * @Description:调用某对象的方法
	 */
    public static Object invokeMethod(String className, String methodName, Object receiver,
                                      Class<?>[] parameterTypes,
                                      Object[] parameterValues)
            throws SecurityException, IllegalArgumentException,
            NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException, IllegalAccessException
    {
    	// Class.forName resolves through the caller's class loader and runs the class's static
    	// initializers on first load.
    	Class regClass = Class.forName(className);
    	// parameterTypes must match the declared types exactly: a method taking int needs
    	// int.class, not Integer.class, though invoke unboxes Integer values. A null array means
    	// no parameters.
    	Method method = regClass.getMethod(methodName, parameterTypes);
    	return method.invoke(receiver, parameterValues);

    }
    
    /***
     * @Description:调用静态类的方法
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes,
                                            Object[] parameterValues)
            throws SecurityException, IllegalArgumentException,
            NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException, IllegalAccessException
    {
    	Class regClass = Class.forName(className);
    	Method method = regClass.getMethod(methodName, parameterTypes);
    	// A null receiver works only for static methods; for an instance method invoke throws
    	// NullPointerException.
    	return method.invoke(null, parameterValues);
    }

    /**
     * @param cls		类
     * @param methodName	方法
     * @param receiver		对象，传null为静态类
     * @param parameterTypes 方法参数类型
     * @param parameterValues 方法参数值
     * @Description:调用某对象的方法
     */
    public static Object invokeMethod(Class cls, String methodName, Object receiver,
                                      Class<?>[] parameterTypes,
                                      Object[] parameterValues)
            throws SecurityException, IllegalArgumentException,
            NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException, IllegalAccessException
    {
        // Same as the name-based overload but skips class loading, for a Class already at hand.
        Method method = cls.getMethod(methodName, parameterTypes);
        return method.invoke(receiver, parameterValues);
    }

	/**
	 * @param className		类名
	 * @param methodName	方法名
	 * @param parameterTypes 获取参数类型
	 * @Description:获取某类的公有方法
	 */
    public static Method getMethod(String className, String methodName, Class<?>[] parameterTypes) throws SecurityException, IllegalArgumentException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException, IllegalAccessException {
		Class regClass = Class.forName(className);
		Method method = regClass.getMethod(methodName, parameterTypes);
		return method;
	}


	/**
	 * @param className		类名
	 * @param objectRec		对象
	 * @param fieldName		参数名
	 * @Description:获取某对象的参数值
	 */
	public static Object getFieldObject(String className, Object objectRec, String fieldName)
			throws SecurityException, ClassNotFoundException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
		
		Class<?> classz = Class.forName(className);
		// getDeclaredField does not search superclasses, so an inherited field gives
		// NoSuchFieldException; setAccessible allows reading a private field.
		Field field = classz.getDeclaredField(fieldName);
		field.setAccessible(true);
		Object obj = field.get(objectRec);
		
		return obj;		
	}

	/**
	 * @param className		类名
	 * @param fieldName		参数名
	 * @Description:获取静态类的参数值
	 */
	public static Object getStaticFieldObject(String className,	String fieldName)
			throws SecurityException, ClassNotFoundException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
		
		Class<?> classz = Class.forName(className);
		Field field = classz.getDeclaredField(fieldName);
		field.setAccessible(true);
		// A null target is valid only when the field is static.
		Object obj = field.get(null);
		
		return obj;		
	}
	
	/**
	 * @param className		类名
	 * @param fieldName		参数名
	 * @param objectRec		对象
	 * @param fieldObject	设置的值	
	 * @Description:设置某对象的参数值
	 */
	public static void setFieldObject(String className, String fieldName, Object objectRec, Object fieldObject)
			throws SecurityException, ClassNotFoundException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
		
		Class<?> classZ = Class.forName(className);
		Field field = classZ.getDeclaredField(fieldName);
		field.setAccessible(true);
		// field.set unboxes and type-checks the value, throwing IllegalArgumentException on a
		// mismatch such as a String for an int field.
		field.set(objectRec, fieldObject);
	}
	
	/**
	 * @param className		类名
	 * @param fieldName		参数名
	 * @param fieldObject	设置的值	
	 * @Description:设置静态类的参数值
	 */
	public static void setStaticFieldObject(String className, String fieldName,	Object fieldObject)
			throws SecurityException, ClassNotFoundException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
		
		Class<?> classZ = Class.forName(className);
		Field field = classZ.getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, fieldObject);		
	}
}
