package com.belmeno.mgpa.deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the Samsung id service, written as aidl would: a stub in this process is used
 * directly, a remote binder through IdProxy.
 */
public interface SamsungIdService extends IInterface {
    String DESCRIPTOR = "com.belmeno.mgpa.deviceid.aidl.SamsungIdService";

    String getOaid() throws RemoteException;

    abstract class SamsungIdStub extends Binder implements SamsungIdService {
        public SamsungIdStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static SamsungIdService asInterface(IBinder binder) {
            return IdProxy.asInterface(binder, DESCRIPTOR, SamsungIdService.class);
        }
    }
}
