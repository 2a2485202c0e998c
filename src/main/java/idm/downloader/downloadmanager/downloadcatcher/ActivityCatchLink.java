/*
 * Lists captured download links and lets the user start a download for any of them. onCreate
 * copies the links held by Const into a local list, shows it through DownloadLinkAdapter, and
 * loads a banner ad. Each row's download icon carries its FileModel as a tag; the shared click
 * listener reads that tag, opens a DownloadDialog for the model's URL, and has the dialog's
 * chooser button launch a directory chooser. The chosen directory comes back through
 * onActivityResult, which writes it into the path field of the dialog held in downloadDialog.
 */
package idm.downloader.downloadmanager.downloadcatcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import idm.downloader.downloadmanager.Const;
import idm.downloader.downloadmanager.DownloadDialog;
import idm.downloader.downloadmanager.R;
import idm.downloader.downloadmanager.model.FileModel;

import java.util.ArrayList;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

public class ActivityCatchLink extends AppCompatActivity {
    private AdView admobView;
    private ListView listView;
    private DownloadLinkAdapter downloadLinkAdapter;
    private DownloadDialog downloadDialog;
    private List<FileModel>listDownloadLink;

    /**
     * Public so the adapter can attach this one listener to every row; it depends on the clicked
     * view's tag being a FileModel, as set in DownloadLinkAdapter.getView.
     */
    public View.OnClickListener listenerDownloadButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final FileModel model = (FileModel)view.getTag();
            // Each click replaces the field with a new dialog, so only the most recent dialog
            // receives the directory picked in the chooser.
            downloadDialog = new DownloadDialog(ActivityCatchLink.this);
            downloadDialog.setDownloadUrl(model.getUrl());

            downloadDialog.createDialog();

            // The chooser is started from the activity with startActivityForResult, so its result
            // comes back to onActivityResult below, matched by the dialog's REQUEST_DIRECTORY.
            downloadDialog.btnOpenChooser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent chooserIntent = downloadDialog.getIntentDirectoryChooser();
                    startActivityForResult(chooserIntent,downloadDialog.REQUEST_DIRECTORY);

                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_link);

        listView = (ListView)findViewById(R.id.listview);
        admobView = (AdView)findViewById(R.id.adView);

        loadAds();

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null){
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Copies the links into a list owned by this screen, so later additions to or removals
        // from the Const collection do not change what the adapter shows.
        listDownloadLink = new ArrayList<>();
        listDownloadLink.addAll(Const.getLinkDownload());

        downloadLinkAdapter = new DownloadLinkAdapter(this,R.layout.item_link,listDownloadLink);
        listView.setAdapter(downloadLinkAdapter);


    }

    /**
     * The banner is made visible only once an ad has loaded; a failed load leaves it with the
     * visibility the layout gives it.
     */
    public void loadAds(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        admobView.loadAd(adRequest);

        admobView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                admobView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // A directory was selected in the chooser. A screen made anew while the chooser was open
        // has no dialog to fill.
        if(downloadDialog != null && requestCode == downloadDialog.REQUEST_DIRECTORY && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED){
            // The chooser returns the path in the "selected_dir" extra, and that path replaces
            // whatever the dialog's path field was showing.
            String dirSelected = data.getStringExtra("selected_dir");
            downloadDialog.inputPath.setText(dirSelected);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like the back key, and the item is still passed on to the
        // superclass afterwards.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
