package idm.downloader.downloadmanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the download tasks in TasksManagerDBOpenHelper's "tasksmanger" table. A task's
 * id is FileDownloadUtils.generateId(url, path), the id TasksManager looks tasks up by.
 */
public class TasksManagerDBController {
    public static final String TABLE_NAME = "tasksmanger";
    private final SQLiteDatabase db;

    public TasksManagerDBController() {
        db = new TasksManagerDBOpenHelper(DownloadApplication.CONTEXT).getWritableDatabase();
    }

    public List<TasksManagerModel> getAllTasks() {
        List<TasksManagerModel> list = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                list.add(model);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Returns null when the row can't be inserted.
     */
    public TasksManagerModel addTask(String url, String path, String name) {
        TasksManagerModel model = new TasksManagerModel();
        model.setId(FileDownloadUtils.generateId(url, path));
        model.setName(name);
        model.setUrl(url);
        model.setPath(path);
        return db.insert(TABLE_NAME, null, model.toContentValues()) != -1 ? model : null;
    }

    public boolean removeTask(int id) {
        return db.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
