/*
 * Displays an animated GIF fetched through the shared DownloadManager and keeps its playback in
 * step with the view's state. loadGif drops any current drawable, then requestGif asks for the new
 * one, keyed by the view id as a string. The callback stores the drawable, shows and starts it,
 * and notifies the listener. Visibility and focus changes start or stop it through updatePlayback,
 * and detaching recycles it.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.server_connect.DownloadManager;
import com.dorlebex.sdk.api.server_connect.GifLoadCallback;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Image view that loads and plays an animated GIF, pausing and resuming it with its visibility.
 */
public class AnimatableGifImageView extends ImageView {


    /**
     * Set by the load callback and cleared on reload or detach; playback code checks isRecycled
     * before using it.
     */
    private GifDrawable gifDrawable = null;

    public AnimatableGifImageView(Context context) {
        super(context);
    }

    public AnimatableGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatableGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void loadGif(Uri gifUri, OnGifLoadedListener listener){
        // -1 is View.NO_ID; the id string keys the download request, so a view without one gets a
        // generated id before any request or cancel.
        if(getId()==-1){ // make sure image view has id so it can be used as cache key
            setId(Utils.generateViewId());
        }

        // Only runs once a drawable was delivered: it cancels the request under this view's key
        // and recycles the old frames before the new load.
        if (gifDrawable != null) {
            DownloadManager.getInstance(getContext()).cancelRequest((getId() + ""));
            gifDrawable.recycle();
            gifDrawable = null;
            setImageDrawable(null);
        }

        requestGif(gifUri, listener);


    }


    private void requestGif(Uri gifUri, final OnGifLoadedListener listener )
    {
        // A null Uri makes no request, so the view stays empty and the listener is not called.
        if(gifUri!= null){
            DownloadManager.getInstance(getContext()).loadGif(getContext(), gifUri,getId()+"", new GifLoadCallback() {
                @Override
                public void onGifLoaded(final GifDrawable drawable) {
                    // Stored even when null or recycled, in which case updatePlayback does
                    // nothing.
                    AnimatableGifImageView.this.gifDrawable = drawable;

                    if (drawable != null && !drawable.isRecycled()) {

                        setImageDrawable(drawable);
                        drawable.start();

                        if(listener != null){
                            listener.onLoaded();
                        }
                    }
                }
            });
        }
    }



    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        SDKLogger.printDebugLog("ANIMATABLE GIF IMAGE :  ### - Window Visibility Change : " + visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Any state other than VISIBLE, such as INVISIBLE or GONE, stops the animation.
        if(visibility == View.VISIBLE){
            updatePlayback(true);
        }else {
            updatePlayback(false);
        }

        SDKLogger.printDebugLog("ANIMATABLE GIF IMAGE :  ### - Visibility Change : " + visibility);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Losing focus leaves playback unchanged; only gaining focus resumes it.
        if(gainFocus){
            updatePlayback(true);
        }

        SDKLogger.printDebugLog("ANIMATABLE GIF IMAGE :  ### - Focus change  : GainFocus:" + gainFocus);
    }

    private void updatePlayback(boolean enable) {
        if(gifDrawable != null && !gifDrawable.isRecycled()) {
            if (enable) {
                // start is only called on an animation that is not already running.
                if (!gifDrawable.isPlaying()) {
                    gifDrawable.start();
                }
            } else {
                gifDrawable.stop();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Frees the frames on detach; after re-attach there is nothing to resume until loadGif
        // runs again.
        if(gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Invoked only after a usable drawable was shown and started.
     */
    public interface OnGifLoadedListener{
        public void onLoaded();
    }
}
