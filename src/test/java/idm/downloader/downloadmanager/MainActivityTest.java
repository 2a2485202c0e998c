/*
 * Checks that MainActivity opens with FragmentHome in its container, with the ad view hidden and
 * the task list backed by a TaskItemAdapter. It also checks that the settings menu item swaps
 * FragmentSetting into the same container, again with its ad view hidden.
 */
package idm.downloader.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class MainActivityTest extends TestHost {

    @Test
    public void opensDownloadsListAndReachesSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper, so pending fragment transactions commit before
        // the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(home instanceof FragmentHome);
        assertEquals(View.GONE, home.getView().findViewById(R.id.adView).getVisibility());
        assertTrue(((android.support.v7.widget.RecyclerView) home.getView().findViewById(R.id.recycler_view)).getAdapter() instanceof TaskItemAdapter);

        // The menu item is faked with only the settings id, and the new fragment shows in the
        // container only after the looper is idled again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment setting = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(setting instanceof FragmentSetting);
        assertTrue(setting.getView().isShown());
        assertEquals(View.GONE, setting.getView().findViewById(R.id.adView).getVisibility());
    }
}
