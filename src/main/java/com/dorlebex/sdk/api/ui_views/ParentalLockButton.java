/*
 * Shows a lock button that either displays one of two image files, chosen by the locked state, or
 * paints a lock figure from shapes scaled to the button size when either file is missing. The
 * constructor decides whether files are used, then fixes the size, paints and rects in that order,
 * because the rects are fractions of the size. setIsLockActive flips the state and marks the image
 * for reload, and the next draw acts on it. A click notifies the listener and runs an animation,
 * and the animation's end is reported through a second callback.
 */
package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoProvider;

import java.io.File;

public class ParentalLockButton extends ImageView {

    private boolean filesExist;

    private File lockedFile;
    private File unlockedFile;

    private boolean imageDirty;
    private boolean lockActive;

    private int buttonWidth;
    private int buttonHeight;

    private Paint whitePaint;
    private Paint bluePaint;
    private Paint orangePaint;

    private RectF lockBodyRect;
    private RectF lockShackleRect;

    int animateOnClick;

    ParentalLockButtonListener listener;

    public ParentalLockButton(Context context, File lockedFile, File unlockedFile, ParentalLockButtonListener listener) {
        super(context);

        this.listener = listener;

        this.lockedFile = lockedFile;
        this.unlockedFile = unlockedFile;

        setScaleType(ScaleType.FIT_XY);

        init();
    }

    private void init() {
        // Checked once at construction, so files created or removed later do not switch between
        // image mode and drawn mode.
        filesExist = lockedFile != null && lockedFile.exists() && unlockedFile != null && unlockedFile.exists();

        computeSize();

        initPaints();
        initRects();
        setupClickListener();
    }

    private void setupClickListener() {
        this.setOnClickListener(new ClickListener(this));
    }

    private void loadImage() {
        // Loads only on the first draw or after the state changed, so repeated draws do not
        // request the same file again while a drawable is set.
        if (this.getDrawable() == null || imageDirty) {
            imageDirty = false;
            // The dirty flag is cleared even when the chosen file is missing, so that file is not
            // retried until the state changes again.
            if (lockActive) {
                if (lockedFile != null && lockedFile.exists()) {
                    PicassoProvider.getPicasso(this.getContext())
                            .load(lockedFile)
                            .into(this);
                }
            } else {
                if (unlockedFile != null && unlockedFile.exists()) {
                    PicassoProvider.getPicasso(this.getContext())
                            .load(unlockedFile)
                            .into(this);
                }
            }
        }
    }

    /**
     * Compute layout dimension
     */
    private void computeSize() {
        float scaleByDensity = DisplayUtils.getScaleFactor(getContext());

        // Fallback size used for the drawn lock; a scale factor of 1.5 turns it into 267 x 192.
        buttonWidth = (int) (178);
        buttonHeight = (int) (128);

        // Set to 1 here, so every click plays the animation and later fires onClickEnd.
        animateOnClick = 1;

        if (filesExist) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Reads only the image header, so width and height come back without decoding the
            // pixels. Only the locked file sets the size, and FIT_XY stretches the unlocked image
            // to it.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(lockedFile.getAbsolutePath(), bitmapOptions);

            buttonWidth = bitmapOptions.outWidth;
            buttonHeight = bitmapOptions.outHeight;
        }

