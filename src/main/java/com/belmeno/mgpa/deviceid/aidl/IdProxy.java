package com.belmeno.mgpa.deviceid.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client side of the id service contracts for a binder in another process. Each call writes
 * the contract's interface token and its string arguments, and reads the reply once the service's
 * exception, if any, is thrown: getOaid and getOpenId are transaction 1, isLimitTracking 2.
 */
final class IdProxy implements AsusIdService, HuaweiIdService, LenovoIdService, MsaCreatorIdService,
        MsaKlIdService, OppoIdService, SamsungIdService {
    private final IBinder remote;
    private final String descriptor;

    private IdProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    /**
     * A null binder gives null, a stub in this process itself, any other binder a proxy.
     */
    static <T> T asInterface(IBinder binder, String descriptor, Class<T> type) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(descriptor);
        if (type.isInstance(local)) {
            return type.cast(local);
        }
        return type.cast(new IdProxy(binder, descriptor));
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String getOaid() throws RemoteException {
        Parcel reply = transact(1);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean isLimitTracking() throws RemoteException {
        Parcel reply = transact(2);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getOpenId(String packageName, String signatureSha1, String type) throws RemoteException {
        Parcel reply = transact(1, packageName, signatureSha1, type);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    /**
     * The reply, which the caller recycles.
     */
    private Parcel transact(int code, String... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
