// Stand-in for the game callback contract of the TGPA binder SDK (v2.0).
package com.belmeno.mgpa.vendorsdk.v2_0;

public interface ICallBack extends com.tencent.tgpa.v1_0.ICallBack {
    abstract class Stub extends com.tencent.tgpa.v1_0.ICallBack.Stub implements ICallBack {
    }
}
