/*
 * Renders one row of the download list and handles taps on it. The adapter calls update() to bind
 * a task id and list position, then one of the three update* methods to draw the completed,
 * not-downloaded or in-progress state. previousSoFar carries the byte count from one
 * updateDownloading call to the next, and update() clears it when the id changes. A tap opens the
 * finished file with a matching app through TasksManager's model at the bound position. A long
 * press shows a DialogPlus menu whose items call back into TaskItemAdapter for that same position.
 */
package idm.downloader.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnItemClickListener;

import idm.downloader.downloadmanager.contextdialog.MenuAdapter;

import java.io.File;
import java.text.DecimalFormat;

public class TaskItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    /**
     * Receives the context-menu actions: remove, delete file, open folder, re-download and show
     * address.
     */
    private TaskItemAdapter taskItemAdapter;
    public int id;
    /**
     * Index into TasksManager's model list. The click handlers read it, so update() must have set
     * it to this row's current index.
     */
    public int position;
    public long fileSize;
    /**
     * Downloaded bytes at the previous updateDownloading call, used to work out the speed.
     */
    private long previousSoFar = 0;

    public TextView taskNameTv;
    public TextView taskStatusTv;
    public TextView taskSpeedTv;
    public TextView taskFileSizeTv;
    public TextView taskTimeLeftTv;
    public ProgressBar taskPb;
    public ImageView taskIcon;
    public Button taskActionBtn;


    /**
     * Kept as a field so the menu's item listener can dismiss the dialog after handling a choice.
     */
    private DialogPlus dialogPlus = null;

    public TaskItemViewHolder(View itemView, TaskItemAdapter adapter) {
        super(itemView);
        this.taskItemAdapter = adapter;
        taskNameTv = (TextView) findViewById(R.id.task_name_tv);
        taskStatusTv = (TextView) findViewById(R.id.task_status_tv);
        taskSpeedTv = (TextView) findViewById(R.id.task_speed_tv);
        taskFileSizeTv = (TextView) findViewById(R.id.task_file_size_tv);
        taskTimeLeftTv = (TextView) findViewById(R.id.task_time_tv);
        taskIcon = (ImageView) findViewById(R.id.task_icon);
        taskPb = (ProgressBar) findViewById(R.id.task_pb);
        taskActionBtn = (Button) findViewById(R.id.task_action_btn);
        itemView.setOnLongClickListener(this);

        itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks the model up by the bound position, not by id, so a stale position
                        // opens another task's file.
                        TasksManagerModel model = TasksManager.getImpl().get(position);
                        viewFile(v.getContext(),
                                model.getPath(),
                                model.getName());
                    }
                });
    }

    /**
     * Builds an ACTION_VIEW intent for the local file, with a MIME type guessed from the path's
     * extension.
     */
    private void viewFile(Context context, String mPath, String name) {
        Uri path = Uri.fromFile(new File(mPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, getIntentDataAndType(mPath));
        intent.putExtra(Intent.EXTRA_TITLE, name);
        // 跳转
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No Application found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Derives the MIME type from the text after the last dot. For example, "/sdcard/a.pdf" gives
     * ext "pdf" and that extension's type.
     */
    private String getIntentDataAndType(String mPath) {
        String ext = "";
        int i = mPath.lastIndexOf('.');
        // A dot at index 0 or no dot leaves ext empty rather than taking the whole name.
        if (i > 0) {
            ext = mPath.substring(i + 1);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            // The wildcard type lets the chooser offer any app when the extension is unknown.
            type = "*/*";
        }
        return type;
    }

    private View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void update(int id, int position) {
        // A holder rebound to another task starts its speed from zero, not the old task's bytes.
        if (this.id != id) previousSoFar = 0;
        this.id = id;
        this.position = position;
    }

    /**
     * Shows the finished state with a full bar (1 of 1). Time, size and speed are hidden because
     * they no longer change.
     */
    public void updateDownloaded() {
        Log.d("update downloaded", "downloaded");
        taskPb.setMax(1);
        taskPb.setProgress(1);
        taskStatusTv.setText(R.string.status_completed);
        taskActionBtn.setText(R.string.delete);
        //hide info time remain & speed
        taskTimeLeftTv.setVisibility(View.GONE); //hide
        taskFileSizeTv.setVisibility(View.GONE);
        taskSpeedTv.setVisibility(View.GONE);

    }

    /**
     * Shows a stopped task, either errored, paused or not yet started, with its partial progress
     * and size.
     */
    public void updateNotDownloaded(final int status, final long sofar, final long total) {
        // Without both counts the bar is drawn empty, since a percentage can't be formed.
        if (sofar > 0 && total > 0) {
            final float percent = sofar / (float) total;
            taskPb.setMax(100);
            // Example: sofar 512, total 1024 gives 0.5, so progress 50 of 100.
            taskPb.setProgress((int) (percent * 100));
        } else {
            taskPb.setMax(1);
            taskPb.setProgress(0);
        }

        switch (status) {
            case FileDownloadStatus.error:
                taskStatusTv.setText(R.string.status_error);
                taskActionBtn.setText(R.string.start);
                break;
            case FileDownloadStatus.paused:
                taskStatusTv.setText(R.string.status_pause);
                taskActionBtn.setText(R.string.resume);
                break;
            // Any status other than error or paused is shown as not started.
            default:
                taskStatusTv.setText(R.string.status_has_not_download);
                taskActionBtn.setText(R.string.start);
                break;
        }

        // Below 10240 KB the size is shown in whole KB. For example, total 5242880 bytes gives
        // "…/5120KB". Larger files use MB with one decimal.
        long fileSizeKb = total / 1024;
        long soFarKb = sofar / 1024;
        if (fileSizeKb < 10 * 1024) { //small size KB
            taskFileSizeTv.setText(soFarKb + "/" + fileSizeKb + "KB");
        } else { //upper size MB
            DecimalFormat df = new DecimalFormat("#.#");
            taskFileSizeTv.setText(df.format((double) sofar / (1024 * 1024)) + "/" + df.format((double) total / (1024 * 1024)) + "MB");
        }

        //hide info time remain
        taskTimeLeftTv.setVisibility(View.GONE); //hide
    }

    /**
     * Shows an active download. It sets the bar, status text, speed (only for the progress
     * status), size text and estimated time left, and ends with a pause button.
     */
    public void updateDownloading(int status, long sofar, long total, int speed) {
        final float percent = sofar
                / (float) total;
        //show info time remain & file size
        taskTimeLeftTv.setVisibility(View.VISIBLE);
        taskFileSizeTv.setVisibility(View.VISIBLE);

        taskPb.setMax(100);
        taskPb.setProgress((int) (percent * 100));

        //calculate download speed
        // Bytes gained since the previous call on this holder. The label says KB/s, so it matches
        // a real rate only when updates arrive one second apart.
        long delta = sofar - this.previousSoFar;
        long kb = delta / 1024;

        switch (status) {
            case FileDownloadStatus.pending:
                taskStatusTv.setText(R.string.status_pending);
                break;
            case FileDownloadStatus.started:
                taskStatusTv.setText(R.string.status_started);
                break;
            case FileDownloadStatus.connected:
                taskStatusTv.setText(R.string.status_connected);
                break;
            case FileDownloadStatus.progress:
                taskStatusTv.setText(R.string.status_progress);
                taskSpeedTv.setText(kb + "KB/s");
                taskSpeedTv.setVisibility(View.VISIBLE);
                break;
            default:
                // Unlisted statuses are shown through a format string that takes the raw status
                // code.
                taskStatusTv.setText(DownloadApplication.CONTEXT.getString(R.string.status_downloading, status));
                break;
        }
        // Saved only after delta is computed, so the next call measures the bytes gained since
        // this one.
        previousSoFar = sofar;

        long fileSizeKb = total / 1024;
        long soFarKb = sofar / 1024;
        if (fileSizeKb < 10 * 1024) { //small size KB
            taskFileSizeTv.setText(soFarKb + "/" + fileSizeKb + "KB");
        } else { //upper size MB
            DecimalFormat df = new DecimalFormat("#.#");
            taskFileSizeTv.setText(df.format((double) sofar / (1024 * 1024)) + "/" + df.format((double) total / (1024 * 1024)) + "MB");
        }


        // Skipped when no bytes arrived, which also avoids dividing by zero; the old time text
        // stays.
        if (kb > 0) {
            // Seconds left is the remaining KB divided by this update's KB delta. Example: 20480
            // KB total, 10240 KB done, kb 100 gives 102 s, shown as 1 min 42 s.
            long secondRemain = (fileSizeKb - soFarKb) / kb;

            long hour = secondRemain / 3600; //discard remainder
            long min = secondRemain % 3600 / 60;
            long sec = secondRemain % 60;

            String strDuration;
            // Below 60 s only seconds are shown, below an hour minutes and seconds, otherwise
            // hours, minutes and seconds.
            if (secondRemain < 60) {
                strDuration = String.format(DownloadApplication.CONTEXT.getString(R.string.remain_time_second), secondRemain);
            } else if (secondRemain < 60 * 60 && secondRemain >= 60) {
                strDuration = String.format(DownloadApplication.CONTEXT.getString(R.string.remain_time_minute), min, sec);
            } else {
                strDuration = String.format(DownloadApplication.CONTEXT.getString(R.string.remain_time_hour), hour, min, sec);
            }

            taskTimeLeftTv.setText(strDuration);
        }
        taskActionBtn.setText(R.string.pause);
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean onLongClick(View view) {
        Log.d("position long click", "" + position);
        // The position is captured at press time, so the chosen action applies to this row.
        int positionViewHolder = position;

        String[] menulist = view.getContext().getResources().getStringArray(R.array.context_menu);

        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                switch (position) {
                    case 0:
                        //delete
                        taskItemAdapter.removeDownload(view.getContext(), positionViewHolder);
                        break;
                    case 1:
                        //delete download and file
                        taskItemAdapter.removeFileDownloaded(view.getContext(), positionViewHolder);
                        break;
                    case 2:
                        //open folder containing file
                        taskItemAdapter.openFolder(view.getContext(), positionViewHolder);
                        break;
                    case 3:
                        //download again
                        taskItemAdapter.reDownload(TaskItemViewHolder.this);
                        break;
                    case 4:
                        //get download address
                        taskItemAdapter.getDownloadAddress(view.getContext(), TaskItemViewHolder.this);
                        break;
                    default:
                        break;
                }
                dialogPlus.dismiss();
            }
        };
        MenuAdapter adapter = new MenuAdapter(view.getContext(), R.layout.dialog_menu_list_item, menulist);

        final DialogPlusBuilder builder = DialogPlus.newDialog(view.getContext())
                .setAdapter(adapter)
                .setCancelable(true)
                .setExpanded(true) // This will enable the expand feature
                ;

        builder.setOnItemClickListener(itemClickListener);
        // The dialog is created before it is shown, so dialogPlus is set before any item click can
        // reach dismiss().
        dialogPlus = builder.create();
        dialogPlus.show();
        return true;
    }
}
