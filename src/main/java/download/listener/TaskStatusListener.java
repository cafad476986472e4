/*
 * Callback that receives a download task with its new status and reason codes.
 */
package download.listener;

import core.net.download.db.entity.DownloadTask;

public interface TaskStatusListener {
    void onTaskStatusChanged(DownloadTask downloadTask, int status, int reason);
}