        // The compound assignment multiplies as float and truncates back to int.
        buttonWidth *= scaleByDensity;
        buttonHeight *= scaleByDensity;
    }

    /**
     * Initialize paint objects
     */
    private void initPaints() {
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whitePaint.setColor(Color.parseColor("#ffffff"));

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bluePaint.setColor(Color.parseColor("#04a0e1"));

        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        orangePaint.setColor(Color.parseColor("#e59024"));

        // Draws in software so that the shadow onDraw sets on whitePaint is applied to a circle,
        // which hardware-accelerated drawing does not do on every platform level.
        setLayerType(View.LAYER_TYPE_SOFTWARE, whitePaint);
    }

    /**
     * Initialize Rects
     */
    private void initRects() {
        // Both rects scale with the computed size; at 178 x 128 the lock body spans about (63,
        // 60.2) to (102, 87.5).
        lockBodyRect = new RectF(buttonWidth * 0.3539326f, buttonHeight * 0.47058824f, buttonWidth * 0.5730337f,
                buttonHeight * 0.6838235f);

        lockShackleRect = new RectF(buttonWidth * 0.5168539f, buttonHeight * 0.3897059f, buttonWidth * 0.6011236f,
                buttonHeight * 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasurespec) {
        // Both measure specs are ignored, so the view always takes the size from computeSize.
        this.setMeasuredDimension(buttonWidth, buttonHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without image files the button is drawn by hand
        if (!filesExist) {
            canvas.drawRect(buttonWidth * 0.10674157f, buttonHeight * 0.0f, buttonWidth * 0.11797753f,
                    buttonHeight * 0.6397059f, whitePaint);
            canvas.drawRect(buttonWidth * 0.83707863f, buttonHeight * 0.0f, buttonWidth * 0.8483146f,
                    buttonHeight * 0.45588234f, whitePaint);
            canvas.drawCircle(buttonWidth * 0.76404494f, buttonHeight * 0.6911765f, buttonHeight * 0.30882353f,
                    whitePaint);
            canvas.drawCircle(buttonWidth * 0.14606741f, buttonHeight * 0.8088235f, buttonHeight * 0.19117647f,
                    whitePaint);
            canvas.drawCircle(buttonWidth * 0.4241573f, buttonHeight * 0.5477941f, buttonHeight * 0.3632353f,
                    whitePaint);
            canvas.drawRect(buttonWidth * 0.16292135f, buttonHeight * 0.8014706f, buttonWidth * 0.78651685f,
                    buttonHeight * 1.0f, whitePaint);
            // whitePaint is shared, so the shadow is switched on for this one circle only and
            // cleared below; otherwise every later white shape would also cast it.
            whitePaint.setShadowLayer(2.0f, 0.0f, 3.0f, 0xFF7C7C7C);
            float mRoationAngel = 45 * -1;
            // save and restore keep the rotation to this one draw call.
            canvas.save();
            canvas.rotate(mRoationAngel, buttonWidth * 0.46067417f, buttonHeight * 0.5294118f);
            canvas.drawCircle(buttonWidth * 0.46067417f, buttonHeight * 0.5294118f, buttonHeight * 0.30882353f,
                    whitePaint);
            canvas.restore();
            whitePaint.setShadowLayer(0, 0, 0, 0);

            // The locked state draws a blue ring around a white centre. The unlocked state uses
            // orange and adds the shackle rect turned 45 degrees about its pivot.
            if (lockActive) {
                canvas.drawCircle(buttonWidth * 0.46348315f, buttonHeight * 0.44485295f, buttonHeight * 0.121323526f,
                        bluePaint);
                canvas.drawCircle(buttonWidth * 0.46348315f, buttonHeight * 0.44485295f, buttonHeight * 0.067647055f,
                        whitePaint);
                canvas.drawRect(buttonWidth * 0.41011235f, buttonHeight * 0.45588234f, buttonWidth * 0.51123595f,
                        buttonHeight * 0.5882353f, whitePaint);
            } else {
                canvas.drawCircle(buttonWidth * 0.46348315f, buttonHeight * 0.44485295f, buttonHeight * 0.121323526f,
                        orangePaint);
                canvas.drawCircle(buttonWidth * 0.46348315f, buttonHeight * 0.44485295f, buttonHeight * 0.067647055f,
                        whitePaint);
                canvas.drawRect(buttonWidth * 0.41011235f, buttonHeight * 0.45588234f, buttonWidth * 0.51123595f,
                        buttonHeight * 0.5882353f, whitePaint);

                mRoationAngel = 45 * -1;
                canvas.save();
                canvas.rotate(mRoationAngel, buttonWidth * 0.55898875f, buttonHeight * 0.44485295f);
                canvas.drawRect(lockShackleRect, whitePaint);
                canvas.restore();
            }

            // The rounded body and its keyhole are drawn last so they cover the ring and the
            // shapes beneath.
            canvas.drawRoundRect(lockBodyRect, buttonWidth * 0.02247191f, buttonWidth * 0.02247191f, bluePaint);
            canvas.drawCircle(buttonWidth * 0.46348315f, buttonHeight * 0.55514705f, buttonHeight * 0.033088237f,
                    whitePaint);
            canvas.drawRect(buttonWidth * 0.4550562f, buttonHeight * 0.5735294f, buttonWidth * 0.47191012f,
                    buttonHeight * 0.6397059f, whitePaint);
        } else {
            // In image mode the file is loaded lazily from the draw pass rather than at
            // construction.
            loadImage();
        }
    }

    /**
     * Change current button state
     */
    public void setIsLockActive(boolean active) {
        // Marking the image dirty makes the next onDraw load the other file in image mode; in
        // drawn mode the invalidate alone brings the new colours.
        imageDirty = true;
        lockActive = active;
        invalidate();
    }

    public interface ParentalLockButtonListener {
        /**
         * Fired when the user clicked the view.
         */
        public void onClickStarted();

        /**
         * Fired when the user clicked the view & the click animation was over.
         */
        public void onClickEnd();
    }

    /**
     * Holds an explicit reference to the button. onClickStarted fires before the animation begins,
     * and onClickEnd fires only if the animation actually runs.
     */
    static class ClickListener implements android.view.View.OnClickListener {
        final ParentalLockButton parentalLockButton;

        ClickListener(ParentalLockButton parentalLockButton) {
            this.parentalLockButton = parentalLockButton;
        }

        public void onClick(View view) {
            if (parentalLockButton.listener != null) {
                parentalLockButton.listener.onClickStarted();
            }
            if (parentalLockButton.animateOnClick == 1) {

                GenAnimator.playShakeAnimation(view,
                        new ClickAnimatorListener(this));
            }
        }

        static class ClickAnimatorListener implements
                android.animation.Animator.AnimatorListener {
            final ClickListener clickListener;

            ClickAnimatorListener(
                    ClickListener clickListener) {
                this.clickListener = clickListener;
            }

            /**
             * Left empty because platform animators also call onAnimationEnd after a cancel.
             */
            public void onAnimationCancel(Animator animator) {
            }

            /**
             * Reports onClickEnd whether the animation finishes or is cancelled, provided a
             * listener was given.
             */
            public void onAnimationEnd(Animator animator) {
                if (clickListener.parentalLockButton.listener != null) {
                    clickListener.parentalLockButton.listener.onClickEnd();
                }
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        }
    }
}
