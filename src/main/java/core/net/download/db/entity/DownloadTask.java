package core.net.download.db.entity;

/**
 * A download: where from, which folder and file name it is saved as, and how far it got.
 */
public class DownloadTask {
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_FAILED = 3;

    private final long id;
    private final String url;
    private final String folder;
    private final String fileName;
    private long totalBytes;
    private long downloadedBytes;
    private long speed;
    private int status;

    public DownloadTask(long id, String url, String folder, String fileName, long totalBytes, long downloadedBytes, int status) {
        this.id = id;
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /** The settings' download folder: a folder under external storage, or a picked folder's uri. */
    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    /** 0 or less while unknown. */
    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /** Bytes a second; -1 once the whole file is there. */
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
