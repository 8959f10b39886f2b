/*
 * Declares the custom tabs service binder contract and a client-side proxy that turns each call
 * into a Parcel transaction. asInterface hands back the local implementation when the binder lives
 * in this process, and otherwise wraps the binder in a Proxy. Each Proxy method writes the
 * interface token and then its arguments, calls transact, rethrows any exception written into the
 * reply and decodes a nonzero int reply as true. When transact returns false and a default
 * implementation is set, the call is passed to that implementation instead.
 */
package app.customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

/**
 * Binder interface for the custom tabs service. Each method is sent as a fixed transaction code
 * (warmup 2, newSession 3, newSessionWithExtras 10), which the receiving side must use too.
 */
public interface ICustomTabsService extends IInterface {
    boolean newSessionWithExtras(ICustomTabsCallback callback, Bundle bundle) throws RemoteException;

    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    abstract class Stub extends Binder implements ICustomTabsService {
        /**
         * Returns the static Proxy.instance field, which each Proxy method uses as its fallback
         * when transact returns false.
         */
        public static ICustomTabsService getDefaultImpl() {
            return Proxy.instance;
        }

        public static ICustomTabsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Querying by descriptor returns a same-process implementation, which is then called
            // directly with no parceling.
            IInterface ii = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (ii instanceof ICustomTabsService) {
                return (ICustomTabsService) ii;
            }
            // A binder with no matching local interface gets a fresh Proxy on every call; nothing
            // is cached here.
            return new Proxy(binder);
        }

        private static class Proxy implements ICustomTabsService {
            public static ICustomTabsService instance;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                // Both parcels come from the platform pool and go back to it in the finally block
                // on the normal path, on the fallback path and when an exception is thrown.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean rResult = false;
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    // The fallback runs only when transact returns false and a default
                    // implementation exists; without one, the reply is read even though transact
                    // returned false.
                    if (!remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().warmup(flags);
                    }
                    // Rethrows an exception the remote side wrote into the reply, before the
                    // result int is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        rResult = true;
                    }
                    return rResult;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean rResult = false;
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder, so the parcel layout is the
                    // same with or without a callback.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    if (!remote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().newSession(callback);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        rResult = true;
                    }
                    return rResult;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean newSessionWithExtras(ICustomTabsCallback callback, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starts true and is cleared on a zero reply, so the result matches the other
                // methods: nonzero means true.
                boolean rResult = true;
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // A 1 or 0 flag comes before the bundle so the reader knows whether bundle
                    // data follows; a null bundle writes only the 0.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().newSessionWithExtras(callback, bundle);
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        rResult = false;
                    }
                    return rResult;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
