/*
 * Binder base for the download service. asInterface turns a binder into an IDownloadService.
 * onTransact reads each incoming Parcel, checks the interface token, calls the matching abstract
 * method that DownloadBinder implements, and writes a no-exception marker plus any result. The
 * transaction codes at the end are shared with DownloadServiceProxy, which writes what this class
 * reads.
 */
package com.belsanix.client.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DownloadServiceStub extends Binder implements IDownloadService {

    public DownloadServiceStub() {
        // Registering this object under the descriptor lets queryLocalInterface find it when the
        // caller is in the same process.
        attachInterface(this, "com.belsanix.client.download.IServiceDownload");
    }

    public static IDownloadService asInterface(IBinder binder) {

        if (binder == null) return null;

        // In the same process the local object is used directly with no parceling; otherwise a
        // proxy wraps the binder.
        IInterface iface = binder.queryLocalInterface("com.belsanix.client.download.IServiceDownload");
        if (iface != null && iface instanceof IDownloadService) {
            return (IDownloadService) iface;
        } else {
            return new DownloadServiceProxy(binder);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the framework's descriptor query with the same string used as the token.
                reply.writeString("com.belsanix.client.download.IServiceDownload");
                return true;
            }
            case TRANSACTION_enqueue: {
                data.enforceInterface("com.belsanix.client.download.IServiceDownload");
                // Arguments are read in the order the proxy writes them: remote, then title, then
                // fileName.
                String aRemote = data.readString();
                String aTitle = data.readString();
                String aFileName = data.readString();
                long _result = this.enqueue(aRemote, aTitle, aFileName);
                // The no-exception marker must come before the result, because the proxy runs
                // readException before readLong.
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_pause: {
                data.enforceInterface("com.belsanix.client.download.IServiceDownload");
                String remote = data.readString();
                this.pause(remote);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancel: {
                data.enforceInterface("com.belsanix.client.download.IServiceDownload");
                String remote = data.readString();
                this.cancel(remote);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryStatus: {
                data.enforceInterface("com.belsanix.client.download.IServiceDownload");
                String remote = data.readString();
                long _result = this.queryStatus(remote);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_queryProgress: {
                data.enforceInterface("com.belsanix.client.download.IServiceDownload");
                String remote = data.readString();
                long _result = this.queryProgress(remote);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            default:
                break;
        }
        // Unknown codes fall back to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * The codes are consecutive from FIRST_CALL_TRANSACTION. The proxy and the stub share these
     * constants, which keeps their codes in step.
     */
    public static final int TRANSACTION_enqueue = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACTION_queryStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int TRANSACTION_queryProgress = IBinder.FIRST_CALL_TRANSACTION + 4;
}
