/*
 * Runs a list of reflective method calls in order, on either the UI thread or a new thread, and
 * lets later calls use earlier return values. Each MSDKFunction describes one call: a static class
 * or a target object, a method name, and arguments wrapped as MSDKRealObject (a class name plus a
 * value) or MSDKHandleObject (a nickname). A per-run HashMap shared by every function in the list
 * maps nicknames to stored return values, so a function that reads a nickname must come after the
 * one that stores it. Parameter types are rebuilt from class names by getClassByName before each
 * method is looked up.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 反射调用方法的辅助类，依次派发多个方法调用
 */
public class FuncUtils {

    /**
     * 在主线程依次执行方法数组
     */
    public static void runOnUiThread(final ArrayList<MSDKFunction> functions){
        MSDKPlatform.getActivityCur().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh cache per run means nicknames never carry over between lists or between
                // runs.
                HashMap<String,MSDKRealObject> realObjectsCache= new HashMap<String,MSDKRealObject>();
                for(MSDKFunction function:functions){
                    // A failing function logs and returns while the loop continues; later
                    // functions that need its nickname then find no cached object and return.
                    function.invoke(realObjectsCache);
                }
            }
        });
    }

    /**
     * 在子线程依次执行方法数组
     */
    public static void runOnNewThread(final ArrayList<MSDKFunction> functions){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,MSDKRealObject> realObjectsCache= new HashMap<String,MSDKRealObject>();
                for(MSDKFunction function:functions){
                    function.invoke(realObjectsCache);
                }
            }
        }).start();
    }

    /**
     * 例行执行的方法单元
     */
    public static abstract class MSDKFunction{
        private MSDKBaseObject msdkObject;//用于获取相关方法的对象（静态调用此项无需赋值）
        private String methodName;//方法名
        private ArrayList<MSDKBaseObject> argArray;//方法参数数组
        /**
         * Set by whichever constructor runs: the target-object constructor sets _object, the
         * class-name constructor sets _static.
         */
        private FunctionType functionType;//功能类型（静态或对象）
        private String returnObjNickName;//对返回值赋予昵称
        /**
         * For object calls this is overwritten on each invoke with the target's runtime class.
         */
        private Class clazz;//静态方法对应的类

        /**
         * 默认（非静态）使用本构造
         * @param msdkObject 用于获取相关方法的对象
         * @param methodName 方法名
         * @param argArray 方法参数数组
         * @param returnObjNickName 用于对返回值赋予一个昵称，如果设置，可以用于之后的函数参数、对象声明，使用MSDKHandleObject即可
         */
        public MSDKFunction(MSDKBaseObject msdkObject, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            this.msdkObject = msdkObject;
            this.methodName = methodName;
            this.argArray = argArray;
            // clazz stays null here and is filled from the target object when invoke runs.
            this.functionType=FunctionType._object;
            this.returnObjNickName = returnObjNickName;
        }

        /**
         * 静态方法使用本构造
         * @param className 类名，对静态方法是必要的
         * 其余参数说明参见之前的构造函数
         */
        public MSDKFunction(String className,String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            if(!TextUtils.isEmpty(className)){
                try {
                    // If the name is empty or loading fails, clazz stays null, and invoke later
                    // returns without calling anything or logging again.
                    this.clazz = FuncUtils.getClassByName(className);
                } catch (ClassNotFoundException e) {
                    MSDKLog.e("","MSDKFunction with error: "+e.getMessage());
                }
            }
            this.methodName = methodName;
            this.argArray = argArray;
            this.functionType= FunctionType._static;
            this.returnObjNickName = returnObjNickName;
        }

        /**
         * 构造参数并反射调用方法，返回值按昵称存入缓存
         */
        public void invoke(HashMap<String,MSDKRealObject> realObjectsCache){
            try {
                // Stays null for static calls; Method.invoke ignores the target for static
                // methods.
                Object invokeObj = null;//反射调用的实际类对象
                if(functionType== FunctionType._static){//静态方式无需反射对象
                    if(clazz == null){
                        return;
                    }
                }else{
                    if(msdkObject == null){
                        return;
                    }else if(msdkObject.objectType == ObjectType.handle){//使用昵称的方式，需要在realObjectsCache中找到相关实际对象
                        MSDKRealObject cachedObject = realObjectsCache.get(((MSDKHandleObject)msdkObject).nickName);
                        // A nickname with no cached entry, or whose stored value is null, leaves
                        // invokeObj null, and the call is dropped without a log.
                        invokeObj = cachedObject == null ? null : cachedObject.object;
                    }else{//直接传入对象，就无需在realObjectsCache中获取实际对象
                        invokeObj = ((MSDKRealObject)msdkObject).object;
                    }
                    if(invokeObj == null){
                        return;
                    }
                    // getMethod on the runtime class finds only public methods, including
                    // inherited ones.
                    clazz = invokeObj.getClass();//非静态方式需要通过反射类对象来获取类对象
                }

                //构造声明类型方法数组和实际对象方法数组
                Class[] clsArg = new Class[argArray.size()];
                Object[] objArg = new Object[argArray.size()];
                int index = 0;
                for(MSDKBaseObject baseObject : argArray){
                    if(baseObject.objectType == ObjectType.handle){
                        MSDKRealObject realObject = realObjectsCache.get(((MSDKHandleObject)baseObject).nickName);
                        if(realObject == null){
                            MSDKLog.e("","invoke with error: no object for nickname "+((MSDKHandleObject)baseObject).nickName);
                            return;
                        }
                        // The stored class name comes from the producing method's declared return
                        // type, so the lookup matches on that type rather than on the value's
                        // runtime class.
                        clsArg[index] = getClassByName(realObject.className);
                        objArg[index] = realObject.object;
                    }else{
                        // Declared types must match the parameter types exactly for getMethod: a
                        // "java.lang.Integer" argument cannot select a method taking int, where
                        // "int" must be passed.
                        clsArg[index] = getClassByName(((MSDKRealObject)baseObject).className);
                        objArg[index] = ((MSDKRealObject)baseObject).object;
                    }
                    index ++;
                }
                //通过声明类型方法数组获取方法
                Method method = clazz.getMethod(this.methodName, clsArg);
                //反射方法
                Object realObject = method.invoke(invokeObj,objArg);
                //处理返回值
                if(!TextUtils.isEmpty(returnObjNickName)){
                    // getReturnType().getName() gives "int" for a primitive return and a name such
                    // as "java.lang.String" for a class, and getClassByName can load both again
                    // when the nickname is later used as an argument.
                    MSDKRealObject realObjectWrapper = new MSDKRealObject(method.getReturnType().getName(),realObject);
                    realObjectsCache.put(returnObjNickName,realObjectWrapper);
                }
            } catch (ClassNotFoundException e) {
                // Only these four reflection exceptions are caught; each is logged, and the
                // function ends without storing its nickname.
                MSDKLog.e("","invoke with error: "+e.getMessage());
            } catch (NoSuchMethodException e) {
                MSDKLog.e("","invoke with error: "+e.getMessage());
            } catch (IllegalAccessException e) {
                MSDKLog.e("","invoke with error: "+e.getMessage());
            } catch (InvocationTargetException e) {
                MSDKLog.e("","invoke with error: "+e.getMessage());
            }
        }
    }

    /**
     * 获取静态方法
     */
    public static class MSDKStaticFunction extends MSDKFunction{
        /**
         * The subclasses only pick one of the two constructors, since MSDKFunction is abstract yet
         * declares no abstract method.
         */
        public MSDKStaticFunction(String className,String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            super(className,methodName,argArray,returnObjNickName);
        }
    }

    /**
     * 获取对象方法
     */
    public static class MSDKObjectFunction extends MSDKFunction{
        public MSDKObjectFunction(MSDKBaseObject msdkObject, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            super(msdkObject,methodName,argArray,returnObjNickName);
        }
    }

    /**
     * 使用实际对象封装为参数
     */
    public static class MSDKRealObject extends MSDKBaseObject{
        /**
         * className is the parameter type used for method lookup, not necessarily the object's own
         * class; for example, wrapping a String as "java.lang.Object" selects a method taking
         * Object.
         */
        public String className;
        public Object object;
        public MSDKRealObject(String className, Object object) {
            super(ObjectType.object);
            this.className = className;
            this.object = object;
        }
    }

    /**
     * 使用对象昵称封装为参数
     */
    public static class MSDKHandleObject extends MSDKBaseObject{
        /**
         * Resolved at invoke time against the current run's cache, both as a call target and as an
         * argument.
         */
        public String nickName;
        public MSDKHandleObject(String nickName) {
            super(ObjectType.handle);
            this.nickName = nickName;
        }
    }

    /**
     * 对象封装类型
     */
    private static abstract class MSDKBaseObject{
        /**
         * Read by invoke to decide whether to cast to MSDKHandleObject or MSDKRealObject.
         */
        private ObjectType objectType;
        public MSDKBaseObject(ObjectType objectType) {
            this.objectType = objectType;
        }
    }

    /**
     * 封装对象类型（实际对象/昵称）
     */
    private enum ObjectType{
        object,
        handle
    }

    /**
     * 方法类型（静态/对象）
     */
    private enum FunctionType{
        _static,
        _object
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * ----------------------------------------其他辅助功能方法----------------------------------
     * ---------------------------------------------------------------------------------------------
     */
    /**
     * 基本类型名称特殊处理，其余按类名加载
     */
    private static Class getClassByName(String name) throws ClassNotFoundException {
        Class cls;
        // The eight primitive names need their own cases because Class.forName cannot load them:
        // "long" maps to long.class, while "java.lang.Long" goes through forName. Array types must
        // use the JVM form, such as "[B".
        switch (name){
            case "byte":
                cls = byte.class;
                break;
            case "short":
                cls = short.class;
                break;
            case "char":
                cls = char.class;
                break;
            case "int":
                cls = int.class;
                break;
            case "long":
                cls = long.class;
                break;
            case "float":
                cls = float.class;
                break;
            case "double":
                cls = double.class;
                break;
            case "boolean":
                cls = boolean.class;
                break;
            default:
                cls = Class.forName(name);
                break;
        }
        return cls;
    }
}
