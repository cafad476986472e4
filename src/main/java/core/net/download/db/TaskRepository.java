/*
 * Stores download tasks and their byte-range blocks in two SQLite tables, which the constructor
 * creates if they are missing. addTask writes a task row and its first block row. getBlocks reads
 * a task's blocks from the database once and then returns the same cached list. updateBlock and
 * updateTask write in-memory values back to their rows. Every method except the constructor is
 * synchronized on the repository, so callers on different threads take turns on the database and
 * the cache.
 */
package core.net.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.net.download.db.entity.DownloadBlock;
import core.net.download.db.entity.DownloadTask;

/**
 * The download tasks and their blocks, in the app database. The blocks of a task are the same
 * objects on every read, so the progress a connection sets shows at once.
 */
public class TaskRepository {
    private final SQLiteDatabase db;
    /**
     * Keyed by task id and filled only by getBlocks; nothing here removes an entry, so a list
     * stays cached for the repository's lifetime.
     */
    private final Map<Long, List<DownloadBlock>> blocks = new HashMap<>();

    public TaskRepository(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS download_tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, folder TEXT, file_name TEXT, total INTEGER, downloaded INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS download_blocks (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, start INTEGER, downloaded INTEGER)");
    }

    /** A new task with one block from the first byte. */
    public synchronized DownloadTask addTask(String url, String folder, String fileName) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("folder", folder);
        values.put("file_name", fileName);
        // -1 stands for a size that is not yet known; DownloadTask treats any total of 0 or less
        // as unknown.
        values.put("total", -1);
        values.put("downloaded", 0);
        values.put("status", DownloadTask.STATUS_RUNNING);
        // The generated row id ties the block row below to this task, and the returned task
        // carries the same id.
        long id = db.insert("download_tasks", null, values);
        ContentValues block = new ContentValues();
        block.put("task_id", id);
        block.put("start", 0);
        block.put("downloaded", 0);
        db.insert("download_blocks", null, block);
        return new DownloadTask(id, url, folder, fileName, -1, 0, DownloadTask.STATUS_RUNNING);
    }

    public synchronized List<DownloadBlock> getBlocks(long taskId) {
        // A cached list is returned unchanged, so progress that a connection sets on its blocks is
        // visible to later callers without another query.
        List<DownloadBlock> list = blocks.get(taskId);
        if (list == null) {
            list = new ArrayList<>();
            // Ordered by start, so index 0 is the block at the lowest offset; for a task made by
            // addTask it is the block from byte 0.
            try (Cursor c = db.rawQuery("SELECT id, start, downloaded FROM download_blocks WHERE task_id = ? ORDER BY start", new String[]{String.valueOf(taskId)})) {
                while (c.moveToNext()) {
                    list.add(new DownloadBlock(c.getLong(0), c.getLong(1), c.getLong(2)));
                }
            }
            blocks.put(taskId, list);
        }
        return list;
    }

    public synchronized void updateBlock(DownloadBlock block) {
        ContentValues values = new ContentValues();
        values.put("downloaded", block.getDownloadedBytes());
        // Only the downloaded count is persisted; start is fixed when the row is inserted, and
        // speed is never stored.
        db.update("download_blocks", values, "id = ?", new String[]{String.valueOf(block.getId())});
    }

    public synchronized void updateTask(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("total", task.getTotalBytes());
        values.put("downloaded", task.getDownloadedBytes());
        values.put("status", task.getStatus());
        // Only total, downloaded and status are rewritten; url, folder and file name stay as they
        // were inserted.
        db.update("download_tasks", values, "id = ?", new String[]{String.valueOf(task.getId())});
    }
}
