/*
 * loadAsset decodes the file on AsyncTask's thread pool and applies the result in onPostExecute on
 * the UI thread. A decoded bitmap is shown first; failing that, the fallback is shown; failing
 * both, the current image stays.
 */
package com.dorlebex.sdk.api.ui_views.parental_lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * An image view that shows a cached asset file. The file is read off the UI thread, so the
 * listener always hears the outcome later, never from inside loadAsset.
 */
public class AssetView extends ImageView {

    /**
     * Reports that asset loading ended; success is false when the load failed.
     */
    public interface IOnAssetLoadedListener {
        void onAssetLoaded(boolean success);
    }

    /**
     * False until a load finishes with a bitmap. Every finished load overwrites it, so when loads
     * overlap, the last one to finish decides.
     */
    private boolean mIsAssetLoaded = false;

    public AssetView(Context context) {
        super(context);
    }

    public void loadAsset(File file, IOnAssetLoadedListener listener) {
        // Same as the three-argument form with no fallback, so a failed load leaves the image as
        // it was.
        loadAsset(file, null, listener);
    }

    /**
     * Shows the file's image, or the fallback (if any) when the file can't be read.
     */
    public void loadAsset(final File file, final Drawable fallback, final IOnAssetLoadedListener listener) {
        // THREAD_POOL_EXECUTOR lets several views decode at once instead of queuing behind each
        // other on AsyncTask's serial executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // A null file skips decoding and counts as a failed load; decodeFile also returns
                // null for a missing or unreadable file.
                return file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                mIsAssetLoaded = bitmap != null;
                // With neither a bitmap nor a fallback, the view keeps whatever it showed before.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else if (fallback != null) {
                    setImageDrawable(fallback);
                }
                if (listener != null) {
                    // The listener hears false after a failed load whether or not a fallback was
                    // shown.
                    listener.onAssetLoaded(mIsAssetLoaded);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean getIsAssetLoaded() {
        return mIsAssetLoaded;
    }
}
