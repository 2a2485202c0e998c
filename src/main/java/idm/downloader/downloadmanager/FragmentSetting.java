/*
 * Settings screen backed by the SettingHelper singleton. The notify toggle saves on each click.
 * The connection seek bar only mirrors its value into a label. The file-type text is saved when
 * the fragment stops. A privacy link opens a URL from resources, and a banner ad becomes visible
 * once loaded.
 */
package idm.downloader.downloadmanager;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FragmentSetting extends Fragment {
    private AdView admobView;
    private View view;
    private DiscreteSeekBar sbConnection;
    private TextView tvConnectionNumber;
    private EditText editTextFileType;
    private ToggleButton toggleEnableNotify;
    private SettingHelper settingHelper;
    private TextView tvPrivacy;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Created from the activity each time the view is built; every load and save below goes
        // through this instance.
        settingHelper = SettingHelper.getInstance(getActivity());
        toggleEnableNotify = (ToggleButton) view.findViewById(R.id.toggle_notify);
        sbConnection = (DiscreteSeekBar) view.findViewById(R.id.sb_connection);
        sbConnection.setScrubberColor(Color.YELLOW);
        sbConnection.setThumbColor(Color.YELLOW, Color.GREEN);
        editTextFileType = (EditText) view.findViewById(R.id.edit_text_file_type);
        tvConnectionNumber = (TextView) view.findViewById(R.id.tv_connection_number);
        toggleEnableNotify.setChecked(settingHelper.getNotifySetting());
        // Concatenating with "" makes a String, because setText with a bare int would be read as a
        // resource id.
        tvConnectionNumber.setText("" + settingHelper.getConnecionDownload());
        sbConnection.setProgress(settingHelper.getConnecionDownload());
        editTextFileType.setText(settingHelper.getFileTypes());
        sbConnection.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                // Only the label follows the bar; no setting is written here.
                tvConnectionNumber.setText("" + value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        toggleEnableNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves on click, reading the state the toggle has already switched to.
                settingHelper.saveNotifySetting(toggleEnableNotify.isChecked());
            }
        });
        tvPrivacy = (TextView) view.findViewById(R.id.privacy);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the URL held in the privacy_url string with whatever app handles
                // ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(intent);
            }
        });
        admobView = (AdView) view.findViewById(R.id.adView);
        loadAds();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving in onStop stores the typed file types exactly as entered whenever the screen
        // leaves the foreground.
        settingHelper.saveFileTypes(editTextFileType.getText().toString());

    }

    public void loadAds() {
        // Same pattern as the home screen: the banner stays hidden until onAdLoaded runs.
        AdRequest adRequest = new AdRequest.Builder().build();
        admobView.loadAd(adRequest);
        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                admobView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }
}
