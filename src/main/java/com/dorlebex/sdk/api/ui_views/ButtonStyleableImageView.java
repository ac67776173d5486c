/*
 * An ImageView subclass that fits its image inside its bounds and ties GIF playback to the view's
 * state. Both constructors call setup, which gives the view an ID when it has none and releases
 * any held GIF. Visibility and focus callbacks start or stop the animation through updatePlayback.
 * Detaching from the window recycles the GIF.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.server_connect.DownloadManager;

import pl.droidsonroids.gif.GifDrawable;

public class ButtonStyleableImageView extends ImageView {

    private GifDrawable gifDrawable = null;

    public ButtonStyleableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();

    }

    public ButtonStyleableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }


    private void setup() {

        // Scale images to fit inside the button so nothing is cropped at the sides.
        setScaleType(ScaleType.FIT_CENTER);

        if (!isInEditMode()) {

            // Make sure the view has an ID.
            int myId = getId();
            // -1 means the view has no ID; a generated ID makes sure a per-view request key
            // exists.
            if (myId == -1) {
                myId = Utils.generateViewId();
                setId(myId);
            }


            // Release any previous GIF and its pending request.
            if (gifDrawable != null) {
                // The view ID in string form is the key used to cancel this view's pending
                // download.
                DownloadManager.getInstance(getContext()).cancelRequest(myId + "");
                gifDrawable.recycle();
                gifDrawable = null;
                setImageDrawable(null);
            }

        }
    }


    private void setBackgroundDrawableCompat(Drawable drawable){
        // setBackground exists from API 16; older levels fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }


    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if(visibility == View.VISIBLE) {
            updatePlayback(true);
        } else {
            updatePlayback(false);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus does not stop playback; only a visibility change to non-visible does.
        if(gainFocus) {
            updatePlayback(true);
        }
    }

    private void updatePlayback(boolean visibility) {

        // A recycled drawable can no longer be played, so it is skipped.
        if (gifDrawable != null && !gifDrawable.isRecycled()) {

            if (visibility) {
                // Starts only when not already playing, so repeated visibility or focus events
                // don't call start again.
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
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
            // Nulled so later visibility or focus events skip the released drawable.
            gifDrawable = null;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


}
