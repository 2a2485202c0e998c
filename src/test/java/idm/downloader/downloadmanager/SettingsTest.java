/*
 * Checks the settings screen of MainActivity: its defaults, that changed values outlive the
 * activity and come back on the next one and through SettingHelper, and that the privacy entry
 * opens a link.
 */
package idm.downloader.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class SettingsTest extends TestHost {

    /**
     * Builds and resumes a MainActivity, picks the settings item and idles the main looper, so the
     * settings fragment is in place before its views are looked up.
     */
    private ActivityController<MainActivity> openSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void settingsAreSavedAndShownNextTime() {
        ActivityController<MainActivity> controller = openSettings();
        MainActivity activity = controller.get();
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggle_notify);
        // The defaults are notifications on and 3 connections, shown both by the label and by the
        // seek bar's position.
        assertTrue(toggle.isChecked());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_connection_number)).getText().toString());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.sb_connection)).getProgress());
        toggle.performClick();
        ((EditText) activity.findViewById(R.id.edit_text_file_type)).setText("zip mp3");
        ((SeekBar) activity.findViewById(R.id.sb_connection)).setProgress(7);
        // Moving the seek bar to 7 updates the label at once.
        assertEquals("7", ((TextView) activity.findViewById(R.id.tv_connection_number)).getText().toString());
        // The first activity is ended before the next one is built, so the values checked below
        // must have been kept, not merely held by that activity.
        controller.pause().stop().destroy();

        MainActivity next = openSettings().get();
        assertFalse(((ToggleButton) next.findViewById(R.id.toggle_notify)).isChecked());
        assertEquals("zip mp3", ((EditText) next.findViewById(R.id.edit_text_file_type)).getText().toString());
        assertEquals("zip mp3", SettingHelper.getInstance(next).getFileTypes());

        // The privacy entry starts a view intent on the URL from the string resources.
        next.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(next.getString(R.string.privacy_url), privacy.getDataString());
    }
}
