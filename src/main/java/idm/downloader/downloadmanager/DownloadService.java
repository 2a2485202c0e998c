/*
 * A started service that reads "url", "path" and "id" from its intent, starts a FileDownloader
 * task for them and posts a notification under that id.
 */
package idm.downloader.downloadmanager;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

public class DownloadService extends Service {
    public static String savePath;

    public DownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, so nothing to download.
        if (intent == null) return START_NOT_STICKY;
        String url = intent.getStringExtra("url");
        String path = intent.getStringExtra("path");
        // A missing id defaults to -1, which then becomes the notification id.
        int id = intent.getIntExtra("id", -1);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher);

        // The task has no listener attached, so this service receives no progress or completion
        // events.
        BaseDownloadTask task = createDownloadTask(url, path);
        task.start();
        mNotifyMgr.notify(id, mBuilder.build());
        return super.onStartCommand(intent, flags, startId);
    }

    private BaseDownloadTask createDownloadTask(String url, String path) {
        return FileDownloader.getImpl().create(url).setPath(path);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
