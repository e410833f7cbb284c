package com.belmeno.mgpa.deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the MsaCreator id service, written as aidl would: a stub in this process is
 * used directly, a remote binder through IdProxy.
 */
public interface MsaCreatorIdService extends IInterface {
    String DESCRIPTOR = "com.belmeno.mgpa.deviceid.aidl.MsaCreatorIdService";

    String getOaid() throws RemoteException;

    abstract class MsaCreatorIdStub extends Binder implements MsaCreatorIdService {
        public MsaCreatorIdStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static MsaCreatorIdService asInterface(IBinder binder) {
            return IdProxy.asInterface(binder, DESCRIPTOR, MsaCreatorIdService.class);
        }
    }
}
