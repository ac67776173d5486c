/*
 * Process-wide singleton that keeps downloaded page bodies in memory by key. preloadAsync runs
 * loadAndWait on a ThreadedTask thread and hands the result to the callback on the main thread.
 * loadAndWait submits a DownloadTask to a cached thread pool and blocks for up to one minute.
 * DownloadTask fetches the body through CacheEntryLoader and stores it in entries. The map is
 * shared by pool threads and callers, and every access goes through the static lock.
 */
package com.dorlebex.sdk.api.general.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CacheWebViewFactory {

    private static CacheWebViewFactory instance;

    private static final Object lock = new Object();

    private Map<String, String> urlMap = new HashMap<String, String>();

    private Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    private ExecutorService executor = Executors.newCachedThreadPool();

    private CacheWebViewFactory() {
    }

    public static synchronized CacheWebViewFactory getInstance() {
        if (instance == null) {
            instance = new CacheWebViewFactory();
        }
        return instance;
    }

    public void preloadAsync(final String key, final String url, final CacheWebViewFactoryCallBack callback){

        new ThreadedTask<Void, Boolean>(){

            @Override
            public Boolean compute(Void s) {
                return loadAndWait(key, url);
            }

            @Override
            public void onResult(Boolean result) {
                if (callback != null){
                    callback.onReady(result);
                }
            }

        }.execute(null);
    }

    /**
     * Returns true at once when the key already holds non-empty content. Otherwise only http or
     * https URLs, in any letter case, are fetched; any other scheme returns false. It blocks the
     * calling thread while waiting.
     */
    public boolean loadAndWait(String key, String url) {

        boolean isDone = false;

        if (isCached(key)) {
            isDone = true;
        } else {

            Future<?> future = null;

            if (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://")) {

                DownloadTask downloadTask = new DownloadTask(key, url);

                future = executor.submit(downloadTask);

            }

            try {
                if (future != null) {
                    // A timeout does not cancel the download, so a late result can still be stored
                    // and make a later isCached call return true.
                    future.get(1, TimeUnit.MINUTES);
                    // Success is read from the map rather than the future: a failed fetch stores a
                    // null entry, and isCached then gives false.
                    isDone = isCached(key);
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
            }
        }

        return isDone;
    }

    /**
     * Returns null unless the key holds non-empty content.
     */
    public CacheEntry getEntry(String key) {
        CacheEntry entry = null;
        if (isCached(key)) {
            synchronized (lock) {
                if (entries != null && key != null && !key.equals("")) {
                    entry = entries.get(key);
                }
            }
        }
        return entry;
    }

    /**
     * A null or empty key, a missing entry, or an entry with null or empty content all give false.
     */
    public boolean isCached(String key) {
        boolean result = false;
        synchronized (lock) {
            if (entries != null && key != null && !key.equals("")) {
                if (entries.containsKey(key)) {
                    CacheEntry entry = entries.get(key);
                    if (entry != null) {
                        result = entry.hasContent();
                    }
                }
            }
        }
        return result;
    }

    class DownloadTask implements Runnable {

        private String key;
        private String url;

        public DownloadTask(String key, String url) {
            this.key = key;
            this.url = url;
        }

        @Override
        public void run() {
            CacheEntryLoader loader = new CacheEntryLoader(url);
            CacheEntry entry = loader.fetch();
            synchronized (lock) {
                if (entries != null) {
                    // A failed fetch stores null here, replacing any earlier entry for the key.
                    entries.put(key, entry);
                }
            }
        }
    }

    /**
     * onReady receives the result of loadAndWait.
     */
    public interface CacheWebViewFactoryCallBack{
        public void onReady(boolean isSuccess);
        public void onError(String errorMsg);
    }

}
