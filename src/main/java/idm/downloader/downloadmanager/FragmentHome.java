/*
 * Inflates the download list, attaches a fresh TaskItemAdapter on each view creation and gives
 * TasksManager a weak reference to the fragment. It loads a banner ad that is shown once it loads.
 * postNotifyDataChanged may be called from any thread, because it posts the refresh to the UI
 * thread.
 */
package idm.downloader.downloadmanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

/**
 * Home screen listing download tasks. adapter and mainActivity are static so other classes can
 * refresh the list without a fragment reference. They always hold the most recently created view's
 * adapter and activity; the activity only weakly, and the adapter lets go of the list's view when
 * that view is destroyed, so neither keeps a destroyed screen.
 */
public class FragmentHome extends Fragment {


    private EditText inputLinkInput;
    private EditText inputPath;
    private EditText inputFilename;
    private TextView tverror;
    private String originalFilename;
    private ImageButton btnFolderPicker;
    private String defaultPathDownload;
    private String savePath;
    private static final int REQUEST_DIRECTORY = 0;
    private RecyclerView recyclerView;
    private AdView admobView;
    private TextView tvFileSize;
    private Button btnDownload;
    private ImageButton btnPaste;
    private CheckBox cbRememberDownloadPath;
    private View view;
    private AlertDialog dialogAddUrl;
    private static WeakReference<MainActivity> mainActivity;
    public static TaskItemAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_downloading, container, false);
        btnFolderPicker = (ImageButton) view.findViewById(R.id.btn_dir_chooser);
        btnDownload = (Button) view.findViewById(R.id.btn_download);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Replaced on every view creation, so refreshes always go to the current activity.
        mainActivity = new WeakReference<>((MainActivity) getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One assignment updates the static adapter and attaches it to the list.
        recyclerView.setAdapter(adapter = new TaskItemAdapter());
        TasksManager.getImpl().onCreate(new WeakReference<>(this));
        admobView = (AdView) view.findViewById(R.id.adView);
        loadAds();
        return view;
    }

    /**
     * Does nothing while there is no adapter or the activity has been collected.
     */
    public static void postNotifyDataChanged() {
        MainActivity activity = mainActivity != null ? mainActivity.get() : null;
        if (adapter != null && activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The static field is read again when the runnable runs, so the adapter
                    // current at that moment is notified.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
    }

    public FragmentHome() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching lets the adapter drop its hold on the destroyed list view.
        recyclerView.setAdapter(null);
    }

    public void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is made visible only in onAdLoaded; a failed load leaves its visibility as it
        // was.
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
