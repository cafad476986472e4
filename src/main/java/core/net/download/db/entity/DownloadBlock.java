/*
 * Holds a block's row id and fixed start offset, plus two values that the fetch loop updates in
 * place: the bytes downloaded so far and the current speed.
 */
package core.net.download.db.entity;

/**
 * A byte range of a task that one connection fetches, from start on.
 */
public class DownloadBlock {
    private final long id;
    private final long start;
    private long downloadedBytes;
    /**
     * Bytes per second, kept only in memory because TaskRepository persists just the downloaded
     * count.
     */
    private long speed;

    public DownloadBlock(long id, long start, long downloadedBytes) {
        this.id = id;
        this.start = start;
        this.downloadedBytes = downloadedBytes;
    }

    public long getId() {
        return id;
    }

    public long getStart() {
        return start;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }
}
