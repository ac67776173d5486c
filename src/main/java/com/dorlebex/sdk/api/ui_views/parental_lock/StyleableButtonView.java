/*
 * Shows one or two downloadable GIF or PNG images stacked inside this RelativeLayout, and falls
 * back to supplied Drawables, set as backgrounds, when no image can be shown. A caller invokes
 * applySingleStyle or applyDualStyle once the view has layout params. Each slot then goes through
 * loadBackground, which either uses a file already in the SDK temp folder or waits for a download
 * callback. sizeSlotFromImage then matches the height to the image's aspect ratio, and showFile
 * puts a GifDrawable or a Picasso-loaded PNG into the slot's ImageView. The firstGif and secondGif
 * fields are shared with showSlot and with the visibility, focus and detach callbacks, which
 * start, stop or recycle the animations.
 */
package com.dorlebex.sdk.api.ui_views.parental_lock;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.SdkHelper;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoProvider;
import com.dorlebex.sdk.api.server_connect.DownloadListener;
import com.dorlebex.sdk.api.server_connect.DownloadManager;
import com.dorlebex.sdk.api.ui_views.custom_drawables.PlaceholderDrawable;
import com.squareup.picasso.MemoryPolicy;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class StyleableButtonView extends RelativeLayout {

    /**
     * Names which of the two stacked ImageViews an operation targets; FIRST is visible at first,
     * and SECOND is drawn above it when shown.
     */
    public enum ImageSlot {
        FIRST,
        SECOND
    }

    protected ImageView firstImageView;
    protected ImageView secondImageView;
    protected Drawable firstBackground;
    protected Drawable secondBackground;
    private int size;

    /**
     * The live animation for each slot, null until showFile decodes a GIF and set back to null
     * when recycled on detach; the methods below check both null and isRecycled before touching
     * them.
     */
    private GifDrawable firstGif = null;
    private GifDrawable secondGif = null;

    public StyleableButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpViews();

    }

    public StyleableButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    public StyleableButtonView(Context context) {
        super(context);
        setUpViews();
    }

    /**
     * All three constructors call this. It builds both child ImageViews with FIT_XY and adds them
     * in order, so the second is stacked on top of the first.
     */
    private void setUpViews() {
        firstImageView = new ImageView(getContext());
        firstImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        secondImageView = new ImageView(getContext());
        secondImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // A freshly created ImageView has NO_ID, so each child is given a generated id here.
        if (firstImageView.getId() == NO_ID) {
            firstImageView.setId(Utils.generateViewId());
        }
        if (secondImageView.getId() == NO_ID) {
            secondImageView.setId(Utils.generateViewId());
        }

        if (firstGif != null) {
            DownloadManager.getInstance(getContext()).cancelDownload(firstImageView.getId() + "1");
            firstGif.recycle();
            firstGif = null;
            firstImageView.setImageDrawable(null);
        }

        if (secondGif != null) {
            DownloadManager.getInstance(getContext()).cancelDownload(firstImageView.getId() + "2");
            secondGif.recycle();
            secondGif = null;
            secondImageView.setImageDrawable(null);
        }


        // Both children receive this same LayoutParams instance, so any width, height or rule
        // later set through either view's getLayoutParams applies to both.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(firstImageView, params);
        addView(secondImageView, params);
        firstImageView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the second view's layout space; showSlot swaps which of the two is
        // visible.
        secondImageView.setVisibility(View.INVISIBLE);

        if (isInEditMode()) {
            // Show a placeholder image in the layout editor.
            if (Build.VERSION.SDK_INT >= 16) {
                firstImageView.setBackground(new PlaceholderDrawable());
            } else {
                firstImageView.setBackgroundDrawable(new PlaceholderDrawable());
            }

        }

    }

    /**
     * Replaces the FIT_XY set in setUpViews, for both slots at once.
     */
    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        firstImageView.setScaleType(scaleType);
        secondImageView.setScaleType(scaleType);
    }

    /**
     * getLayoutParams() must already be non-null, so call this after the view has been given
     * layout params. firstImage is kept as the fallback shown when url is empty, is not a .gif or
     * .png, or fails to load. id is appended to the temp file name: for example, id "7" gives
     * temp_Style17 plus the url's extension.
     */
    public void applySingleStyle(int size, String url, Drawable firstImage, String id) {

        this.size = size;
        this.getLayoutParams().width = size;
        this.getLayoutParams().height = size;

        firstImageView.getLayoutParams().height = size;
        firstImageView.getLayoutParams().width = size;
        ((RelativeLayout.LayoutParams) firstImageView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

        firstBackground = firstImage;
        loadBackground(size, ImageSlot.FIRST, url,  "temp_Style1" + id);

    }

    /**
     * Works like applySingleStyle but fills both slots, each with its own url, its own fallback
     * Drawable and its own temp name (temp_Style1 or temp_Style2 plus id); showSlot then chooses
     * which slot is visible.
     */
    public void applyDualStyle(int size, String url1, Drawable firstImage, String url2, Drawable secondImage, String id) {

        this.size = size;
        this.getLayoutParams().width = size;
        this.getLayoutParams().height = size;

        firstImageView.getLayoutParams().width = size;
        firstImageView.getLayoutParams().height = size;
        secondImageView.getLayoutParams().width = size;
        secondImageView.getLayoutParams().height = size;

        firstBackground = firstImage;
        secondBackground = secondImage;

        loadBackground(size, ImageSlot.FIRST, url1, "temp_Style1" + id);
        loadBackground(size, ImageSlot.SECOND, url2, "temp_Style2" + id);

    }




    /**
     * Chooses between a cached file, a fresh download or the fallback Drawable.
     * useDefaultBackground stays true only when the url is unusable or the temp folder is null,
     * and in that case the fallback is applied at once.
     */
    private void loadBackground(final int width, final ImageSlot slot, String url, String tempFileName) {

        boolean useDefaultBackground = true;

        if (url != null && !url.equals("") && isGifOrPng(url)) {

            // Example: for a url ending in /icons/star.gif, fileName is star.gif, extention is
            // .gif, and with tempFileName temp_Style17 the target is temp_Style17.gif. A name with
            // no dot gets an empty extension.
            final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            String name = fileName;
            String extention = "";
            if (name.lastIndexOf(".") != -1) {
                int dotPos = fileName.lastIndexOf(".");
                extention = fileName.substring(dotPos, fileName.length());
            }
            final String targetName = tempFileName + extention;

            File folder = SdkHelper.getTempDir(getContext());
            if (folder != null) {
                File localFile = new File(folder, targetName);

                // Cached path: the existing file is shown straight away. A download is then
                // started with no listener, so its result does not change what this call displays.
                if (localFile.exists()) {
                    useDefaultBackground = false;

                    // Replace the cached file with a newly downloaded one, if present
                    if (localFile.length() > 0) {
                        File father = new File(folder, fileName);
                        if (father != null && father.exists()) {
                            localFile.delete();
                            father.renameTo(localFile);
                        }
                    }

                    sizeSlotFromImage(width, slot, localFile.getAbsolutePath());
                    showFile(slot, localFile);

                    DownloadManager.getInstance(getContext()).downloadFile(getContext(), url, fileName, targetName, getId() + "", null, false);

                } else {

                    // Uncached path: the slot stays empty until onFileDownloaded fires. It then
                    // shows the file, or the fallback when the callback passes null or a missing
                    // file.
                    useDefaultBackground = false;
                    DownloadManager.getInstance(getContext()).downloadFile(getContext(), url, fileName, targetName, getId() + "", new DownloadListener() {
                        @Override
                        public void onFileDownloaded(File downloadTarget) {

                            if (downloadTarget == null || !downloadTarget.exists()) {
                                setBackgroundDrawableCompat(slot);
                            } else {

                                sizeSlotFromImage(width, slot, downloadTarget.getAbsolutePath());
                                showFile(slot, downloadTarget);

                            }
                        }
                    }, false);

                }
            }
        }


        if (useDefaultBackground) {
            setBackgroundDrawableCompat(slot);
        }

    }

    /**
     * Reads only the image bounds (inJustDecodeBounds), so no pixels are decoded. It sizes the
     * whole view and the slot's ImageView to width while keeping the image's aspect ratio.
     * Example: width 200 and a 100x50 image give newHeight = 200 * (50 / 100) = 100. Because both
     * children share one LayoutParams, sizing one slot also sizes the other.
     */
    private void sizeSlotFromImage(int width, ImageSlot slot, String filePath) {


        BitmapFactory.Options justDecodeOption = new BitmapFactory.Options();
        justDecodeOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, justDecodeOption);
        int newHeight = (int) (width * ((float) justDecodeOption.outHeight / (float) justDecodeOption.outWidth));

        this.getLayoutParams().height = newHeight;
        this.getLayoutParams().width = width;


        switch (slot) {
            case FIRST:
                firstImageView.getLayoutParams().height = newHeight;
                firstImageView.getLayoutParams().width = width;
                break;
            case SECOND:
                secondImageView.getLayoutParams().height = newHeight;
                secondImageView.getLayoutParams().width = width;
                break;
        }
    }

    /**
     * Picks the decoder from the file path. A GIF becomes a GifDrawable that starts at once. A PNG
     * goes through Picasso with fit() and NO_CACHE/NO_STORE, so a file replaced under the same
     * name is decoded again from disk. The extension test matches anywhere in the absolute path,
     * and only in all-lower or all-upper case.
     */
    private void showFile(ImageSlot slot, File localFile) {
        if (localFile.getAbsolutePath().contains(".gif") || localFile.getAbsolutePath().contains(".GIF")) {
            // An empty file is deleted and the fallback is shown; the next loadBackground call
            // then finds no cached file and downloads with a listener.
            if (localFile.length() > 0) {

                try {
                    switch (slot) {
                        case FIRST:

                            firstGif = new GifDrawable(localFile);

                            if (firstGif != null && !firstGif.isRecycled()) {
                                firstImageView.setImageDrawable(firstGif);
                                firstGif.start();
                            }



                            break;
                        case SECOND:
                            secondGif = new GifDrawable(localFile);
                            if (secondGif != null && !secondGif.isRecycled() ) {

                                secondImageView.setImageDrawable(secondGif);
                                secondGif.start();
                            }


                            break;
                    }
                    // Removes the fallback background once a GIF has been put into the slot.
                    clearBackground(slot);
                } catch (IOException e) {
                    // A file that GifDrawable cannot read is deleted, so the next call downloads
                    // it again; the fallback is shown in the meantime.
                    if (localFile != null && localFile.exists()) {
                        localFile.delete();

                    }
                    setBackgroundDrawableCompat(slot);
                }


            } else {
                localFile.delete();
                setBackgroundDrawableCompat(slot);
            }
        } else if (localFile.getAbsolutePath().contains(".png") || localFile.getAbsolutePath().contains(".PNG")) {
            switch (slot) {
                case FIRST:
                    PicassoProvider.getPicasso(getContext()).load(localFile).fit().memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[]{MemoryPolicy.NO_STORE}).into(firstImageView);
                    break;
                case SECOND:
                    PicassoProvider.getPicasso(getContext()).load(localFile).fit().memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[]{MemoryPolicy.NO_STORE}).into(secondImageView);
                    break;
            }
            clearBackground(slot);
        }
    }





    /**
     * && binds tighter than ||, so each clause guards against null on its own. The test is a
     * substring match, so ".png" anywhere in the url counts, while mixed case such as ".Gif" does
     * not.
     */
    private boolean isGifOrPng(String url) {
        return url != null && url.contains(".gif") ||
                url != null && url.contains(".GIF") ||
                url != null && url.contains(".png") ||
                url != null && url.contains(".PNG");


    }

    /**
     * Restores the slot's fallback Drawable as its ImageView background, using setBackground from
     * API 16 and setBackgroundDrawable below that. postInvalidate queues a redraw rather than
     * drawing at once.
     */
    private void setBackgroundDrawableCompat(ImageSlot slot) {

        switch (slot) {
            case FIRST:
                if (Build.VERSION.SDK_INT >= 16) {
                    firstImageView.setBackground(firstBackground);
                } else {
                    firstImageView.setBackgroundDrawable(firstBackground);
                }
                firstImageView.postInvalidate();
                break;
            case SECOND:
                if (Build.VERSION.SDK_INT >= 16) {
                    secondImageView.setBackground(secondBackground);
                } else {
                    secondImageView.setBackgroundDrawable(secondBackground);
                }
                secondImageView.postInvalidate();
                break;
        }
    }

    /**
     * Removes the slot's fallback background after an image has been placed in its ImageView,
     * using the same API-level split as setBackgroundDrawableCompat.
     */
    private void clearBackground(ImageSlot slot) {
        switch (slot) {
            case FIRST:
                if (Build.VERSION.SDK_INT >= 16) {
                    firstImageView.setBackground(null);
                } else {
                    firstImageView.setBackgroundDrawable(null);
                }
                break;
            case SECOND:
                if (Build.VERSION.SDK_INT >= 16) {
                    secondImageView.setBackground(null);
                } else {
                    secondImageView.setBackgroundDrawable(null);
                }
                break;
        }
    }

    /**
     * Fires for changes to this view's own visibility or an ancestor's (changedView). Any value
     * other than VISIBLE, meaning INVISIBLE or GONE, stops both GIFs.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {

            setAnimationsRunning(true);
        } else {
            setAnimationsRunning(false);
        }
    }

    /**
     * Gaining focus restarts the animations; losing focus leaves them as they are.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {

            setAnimationsRunning(true);
        }
    }

    /**
     * With running true it starts each GIF that is not already playing, with false it stops both.
     * It does not check which slot showSlot made visible, so a hidden slot's GIF is started too.
     */
    private void setAnimationsRunning(boolean running) {


        if (firstGif != null && !firstGif.isRecycled()) {
            if (running) {
                if (!firstGif.isPlaying()) {
                    firstGif.start();
                }
            } else {
                firstGif.stop();
            }
        }

        if (secondGif != null && !secondGif.isRecycled()) {
            if (running) {
                if (!secondGif.isPlaying()) {
                    secondGif.start();
                }
            } else {
                secondGif.stop();
            }
        }
    }

    /**
     * recycle frees each GIF's native memory and the field is set to null. After the view is
     * attached again, nothing animates until showFile decodes a GIF again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (firstGif != null && !firstGif.isRecycled()) {
            firstGif.recycle();
            firstGif = null;

        }
        if (secondGif != null && !secondGif.isRecycled()) {
            secondGif.recycle();
            secondGif = null;

        }
    }

    /**
     * Makes one slot VISIBLE and the other INVISIBLE, starts the shown slot's GIF if it is stopped
     * and stops the hidden slot's GIF. Any other value, including null, does nothing.
     */
    public void showSlot(ImageSlot slot) {
        if (slot == ImageSlot.FIRST) {
            firstImageView.setVisibility(View.VISIBLE);
            secondImageView.setVisibility(View.INVISIBLE);
            if (firstGif != null && !firstGif.isRecycled() && !firstGif.isPlaying()) {
                firstGif.start();
            }
            if (secondGif != null && !secondGif.isRecycled()) {
                secondGif.stop();
            }
        } else if (slot == ImageSlot.SECOND) {
            firstImageView.setVisibility(View.INVISIBLE);
            secondImageView.setVisibility(View.VISIBLE);
            if (secondGif != null && !secondGif.isRecycled() && !secondGif.isPlaying()) {
                secondGif.start();
            }
            if (firstGif != null && !firstGif.isRecycled()) {
                firstGif.stop();
            }
        }
    }
}
