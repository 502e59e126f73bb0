/*
 * Bound and started service that returns a DownloadBinder from onBind. In onCreate it stores the
 * DownloadHelper singleton in the static manager field, and the binder reads that field on every
 * call.
 */
package com.belsanix.client.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 应用下载后台服务
 */
public class AppDownloadService extends Service {

    /**
     * 标签
     */
    private String tag = "lmgc";
    /**
     * 下载助手
     */
    public static DownloadHelper manager;
    private DownloadServiceStub binder = new DownloadBinder(this);

    // =========  application life cycle ========= //

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i(tag, "AppDownloadService onCreate()");
        // Android runs onCreate before onBind, so manager is set before any binder call can reach
        // it.
        manager = DownloadHelper.getInstance(getApplicationContext());
    }


}
