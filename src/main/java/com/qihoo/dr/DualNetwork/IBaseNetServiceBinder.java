/*
 * Binder interface that carries the three network-service operations between a client and the
 * service, possibly across processes. A client passes the IBinder from onServiceConnected to
 * Stub.asInterface, which returns the service object itself in the same process or a Proxy
 * otherwise. The Proxy writes the interface token and arguments into a Parcel and calls transact.
 * Stub.onTransact on the service side enforces the token, reads the arguments back in the same
 * order and dispatches to the implementation. Write order, read order and transaction codes must
 * agree on both sides, since a Parcel carries no field names.
 */
package com.qihoo.dr.DualNetwork;

import com.qihoo.dr.pojo.VideoInfo;

import java.util.Map;

public interface IBaseNetServiceBinder extends android.os.IInterface
{
    /**
     * Results return through the callback binder, not this call.
     */
    public void loadBitmapFromNet(String url, Map params, IBitmapNetCallback callback) throws android.os.RemoteException;
    public void loadDataFromNet(String url, Map params, INetCallback callback) throws android.os.RemoteException;
    /**
     * The only method with a return value; null travels as a 0 marker.
     */
    public VideoInfo getCarEmergencyVideoList(String videoType, int page, int pageSize) throws android.os.RemoteException;

    /** Stub that provides an implementation for clients and servers. */
    public static abstract class Stub extends android.os.Binder implements IBaseNetServiceBinder {
        /**
         * Written first by every Proxy call and checked by enforceInterface, so a parcel for
         * another interface is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.qihoo.dr.DualNetwork.IBaseNetServiceBinder";

        /** Constructs the stub and attaches to the interface descriptor. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts an android.os.IBinder to an IBaseNetServiceBinder. If necessary, creates a remote or local implementation of the interface as appropriate. This is typically used in the implementation of IPC methods that accept an interface type as an argument. */
        public static IBaseNetServiceBinder asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process; calls then skip parceling
            // entirely.
            android.os.IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (((iface != null) && (iface instanceof IBaseNetServiceBinder))) {
                return ((IBaseNetServiceBinder) iface);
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
            // Labels 1 to 3 equal the TRANSACTION_ constants below, since FIRST_CALL_TRANSACTION
            // is 1.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String url;
                    url = data.readString();
                    java.util.Map params;
                    // The class loader lets readHashMap rebuild app types stored in params.
                    params = data.readHashMap(this.getClass().getClassLoader());
                    com.qihoo.dr.DualNetwork.IBitmapNetCallback callback;
                    // A null binder becomes a null callback, and BaseNetServiceBinder then skips
                    // every callback.
                    callback = IBitmapNetCallback.Stub.asInterface(data.readStrongBinder());
                    this.loadBitmapFromNet(url, params, callback);
                    // Success here only means the request was dispatched; its outcome reaches the
                    // client separately through the callback.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String url;
                    url = data.readString();
                    java.util.Map params;
                    params = data.readHashMap(this.getClass().getClassLoader());
                    com.qihoo.dr.DualNetwork.INetCallback callback;
                    callback = INetCallback.Stub.asInterface(data.readStrongBinder());
                    this.loadDataFromNet(url, params, callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String videoType;
                    videoType = data.readString();
                    int page;
                    page = data.readInt();
                    int pageSize;
                    pageSize = data.readInt();
                    com.qihoo.dr.pojo.VideoInfo tempResult = this.getCarEmergencyVideoList(videoType, page, pageSize);
                    reply.writeNoException();
                    // A leading 1 or 0 marks whether a VideoInfo follows;
                    // Proxy.getCarEmergencyVideoList reads the same marker.
                    if ((tempResult != null)) {
                        reply.writeInt(1);
                        tempResult.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Binder handles the framework's own codes and returns false for any other.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static final int TRANSACTION_loadBitmapFromNet = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_loadDataFromNet = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_getCarEmergencyVideoList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        private static class Proxy implements IBaseNetServiceBinder {

            /**
             * The service's binder; every method forwards through it.
             */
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
            public void loadBitmapFromNet(String url, Map params, IBitmapNetCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Write order mirrors the reads in onTransact case 1: token, url, params map,
                    // then the callback binder.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeMap(params);
                    // Only the callback's binder is sent, or null for a null callback, so the
                    // service calls back into this process.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flag 0 makes the call synchronous: this thread waits until the service's
                    // onTransact returns.
                    remote.transact(Stub.TRANSACTION_loadBitmapFromNet, _data, _reply, 0);
                    // Rethrows here an exception the service recorded in the reply.
                    _reply.readException();
                }
                finally {
                    // Parcels come from a pool and are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loadDataFromNet(String url, Map params, INetCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeMap(params);
                    // Same layout as loadBitmapFromNet, matching onTransact case 2.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_loadDataFromNet, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VideoInfo getCarEmergencyVideoList(String videoType, int page, int pageSize) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                VideoInfo _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(videoType);
                    _data.writeInt(page);
                    // page and pageSize follow videoType as plain ints, in the order case 3 reads
                    // them.
                    _data.writeInt(pageSize);
                    remote.transact(Stub.TRANSACTION_getCarEmergencyVideoList, _data, _reply, 0);
                    _reply.readException();
                    // 0 means the service returned null, e.g. when no camera was connected.
                    if ((0 != _reply.readInt())) {
                        _result = VideoInfo.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
