/*
 * Binder interface for progress and status callbacks, with a Stub that unpacks incoming
 * transactions and calls the implementing methods. FIRST_CALL_TRANSACTION carries progress and
 * then total, the next code carries a status, and INTERFACE_TRANSACTION answers with the
 * descriptor string.
 */
package app.update2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgressObserver extends IInterface {
    void onProgress(int progress, int total) throws RemoteException;
    void onStatusChanged(int status) throws RemoteException;

    abstract class Stub extends Binder implements IProgressObserver {
        public Stub() {
            // Registers this object under the descriptor, so a caller in the same process gets it
            // back through queryLocalInterface and calls it directly without a transaction.
            attachInterface(this, "com.tallalix.updateself.update.IProgressObserver");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // Rejects a parcel whose interface token differs from the descriptor. The two
                    // ints must be read in the order the caller wrote them.
                    data.enforceInterface("com.tallalix.updateself.update.IProgressObserver");
                    int progress = data.readInt();
                    int total = data.readInt();
                    onProgress(progress, total);
                    // Writes the no-exception header that the caller reads first from the reply.
                    reply.writeNoException();
                    return true;
                }
                // The next code carries a single status int.
                case IBinder.FIRST_CALL_TRANSACTION + 1: {
                    data.enforceInterface("com.tallalix.updateself.update.IProgressObserver");
                    int status = data.readInt();
                    onStatusChanged(status);
                    reply.writeNoException();
                    return true;
                }
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.tallalix.updateself.update.IProgressObserver");
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which handles its own system codes and otherwise
                    // returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
