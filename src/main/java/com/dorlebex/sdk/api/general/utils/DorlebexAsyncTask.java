/*
 * Runs one background computation per instance on its own single-thread executor, with
 * onPreExecute and onPostExecute running on the main thread. execute first posts to a main-looper
 * Handler, calls onPreExecute there, then submits doInBackground. It posts the result back to
 * onPostExecute on the main thread. cancel shuts the executor down; if that happens before
 * submission, the rejection is swallowed and nothing runs.
 */
package com.dorlebex.sdk.api.general.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public abstract class DorlebexAsyncTask<Result> {
    private Handler handler;
    /**
     * Owned by this instance and stopped only by cancel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    protected DorlebexAsyncTask() {
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground();

    protected abstract void onPostExecute(Result result);

    public void execute() {
        getHandler().post(() -> {
            onPreExecute();
            try {
                // A new task can be accepted only while the executor is not shut down, so after
                // cancel it is rejected.
                executor.execute(() -> {
                    final Result result = doInBackground();
                    getHandler().post(() -> onPostExecute(result));
                });
            } catch (RejectedExecutionException ignored) {
                // cancel() was called before the work was submitted.
            }
        });
    }

    public void cancel() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public boolean isCancelled() {
        // Becomes true as soon as cancel has been called, because shutdownNow marks the executor
        // shut down.
        return executor == null || executor.isTerminated() || executor.isShutdown();
    }

    public Handler getHandler() {
        if (handler == null) {
            synchronized (DorlebexAsyncTask.class) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        return handler;
    }
}
