package com.belmeno.mgpa.deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of the HeyTap open-id service, written as aidl would: a stub in this process is
 * used directly, a remote binder through IdProxy.
 */
public interface OppoIdService extends IInterface {
    String DESCRIPTOR = "com.belmeno.mgpa.deviceid.aidl.OppoIdService";

    /**
     * The id of the given type for the app of that package and signing-certificate SHA1.
     */
    String getOpenId(String packageName, String signatureSha1, String type) throws RemoteException;

    abstract class OppoIdStub extends Binder implements OppoIdService {
        public OppoIdStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static OppoIdService asInterface(IBinder binder) {
            return IdProxy.asInterface(binder, DESCRIPTOR, OppoIdService.class);
        }
    }
}
