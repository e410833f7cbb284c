package com.pelronix.pxextjava;

import com.pelronix.PxNative;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PxDynamicListenerMgrTest {
    public interface DataListener {
        int OnData(int[] values, Character tag, Object extra);

        char Pick();
    }

    public abstract static class Callback {
        public abstract boolean OnDone(String result, double[] times);

        public String Name() {
            return "java";
        }
    }

    @After
    public void tearDown() {
        PxNative.resultNumber = 0;
        PxNative.resultBoolean = false;
    }

    @Test
    public void interfaceCallsGoToNativeWithTypedArguments() {
        DataListener listener = (DataListener) PxDynamicListenerMgr.NewDynamicListener(DataListener.class.getName(), "onData");
        PxNative.resultNumber = 3.9;
        StringBuilder extra = new StringBuilder();
        assertEquals(3, listener.OnData(new int[]{1, 2}, 'x', extra));
        assertEquals("onData", PxNative.lastListener);
        assertEquals("OnData", PxNative.lastMethod);
        assertEquals("IA2:1,2=|@1|2@|=C:x=|@1|2@|=O:0", PxNative.lastTypes);
        assertEquals(extra, PxNative.lastObjs[0]);
        assertEquals("java/lang/StringBuilder", PxNative.lastObjTypes[0]);

        PxNative.resultNumber = '\u4e2d';
        assertEquals('\u4e2d', listener.Pick());
        PxDynamicListenerMgr.RemoveDxDynamicObj(listener);
    }

    @Test
    public void abstractClassForwardsOnlyItsAbstractMethods() {
        Callback callback = (Callback) PxDynamicListenerMgr.NewDynamicListener(Callback.class.getName(), "onDone");
        PxNative.resultBoolean = true;
        assertEquals(true, callback.OnDone("done", new double[]{0.5}));
        assertEquals("L:done=|@1|2@|=DA1:0.5", PxNative.lastTypes);
        assertEquals("java", callback.Name());
        assertEquals("OnDone", PxNative.lastMethod);
        assertNull(PxDynamicListenerMgr.NewDynamicListener(StringBuilder.class.getName(), "concrete"));
    }
}
