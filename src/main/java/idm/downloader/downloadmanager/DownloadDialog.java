/*
 * Builds the add-URL dialog for any Context and prefills the save path from the "download_dialog"
 * preferences. A watcher on the URL field derives the file name and a size label. One listener,
 * shared by both download buttons, validates the fields and then either starts a download at once
 * or only records it in TasksManager. setDownloadUrl must be called before createDialog, which
 * copies the URL into the field. createDialog must run before any click, since the listener reads
 * the views it assigns.
 */
package idm.downloader.downloadmanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class DownloadDialog implements View.OnClickListener {

    public EditText inputLinkInput;
    public EditText inputPath;
    public EditText inputFilename;
    private TextView tverror;
    private String originalFilename;
    private String defaultPathDownload;
    public ImageButton btnOpenChooser;
    public int REQUEST_DIRECTORY = 0;
    private TextView tvFileSize;
    private String downloadUrl;
    private Context context;
    private CheckBox cbRememberDownloadPath;
    private AlertDialog dialogAddUrl;

    public DownloadDialog(Context context) {
        this.context = context;
    }

    /**
     * Read once, when createDialog copies it into the URL field; a later call does not change an
     * open dialog.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void createDialog() {
        // This preferences file holds two keys: "remember_path" (boolean) and "download_path" (the
        // last remembered folder).
        final SharedPreferences downloadDialogSharedPreferences = context.getSharedPreferences("download_dialog", Context.MODE_PRIVATE);
        boolean isRemember = downloadDialogSharedPreferences.getBoolean("remember_path", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.dialog_add_url, null);
        builder.setView(view);
        builder.setTitle(context.getString(R.string.add_url));
        inputLinkInput = (EditText) view.findViewById(R.id.text_url);
        inputPath = (EditText) view.findViewById(R.id.text_path);
        inputFilename = (EditText) view.findViewById(R.id.text_file_name);
        tverror = (TextView) view.findViewById(R.id.tv_error);
        tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
        cbRememberDownloadPath = (CheckBox) view.findViewById(R.id.remember_path);
        btnOpenChooser = (ImageButton) view.findViewById(R.id.btn_dir_chooser);
        cbRememberDownloadPath.setChecked(isRemember);
        // The public Downloads folder serves twice: as the prefill when nothing is remembered, and
        // as the fallback when the path field is empty at click time.
        defaultPathDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
        // Falls back to the default, so a checked box with nothing stored yet still shows the
        // Downloads folder.
        String pathLastRemember = downloadDialogSharedPreferences.getString("download_path", defaultPathDownload);
        if (isRemember) {
            inputPath.setText(pathLastRemember);
        } else {
            inputPath.setText(defaultPathDownload);
        }
        ImageButton btnPaste = (ImageButton) view.findViewById(R.id.btn_paste);
        ImageButton btnClear = (ImageButton) view.findViewById(R.id.btn_clear);
        ImageButton btnDirChooser = (ImageButton) view.findViewById(R.id.btn_dir_chooser);
        Button btnDownloadNow = (Button) view.findViewById(R.id.btn_download);
        Button btnDownloadLater = (Button) view.findViewById(R.id.btn_download_later);
        inputLinkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable str) {
                String link = inputLinkInput.getText().toString();
                if (!link.equals("")) {
                    originalFilename = Util.getFileName(link);
                    inputFilename.setText(originalFilename);
                    // An empty result is taken to mean the size is unknown, and the label is
                    // hidden.
                    String fileSize = Util.getFileSizeText(context, link);
                    if (!fileSize.equals("")) {
                        tvFileSize.setText(fileSize);
                        tvFileSize.setVisibility(View.VISIBLE);
                    } else {
                        tvFileSize.setVisibility(View.GONE);
                    }
                }
            }
        });
        cbRememberDownloadPath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The path is stored only at the moment the box is checked. Later edits to the
                // path field are not saved unless the box is toggled again. commit() writes
                // synchronously.
                downloadDialogSharedPreferences.edit().putBoolean("remember_path", isChecked).commit();
                if (isChecked) {
                    downloadDialogSharedPreferences.edit().putString("download_path", inputPath.getText().toString()).commit();
                }
            }
        });
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Set after the watcher is attached, so a passed-in URL also fills the file name and size.
        inputLinkInput.setText(downloadUrl);
        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipData clip = clipboard.getPrimaryClip();
                // Only the first clip item is used. A clip without text leaves the field
                // unchanged.
                ClipData.Item item = clip != null ? clip.getItemAt(0) : null;
                if (item != null && item.getText() != null) {
                    String url = item.getText().toString();
                    inputLinkInput.setText(url);
                }
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputFilename.setText("");
            }
        });

        // Both buttons share one listener, which tells them apart by view id.
        btnDownloadNow.setOnClickListener(downloadTask);
        btnDownloadLater.setOnClickListener(downloadTask);
        // Kept in a field so that the click listener can dismiss it after a successful add.
        dialogAddUrl = builder.create();
        dialogAddUrl.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }


    private View.OnClickListener downloadTask = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TasksManager tasksManager = TasksManager.getImpl();
            String url = inputLinkInput.getText().toString();
            String path = inputPath.getText().toString();
            String filename = inputFilename.getText().toString();
            if (path.equals("")) path = defaultPathDownload;
            if (url.equals("")) {
                tverror.setText(context.getString(R.string.error));
                tverror.setVisibility(View.VISIBLE);
            } else if (!Const.urlPattern.matcher(url).matches()) {
                inputLinkInput.setText("http://" + url);
            } else {
                if (filename.equals("")) {

                    tverror.setText(context.getString(R.string.error_filename));
                    tverror.setVisibility(View.VISIBLE);

                } else {
                    // Example: "/storage/emulated/0/Download" plus "a.zip" gives
                    // "/storage/emulated/0/Download/a.zip".
                    String fullPath = path + File.separator + filename;
                    if (view.getId() == R.id.btn_download) {
                        // Download-now records the task, builds a FileDownloader task whose
                        // progress callbacks come at most once per 1000 ms to the home adapter's
                        // listener, registers it with TasksManager and only then starts it.
                        tasksManager.addTask(url, fullPath, filename);
                        FragmentHome.postNotifyDataChanged();
                        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                                .setPath(fullPath)
                                .setCallbackProgressMinInterval(1000)
                                .setListener(FragmentHome.adapter.taskDownloadListener);
                        TasksManager.getImpl().addTaskForViewHolder(task);
                        task.start();

                    } else {
                        tasksManager.addTask(url, fullPath, filename);
                    }
                    // Both buttons end here, refreshing the list and closing the dialog. The error
                    // branches above leave the dialog open for correction.
                    FragmentHome.postNotifyDataChanged();
                    dialogAddUrl.dismiss();
                }
            }
        }
    };

    /**
     * Only builds the intent; the caller must launch it. The chooser accepts read-only folders and
     * offers an editable "New Folder" name.
     */
    public Intent getIntentDirectoryChooser() {
        final Intent chooserIntent = new Intent(context, DirectoryChooserActivity.class);
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("New Folder")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
        return chooserIntent;
    }

}
