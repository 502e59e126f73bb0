/*
 * Reruns DownloadHelper.syncInstalled over all successful downloads on every package-added
 * broadcast it receives, without checking which package was added.
 */
package com.belsanix.client.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 监听安装状态

final class InstallReceiver extends BroadcastReceiver {

    private DownloadHelper helper;

    InstallReceiver(DownloadHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        helper.syncInstalled();
    }
}
