/*
 * Fans out task status changes to every registered listener. Registration and removal are
 * synchronized. The queue is created on the first add and set back to null once the last listener
 * is removed. Dispatch is not synchronized and walks whatever queue is current.
 */
package download.listener;

import core.net.download.db.entity.DownloadTask;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ListenerDispatcher implements TaskStatusListener {
    public ConcurrentLinkedQueue<TaskStatusListener> listeners = null;

    @Override
    public void onTaskStatusChanged(DownloadTask downloadTask, int status, int reason) {
        // The field is read once into a local, so a concurrent removal that nulls the field cannot
        // cause a null dereference after the check.
        ConcurrentLinkedQueue<TaskStatusListener> listeners = this.listeners;
        if (listeners != null) {
            for (TaskStatusListener listener : listeners) {
                listener.onTaskStatusChanged(downloadTask, status, reason);
            }
        }
    }

    public synchronized void addListener(TaskStatusListener taskStatusListener) {
        if (taskStatusListener != null) {
            if (this.listeners == null) {
                this.listeners = new ConcurrentLinkedQueue<>();
            }
            // Listeners are kept unique, so adding the same one twice still delivers each change
            // to it only once.
            if (!this.listeners.contains(taskStatusListener)) {
                this.listeners.add(taskStatusListener);
            }
        }
    }

    public synchronized void removeListener(TaskStatusListener taskStatusListener) {
        if (taskStatusListener != null) {
            ConcurrentLinkedQueue<TaskStatusListener> listeners = this.listeners;
            // Emptying the queue resets the field to null, so the next add starts with a fresh
            // queue.
            if (listeners != null && listeners.remove(taskStatusListener) && this.listeners.size() == 0) {
                this.listeners = null;
            }
        }
    }
}
