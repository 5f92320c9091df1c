/*
 * Callback binder that returns a bitmap download result from the service to the client that asked
 * for it. The client implements Stub and passes it to loadBitmapFromNet. The service side receives
 * a Proxy through asInterface and calls onSuccess or onFail, which parcel the arguments and
 * transact them back to the client's onTransact. The bitmap is written behind an int presence
 * marker, so a null bitmap travels as a single 0.
 */
package com.qihoo.dr.DualNetwork;

import android.graphics.Bitmap;

public interface IBitmapNetCallback extends android.os.IInterface
{
    /**
     * BaseNetServiceBinder always sends a null filePath.
     */
    public void onSuccess(Bitmap bitmap, String filePath) throws android.os.RemoteException;
    /**
     * what is the reason code and msg its description, passed through from the request callback.
     */
    public void onFail(int what, String msg) throws android.os.RemoteException;

    /** Stub that provides an implementation for clients and servers. */
    public static abstract class Stub extends android.os.Binder implements IBitmapNetCallback {
        /**
         * Each callback interface has its own token, so parcels meant for another interface fail
         * enforceInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.qihoo.dr.DualNetwork.IBitmapNetCallback";

        /** Constructs the stub and attaches to the interface descriptor. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts an android.os.IBinder to an IBitmapNetCallback. If necessary, creates a remote or local implementation of the interface as appropriate. This is typically used in the implementation of IPC methods that accept an interface type as an argument. */
        public static IBitmapNetCallback asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // Same-process callers get this Stub back and skip parceling.
            android.os.IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (((iface != null) && (iface instanceof IBitmapNetCallback))) {
                return ((IBitmapNetCallback) iface);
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
            // Labels 1 and 2 equal TRANSACTION_onSuccess and TRANSACTION_onFail.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    android.graphics.Bitmap _arg0;
                    // The Bitmap is read only when the marker is 1, mirroring Proxy.onSuccess.
                    if ((0 != data.readInt())) {
                        _arg0 = android.graphics.Bitmap.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    // Calls from another process arrive on a binder thread, not the main thread.
                    this.onSuccess(_arg0, _arg1);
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

        public static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements IBitmapNetCallback {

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
            public void onSuccess(Bitmap bitmap, String filePath) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The whole bitmap is copied into the parcel, so a large image can exceed the
                    // binder transaction size limit and make transact throw.
                    if ((bitmap != null)) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Written after the bitmap, matching the read order in onTransact.
                    _data.writeString(filePath);
                    // Synchronous: the service thread waits until the client's onSuccess returns.
                    remote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    // Rethrows an exception the receiving side recorded; BaseNetServiceBinder logs
                    // it.
                    _reply.readException();
                }
                finally {
                    // Recycled in finally so pooled parcels return even when transact throws, e.g.
                    // DeadObjectException once the client process is gone.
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
                    // The code goes before the message, as case 2 reads them.
                    _data.writeInt(what);
                    _data.writeString(msg);
                    remote.transact(Stub.TRANSACTION_onFail, _data, _reply, 0);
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
