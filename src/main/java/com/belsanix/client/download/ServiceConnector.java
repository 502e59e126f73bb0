/*
 * Static entry point for clients. bind connects to AppDownloadService and starts it, and
 * getService returns the interface that ServiceConnectionImpl stores once the asynchronous bind
 * completes, so it is null until then.
 */
package com.belsanix.client.download;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.belsanix.client.util.AppSettings;

/**
 * 服务连接器
 */
public final class ServiceConnector {

    private static Context context;
    private static ServiceConnection connection = new ServiceConnectionImpl();
    static IDownloadService service;

    public static IDownloadService getService() {
        return service;
    }

    public static void bind(Context context) {
        // 设置上下文
        ServiceConnector.context = context;
        ServiceConnector.context.bindService(
                new Intent(ServiceConnector.context, AppDownloadService.class),
                connection,
                Context.BIND_AUTO_CREATE);
        // Starting the service as well as binding it keeps it running after unbind, since a
        // started service runs until it is stopped.
        ServiceConnector.context.startService(new Intent(ServiceConnector.context, AppDownloadService.class));
        if (AppSettings.shouldInitialize(ServiceConnector.context)) {
            AppSettings.initialize(ServiceConnector.context);
        }
    }

    public static void unbind(Context context) {
        context.unbindService(connection);
    }
}
