/*
 * Drives the in-app browser, the screen of caught links and the browsing history against the local
 * server from TestHost.serve, which startServer fills with a page and three files before each
 * test. Screens are chained as Android would chain them: the intent an activity started is read
 * from its shadow and used to build the next activity, and results go back through receiveResult.
 * The tests reach the app's shared state: the caught links in Const.getLinkDownload, the history
 * list in TinyDB, favicon files on disk and the tasks in TasksManager.
 */
package idm.downloader.downloadmanager.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import idm.downloader.downloadmanager.Const;
import idm.downloader.downloadmanager.MainActivity;
import idm.downloader.downloadmanager.R;
import idm.downloader.downloadmanager.SettingHelper;
import idm.downloader.downloadmanager.TasksManager;
import idm.downloader.downloadmanager.TestHost;
import idm.downloader.downloadmanager.downloadcatcher.ActivityCatchLink;
import idm.downloader.downloadmanager.lib.TinyDB;
import idm.downloader.downloadmanager.model.FileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowserTest extends TestHost {
    /**
     * The page has four links: a relative zip, a root-relative mp3, an HTML page and a text file;
     * relative ones resolve against /dir/.
     */
    private static final String PAGE = "<html><body><a href=\"a.zip\">A</a> <a href=\"/song.mp3\">S</a>"
            + " <a href=\"other.html\">O</a> <a href=\"notes.txt\">N</a></body></html>";
    /**
     * 2048 one-byte characters, so the served zip is 2048 bytes long.
     */
    private static final String ZIP = new String(new char[2048]);
    /**
     * The folder the immediate download writes into; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = serve(new String[][]{{"/dir/", "text/html", PAGE}, {"/dir/a.zip", "application/zip", ZIP},
                {"/song.mp3", "audio/mpeg", "mp3 body"}, {"/dir/notes.txt", "text/plain", "x"}});
        // Built before each test; the first test uses it to save file types and to open the
        // browser from its menu.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void loadedPageIsInHistoryAndItsDownloadLinksAreCaught() throws Exception {
        // Links of these two types are caught, while other.html and notes.txt are not, as the
        // count of 2 shows.
        SettingHelper.getInstance(main).saveFileTypes("zip mp3");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_browser));
        // The browser is built from the intent that the menu item started.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        String pageUrl = url(server, "/dir/");
        EditText input = (EditText) browser.findViewById(R.id.edit_url);
        input.setText(pageUrl.substring("http://".length()));
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        WebView webView = (WebView) browser.findViewById(R.id.webview);
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());

        // the WebView's part: the page loads, then its script hands the HTML over
        shadowOf(webView).setFavicon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The client's callbacks are called by hand in load order: started, then finished.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, pageUrl, null);
        client.onPageFinished(webView, pageUrl);
        ((BrowserActivity) shadowOf(webView).getJavascriptInterface("HTMLOUT")).processHTML(PAGE);

        // The count does not change at once, so the main looper runs in steps until it reads 2.
        waitFor(() -> browser.countDownload.getText().toString().equals("2"));
        // each caught link with its whole size, though the probe asks for one byte
        HashMap<String, Long> sizes = new HashMap<>();
        for (FileModel link : Const.getLinkDownload()) {
            sizes.put(link.getUrl() + " " + link.getMimeType(), link.getLength());
        }
        HashMap<String, Long> expected = new HashMap<>();
        // The sizes are the served lengths: 2048 bytes for the zip and 8 for the eight-character
        // mp3 body.
        expected.put(url(server, "/dir/a.zip") + " application/zip", 2048L);
        expected.put(url(server, "/song.mp3") + " audio/mpeg", 8L);
        assertEquals(expected, sizes);

        // One visit makes one history entry in TinyDB, and the favicon set above is saved as a
        // file in the entry's directory.
        ArrayList<Link> history = new TinyDB(browser).getListObject(Const.KEY_HISTORY_BROWSER, Link.class);
        assertEquals(1, history.size());
        assertEquals(pageUrl, history.get(0).getUrl());
        assertTrue(new File(history.get(0).getsaveDirectory(browser), history.get(0).getFaviconFileName()).exists());

        // Tapping the count opens the list of caught links.
        browser.countDownload.performClick();
        assertEquals(ActivityCatchLink.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void caughtLinkIsDownloadedLaterOrNowFromItsRow() throws Exception {
        String zip = url(server, "/dir/a.zip");
        // The row shows the 20 MB given here, while the dialog below shows 2KB, the size the
        // server reports for the same URL.
        Const.getLinkDownload().add(new FileModel(zip, 20L * 1024 * 1024, "application/zip"));
        ActivityController<ActivityCatchLink> controller = Robolectric.buildActivity(ActivityCatchLink.class).setup();
        ActivityCatchLink catcher = controller.get();
        ListView list = (ListView) catcher.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("a.zip", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("20MB", ((TextView) row.findViewById(R.id.tv_file_size)).getText().toString());
        assertEquals(zip, ((TextView) row.findViewById(R.id.tv_link)).getText().toString());
        // The icon follows the zip MIME type.
        assertEquals(R.drawable.zip_icon, shadowOf(((ImageView) row.findViewById(R.id.iconItem)).getBackground()).getCreatedFromResId());

        // The download icon opens a dialog filled with the URL, the name from the URL's last
        // segment and the size.
        row.findViewById(R.id.download_ico).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(zip, ((TextView) dialog.findViewById(R.id.text_url)).getText().toString());
        assertEquals("a.zip", ((TextView) dialog.findViewById(R.id.text_file_name)).getText().toString());
        assertEquals(catcher.getString(R.string.filesize) + " 2KB", ((TextView) dialog.findViewById(R.id.tv_file_size)).getText().toString());
        dialog.findViewById(R.id.btn_dir_chooser).performClick();
        // chooseFolder confirms the chooser and passes its result back, and the dialog's path
        // field takes the chosen folder.
        String chosen = chooseFolder(catcher);
        assertEquals(chosen, ((TextView) dialog.findViewById(R.id.text_path)).getText().toString());

        // Download later records one task whose path joins the chosen folder and the file name.
        dialog.findViewById(R.id.btn_download_later).performClick();
        assertEquals(1, TasksManager.getImpl().getTaskCounts());
        assertEquals(zip, TasksManager.getImpl().get(0).getUrl());
        assertEquals(new File(chosen, "a.zip").getPath(), TasksManager.getImpl().get(0).getPath());

        row.findViewById(R.id.download_ico).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.text_path)).setText(folder.getRoot().getPath());
        ((TextView) dialog.findViewById(R.id.text_file_name)).setText("now.zip");
        // The path and name were edited first, so this makes a second task rather than reusing the
        // first, and the file is fetched.
        dialog.findViewById(R.id.btn_download).performClick();
        assertEquals(2, TasksManager.getImpl().getTaskCounts());
        // Waits until all 2048 bytes are on disk.
        waitFor(() -> new File(folder.getRoot(), "now.zip").length() == ZIP.length());

        // a folder chosen after the screen was made anew has no dialog to fill
        controller.recreate().get().onActivityResult(0, 1, new Intent().putExtra("selected_dir", chosen));
    }

    @Test
    public void historyOpensDeletesAndClearsVisitedPages() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The history is seeded straight into TinyDB with two links, each with a favicon file,
        // before the screen opens.
        ArrayList<Link> stored = new ArrayList<>();
        String longUrl = "http://127.0.0.1/a/very/long/address/of/a/page.html";
        for (String name : new String[]{"one.png", "two.png"}) {
            Link link = new Link(name.equals("one.png") ? "http://127.0.0.1/one" : longUrl);
            // The second link has no title and a URL longer than 30 characters, so its row shows
            // only the URL's first 30 characters.
            link.setTitle(name.equals("one.png") ? "One" : null);
            link.setFaviconFileName(name);
            new File(link.getsaveDirectory(browser), name).createNewFile();
            stored.add(link);
        }
        TinyDB tinyDb = new TinyDB(browser);
        tinyDb.putListObject(Const.KEY_HISTORY_BROWSER, stored);

        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_history));
        // The browser opens the history for a result, which is handed back later through
        // receiveResult.
        Intent open = shadowOf(browser).getNextStartedActivityForResult().intent;
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listViewSwipe);
        assertTrue(((BaseSwipListAdapter) list.getAdapter()).getSwipEnableByPosition(0));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("One", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(longUrl.substring(0, 30), ((TextView) second.findViewById(R.id.tv_name)).getText().toString());

        // Tapping a row's name opens its menu in the stub list's dialog; item 1 removes the row,
        // its stored entry and its favicon file.
        second.findViewById(R.id.tv_name).performClick();
        menuItem(1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, tinyDb.getListObject(Const.KEY_HISTORY_BROWSER, Link.class).size());
        assertTrue(!new File(stored.get(1).getsaveDirectory(browser), "two.png").exists());

        // Item 0 opens the page: the history screen finishes with RESULT_OK, and the browser loads
        // the URL from the result.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_icon).performClick();
        menuItem(0).performClick();
        assertTrue(history.isFinishing());
        assertEquals(HistoryActivity.RESULT_OK, shadowOf(history).getResultCode());
        shadowOf(browser).receiveResult(open, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals("http://127.0.0.1/one", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        // A second history screen built from the same intent, where the delete action clears every
        // entry and favicon file.
        HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertEquals(0, ((ListView) again.findViewById(R.id.listViewSwipe)).getAdapter().getCount());
        assertEquals(0, tinyDb.getListObject(Const.KEY_HISTORY_BROWSER, Link.class).size());
        assertTrue(!new File(stored.get(0).getsaveDirectory(browser), "one.png").exists());
        // The home button finishes the screen.
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(again.isFinishing());
    }

    /** The item at index in the swipe menu that was opened last. */
    private static View menuItem(int index) {
        // The first child of the dialog's content view is the row of item views that
        // smoothOpenMenu set, in the order the creator added them.
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(android.R.id.content);
        return ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(index);
    }
}
