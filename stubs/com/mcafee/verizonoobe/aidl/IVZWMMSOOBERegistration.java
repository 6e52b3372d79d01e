/*
 * Stand-in for the security app's registration interface (not served by any registry), in the
 * form AIDL gives: Stub is the service side, its Proxy carries each call over the binder.
 */
package com.mcafee.verizonoobe.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Carries two calls, each taking an optional Bundle, across a binder: Proxy writes the interface
 * token, a presence flag and the Bundle, then Stub's onTransact checks the token, reads them back
 * and calls the matching method.
 */
public interface IVZWMMSOOBERegistration extends IInterface {
    void initiateRegistration(Bundle args) throws RemoteException;

    void skipRegistration(Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements IVZWMMSOOBERegistration {
        private static final String DESCRIPTOR = "com.mcafee.verizonoobe.aidl.IVZWMMSOOBERegistration";
        static final int TRANSACTION_initiateRegistration = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_skipRegistration = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVZWMMSOOBERegistration asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVZWMMSOOBERegistration
                    ? (IVZWMMSOOBERegistration) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != TRANSACTION_initiateRegistration && code != TRANSACTION_skipRegistration) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            if (code == TRANSACTION_initiateRegistration) {
                initiateRegistration(args);
            } else {
                skipRegistration(args);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IVZWMMSOOBERegistration {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(args != null ? 1 : 0);
                    if (args != null) {
                        args.writeToParcel(data, 0);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void initiateRegistration(Bundle args) throws RemoteException {
                call(TRANSACTION_initiateRegistration, args);
            }

            @Override
            public void skipRegistration(Bundle args) throws RemoteException {
                call(TRANSACTION_skipRegistration, args);
            }
        }
    }
}
