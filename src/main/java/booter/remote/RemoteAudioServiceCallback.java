/*
 * Binder interface for a single cross-process call, onAudioData, under the descriptor
 * "booter.aidl.IRemoteAudioServiceCallback". asInterface returns the local object when the binder
 * lives in this process and otherwise wraps it in Proxy2. Proxy2 sends transaction 1, and
 * Stub.onTransact unpacks it and calls the implementation. The byte array acts as an output
 * buffer: only its length is sent, the receiver allocates an array of that length for onAudioData
 * to fill, and the filled bytes come back in the reply into the caller's array.
 */
package booter.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteAudioServiceCallback extends IInterface {
    void onAudioData(byte[] bytes) throws RemoteException;

    abstract class Stub extends Binder implements RemoteAudioServiceCallback {

        public static RemoteAudioServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // Finds the object only when it is in the same process and attached under this
            // descriptor; otherwise a proxy is built.
            IInterface iInterface = obj.queryLocalInterface("booter.aidl.IRemoteAudioServiceCallback");
            if (iInterface != null && iInterface instanceof RemoteAudioServiceCallback) {
                return (RemoteAudioServiceCallback) iInterface;
            }
            return new Proxy2(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("booter.aidl.IRemoteAudioServiceCallback");
                    return true;
                }

                case 1: {
                    // Throws if the parcel's interface token differs from the one Proxy2 writes.
                    data.enforceInterface("booter.aidl.IRemoteAudioServiceCallback");

                    byte[] _arg0;
                    int len = data.readInt();
                    // A length of -1 stands for a null array on the caller's side; any other
                    // length yields a fresh zero-filled array.
                    if (len < 0) {
                        _arg0 = null;
                    } else {
                        _arg0 = new byte[len];
                    }
                    this.onAudioData(_arg0);
                    reply.writeNoException();
                    // Written after onAudioData returns, so whatever the implementation put in the
                    // array reaches the caller.
                    reply.writeByteArray(_arg0);
                    return true;
                }
            }
            // Other codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements RemoteAudioServiceCallback {

            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onAudioData(byte[] bytes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("booter.aidl.IRemoteAudioServiceCallback");
                    if (bytes == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(bytes.length);
                    }
                    // Flags 0 make this a blocking call that waits for the reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception reported by the remote side before the array is read.
                    _reply.readException();
                    _reply.readByteArray(bytes);
                } finally {
                    // Recycled in finally, so both parcels go back to the pool even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
