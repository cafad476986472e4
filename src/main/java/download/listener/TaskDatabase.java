/*
 * Keeps task records in a copy-on-write list, so the loop in update is not disturbed by an insert
 * or delete on another thread.
 */
package download.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import core.net.download.db.entity.DownloadTask;

/**
 * The records of the tasks the engine runs, kept in memory.
 */
public class TaskDatabase {
    public final List<TaskRecord> records = new CopyOnWriteArrayList<>();

    public void update(DownloadTask task, long downloaded, long total) {
        for (TaskRecord record : records) {
            // Every record with this task id is updated, so if a task's record was inserted twice,
            // both copies change.
            if (record.taskId == task.getId()) {
                record.downloadedBytes = downloaded;
                record.totalBytes = total;
            }
        }
    }

    public void insert(TaskRecord record) {
        records.add(record);
    }

    public void delete(TaskRecord record) {
        records.remove(record);
    }
}
