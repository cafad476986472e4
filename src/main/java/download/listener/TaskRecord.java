package download.listener;

/**
 * The progress of one task as the running engine knows it.
 */
public class TaskRecord {
    public final long taskId;
    public long downloadedBytes;
    public long totalBytes;

    public TaskRecord(long taskId) {
        this.taskId = taskId;
    }
}
