package idm.downloader.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Plays the host's parts for the tests: Android's binding of FileDownloader's service, a local
 * HTTP server, and waiting on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHost {

    /** Gives Robolectric the binder of FileDownloader's service, and free space, as Android would. */
    @Before
    public void bindHost() {
        ShadowStatFs.registerStats("/", 1024, 1024, 1024);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get();
        IBinder binder = service.onBind(bind);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    /**
     * Lets the messages still on their way reach the main looper first: FileDownloader stops
     * delivering for good when Robolectric drops one between tests.
     */
    @After
    public void resetHost() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0, quiet = 0; i < 100 && quiet < 5; i++) {
            quiet = looper.isIdle() && looper.getNextScheduledTaskTime().isZero() ? quiet + 1 : 0;
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // the singletons that outlive one test's application
        FileDownloader.getImpl().unBindService();
        TasksManager.tm = null;
        FragmentHome.adapter = null;
        Const.getLinkDownload().clear();
    }

    /**
     * Serves path -> {content type, body}. HEAD gets the headers with the length; a Range request
     * gets 206 with that part of the body and Content-Range, as servers answer.
     */
    public static HttpServer serve(final String[][] files) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (final String[] file : files) {
            server.createContext(file[0], exchange -> {
                byte[] body = file[2].getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", file[1]);
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null) {
                    String[] bounds = range.substring("bytes=".length()).split("-", -1);
                    int from = Integer.parseInt(bounds[0]);
                    int to = bounds[1].isEmpty() ? body.length - 1 : Integer.parseInt(bounds[1]);
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                    body = Arrays.copyOfRange(body, from, to + 1);
                }
                boolean head = exchange.getRequestMethod().equals("HEAD");
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : body.length);
                if (!head) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
        }
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Opens the folder chooser that the opener started, confirms its folder and hands the result back. */
    public static String chooseFolder(Activity opener) {
        Intent intent = shadowOf(opener).getNextStartedActivity();
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
        chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        ShadowActivity result = shadowOf(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(1, result.getResultCode());
        shadowOf(opener).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        return result.getResultIntent().getStringExtra("selected_dir");
    }

    /** Runs the main looper in small steps until the condition holds, for about 15 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!condition.call()) {
            throw new AssertionError("condition not reached");
        }
    }
}
