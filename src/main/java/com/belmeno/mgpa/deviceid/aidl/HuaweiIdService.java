package com.belmeno.mgpa.deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the Huawei open-id service, written as aidl would: a stub in this process is
 * used directly, a remote binder through IdProxy.
 */
public interface HuaweiIdService extends IInterface {
    String DESCRIPTOR = "com.belmeno.mgpa.deviceid.aidl.HuaweiIdService";

    String getOaid() throws RemoteException;

    boolean isLimitTracking() throws RemoteException;

    abstract class HuaweiIdStub extends Binder implements HuaweiIdService {
        public HuaweiIdStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static HuaweiIdService asInterface(IBinder binder) {
            return IdProxy.asInterface(binder, DESCRIPTOR, HuaweiIdService.class);
        }
    }
}
