/*
 * Robolectric tests drive the download service from binding to install. `connect` binds and
 * creates the service. Each test then plays the device's part by changing shadow DownloadManager
 * requests, writing files, registering APK archive info and sending system broadcasts. It checks
 * the records in the service's store and the intents and content updates that come out.
 * `resetHelper` runs before each test, so every test starts with no helper singleton, no pending
 * sync and no cached service.
 */
package com.belsanix.client.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.belsanix.client.model.DownloadRecord;
import com.belsanix.client.state.DownloadStatus;
import com.belsanix.client.util.AppSettings;
import com.belsanix.client.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The shared helpers are static so that other Robolectric classes in this package can reuse them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadServiceTest {

    /**
     * A plain ASCII URL used where URL encoding does not matter.
     */
    private static final String REMOTE = "http://example.com/apps/demo.apk";

    private Application app;
    private DownloadManager downloadManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        resetHelper();
    }

    /** DownloadHelper is a singleton: forget it, as a new process would. */
    static void resetHelper() throws Exception {
        // Reads the private static field named `instance` through reflection, because the tests
        // must drop the singleton between runs.
        Field instance = DownloadHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Closes the old helper's store first, so its database connection is not left open when a
        // new helper opens the same file.
        if (instance.get(null) != null) {
            ((DownloadHelper) instance.get(null)).store.close();
        }
        instance.set(null, null);
        // The persisted first-run preference is not cleared here. Only the in-memory flag and the
        // cached service are reset.
        AppSettings.needSync = false;
        ServiceConnector.service = null;
    }

    /** Android's part: bind, create the service, hand its binder to the connection. */
    static IDownloadService connect(Application app) {
        // The order matters. The shadow must know which binder to return before `bind` is called.
        // The service is created next, then the main looper is idled so the queued connection
        // callback runs before `getService` is read.
        ServiceController<AppDownloadService> controller = Robolectric.buildService(AppDownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppDownloadService.class), controller.get().onBind(null));
        ServiceConnector.bind(app);
        controller.create();
        shadowOf(Looper.getMainLooper()).idle();
        return ServiceConnector.getService();
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        // The shadow request is null once the download has been removed, as the cancel test
        // asserts.
        return shadowOf(shadowOf(downloadManager).getRequest(id));
    }

    /** A download that DownloadManager has finished, made as another run of the app would have. */
    private long finishedDownload(String url, String fileName, int status) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Only a destination URI is set, and no file is created. The status is set after `enqueue`
        // because the shadow request holds it.
        request.setDestinationUri(Uri.fromFile(new File(app.getCacheDir(), fileName)));
        request.setTitle(fileName);
        long id = downloadManager.enqueue(request);
        shadowOf(request).setStatus(status);
        return id;
    }

    static DownloadRecord record(long id) {
        // Goes through the service's static manager store, so `connect` must have run. It returns
        // null for an id with no record.
        return AppDownloadService.manager.store.queryByDownloadId(Long.toString(id));
    }

    /** What a device does when the download ends: the file is written and can be parsed as an APK. */
    static void completeDownload(Application app, long id, String packageName) throws Exception {
        // The path comes from the record, so the download must have been enqueued through the
        // service. An empty file is enough, because the archive info registered for that path is
        // what `getApkName` returns.
        File file = new File(record(id).getFilePath());
        file.getParentFile().mkdirs();
        file.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(downloadManager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        sendDownloadComplete(app, id);
    }

    static void sendDownloadComplete(Application app, long id) {
        // The id goes in as a long extra. Idling the main looper delivers the broadcast to
        // registered receivers before this returns.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a device does when the user installs the package. */
    static void installPackage(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The data URI has the `package:` scheme followed by the name, e.g.
        // `package:com.example.demo`.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindConnectsToTheServiceBinder() throws Exception {
        IDownloadService service = connect(app);

        // Besides returning the binder, binding is expected to start the service, and one enqueue
        // must produce exactly one DownloadManager request.
        assertTrue(service instanceof DownloadBinder);
        assertEquals(new ComponentName(app, AppDownloadService.class), shadowOf(app).getNextStartedService().getComponent());
        service.enqueue(REMOTE, "Demo", "demo.apk");
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
    }

    @Test
    public void firstRunImportsFinishedApkDownloadsOnce() throws Exception {
        // Only `a.apk` passes RecordSyncer's filter. `b.zip` fails the `.apk` check, and `c.apk`
        // is still running.
        long apk = finishedDownload("http://example.com/a.apk", "a.apk", DownloadManager.STATUS_SUCCESSFUL);
        finishedDownload("http://example.com/b.zip", "b.zip", DownloadManager.STATUS_SUCCESSFUL);
        finishedDownload("http://example.com/c.apk", "c.apk", DownloadManager.STATUS_RUNNING);

        connect(app);

        List<DownloadRecord> records = AppDownloadService.manager.store.queryByStatus(DownloadStatus.SUCCESS);
        assertEquals(1, records.size());
        DownloadRecord record = records.get(0);
        assertEquals(Long.toString(apk), record.getDownloadId());
        assertEquals("http://example.com/a.apk", record.getUrl());
        // The stored path is the plain file path taken from the destination URI, not the URI
        // itself.
        assertEquals(new File(app.getCacheDir(), "a.apk").getPath(), record.getFilePath());
        assertEquals("a.apk", record.getTitle());

        // The second connect is expected not to sync again, because only `needSync` was cleared.
        // So `d.apk` stays out and the count stays 1.
        resetHelper();
        finishedDownload("http://example.com/d.apk", "d.apk", DownloadManager.STATUS_SUCCESSFUL);
        connect(app);

        assertEquals(1, AppDownloadService.manager.store.queryByStatus(DownloadStatus.SUCCESS).size());
    }

    @Test
    public void proxyCallsReachTheStubOverTheBinder() throws Exception {
        // Wraps the raw binder, so each call is marshalled through it instead of being made on the
        // binder object directly.
        IDownloadService proxy = new DownloadServiceProxy(connect(app).asBinder());

        long id = proxy.enqueue(REMOTE, "Demo", "demo.apk");
        request(id).setStatus(DownloadManager.STATUS_PAUSED);

        assertEquals("Demo", request(id).getTitle());
        assertEquals(DownloadManager.STATUS_PAUSED, proxy.queryStatus(REMOTE));
        proxy.cancel(REMOTE);
        // After cancelling, DownloadManager no longer knows the download, and the status falls
        // back to 0.
        assertEquals(0, proxy.queryStatus(REMOTE));
    }

    @Test
    public void enqueueRequestsTheDownloadAndKeepsARecord() throws Exception {
        // A URL with non-ASCII characters and a space in its path.
        String remote = "http://example.com/apps/\u4e2d\u6587 app.apk";
        long id = connect(app).enqueue(remote, "Demo", "demo.apk");

        // The file goes to the public Downloads directory under the given file name, and the
        // record stores that file's plain path.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "demo.apk");
        ShadowDownloadManager.ShadowRequest request = request(id);
        // The request URI must carry the path's non-ASCII characters and space percent-encoded
        // exactly as written here, while the record keeps the URL as given.
        assertEquals("http://example.com/apps/%D6%D0%CE%C4%20app.apk", request.getUri().toString());
        assertEquals(Uri.fromFile(file), request.getDestination());
        assertEquals("Demo", request.getTitle());
        DownloadRecord record = record(id);
        assertEquals(remote, record.getUrl());
        assertEquals("Demo", record.getTitle());
        assertEquals(file.getPath(), record.getFilePath());
        assertEquals(DownloadStatus.DOWNLOADING.toString(), record.getStatus());

        // An already-encoded URL with a port and query must reach DownloadManager unchanged,
        // without being encoded a second time.
        String query = "http://example.com:8080/get.apk?id=3&name=%E4%B8%AD";
        assertEquals(query, request(connect(app).enqueue(query, "Query", "query.apk")).getUri().toString());
    }

    @Test
    public void pauseAndResumeSetTheControlOfTheNewestDownload() throws Exception {
        IDownloadService service = connect(app);
        service.enqueue(REMOTE, "Demo", "demo.apk");
        // Two downloads share one URL. The second has the higher id and is the newest.
        long newest = service.enqueue(REMOTE, "Demo", "demo-1.apk");

        service.pause(REMOTE);
        AppDownloadService.manager.resume(REMOTE);
        // An unknown URL must produce no update, which is why exactly two are expected.
        service.pause("http://example.com/unknown.apk");

        List<ShadowContentResolver.UpdateStatement> updates = shadowOf(app.getContentResolver()).getUpdateStatements();
        assertEquals(2, updates.size());
        assertEquals(Uri.parse("content://downloads/my_downloads/" + newest), updates.get(0).getUri());
        // Pause writes control 1 and resume writes control 0, both to the newest download's
        // `my_downloads` content URI. The older download is untouched.
        assertEquals(1, updates.get(0).getContentValues().get("control"));
        assertEquals(Uri.parse("content://downloads/my_downloads/" + newest), updates.get(1).getUri());
        assertEquals(0, updates.get(1).getContentValues().get("control"));
    }

    @Test
    public void cancelRemovesTheDownload() throws Exception {
        IDownloadService service = connect(app);
        long id = service.enqueue(REMOTE, "Demo", "demo.apk");

        // Cancelling an unknown URL must do nothing. Cancelling REMOTE then removes its only
        // request, so the count drops to 0.
        service.cancel("http://example.com/unknown.apk");
        service.cancel(REMOTE);

        assertNull(shadowOf(downloadManager).getRequest(id));
        assertEquals(0, shadowOf(downloadManager).getRequestCount());
    }

    @Test
    public void statusAndProgressComeFromDownloadManager() throws Exception {
        IDownloadService service = connect(app);
        long id = service.enqueue(REMOTE, "Demo", "demo.apk");
        ShadowDownloadManager.ShadowRequest request = request(id);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // A total size of -1 means the size is unknown. Progress must then be 0, not a negative or
        // divided value.
        request.setTotalSize(-1);
        request.setBytesSoFar(50);

        assertEquals(DownloadManager.STATUS_RUNNING, service.queryStatus(REMOTE));
        assertEquals(0, service.queryProgress(REMOTE));
        request.setTotalSize(200);
        // With 50 of 200 bytes, progress is 50 * 100 / 200 = 25.
        assertEquals(25, service.queryProgress(REMOTE));
        assertEquals(0, service.queryStatus("http://example.com/unknown.apk"));
        assertEquals(0, service.queryProgress("http://example.com/unknown.apk"));
    }

    @Test
    public void finishedDownloadIsRecordedAndInstalled() throws Exception {
        IDownloadService service = connect(app);
        long id = service.enqueue(REMOTE, "Demo", "demo.apk");
        // Three extra downloads cover a success with no file, a failure and a cancellation.
        long absent = service.enqueue("http://example.com/apps/gone.apk", "Gone", "gone.apk");
        long failed = service.enqueue("http://example.com/apps/failed.apk", "Failed", "failed.apk");
        long cancelled = service.enqueue("http://example.com/apps/cancelled.apk", "Cancelled", "cancelled.apk");

        completeDownload(app, id, "com.example.demo");

        DownloadRecord record = record(id);
        assertEquals(DownloadStatus.SUCCESS.toString(), record.getStatus());
        // Completing replaces the title with the package name parsed from the downloaded APK.
        assertEquals("com.example.demo", record.getTitle());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(new File(record.getFilePath())), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Only one installer launch is expected in total.
        assertNull(shadowOf(app).getNextStartedActivity());
        // This download succeeds but no file was written or registered. The record still becomes
        // SUCCESS, and no installer starts.
        request(absent).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        sendDownloadComplete(app, absent);
        assertEquals(DownloadStatus.SUCCESS.toString(), record(absent).getStatus());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A failed download and one already removed from DownloadManager both leave their records
        // in DOWNLOADING.
        request(failed).setStatus(DownloadManager.STATUS_FAILED);
        sendDownloadComplete(app, failed);
        service.cancel("http://example.com/apps/cancelled.apk");
        sendDownloadComplete(app, cancelled);
        assertEquals(DownloadStatus.DOWNLOADING.toString(), record(failed).getStatus());
        assertEquals(DownloadStatus.DOWNLOADING.toString(), record(cancelled).getStatus());
    }

    @Test
    public void packageAddedMarksInstalledRecords() throws Exception {
        IDownloadService service = connect(app);
        long installed = service.enqueue(REMOTE, "Demo", "demo.apk");
        long other = service.enqueue("http://example.com/apps/other.apk", "Other", "other.apk");
        completeDownload(app, installed, "com.example.demo");
        completeDownload(app, other, "com.example.other");

        // Installing one package must mark only the record whose parsed package name matches.
        installPackage(app, "com.example.demo");

        assertEquals(DownloadStatus.INSTALLED.toString(), record(installed).getStatus());
        assertEquals(DownloadStatus.SUCCESS.toString(), record(other).getStatus());
        Intent report = null;
        // Keeps the last app-installed broadcast seen. This test expects only one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (FileUtils.ACTION_APP_INSTALLED.equals(intent.getAction())) {
                report = intent;
            }
        }
        // The title extra is the package name, because completing the download had already
        // replaced the record's title.
        assertEquals("com.example.demo", report.getStringExtra(FileUtils.EXTRA_TITLE));
        assertEquals(Long.toString(installed), report.getStringExtra(FileUtils.EXTRA_DOWNLOAD_ID));
    }
}
