/*
 * Client side of a Binder interface that reads OAID, VAID and two flags from another service.
 * asInterface turns an IBinder into an OaidInterface. It returns an in-process implementation when
 * the binder has one registered under the descriptor string, and otherwise wraps the binder in
 * OaidProxy. Each proxy method writes the descriptor token into a request Parcel, sends a fixed
 * transaction code through transact, rethrows any exception the service reported, and then reads
 * the reply. A RemoteException is printed and swallowed, so the caller gets "" or false instead of
 * an error.
 */
package com.tencent.tdm.qmsp.oaid2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidInterface extends IInterface {
    abstract class OaidStub extends Binder implements OaidInterface{

        public OaidStub(){
        }

        /**
         * A null binder yields null rather than a proxy, so callers must check the result before
         * use.
         */
        public static OaidInterface asInterface(IBinder service) {
            if(service == null){
                return null;
            }
            // This descriptor must match the token each proxy call writes. A local match means
            // caller and service share a process, and calls skip Parcel marshalling.
            IInterface iInterface = service.queryLocalInterface("com.bun.lib.MsaIdInterface");
            if((iInterface != null) && (iInterface instanceof OaidInterface)){
                return (OaidInterface)iInterface;
            }
            return new OaidProxy(service);
        }

        private static class OaidProxy implements OaidInterface{
            public OaidProxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public String getOaid() {
                // Both parcels come from the shared pool and are recycled in finally on every
                // path, so none leaks when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starting at "" means a failed call returns an empty string.
                String result = "";
                try{
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    // The transaction codes in this proxy are 1 for isLimited, 2 for isSupported,
                    // 3 here, 5 for getVaid and 6 for shutDown. Changing one breaks the pairing
                    // with the service's dispatch.
                    mRemote.transact(3, data, reply, 0);
                    // This must run before the payload is read, because it consumes the status
                    // header the service writes first. Any exception it rethrows that is not a
                    // RemoteException escapes this method.
                    reply.readException();
                    result = reply.readString();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isSupported() {
                boolean result =false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // The boolean travels as an int, and any non-zero value means true; on failure
                    // result stays false.
                    if (reply.readInt() != 0)
                        result = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getVaid() {
                String result = "";
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    result= reply.readString();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void shutDown() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    // Flags 0 make this a two-way call, so shutDown blocks until the service has
                    // handled it.
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLimited() {
                boolean result =false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        result = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * The binder every proxy call transacts on; asBinder also returns it.
             */
            public IBinder mRemote;
        }
    }
    /**
     * 返回OAID
     */
    public abstract String getOaid();

    /**
     * OpenId sdk是否支持，影响OAID的获取
     */
    public abstract boolean isSupported();

    /**
     * 返回VAID
     */
    public abstract String getVaid();

    /**
     * 结束服务，释放资源
     */
    public abstract void shutDown();

    /**
     * 用户是否启用了跟踪限制
     */
    public abstract boolean isLimited();
}
