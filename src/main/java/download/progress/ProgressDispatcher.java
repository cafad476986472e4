/*
 * Receives progress and state events for downloads and turns them into stored state and listener
 * calls. Progress is throttled per task id. A report that passes the throttle sums every stored
 * block of the task, writes the block and the task to the repository, and then updates
 * taskDatabase on the executor. State changes are written and forwarded to the ListenerDispatcher
 * on the executor. Record inserts and deletes go straight to taskDatabase on the calling thread.
 */
package download.progress;

import android.os.SystemClock;

import core.net.download.db.TaskRepository;
import core.net.download.db.entity.DownloadBlock;
import core.net.download.db.entity.DownloadTask;
import core.net.download.executor.TaskExecutor;
import download.listener.ListenerDispatcher;
import download.listener.TaskDatabase;
import download.listener.TaskRecord;
import download.listener.TaskStatusListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgressDispatcher implements DownloadProgressListener {
    public final TaskExecutor executor;
    public final ListenerDispatcher listeners;
    /**
     * Time of the last progress write for each task id, in SystemClock.elapsedRealtime
     * milliseconds; the shown code adds entries but never removes them.
     */
    public final Map<Long, Long> lastUpdateTimes = new HashMap<>();
    public final TaskRepository taskRepository;
    public final TaskDatabase taskDatabase;

    public ProgressDispatcher(TaskExecutor taskExecutor, TaskRepository taskRepository) {
        this.executor = taskExecutor;
        this.taskRepository = taskRepository;
        this.taskDatabase = new TaskDatabase();
        this.listeners = new ListenerDispatcher();
    }

    @Override
    public void onProgress(final DownloadTask downloadTask, final DownloadBlock downloadBlock, long currentBytes, long totalBytes) {
        Long lastUpdate = this.lastUpdateTimes.get(downloadTask.getId());
        long elapsed = lastUpdate == null ? 0 : SystemClock.elapsedRealtime() - lastUpdate;
        // Update at most once a second, unless the reported range has just been completed
        if (lastUpdate == null || elapsed > 1000 || (currentBytes == totalBytes && downloadTask.getDownloadedBytes() != downloadTask.getTotalBytes())) {
            // The timestamp is taken at the write, not at the report. With reports at 0, 400 and
            // 1200 ms, the report at 0 is written because there is no entry yet. The one at 400 is
            // skipped unless its range just completed, and the one at 1200 is written because 1200
            // > 1000.
            this.lastUpdateTimes.put(downloadTask.getId(), SystemClock.elapsedRealtime());
            // Totals come from all stored blocks of the task, not only the reporting one, so a
            // download split into several blocks gets its combined byte count and speed.
            List<DownloadBlock> blocks = this.taskRepository.getBlocks(downloadTask.getId());
            if (blocks != null && !blocks.isEmpty()) {
                long downloaded = 0;
                long speed = 0;
                for (DownloadBlock block : blocks) {
                    downloaded += block.getDownloadedBytes();
                    speed += block.getSpeed();
                }
                // Speed becomes -1 once the summed bytes reach a known total; an unknown total (<=
                // 0) always keeps the summed speed.
                if (downloadTask.getTotalBytes() <= 0 || downloaded < downloadTask.getTotalBytes()) {
                    downloadTask.setSpeed(speed);
                } else {
                    downloadTask.setSpeed(-1);
                }
                downloadTask.setDownloadedBytes(downloaded);
                this.taskRepository.updateBlock(downloadBlock);
                this.taskRepository.updateTask(downloadTask);
                // The runnable reads the task's byte counts when it runs rather than now, so it
                // may store values set by a later progress write.
                this.executor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        taskDatabase.update(downloadTask, downloadTask.getDownloadedBytes(), downloadTask.getTotalBytes());
                    }
                });
            }
        }
    }

    @Override
    public void onTaskStateChanged(final DownloadTask downloadTask, final int status, final int reason) {
        // The repository write and the listener call share one runnable, so listeners are called
        // only after the task has been written.
        this.executor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                taskRepository.updateTask(downloadTask);
                listeners.onTaskStatusChanged(downloadTask, status, reason);
            }
        });
    }

    @Override
    public void onRecordInserted(TaskRecord taskRecord) {
        // Runs on the caller's thread, unlike the progress path, which defers its taskDatabase
        // update to the executor.
        taskDatabase.insert(taskRecord);
    }

    @Override
    public void onRecordDeleted(TaskRecord taskRecord) {
        taskDatabase.delete(taskRecord);
    }

    @Override
    public void addListener(TaskStatusListener taskStatusListener) {
        listeners.addListener(taskStatusListener);
    }

    @Override
    public void removeListener(TaskStatusListener taskStatusListener) {
        listeners.removeListener(taskStatusListener);
    }
}
