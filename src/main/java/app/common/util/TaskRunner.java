package app.common.util;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Runs work off the main thread.
 */
public class TaskRunner {

    public static void runInBackground(Runnable task) {
        Schedulers.io().scheduleDirect(task);
    }
}
