// Stand-in for the game callback contract of the TGPA binder SDK (v1.0).
package com.tencent.tgpa.v1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ICallBack extends IInterface {
    void systemCallBack(String type, String value);

    abstract class Stub extends Binder implements ICallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
