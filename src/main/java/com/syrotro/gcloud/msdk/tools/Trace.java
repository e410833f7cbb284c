package com.syrotro.gcloud.msdk.tools;

/**
 * Where the method that makes a Trace was called from.
 */
public class Trace {
    public String clazzName = "";
    public String methodName = "";
    public int lineNum = -1;

    public Trace() {
        // 0 is getStackTrace, 1 this constructor, 2 the method that makes the Trace, 3 its caller.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > 3) {
            clazzName = stack[3].getClassName();
            methodName = stack[3].getMethodName();
            lineNum = stack[3].getLineNumber();
        }
    }
}
