/*
 * Runs each download or GIF load as an AsyncTask on the shared thread pool and keeps the running
 * task for each tag in a map. start cancels and replaces any earlier task under the same tag, and
 * finish drops the entry when a task completes. File downloads go through
 * BaseConnectionClient.downloadFile into the SDK temp folder; GIFs go through AssetUtil's cache
 * and are decoded into a GifDrawable. Results reach listeners from onPostExecute, which AsyncTask
 * runs on the main thread.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Downloads the files and GIFs the SDK's views show, each on a background thread and keyed by a tag (the
 * asking view's id): a new request under a tag cancels the one before it, and a cancelled request calls
 * nobody back. Listeners hear the result on the main thread.
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * One shared manager, so a tag cancels a request no matter which caller started it.
     */
    private static DownloadManager instance;

    /**
     * Holds the task currently registered under each tag; an entry leaves when its task is
     * cancelled or finishes.
     */
    private final HashMap<String, AsyncTask<Void, Void, ?>> tasks = new HashMap<String, AsyncTask<Void, Void, ?>>();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Downloads url into the SDK's storage folder under fileName. When no file stands under targetName yet,
     * the download moves there; else it waits under fileName for the caller to swap it in at its next use.
     * The listener (may be null) hears the target file, or null when there is none.
     */
    public void downloadFile(final Context context, final String url, final String fileName, final String targetName, final String tag, final DownloadListener listener, final boolean devLog) {
        start(tag, new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                File folder = SdkHelper.getTempDir(context);
                File downloaded = new File(folder, fileName);
                File target = new File(folder, targetName);
                // The download lands under fileName, never straight on target, so this download
                // never overwrites an existing target file.
                boolean isDownloaded = BaseConnectionClient.downloadFile(url, downloaded);
                if (devLog) {
                    SDKLogger.printDebugLog(TAG, url + (isDownloaded ? " -> " + downloaded : ": download failed"));
                }
                // Example: on a first call with no target yet and a good download, the file is
                // renamed to targetName and returned. On a later call while the target exists, the
                // new file stays under fileName and the existing target is returned. If the rename
                // does not happen, target is still missing and null is returned.
                if (isDownloaded && !target.exists()) {
                    downloaded.renameTo(target);
                }
                // A failed download still returns an earlier target if one exists.
                return target.exists() ? target : null;
            }

            @Override
            protected void onPostExecute(File target) {
                finish(tag, this);
                if (listener != null) {
                    listener.onFileDownloaded(target);
                }
            }
        });
    }

    /**
     * Loads a GIF from an https address through the SDK's asset cache (downloaded the first time, read from
     * the cache after) and decodes it. The callback hears the GifDrawable, or null when it could not be had.
     */
    public void loadGif(final Context context, final Uri uri, final String tag, final GifLoadCallback callback) {
        start(tag, new AsyncTask<Void, Void, GifDrawable>() {
            @Override
            protected GifDrawable doInBackground(Void... params) {
                String url = uri.toString();
                // If the asset is neither cached nor downloadable, the callback gets null.
                File file = AssetUtil.downloadAssetIfMissing(context, url) ? AssetUtil.getCachedAssetFile(context, url) : null;
                if (file == null) {
                    return null;
                }
                try {
                    return new GifDrawable(file);
                } catch (IOException e) {
                    // A broken file is dropped, so the next load downloads it afresh.
                    file.delete();
                    SDKLogger.printErrorLog(TAG, "Unable to decode " + url + ": " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GifDrawable gifDrawable) {
                finish(tag, this);
                if (callback != null) {
                    callback.onGifLoaded(gifDrawable);
                }
            }
        });
    }

    /** Cancels the request under the tag if it still runs; its listener hears nothing. */
    public void cancelDownload(String tag) {
        AsyncTask<Void, Void, ?> task = tasks.remove(tag);
        if (task != null) {
            // cancel(true) interrupts the background thread and makes AsyncTask skip
            // onPostExecute, which is why no listener is called.
            task.cancel(true);
        }
    }

    public void cancelRequest(String tag) {
        cancelDownload(tag);
    }

    private void start(String tag, AsyncTask<Void, Void, ?> task) {
        // Cancelling first keeps at most one running task per tag.
        cancelDownload(tag);
        tasks.put(tag, task);
        // The thread-pool executor lets requests under different tags run in parallel, where
        // AsyncTask's default executor would run them one by one. AsyncTask expects this call on
        // the main thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void finish(String tag, AsyncTask<Void, Void, ?> task) {
        // The identity check removes only the task that is registered now, so a finishing task
        // never removes a newer request put under the same tag.
        if (tasks.get(tag) == task) {
            tasks.remove(tag);
        }
    }
}
