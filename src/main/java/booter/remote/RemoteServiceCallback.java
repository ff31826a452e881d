/*
 * Binder interface for one cross-process call, onEvent(type, key, value), which returns a boolean,
 * under the descriptor "booter.aidl.IRemoteServiceCallback". asInterface returns the local object
 * for a binder in this process and otherwise wraps it in Proxy2. Proxy2 writes the interface
 * token, then type, key and value, and sends FIRST_CALL_TRANSACTION. Stub.onTransact reads the
 * same fields in the same order, so both sides must change together. The boolean result is carried
 * as the int 1 or 0.
 */
package booter.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteServiceCallback extends IInterface {

    boolean onEvent(int type, String key, String value) throws RemoteException;

    abstract class Stub extends Binder implements RemoteServiceCallback {

        public static RemoteServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            // Finds the object only for a same-process binder attached under this descriptor;
            // otherwise calls go through a proxy.
            IInterface iInterface = iBinder.queryLocalInterface("booter.aidl.IRemoteServiceCallback");
            if (iInterface != null && iInterface instanceof RemoteServiceCallback) {
                return (RemoteServiceCallback) iInterface;
            }
            return new Proxy2(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("booter.aidl.IRemoteServiceCallback");
                    return true;
                }

                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface("booter.aidl.IRemoteServiceCallback");
                    // The read order must match the order Proxy2 writes the arguments, or the
                    // values land in the wrong parameters.
                    int type = data.readInt();
                    String key = data.readString();
                    String value = data.readString();
                    boolean res = onEvent(type, key, value);
                    reply.writeNoException();
                    // true is sent as 1 and false as 0; Proxy2 treats any non-zero value as true.
                    reply.writeInt(res ? 1 : 0);
                    return true;
                }
            }
            // Other codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements RemoteServiceCallback {

            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean onEvent(int type, String key, String value) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("booter.aidl.IRemoteServiceCallback");
                    parcel.writeInt(type);
                    parcel.writeString(key);
                    parcel.writeString(value);
                    // Flags 0 make this a blocking call that waits for onEvent's result.
                    this.remote.transact(FIRST_CALL_TRANSACTION, parcel, reply, 0);
                    // Rethrows an exception reported by the remote side before the result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Recycled in finally, so both parcels go back to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
