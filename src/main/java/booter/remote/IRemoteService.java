/*
 * AIDL-style binder contract between a client and the service. A client call arrives as a parcel
 * in Stub.onTransact, which checks the descriptor, reads the arguments in order, calls the
 * implementation, and writes a no-exception header before any result. Callback binders are turned
 * back into interfaces with asInterface, so a local caller gets its own object rather than a
 * proxy.
 */
package booter.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the service; transaction codes follow declaration order, so reordering
 * methods breaks existing callers.
 */
public interface IRemoteService extends IInterface {
    /**
     * A blocking request and response call; both strings and the result may be null, since Parcel
     * strings allow null.
     */
    String handleRequest(String request, String data) throws RemoteException;

    void registerCallback(RemoteServiceCallback callback) throws RemoteException;

    void registerAudioCallback(RemoteAudioServiceCallback callback) throws RemoteException;

    /**
     * Service-side base class: subclasses implement the three methods, and the object serves as
     * its own binder because asBinder returns this.
     */
    abstract class Stub extends Binder implements IRemoteService {

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process
            // returns it without a proxy.
            this.attachInterface(this, "booter.aidl.IRemoteService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each code is FIRST_CALL_TRANSACTION plus the method's index; any other code falls
            // through to Binder's default handling.
            switch (code) {
                // Answers a descriptor query without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("booter.aidl.IRemoteService");
                    return true;
                }

                // The two strings have to be read in the order the caller wrote them.
                case (FIRST_CALL_TRANSACTION + 0): {
                    // enforceInterface throws SecurityException when the caller wrote a different
                    // descriptor, so a parcel meant for another interface is rejected before any
                    // argument is read.
                    data.enforceInterface("booter.aidl.IRemoteService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _result = this.handleRequest(_arg0, _arg1);
                    // The no-exception header must come before the result, because the caller
                    // reads that header first.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case (FIRST_CALL_TRANSACTION + 1): {
                    data.enforceInterface("booter.aidl.IRemoteService");
                    RemoteServiceCallback _arg;
                    // A null binder becomes a null callback, so registerCallback can receive null.
                    _arg = RemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg);
                    reply.writeNoException();
                    return true;
                }

                case (FIRST_CALL_TRANSACTION + 2): {
                    data.enforceInterface("booter.aidl.IRemoteService");
                    // Same null rule as registerCallback; the binder is wrapped in a proxy unless
                    // it is local.
                    RemoteAudioServiceCallback _arg1 = RemoteAudioServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerAudioCallback(_arg1);
                    reply.writeNoException();
                    return true;
                }
            }

            // Binder's default also handles standard codes such as dump, and returns false for
            // codes nothing knows.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
