/*
 * Client side of the download interface for a binder in another process. Each method packs the
 * interface token and its arguments into a Parcel, makes a blocking transact call with the
 * matching code from DownloadServiceStub, rethrows any remote exception and reads back the result.
 * The token and argument order must match what DownloadServiceStub.onTransact reads, or the call
 * fails or its arguments get mixed up.
 */
package com.belsanix.client.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DownloadServiceProxy implements IDownloadService {

    /**
     * The raw binder from the service connection; asBinder returns it.
     */
    private IBinder remote;

    DownloadServiceProxy(IBinder remote){
        this.remote = remote;
    }

    @Override
    public final long enqueue(String aRemote, String aTitle, String aFileName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long download;
        try {
            // The stub's enforceInterface rejects a call whose token differs from its own
            // descriptor.
            data.writeInterfaceToken("com.belsanix.client.download.IServiceDownload");
            data.writeString(aRemote);
            data.writeString(aTitle);
            data.writeString(aFileName);
            // Flag 0 makes this a two-way call, so it waits for the reply.
            remote.transact(DownloadServiceStub.TRANSACTION_enqueue, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the result is read.
            reply.readException();
            download = reply.readLong();
        }
        finally {
            // Both parcels are recycled in finally, so they go back to the pool even when transact
            // or readException throws.
            reply.recycle();
            data.recycle();
        }
        return download;
    }
    @Override
    public final void pause(String remote) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.belsanix.client.download.IServiceDownload");
            data.writeString(remote);
            this.remote.transact(DownloadServiceStub.TRANSACTION_pause, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
    @Override
    public final void cancel(String remote) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.belsanix.client.download.IServiceDownload");
            data.writeString(remote);
            this.remote.transact(DownloadServiceStub.TRANSACTION_cancel, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
    @Override
    public final long queryStatus(String remote) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long status;
        try {
            data.writeInterfaceToken("com.belsanix.client.download.IServiceDownload");
            data.writeString(remote);
            this.remote.transact(DownloadServiceStub.TRANSACTION_queryStatus, data, reply, 0);
            reply.readException();
            // Carries the int status from DownloadHelper.getStatusCode widened to long; 0 means
            // there is no record or no such download.
            status = reply.readLong();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return status;
    }
    @Override
    public final long queryProgress(String remote) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long progress;
        try {
            data.writeInterfaceToken("com.belsanix.client.download.IServiceDownload");
            data.writeString(remote);
            this.remote.transact(DownloadServiceStub.TRANSACTION_queryProgress, data, reply, 0);
            reply.readException();
            progress = reply.readLong();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return progress;
    }
    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
