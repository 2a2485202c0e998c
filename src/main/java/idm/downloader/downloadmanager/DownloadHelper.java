/*
 * Shows the same add-URL dialog, tied to an AppCompatActivity so that its folder button can launch
 * the directory chooser for a result. The path always starts at the Downloads folder, and the URL
 * is prefilled from the clipboard when that text forms a valid URL. The shared download listener
 * validates the fields, fetches the remote size on each click, and then either starts the download
 * or only records it. createDialog must run before any click, because the listener reads the views
 * and adapter it sets.
 */
package idm.downloader.downloadmanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class DownloadHelper {

    /**
     * Needs an activity, not a plain Context, for getLayoutInflater and startActivityForResult.
     */
    private AppCompatActivity context;
    public EditText inputLinkInput;
    public EditText inputPath;
    public EditText inputFilename;
    public TextView tverror;
    private String originalFilename;
    public ImageButton btnFolderPicker;
    private String defaultPathDownload;
    /**
     * The chooser's result comes back to the activity's onActivityResult under this code.
     */
    private static final int REQUEST_DIRECTORY = 0;
    public AlertDialog dialogAddUrl;
    public TextView tvFileSize;
    public Button btnDownload;
    public ImageButton btnPaste;
    private TaskItemAdapter adapter;

    public DownloadHelper(AppCompatActivity context) {
        this.context = context;
    }

    public void createDialog() {
        // Captured once per dialog, so the download callbacks go to the adapter that existed when
        // the dialog was opened.
        adapter = FragmentHome.adapter;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_add_url, null);
        builder.setView(view);
        builder.setTitle(context.getString(R.string.add_url));
        inputLinkInput = (EditText) view.findViewById(R.id.text_url);
        inputPath = (EditText) view.findViewById(R.id.text_path);
        inputFilename = (EditText) view.findViewById(R.id.text_file_name);
        tverror = (TextView) view.findViewById(R.id.tv_error);
        tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
        btnFolderPicker = (ImageButton) view.findViewById(R.id.btn_dir_chooser);
        btnDownload = (Button) view.findViewById(R.id.btn_download);
        defaultPathDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
        // No remembered path here: every dialog starts at the default folder.
        inputPath.setText(defaultPathDownload);

        ImageButton btnPasteButton = (ImageButton) view.findViewById(R.id.btn_paste);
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
                }
            }
        });

        // The clipboard URL is set after the watcher is attached, so it also fills the filename.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        ClipData.Item item = clip != null ? clip.getItemAt(0) : null;
        if (item != null && item.getText() != null) {
            String url = item.getText().toString();
            // A missing scheme is added before the check; the text is used only if
            // URLUtil.isValidUrl accepts the result, and otherwise the field stays empty.
            if (!Const.urlPattern.matcher(url).matches()) {
                url = "http://" + url;
            }
            if (URLUtil.isValidUrl(url))
                inputLinkInput.setText(url);
        }
        btnPasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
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

        btnDirChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDirectoryChooser(context);
            }
        });
        btnDownloadNow.setOnClickListener(downloadTask);
        btnDownloadLater.setOnClickListener(downloadTask);
        dialogAddUrl = builder.create();
        dialogAddUrl.show();
    }


    /**
     * The passed activity receives the chosen folder through startActivityForResult.
     */
    public void showDirectoryChooser(AppCompatActivity context) {
        final Intent chooserIntent = new Intent(context, DirectoryChooserActivity.class);
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("New Folder")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

        context.startActivityForResult(chooserIntent, REQUEST_DIRECTORY);

    }


    private View.OnClickListener downloadTask = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TasksManager tasksManager = TasksManager.getImpl();
            String url = inputLinkInput.getText().toString();
            String path = inputPath.getText().toString();
            long fileSize = Util.getFileSizeFromuURL(url);
            String filename = inputFilename.getText().toString();
            if (fileSize != 0) {
                tvFileSize.setText(fileSize + "");
                tvFileSize.setVisibility(View.VISIBLE);
            } else {
                tvFileSize.setVisibility(View.GONE);

            }
            if (filename.equals("")) filename = originalFilename;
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
                    String fullPath = path + File.separator + filename;
                    // Same flow as in the Context-based dialog: record, build with 1000 ms
                    // progress callbacks, register with TasksManager, then start.
                    if (view.getId() == R.id.btn_download) {
                        tasksManager.addTask(url, fullPath, filename);
                        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                                .setPath(fullPath)
                                .setCallbackProgressMinInterval(1000)
                                .setListener(adapter.taskDownloadListener);
                        TasksManager.getImpl().addTaskForViewHolder(task);
                        task.start();

                    } else {
                        tasksManager.addTask(url, fullPath, filename);
                    }
                    // Reached only when a task was added; the error branches keep the dialog open.
                    FragmentHome.postNotifyDataChanged();
                    dialogAddUrl.dismiss();
                }
            }

        }
    };

}
