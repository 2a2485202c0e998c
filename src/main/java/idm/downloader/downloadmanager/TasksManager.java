/*
 * Keeps the list of download tasks in memory and in the database, and wraps the FileDownloader
 * service for status and size queries. On creation it loads every stored task and then adds each
 * URL in Const.BIG_FILE_URLS. addTask returns an existing model whose id equals
 * FileDownloadUtils.generateId(url, path) instead of inserting another. A sparse array maps task
 * ids to live BaseDownloadTask objects so view holders can be attached to them. onCreate binds the
 * service and listens for connection changes to refresh FragmentHome, and onDestroy removes the
 * listener and drops the live tasks.
 */
package idm.downloader.downloadmanager;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class TasksManager {
    private static final class HolderClass {
        private final static TasksManager INSTANCE = new TasksManager();
    }

    /**
     * Creates the shared instance on first call and returns it afterwards. The first call loads
     * all tasks from the database.
     */
    public static TasksManager getImpl() {
        if(tm == null) {
            tm = new TasksManager();
            return tm;
        }
        return tm;
    }
    public static TasksManager tm;

    /**
     * Live download tasks keyed by task id; filled and emptied by the view-holder methods and
     * cleared by releaseTask().
     */
    private SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
    private TasksManagerDBController dbController;
    /**
     * In-memory copy of the stored tasks. List positions are the positions the view holders bind
     * to.
     */
    private List<TasksManagerModel> modelList;

    private FileDownloadConnectListener listener;

    private TasksManager() {
        dbController = new TasksManagerDBController();
        modelList = dbController.getAllTasks();
        initDemo();
    }

    private void initDemo() {
        int size = Const.BIG_FILE_URLS.length;
        for (int i = 0; i < size; i++) {
            String url = Const.BIG_FILE_URLS[i];
            String name = Util.getFileName(url);
            this.addTask(url, name);
        }
    }

    public void addTaskForViewHolder(final BaseDownloadTask task) {
        taskSparseArray.put(task.getId(), task);
    }

    public void removeTaskForViewHolder(final int id) {
        taskSparseArray.remove(id);
    }

    /**
     * Attaches the holder as the running task's tag. Does nothing when no task is registered under
     * the id.
     */
    public void updateViewHolder(final int id, final TaskItemViewHolder holder) {
        final BaseDownloadTask task = taskSparseArray.get(id);
        if (task == null) {
            return;
        }
        task.setTag(holder);
    }

    /**
     * Returns 0 for a task that is not registered here.
     */
    public int getDownloadSpeed(final int id) {
        BaseDownloadTask task = taskSparseArray.get(id);
        if (task == null) {
            return 0;
        }
        return task.getSpeed();
    }

    public void releaseTask() {
        taskSparseArray.clear();
    }

    /**
     * Any earlier listener is removed first, so only one is registered at a time.
     */
    private void registerServiceConnectionListener(final WeakReference<FragmentHome> activityWeakReference) {
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }
        listener = new FileDownloadConnectListener() {

            @Override
            public void connected() {
                // The weak reference lets the fragment be collected; once it is gone, connection
                // changes no longer trigger a refresh.
                if (activityWeakReference == null
                        || activityWeakReference.get() == null) {
                    return;
                }
                Log.d("service con listenter", activityWeakReference.toString());
                FragmentHome.postNotifyDataChanged();
            }

            @Override
            public void disconnected() {
                if (activityWeakReference == null
                        || activityWeakReference.get() == null) {
                    return;
                }

                Log.d("service dis listenter", activityWeakReference.toString());
                FragmentHome.postNotifyDataChanged();
            }
        };

        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    private void unregisterServiceConnectionListener() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
    }

    /**
     * Binds the service and registers the listener only when not yet connected.
     */
    public void onCreate(final WeakReference<FragmentHome> activityWeakReference) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            registerServiceConnectionListener(activityWeakReference);
        }
    }

    public void onDestroy() {
        unregisterServiceConnectionListener();
        releaseTask();
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    public TasksManagerModel get(final int position) {
        return modelList.get(position);
    }

    /**
     * Removes the entry from the list first, then from the database by its id. The result reports
     * only the database removal.
     */
    public boolean remove(final int position) {
        final TasksManagerModel model = get(position);
        modelList.remove(position);
        return dbController.removeTask(model.getId());
    }

    /**
     * Linear search over the list. Returns null when no model has the id.
     */
    public TasksManagerModel getById(final int id) {
        for (TasksManagerModel model : modelList) {
            if (model.getId() == id) {
                return model;
            }
        }

        return null;
    }

    public int getStatus(final int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public long getTotal(final int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(final int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public int getTaskCounts() {
        return modelList.size();
    }

    public TasksManagerModel addTask(final String url, String name) {
        return addTask(url, createPath(url), name);
    }

    /**
     * Returns null for an empty url or path. Otherwise returns the existing or the newly stored
     * model, which is added to the list only when the database insert returned one.
     */
    public TasksManagerModel addTask(final String url, final String path, String name) {
        Log.d("path", url + "#" + path);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }

        final TasksManagerModel existTask = getById(FileDownloadUtils.generateId(url, path));
        if (existTask != null) {
            return existTask;
        }

        final TasksManagerModel newTask = dbController.addTask(url, path, name);
        if (newTask != null) {
            modelList.add(newTask);
        }
        return newTask;
    }

    public String createPath(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }

    public boolean isDownloaded(final int status) {
        return status == FileDownloadStatus.completed;
    }
}
