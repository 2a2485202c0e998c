/*
 * Checks rules of the app that hold outside its screens: how TasksManager keys and stores tasks,
 * and that a database upgrade drops them. It also covers how a task row formats size, speed and
 * time left, how a file size is looked up over HTTP, and how names, MIME types and icons come from
 * URLs and files. Each test works on the singletons that TestHost clears after it.
 */
package idm.downloader.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RulesTest extends TestHost {

    @Test
    public void sameUrlAndPathMakeOneTaskAndEmptyOnesNone() {
        TasksManager manager = TasksManager.getImpl();
        TasksManagerModel first = manager.addTask("http://127.0.0.1/a.zip", "/tmp/a.zip", "a.zip");
        // The same URL and path give back the same object, and the new name does not make a second
        // task.
        assertSame(first, manager.addTask("http://127.0.0.1/a.zip", "/tmp/a.zip", "again"));
        manager.addTask("http://127.0.0.1/a.zip", "/tmp/other/a.zip", "a.zip");
        // An empty URL or an empty path gives null and adds nothing, so only the two tasks above
        // count.
        assertNull(manager.addTask("", "/tmp/b.zip", "b.zip"));
        assertNull(manager.addTask("http://127.0.0.1/b.zip", "", "b.zip"));
        assertEquals(2, manager.getTaskCounts());
        manager.remove(0);
        // Dropping the singleton makes getImpl build a new manager, so these checks see what was
        // kept after remove(0): only the task at the other path.
        TasksManager.tm = null;
        assertEquals("/tmp/other/a.zip", TasksManager.getImpl().get(0).getPath());
        assertEquals(1, TasksManager.getImpl().getTaskCounts());
    }

    @Test
    public void upgradeFromVersionOneDropsTheTasks() {
        TasksManager.getImpl().addTask("http://127.0.0.1/a.zip", "/tmp/a.zip", "a.zip");
        TasksManagerDBOpenHelper helper = new TasksManagerDBOpenHelper(RuntimeEnvironment.getApplication());
        // Going from version 1 to 2 leaves no stored tasks, as read back through a new controller.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, new TasksManagerDBController().getAllTasks().size());
    }

    @Test
    public void rowShowsSizeSpeedAndTimeLeft() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_task, null);
        TaskItemViewHolder holder = new TaskItemViewHolder(view, new TaskItemAdapter());
        // 512 KB of 2048 KB gives 25% on the bar and "512/2048KB", and a paused task's button
        // reads resume.
        holder.updateNotDownloaded(FileDownloadStatus.paused, 512 * 1024, 2048 * 1024);
        assertEquals(25, holder.taskPb.getProgress());
        assertEquals("512/2048KB", holder.taskFileSizeTv.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.resume), holder.taskActionBtn.getText().toString());

        holder.updateDownloading(FileDownloadStatus.progress, 1024 * 1024, 40L * 1024 * 1024, 0);
        assertEquals("1024KB/s", holder.taskSpeedTv.getText().toString());
        assertEquals("1/40MB", holder.taskFileSizeTv.getText().toString());
        // 39 MB still to come at 1024 KB/s gives 39 s.
        assertEquals("39 s left", holder.taskTimeLeftTv.getText().toString());
        // Only 10 KB more arrive in this update, and the text matches the 39926 KB still to come
        // at 10 KB/s: 3992 s, which is 1 h 6 min 32 s.
        holder.updateDownloading(FileDownloadStatus.progress, 1024 * 1024 + 10 * 1024, 40L * 1024 * 1024, 0);
        assertEquals("1 h 6 min 32 s left", holder.taskTimeLeftTv.getText().toString());
    }

    @Test
    public void sizeLookupAnswersForItsOwnUrlOverHttpOnly() throws Exception {
        // The body is 2048 one-byte characters, so it is 2048 bytes long in UTF-8.
        HttpServer server = serve(new String[][]{{"/big.zip", "application/zip", new String(new char[2048])}});
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that no handler catches, on any thread, are collected, so the last check
        // shows the lookups threw none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            assertEquals(2048, Util.getFileSizeFromuURL(url(server, "/big.zip")));
            // A file URL is not looked up over HTTP and gives -1.
            assertEquals(-1, Util.getFileSizeFromuURL("file:///sdcard/a.zip"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
            server.stop(0);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void fileWithNoViewerTellsSo() {
        // With activity checks on, Robolectric throws when no activity resolves an intent, as a
        // device with no matching app would.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Util.openAppAssociateFile(RuntimeEnvironment.getApplication(), Uri.fromFile(new File("/sdcard/a.mp3")));
        assertEquals("No Application found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileNamesAndTypesComeFromTheUrl() {
        assertEquals("b.tar.gz", Util.getFileName("http://127.0.0.1/a/b.tar.gz"));
        // A last segment with no extension gives an empty name.
        assertEquals("", Util.getFileName("http://127.0.0.1/download"));
        // The extension matches regardless of case, and an unknown one gives null.
        assertEquals("audio/mpeg", MimeUtils.guessMimeTypeFromExtension("MP3"));
        assertNull(MimeUtils.guessMimeTypeFromExtension("unknown"));
        // Parameters after the type, such as the charset, still map to the HTML icon.
        assertEquals(R.drawable.html_icon, Util.getResFileTypeByMime("text/html; charset=utf-8"));
        assertEquals(R.drawable.txt_icon, Util.getResFileTypeByMime("text/plain"));
        assertEquals(R.drawable.xls_icon, Util.getResFileTypeByMime("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        assertEquals(R.drawable.bin_icon, Util.getResFileTypeByMime("application/octet-stream"));
    }
}
