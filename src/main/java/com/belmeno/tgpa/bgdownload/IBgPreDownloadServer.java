package com.belmeno.tgpa.bgdownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The pre-download service's interface to the app that binds it, as AIDL would generate it, with the
 * transaction codes in the order of the methods below (from FIRST_CALL_TRANSACTION).
 */
public interface IBgPreDownloadServer extends IInterface {
    int getVersion() throws RemoteException;

    void startPreDownload(String configJson) throws RemoteException;

    void pausePreDownload() throws RemoteException;

    void deletePreDownloadFiles(String[] fileNames) throws RemoteException;

    void registerPreDownloadEventCallback(IPreDownloadCallback callback) throws RemoteException;

    void unregisterPreDownloadEventCallback() throws RemoteException;

    void getPreDownloadFilesInfo() throws RemoteException;

    abstract class Stub extends Binder implements IBgPreDownloadServer {
        private static final String DESCRIPTOR = "com.belmeno.tgpa.bgdownload.IBgPreDownloadServer";
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startPreDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pausePreDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_deletePreDownloadFiles = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerPreDownloadEventCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterPreDownloadEventCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getPreDownloadFilesInfo = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBgPreDownloadServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBgPreDownloadServer) {
                return (IBgPreDownloadServer) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_getVersion || code > TRANSACTION_getPreDownloadFilesInfo) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getVersion:
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_startPreDownload:
                    startPreDownload(data.readString());
                    break;
                case TRANSACTION_pausePreDownload:
                    pausePreDownload();
                    break;
                case TRANSACTION_deletePreDownloadFiles:
                    deletePreDownloadFiles(data.createStringArray());
                    break;
                case TRANSACTION_registerPreDownloadEventCallback:
                    registerPreDownloadEventCallback(IPreDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterPreDownloadEventCallback:
                    unregisterPreDownloadEventCallback();
                    break;
                default:
                    getPreDownloadFilesInfo();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IBgPreDownloadServer {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getVersion, request());
                int version = reply.readInt();
                reply.recycle();
                return version;
            }

            @Override
            public void startPreDownload(String configJson) throws RemoteException {
                Parcel data = request();
                data.writeString(configJson);
                call(TRANSACTION_startPreDownload, data).recycle();
            }

            @Override
            public void pausePreDownload() throws RemoteException {
                call(TRANSACTION_pausePreDownload, request()).recycle();
            }

            @Override
            public void deletePreDownloadFiles(String[] fileNames) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(fileNames);
                call(TRANSACTION_deletePreDownloadFiles, data).recycle();
            }

            @Override
            public void registerPreDownloadEventCallback(IPreDownloadCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_registerPreDownloadEventCallback, data).recycle();
            }

            @Override
            public void unregisterPreDownloadEventCallback() throws RemoteException {
                call(TRANSACTION_unregisterPreDownloadEventCallback, request()).recycle();
            }

            @Override
            public void getPreDownloadFilesInfo() throws RemoteException {
                call(TRANSACTION_getPreDownloadFilesInfo, request()).recycle();
            }
        }
    }
}
