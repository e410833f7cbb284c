package com.belmeno.mgpa.deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the Asus id service, written as aidl would: a stub in this process is used
 * directly, a remote binder through IdProxy.
 */
public interface AsusIdService extends IInterface {
    String DESCRIPTOR = "com.belmeno.mgpa.deviceid.aidl.AsusIdService";

    String getOaid() throws RemoteException;

    abstract class AsusIdStub extends Binder implements AsusIdService {
        public AsusIdStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static AsusIdService asInterface(IBinder binder) {
            return IdProxy.asInterface(binder, DESCRIPTOR, AsusIdService.class);
        }
    }
}
