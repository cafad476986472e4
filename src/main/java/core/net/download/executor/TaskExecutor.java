/*
 * Starts a download by adding a task to the repository, announcing its record to the listener, and
 * handing its first block to a thread pool. On that thread, fetch streams the HTTP response into
 * the file that open creates. The file goes either into a picked document tree or into a folder
 * under external storage. fetch reports progress after every chunk it writes and reports one state
 * change at the end, whether the download finished or failed.
 */
package core.net.download.executor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import core.net.download.db.TaskRepository;
import core.net.download.db.entity.DownloadBlock;
import core.net.download.db.entity.DownloadTask;
import download.listener.TaskRecord;
import download.progress.DownloadProgressListener;
import download.util.DownloadUtils;

/**
 * Runs downloads: each task's fetch on a thread of its own, and the bookkeeping on one background
 * thread (getExecutor).
 */
public class TaskExecutor {
    private final Context context;
    /**
     * Runs submitted jobs one at a time, in the order they were submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Creates threads as needed, so each started task gets a thread at once and several tasks can
     * run side by side.
     */
    private final ExecutorService downloads = Executors.newCachedThreadPool();

    public TaskExecutor(Context context) {
        // Keeps the application context, so the executor does not hold on to an activity or
        // another short-lived context.
        this.context = context.getApplicationContext();
    }

    public Executor getExecutor() {
        return executor;
    }

    /** Adds a task that saves the URL as fileName in folder, and starts it. */
    public DownloadTask start(String url, String folder, String fileName, TaskRepository repository, DownloadProgressListener listener) {
        DownloadTask task = repository.addTask(url, folder, fileName);
        listener.onRecordInserted(new TaskRecord(task.getId()));
        // A new task has exactly one block, from byte 0, and getBlocks returns it at index 0.
        DownloadBlock block = repository.getBlocks(task.getId()).get(0);
        // start returns the task as soon as the fetch is scheduled; all network and file work
        // happens on the pool thread.
        downloads.execute(() -> fetch(task, block, listener));
        return task;
    }

    private void fetch(DownloadTask task, DownloadBlock block, DownloadProgressListener listener) {
        int reason = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            DownloadUtils.configureSsl(connection);
            // Asks for the bytes from the block's start to the end of the file; a server that
            // ignores Range answers 200 with the whole body.
            connection.setRequestProperty("Range", "bytes=" + block.getStart() + "-");
            reason = connection.getResponseCode();
            if (reason != HttpURLConnection.HTTP_OK && reason != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + reason);
            }
            // For a 206 the full size is parsed by DownloadUtils from Content-Range; for a 200 it
            // comes from Content-Length, which is -1 when the header is absent.
            long total = reason == HttpURLConnection.HTTP_PARTIAL
                    ? DownloadUtils.parseContentRangeLength(connection.getHeaderField("Content-Range"))
                    : connection.getContentLengthLong();
            task.setTotalBytes(total);
            long done = 0;
            long started = SystemClock.elapsedRealtime();
            try (InputStream in = connection.getInputStream(); OutputStream out = open(task)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    block.setDownloadedBytes(done);
                    // This is the average speed since the transfer started: 65536 bytes after 500
                    // ms gives 65536 * 1000 / 500 = 131072 bytes a second. The max with 1 avoids
                    // dividing by zero within the first millisecond.
                    block.setSpeed(done * 1000 / Math.max(1, SystemClock.elapsedRealtime() - started));
                    listener.onProgress(task, block, done, total);
                }
            }
            // The count actually written replaces the header's total, so the last progress call
            // reports done out of done.
            task.setTotalBytes(done);
            listener.onProgress(task, block, done, done);
            task.setStatus(DownloadTask.STATUS_DONE);
            // reason held the HTTP status; it is reset to 0 so that a successful download reports
            // no reason.
            reason = 0;
        } catch (IOException | RuntimeException e) {
            Log.e("TaskExecutor", "download failed: " + task.getUrl(), e);
            // On failure, reason keeps the HTTP status if a response was read, and is 0 otherwise.
            task.setStatus(DownloadTask.STATUS_FAILED);
        }
        // Reached exactly once per fetch, after either success or failure.
        listener.onTaskStateChanged(task, task.getStatus(), reason);
    }

    /** The task's file: in a picked folder (a uri), or in a folder under external storage. */
    private OutputStream open(DownloadTask task) throws IOException {
        Uri tree = Uri.parse(task.getFolder());
        // A folder string with a scheme, such as a picked tree's content uri, is treated as a
        // document tree; a plain relative path has no scheme.
        if (tree.getScheme() != null) {
            ContentResolver resolver = context.getContentResolver();
            Uri parent = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
            Uri file = DocumentsContract.createDocument(resolver, parent, "application/octet-stream", task.getFileName());
            if (file == null) {
                throw new IOException("cannot create " + task.getFileName());
            }
            return resolver.openOutputStream(file);
        }
        // A plain folder name is resolved against the external storage root, and mkdirs runs only
        // when that folder does not exist yet.
        File folder = new File(Environment.getExternalStorageDirectory(), task.getFolder());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // Opened in overwrite mode, so an existing file with the same name is replaced.
        return new FileOutputStream(new File(folder, task.getFileName()));
    }
}
