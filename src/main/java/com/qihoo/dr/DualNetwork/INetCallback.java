/*
 * Callback binder that returns the string outcome of a data request from the service to the client
 * that made it. The client implements Stub and passes it to loadDataFromNet, and the service gets
 * a Proxy through asInterface. The service's onSuccess or onFail calls are parcelled, transacted
 * and unpacked in the same order by the client's onTransact, which then invokes the client's
 * implementation.
 */
package com.qihoo.dr.DualNetwork;

public interface INetCallback extends android.os.IInterface
{
    /**
     * Carries the string produced by BaseNetService's string response transformer.
     */
    public void onSuccess(String resultData) throws android.os.RemoteException;
    public void onFail(int what, String msg) throws android.os.RemoteException;

    /** Stub that provides an implementation for clients and servers. */
    public static abstract class Stub extends android.os.Binder implements INetCallback {
        /**
         * Distinct from IBitmapNetCallback's token, so a parcel meant for that interface fails
         * enforceInterface here.
         */
        private static final java.lang.String DESCRIPTOR = "com.qihoo.dr.DualNetwork.INetCallback";

        /** Constructs the stub and attaches to the interface descriptor. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts an android.os.IBinder to an INetCallback. If necessary, creates a remote or local implementation of the interface as appropriate. This is typically used in the implementation of IPC methods that accept an interface type as an argument. */
        public static INetCallback asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // A binder from this process yields the local Stub directly, with no Proxy.
            android.os.IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (((iface != null) && (iface instanceof INetCallback))) {
                return ((INetCallback) iface);
            }
            return new Proxy(binder);
        }

        /** Returns the binder's implementation. */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /** Supports the various type of transactions the binder can handle. */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Code 1 carries one string, code 2 an int then a string, in the order each Proxy
            // method writes them.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    // Runs on a binder thread when the sender is in another process.
                    this.onSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onFail(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * FIRST_CALL_TRANSACTION is 1, so these equal the case labels in onTransact.
         */
        public static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements INetCallback {

            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            /** Returns the Binder of this proxy's service. */
            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(String resultData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(resultData);
                    // Blocks the calling thread until the client's onSuccess returns.
                    remote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    // Rethrows any exception the client side recorded; BaseNetServiceBinder logs
                    // it.
                    _reply.readException();
                }
                finally {
                    // finally returns both pooled parcels even when transact throws, e.g.
                    // DeadObjectException after the client process dies.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFail(int what, String msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Written as int then string, matching case 2's reads.
                    _data.writeInt(what);
                    _data.writeString(msg);
                    remote.transact(Stub.TRANSACTION_onFail, _data, _reply, 0);
                    // Same exception propagation as onSuccess, also caught and logged by
                    // BaseNetServiceBinder.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
