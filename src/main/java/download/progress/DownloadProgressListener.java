/*
 * Callbacks the download engine makes while it runs a task; TaskExecutor calls onRecordInserted at
 * start, onProgress after each chunk and onTaskStateChanged once at the end.
 */
package download.progress;

import core.net.download.db.entity.DownloadBlock;
import core.net.download.db.entity.DownloadTask;
import download.listener.TaskRecord;
import download.listener.TaskStatusListener;

/**
 * What the download engine reports while it runs a task.
 */
public interface DownloadProgressListener {
    void onProgress(DownloadTask task, DownloadBlock block, long currentBytes, long totalBytes);

    /**
     * From TaskExecutor, reason is 0 on success and the HTTP status or 0 on failure.
     */
    void onTaskStateChanged(DownloadTask task, int status, int reason);

    void onRecordInserted(TaskRecord record);

    void onRecordDeleted(TaskRecord record);

    void addListener(TaskStatusListener listener);

    void removeListener(TaskStatusListener listener);
}
