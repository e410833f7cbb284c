package com.belmeno.mgpa.deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the MsaKl id service, written as aidl would: a stub in this process is used
 * directly, a remote binder through IdProxy.
 */
public interface MsaKlIdService extends IInterface {
    String DESCRIPTOR = "com.belmeno.mgpa.deviceid.aidl.MsaKlIdService";

    String getOaid() throws RemoteException;

    abstract class MsaKlIdStub extends Binder implements MsaKlIdService {
        public MsaKlIdStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static MsaKlIdService asInterface(IBinder binder) {
            return IdProxy.asInterface(binder, DESCRIPTOR, MsaKlIdService.class);
        }
    }
}
