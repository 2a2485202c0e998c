package idm.downloader.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class DownloadServiceTest extends TestHost {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadsUrlToPathAndPostsNotification() throws Exception {
        HttpServer server = serve(new String[][]{{"/c.zip", "application/zip", "service body"}});
        try {
            Context app = RuntimeEnvironment.getApplication();
            File file = new File(folder.getRoot(), "c.zip");
            Intent intent = new Intent(app, DownloadService.class)
                    .putExtra("url", url(server, "/c.zip")).putExtra("path", file.getPath()).putExtra("id", 7);
            DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
            // a sticky restart after the process was killed brings no intent
            assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 2));

            waitFor(() -> file.length() == "service body".length());
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(manager).getNotification(7);
            assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        } finally {
            server.stop(0);
        }
    }
}
