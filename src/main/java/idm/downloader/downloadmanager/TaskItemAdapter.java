package idm.downloader.downloadmanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;

/**
 * The downloads list: one row per task in TasksManager. taskDownloadListener keeps the row of a
 * running task (its tag, set by TasksManager.updateViewHolder) showing the task's state.
 */
public class TaskItemAdapter extends RecyclerView.Adapter<TaskItemViewHolder> {

    public FileDownloadListener taskDownloadListener = new FileDownloadSampleListener() {

        // The tag is dropped when the holder was rebound to another task.
        private TaskItemViewHolder checkCurrentHolder(BaseDownloadTask task) {
            TaskItemViewHolder holder = (TaskItemViewHolder) task.getTag();
            if (holder == null || holder.id != task.getId()) {
                return null;
            }
            return holder;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskItemViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                holder.updateDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes, task.getSpeed());
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskItemViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                holder.updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes, task.getSpeed());
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            TaskItemViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                holder.updateNotDownloaded(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
            }
            TasksManager.getImpl().removeTaskForViewHolder(task.getId());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskItemViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                holder.updateNotDownloaded(FileDownloadStatus.paused, soFarBytes, totalBytes);
            }
            TasksManager.getImpl().removeTaskForViewHolder(task.getId());
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            TaskItemViewHolder holder = checkCurrentHolder(task);
            if (holder != null) {
                holder.updateDownloaded();
            }
            TasksManager.getImpl().removeTaskForViewHolder(task.getId());
        }
    };

    /**
     * The row's button acts on what it shows: pause, start or resume, and delete on a completed row.
     */
    private View.OnClickListener taskActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskItemViewHolder holder = (TaskItemViewHolder) v.getTag();
            CharSequence action = holder.taskActionBtn.getText();
            Context context = v.getContext();
            if (action.equals(context.getString(R.string.pause))) {
                FileDownloader.getImpl().pause(holder.id);
            } else if (action.equals(context.getString(R.string.delete))) {
                removeDownload(context, holder.position);
            } else {
                startDownload(holder, false);
            }
        }
    };

    private void startDownload(TaskItemViewHolder holder, boolean force) {
        TasksManagerModel model = TasksManager.getImpl().getById(holder.id);
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setForceReDownload(force)
                .setCallbackProgressMinInterval(1000)
                .setListener(taskDownloadListener);
        TasksManager.getImpl().addTaskForViewHolder(task);
        TasksManager.getImpl().updateViewHolder(holder.id, holder);
        task.start();
    }

    @Override
    public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        TaskItemViewHolder holder = new TaskItemViewHolder(view, this);
        holder.taskActionBtn.setOnClickListener(taskActionOnClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(TaskItemViewHolder holder, int position) {
        TasksManager manager = TasksManager.getImpl();
        TasksManagerModel model = manager.get(position);
        holder.update(model.getId(), position);
        holder.taskActionBtn.setTag(holder);
        holder.taskNameTv.setText(model.getName());
        holder.taskIcon.setImageDrawable(Util.getDrawableByFileType(Uri.fromFile(new File(model.getPath()))));
        manager.updateViewHolder(holder.id, holder);

        int status = manager.getStatus(model.getId(), model.getPath());
        long soFar = manager.getSoFar(model.getId());
        long total = manager.getTotal(model.getId());
        if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started
                || status == FileDownloadStatus.connected || status == FileDownloadStatus.progress) {
            holder.updateDownloading(status, soFar, total, manager.getDownloadSpeed(model.getId()));
        } else if (manager.isDownloaded(status) && new File(model.getPath()).exists()) {
            holder.updateDownloaded();
        } else {
            holder.updateNotDownloaded(status, soFar, total);
        }
    }

    @Override
    public int getItemCount() {
        return TasksManager.getImpl().getTaskCounts();
    }

    public void removeDownload(Context context, int position) {
        FileDownloader.getImpl().pause(TasksManager.getImpl().get(position).getId());
        TasksManager.getImpl().remove(position);
        notifyDataSetChanged();
    }

    public void removeFileDownloaded(Context context, int position) {
        TasksManagerModel model = TasksManager.getImpl().get(position);
        removeDownload(context, position);
        new File(model.getPath()).delete();
    }

    public void openFolder(Context context, int position) {
        File folder = new File(TasksManager.getImpl().get(position).getPath()).getParentFile();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(folder), "resource/folder");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No Application found", Toast.LENGTH_SHORT).show();
        }
    }

    public void reDownload(TaskItemViewHolder holder) {
        startDownload(holder, true);
    }

    public void getDownloadAddress(Context context, TaskItemViewHolder holder) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", TasksManager.getImpl().getById(holder.id).getUrl()));
    }
}
