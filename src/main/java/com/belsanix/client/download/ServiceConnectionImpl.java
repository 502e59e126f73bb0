/*
 * Stores the interface for the bound download service in ServiceConnector.service once binding
 * completes.
 */
package com.belsanix.client.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class ServiceConnectionImpl implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder rawBinder) {
        Log.i("LMGC", "ServiceConnection -> onServiceConnected");
        ServiceConnector.service = DownloadServiceStub.asInterface(rawBinder);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {

    }
}
