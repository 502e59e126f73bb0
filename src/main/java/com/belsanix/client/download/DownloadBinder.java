/*
 * Server side of the download interface. Each incoming call goes to the static
 * AppDownloadService.manager, so it works only after that service's onCreate has run.
 */
package com.belsanix.client.download;

final class DownloadBinder extends DownloadServiceStub {

    DownloadBinder(AppDownloadService service) {
    }

    @Override
    public final long enqueue(String remote, String title, String fileName) {
        return AppDownloadService.manager.enqueue(remote, title, fileName);
    }
    @Override
    public final void pause(String remote) {
        AppDownloadService.manager.pause(remote);
    }
    @Override
    public final void cancel(String remote) {
        AppDownloadService.manager.cancel(remote);
    }
    @Override
    public final long queryStatus(String remote) {
        return AppDownloadService.manager.getStatusCode(remote);
    }
    @Override
    public final long queryProgress(String remote) {
        return AppDownloadService.manager.getProgressCode(remote);
    }
}
