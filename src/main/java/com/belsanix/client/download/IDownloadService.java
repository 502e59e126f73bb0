/*
 * Contract shared by the local binder and the cross-process proxy. Its methods throw
 * RemoteException because a proxied call can fail in transit.
 */
package com.belsanix.client.download;

public interface IDownloadService extends android.os.IInterface {
    public long enqueue(String remote, String title, String fileName) throws android.os.RemoteException;
    public void pause(String remote) throws android.os.RemoteException;
    public void cancel(String remote) throws android.os.RemoteException;
    public long queryStatus(String remote) throws android.os.RemoteException;
    public long queryProgress(String remote) throws android.os.RemoteException;
}
