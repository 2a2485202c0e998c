package idm.downloader.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DownloadsTest extends TestHost {
    private static final String BODY = "zip bytes of the test file";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = serve(new String[][]{{"/files/a.zip", "application/zip", BODY}, {"/files/b.zip", "application/zip", BODY}});
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void openApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openAddDialog() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void setText(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", text));
    }

    private TaskItemViewHolder row(int position) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (TaskItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private void waitForStatus(int position, int status) throws Exception {
        waitFor(() -> row(position).taskStatusTv.getText().toString().equals(activity.getString(status)));
    }

    /** Adds a task with "download later" and returns its file. */
    private File addLater(String name) {
        Dialog dialog = openAddDialog();
        setText(dialog, R.id.text_url, url(server, "/files/" + name));
        setText(dialog, R.id.text_path, folder.getRoot().getPath());
        dialog.findViewById(R.id.btn_download_later).performClick();
        return new File(folder.getRoot(), name);
    }

    @Test
    public void addByUrlChecksInputAndDownloadsNow() throws Exception {
        openApp();
        String url = url(server, "/files/a.zip");
        copy(url);
        Dialog dialog = openAddDialog();
        assertEquals(url, text(dialog, R.id.text_url));
        assertEquals("a.zip", text(dialog, R.id.text_file_name));

        dialog.findViewById(R.id.btn_clear).performClick();
        assertEquals("", text(dialog, R.id.text_file_name));
        copy("example.org/x.mp3");
        dialog.findViewById(R.id.btn_paste).performClick();
        assertEquals("example.org/x.mp3", text(dialog, R.id.text_url));
        assertEquals("x.mp3", text(dialog, R.id.text_file_name));
        dialog.findViewById(R.id.btn_download).performClick();
        assertEquals("http://example.org/x.mp3", text(dialog, R.id.text_url));

        setText(dialog, R.id.text_url, "");
        dialog.findViewById(R.id.btn_download).performClick();
        assertEquals(activity.getString(R.string.error), text(dialog, R.id.tv_error));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_error).getVisibility());

        setText(dialog, R.id.text_url, url);
        setText(dialog, R.id.text_file_name, "");
        setText(dialog, R.id.text_path, folder.getRoot().getPath());
        // with no name given, the name the URL last gave is used
        dialog.findViewById(R.id.btn_download).performClick();
        assertFalse(dialog.isShowing());
        File file = new File(folder.getRoot(), "a.zip");
        waitForStatus(0, R.string.status_completed);
        assertEquals(BODY.length(), file.length());
        assertEquals("a.zip", row(0).taskNameTv.getText().toString());
    }

    @Test
    public void emptyFileNameFromUrlShowsFileNameError() {
        openApp();
        Dialog dialog = openAddDialog();
        setText(dialog, R.id.text_url, "http://127.0.0.1/download");
        dialog.findViewById(R.id.btn_download).performClick();
        assertEquals(activity.getString(R.string.error_filename), text(dialog, R.id.tv_error));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void folderChooserFillsPath() {
        openApp();
        Dialog dialog = openAddDialog();
        dialog.findViewById(R.id.btn_dir_chooser).performClick();
        String folder = chooseFolder(activity);
        assertTrue(new File(folder).isDirectory());
        assertEquals(folder, text(dialog, R.id.text_path));
    }

    @Test
    public void listKeepsTasksAcrossRestartAndRowButtonDownloadsAndDeletes() throws Exception {
        openApp();
        File file = addLater("b.zip");
        waitForStatus(0, R.string.status_has_not_download);
        assertFalse(file.exists());

        // a restart builds the task list anew from the database
        TasksManager.tm = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertEquals("b.zip", row(0).taskNameTv.getText().toString());
        waitForStatus(0, R.string.status_has_not_download);
        assertEquals(activity.getString(R.string.start), row(0).taskActionBtn.getText().toString());

        row(0).itemView.performClick();
        assertEquals("No Application found", ShadowToast.getTextOfLatestToast());

        row(0).taskActionBtn.performClick();
        waitForStatus(0, R.string.status_completed);
        assertTrue(file.exists());
        assertEquals(activity.getString(R.string.delete), row(0).taskActionBtn.getText().toString());

        // a viewer of zip files opens the downloaded file by its file URI
        IntentFilter zipFiles = new IntentFilter(Intent.ACTION_VIEW);
        zipFiles.addCategory(Intent.CATEGORY_DEFAULT);
        zipFiles.addDataScheme("file");
        zipFiles.addDataType("application/zip");
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, zipFiles);
        row(0).itemView.performClick();
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());

        row(0).taskActionBtn.performClick();
        assertEquals(0, TasksManager.getImpl().getTaskCounts());
    }

    private void chooseMenuItem(TaskItemViewHolder holder, int index) {
        holder.itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) activity.getWindow().getDecorView().findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        assertEquals(5, menu.getAdapter().getCount());
        menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressMenuActsOnTheRow() throws Exception {
        openApp();
        File file = addLater("a.zip");
        row(0).taskActionBtn.performClick();
        waitForStatus(0, R.string.status_completed);

        assertTrue(file.delete());
        chooseMenuItem(row(0), 3);
        waitFor(() -> file.length() == BODY.length());
        chooseMenuItem(row(0), 2);
        assertEquals("No Application found", ShadowToast.getTextOfLatestToast());

        chooseMenuItem(row(0), 4);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url(server, "/files/a.zip"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        chooseMenuItem(row(0), 1);
        assertEquals(0, TasksManager.getImpl().getTaskCounts());
        assertFalse(file.exists());
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0));
    }
}
