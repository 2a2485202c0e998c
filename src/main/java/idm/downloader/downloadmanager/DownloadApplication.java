package idm.downloader.downloadmanager;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Runs before any screen. CONTEXT is the application context that Util, TaskItemViewHolder and the
 * task database read.
 */
public class DownloadApplication extends Application {
    public static Context CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = this;
        FileDownloader.setup(this);
    }
}
