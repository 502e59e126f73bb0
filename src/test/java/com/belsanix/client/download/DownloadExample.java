package com.belsanix.client.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.belsanix.client.model.DownloadRecord;
import com.belsanix.client.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;


/**
 * Example, not a test: runs the service in Robolectric as a caller of the module uses it.
 * Robolectric does the device's part (the service's binding, the downloaded file, the APK's parsing,
 * the install and the system broadcasts); everything else goes through the module's own code.
 * Run it with: mvn -q test -Dtest=DownloadExample
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    private static final String GAME = "http://example.com/apps/\u6e38\u620f.apk";
    private static final String TOOL = "http://example.com/apps/tool.apk";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IDownloadService service = AppDownloadServiceTest.connect(app);
        System.out.println("connected: " + service);

        long game = service.enqueue(GAME, "Game", "game.apk");
        long tool = service.enqueue(TOOL, "Tool", "tool.apk");
        System.out.println("enqueued game as " + game + ", tool as " + tool);

        // the device: DownloadManager makes progress
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id : new long[]{game, tool}) {
            DownloadManager.Request request = shadowOf(downloadManager).getRequest(id);
            System.out.println("request " + id + ": " + shadowOf(request).getUri() + " -> " + shadowOf(request).getDestination());
            shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
            shadowOf(request).setTotalSize(4096);
            shadowOf(request).setBytesSoFar(id == game ? 1024 : 3072);
        }
        for (String remote : new String[]{GAME, TOOL}) {
            System.out.println(remote + ": status " + service.queryStatus(remote) + ", progress " + service.queryProgress(remote) + "%");
        }

        service.pause(GAME);
        AppDownloadService.manager.resume(GAME);
        for (ShadowContentResolver.UpdateStatement update : shadowOf(app.getContentResolver()).getUpdateStatements()) {
            System.out.println("control update: " + update.getUri() + " " + update.getContentValues());
        }
        service.cancel(TOOL);
        System.out.println("tool cancelled; DownloadManager holds it: " + (shadowOf(downloadManager).getRequest(tool) != null));

        // the device: the game's APK is written, can be parsed, and the download ends
        AppDownloadServiceTest.completeDownload(app, game, "com.example.game");
        DownloadRecord record = AppDownloadServiceTest.record(game);
        System.out.println("game record: " + record.getStatus() + ", title " + record.getTitle());
        System.out.println("installer started: " + shadowOf(app).getNextStartedActivity());

        // the device: the user installs it
        AppDownloadServiceTest.installPackage(app, "com.example.game");
        record = AppDownloadServiceTest.record(game);
        System.out.println("game record: " + record.getStatus());
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (FileUtils.ACTION_APP_INSTALLED.equals(intent.getAction())) {
                System.out.println("broadcast " + intent.getAction() + " " + intent.getExtras());
            }
        }
    }
}
