package com.belmeno.mgpa.deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the Lenovo id service, written as aidl would: a stub in this process is used
 * directly, a remote binder through IdProxy.
 */
public interface LenovoIdService extends IInterface {
    String DESCRIPTOR = "com.belmeno.mgpa.deviceid.aidl.LenovoIdService";

    String getOaid() throws RemoteException;

    abstract class LenovoIdStub extends Binder implements LenovoIdService {
        public LenovoIdStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static LenovoIdService asInterface(IBinder binder) {
            return IdProxy.asInterface(binder, DESCRIPTOR, LenovoIdService.class);
        }
    }
}
