package com.belsanix.client.download;

final class DownloadBinder extends DownloadServiceStub {

    DownloadBinder(AppDownloadService service) {
    }

    @Override
    public final long enqueue(String remote, String local, String version) {
        return AppDownloadService.manager.enqueue(remote, local, version);
    }
    @Override
    public final void pause(String remote) {
        DownloadHelper.pause();
    }
    @Override
    public final void cancel(String remote) {
        DownloadHelper.resume();
    }
    @Override
    public final long queryStatus(String remote) {
        DownloadHelper.getStatusCode();
        return 1L;
    }
    @Override
    public final long queryProgress(String remote) {
        DownloadHelper.getProgressCode();
        return 1L;
    }
}
