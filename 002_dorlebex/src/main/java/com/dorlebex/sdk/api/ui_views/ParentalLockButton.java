/*
 * Shows a fixed-size parental lock button that displays one of two asset images for the locked and
 * unlocked states; if either asset file is missing, it paints its own lock icon from fractions of
 * its size instead. Construction picks both files, reads the size and animation type only if both
 * exist, scales them by the screen factor, and builds the paints and rectangles from the scaled
 * size. setIsLockActive records the new state, sets a change flag and invalidates; the next onDraw
 * then either reloads the matching image through Picasso or repaints the closed or open lock. A
 * click reports start and end to the listener; for animation type 1 the end waits until the
 * stand-up animation ends.
 */
package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.AppAssetsUtils;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

/**
 * A customized ImageView button which holds and changes its own images (lock active/inactive)
 * and plays an animation when clicked.
 */
public class ParentalLockButton extends ImageView {

    /**
     * Log tag passed to SDKLogger when the stored size or animation values fail to parse.
     */
    private final String TAG = ParentalLockButton.class.getSimpleName();

    /**
     * Optional click receiver; every call is null-guarded.
     */
    private ParentalLockButtonListener mParentalLockButtonListener;

    /**
     * Shared paints from initPaints: white for the background, the shackle gap and the keyhole;
     * blue for the lock body and the active shackle; orange for the inactive shackle.
     */
    private Paint mWhitePaint;
    private Paint mBluePaint;
    private Paint mOrangePaint;

    /**
     * Bounds of the lock body, drawn as a rounded rectangle in both states.
     */
    private RectF mRectF;
    /**
     * A short bar drawn at -45 degrees only in the inactive state, showing the open side of the
     * shackle.
     */
    private RectF mLockOpenRectF;

    /**
     * A value of 1 plays the stand-up animation on click; any other value ends the click at once.
     */
    private int mAnimationType;
    /**
     * Pixel size after scaling; it is the measured size and the base for every drawing fraction.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Starts false, so the inactive image or open lock is shown until setIsLockActive(true) is
     * called.
     */
    private boolean mIsLockActive;
    /**
     * True only when both asset files exist. It is computed once at construction, so a file that
     * appears or disappears later does not switch between image mode and drawn mode.
     */
    private boolean mIsImageFilesExist;
    /**
     * Set by setIsLockActive and cleared by loadImage; it forces a reload even when a drawable is
     * already set.
     */
    private boolean mIsLockStateChanged;

    private float mScaleFactor;

    private File mLockActiveImageFile;
    private File mLockUnActiveImageFile;

    /**
     * Constructor to create Parental Lock Button via code.
     *
     * @param context                    the context.
     * @param parentalLockButtonListener the interface for listening to the Parental Lock button clicks.
     */
    public ParentalLockButton(Context context, ParentalLockButtonListener parentalLockButtonListener) {
        super(context);

        mParentalLockButtonListener = parentalLockButtonListener;

        // FIT_XY stretches the loaded image to the fixed measured size.
        setScaleType(ImageView.ScaleType.FIT_XY);

        initView();
    }

    private void initView() {
        // Order matters: initImageParameters reads mIsImageFilesExist, and initRectF needs the
        // scaled mWidth and mHeight.
        initImageFile();
        initImageParameters();

        initPaints();
        initRectF();

        initOnClickAnimation();
    }

    private void initOnClickAnimation() {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // onClickStarted fires before any animation starts.
                if (mParentalLockButtonListener != null) {
                    mParentalLockButtonListener.onClickStarted();
                }

                switch (mAnimationType) {
                    case 1:

                        // onClickEnd is sent only when the animation ends; cancel does not send
                        // it.
                        GenAnimator.playStandUpAnimation(v, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                if (mParentalLockButtonListener != null) {
                                    mParentalLockButtonListener.onClickEnd();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        break;

                    // Without an animation, the end callback follows the start callback within the
                    // same click.
                    default:
                        if (mParentalLockButtonListener != null) {
                            mParentalLockButtonListener.onClickEnd();
                        }
                        break;
                }
            }
        });

    }

    private void initImageFile() {

        mLockActiveImageFile = AppAssetsUtils.getAssetFile(getContext(), AppAssetsUtils.APP_ASSET_TYPE.LOCK_ACTIVE_BUTTON);
        mLockUnActiveImageFile = AppAssetsUtils.getAssetFile(getContext(), AppAssetsUtils.APP_ASSET_TYPE.LOCK_NOT_ACTIVE_BUTTON);

        // Both files are required; with only one present, the view draws the fallback for both
        // states.
        mIsImageFilesExist = mLockActiveImageFile.exists()
                && mLockUnActiveImageFile.exists();
    }

    private void loadImage() {

        // Loads when nothing is shown yet or the state has changed since the last load; otherwise
        // repeated draws keep the current drawable.
        if (getDrawable() == null
                || mIsLockStateChanged) {

            // The flag is cleared before the file check, so if the file for the new state is
            // missing, the old drawable stays and later draws do not retry.
            mIsLockStateChanged = false;

            if (mIsLockActive) {

                if (mLockActiveImageFile.exists()) {
                    PicassoOk.getPicasso(getContext()).load(mLockActiveImageFile).into(this);
                }

            } else {

                if (mLockUnActiveImageFile.exists()) {
                    PicassoOk.getPicasso(getContext()).load(mLockUnActiveImageFile).into(this);
                }
            }
        }
    }

    private void initImageParameters() {

        mScaleFactor = ScreenUtils.getScaleFactor(getContext());

        // Design-unit defaults, kept when the files are missing and scaled at the end either way.
        mWidth = 178;
        mHeight = 128;

        mAnimationType = 1;

        // Overrides are read only in image mode.
        if (mIsImageFilesExist) {

            String widthStr = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "LOCK_ACTIVE_BUTTON_WIDTH", "178", 0);
            // The stored-height default is 136, while the value kept when files are missing is
            // 128: with factor 2, the image button measures 356 x 272 unless a height is stored,
            // and the drawn one measures 356 x 256.
            String heightStr = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "LOCK_ACTIVE_BUTTON_HEIGHT", "136", 0);
            String animationTypeStr = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "LOCK_ACTIVE_BUTTON_ANIMATION_TYPE", "1", 0);

            // Fields are assigned one at a time, so a value parsed before a failing one is kept;
            // the rest keep their defaults.
            try {
                mWidth = Integer.parseInt(widthStr);
                mHeight = Integer.parseInt(heightStr);
                mAnimationType = Integer.parseInt(animationTypeStr);

            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to init image parameters: " + e.getMessage());
            }
        }

        // The cast truncates the scaled values toward zero.
        mWidth = (int) (mWidth * mScaleFactor);
        mHeight = (int) (mHeight * mScaleFactor);
    }

    private void initPaints() {

        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhitePaint.setColor(Color.parseColor("#ffffff"));

        mBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBluePaint.setColor(Color.parseColor("#04a0e1"));

        mOrangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOrangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mOrangePaint.setColor(Color.parseColor("#e59024"));

        // A software layer goes with the shadow set on mWhitePaint in onDraw, because
        // hardware-accelerated canvases on older Android versions do not draw shadow layers on
        // non-text shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, mWhitePaint);
    }

    private void initRectF() {

        // Body bounds as fractions of the scaled size; for 178 x 136 the body spans x 63 to 102
        // and y 64 to 93.
        float left = 0.3539326F * mWidth;
        float top = 0.47058824F * mHeight;
        float right = 0.5730337F * mWidth;
        float bottom = 0.6838235F * mHeight;

        mRectF = new RectF(left, top, right, bottom);

        // Open-shackle bar bounds; for 178 x 136 it spans x 92 to 107 and y 53 to 68, before the
        // rotation in onDraw.
        left = 0.5168539F * mWidth;
        top = 0.3897059F * mHeight;
        right = 0.6011236F * mWidth;
        bottom = 0.5F * mHeight;

        mLockOpenRectF = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs from the parent are ignored, so the view always claims its fixed scaled
        // size.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When either asset is missing, the fallback lock is drawn: first the white background
        // shapes, then the shackle, body and keyhole.
        if (!mIsImageFilesExist) {

            float left = 0.10674157F * mWidth;
            float top = 0.0F * mHeight;
            float right = 0.11797753F * mWidth;
            float bottom = 0.6397059F * mHeight;

            canvas.drawRect(left, top, right, bottom, mWhitePaint);

            left = 0.83707863F * mWidth;
            top = 0.0F * mHeight;
            right = 0.8483146F * mWidth;
            bottom = 0.45588234F * mHeight;

            canvas.drawRect(left, top, right, bottom, mWhitePaint);

            float radius = 0.30882353F * mHeight;
            float centerX = 0.76404494F * mWidth;
            float centerY = 0.6911765F * mHeight;

            canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

            radius = 0.19117647F * mHeight;
            centerX = 0.14606741F * mWidth;
            centerY = 0.8088235F * mHeight;

            canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

            radius = 0.3632353F * mHeight;
            centerX = 0.4241573F * mWidth;
            centerY = 0.5477941F * mHeight;

            canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

            left = 0.16292135F * mWidth;
            top = 0.8014706F * mHeight;
            right = 0.78651685F * mWidth;
            bottom = 1.0F * mHeight;

            canvas.drawRect(left, top, right, bottom, mWhitePaint);

            // The shadow applies only to the next circle and is cleared right after, because the
            // shared paint would otherwise shadow every later white shape.
            mWhitePaint.setShadowLayer(2.0F,
                    0.0F,
                    3.0F,
                    -8618884);

            radius = 0.30882353F * mHeight;
            centerX = 0.46067417F * mWidth;
            centerY = 0.5294118F * mHeight;

            // save and restore limit the rotation to this circle, so later shapes use unrotated
            // coordinates.
            canvas.save();
            canvas.rotate(-45.0F, centerX, centerY);
            canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

            mWhitePaint.setShadowLayer(0, 0, 0, 0);

            canvas.restore();

            // Each state draws the shackle as a filled coloured circle with a smaller white circle
            // on top, then adds a white rectangle below the inner circle that extends the gap down
            // toward the body.
            if (mIsLockActive) {

                radius = 0.121323526F * mHeight;
                centerX = 0.46348315F * mWidth;
                centerY = 0.44485295F * mHeight;

                canvas.drawCircle(centerX, centerY, radius, mBluePaint);

                radius = 0.067647055F * mHeight;
                centerX = 0.46348315F * mWidth;
                centerY = 0.44485295F * mHeight;

                canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

                left = 0.41011235F * mWidth;
                top = 0.45588234F * mHeight;
                right = 0.51123595F * mWidth;
                bottom = 0.5882353F * mHeight;

                canvas.drawRect(left, top, right, bottom, mWhitePaint);


            } else {

                // The inactive state repeats the shape in orange and adds a white bar, rotated -45
                // degrees about a point near the ring's right edge, to show the shackle as opened.
                radius = 0.121323526F * mHeight;
                centerX = 0.46348315F * mWidth;
                centerY = 0.44485295F * mHeight;

                canvas.drawCircle(centerX, centerY, radius, mOrangePaint);

                radius = 0.067647055F * mHeight;
                centerX = 0.46348315F * mWidth;
                centerY = 0.44485295F * mHeight;

                canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

                left = 0.41011235F * mWidth;
                top = 0.45588234F * mHeight;
                right = 0.51123595F * mWidth;
                bottom = 0.5882353F * mHeight;

                canvas.drawRect(left, top, right, bottom, mWhitePaint);

                centerX = 0.55898875F * mWidth;
                centerY = 0.44485295F * mHeight;

                canvas.save();
                canvas.rotate(-45.0F, centerX, centerY);
                canvas.drawRect(mLockOpenRectF, mWhitePaint);

                canvas.restore();
            }

            // The body is drawn after the shackle so that it covers the shackle's lower part; its
            // corner radius is a fraction of the width.
            radius = 0.02247191F * mWidth;
            canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);

            // The keyhole is a white circle with a white rectangle below it, both inside the body.
            radius = 0.033088237F * mHeight;
            centerX = 0.46348315F * mWidth;
            centerY = 0.55514705F * mHeight;

            canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

            left = 0.4550562F * mWidth;
            top = 0.5735294F * mHeight;
            right = 0.47191012F * mWidth;
            bottom = 0.6397059F * mHeight;

            canvas.drawRect(left, top, right, bottom, mWhitePaint);

        } else {
            // In image mode, onDraw only makes sure the drawable matches the current lock state.
            loadImage();
        }
    }

    /**
     * Sets the lock state and redraws the button.
     *
     * @param isLockActive - True to set lock to active mode. False otherwise (Inactive mode).
     */
    public void setIsLockActive(boolean isLockActive) {

        // Only records the state and requests a redraw; the image swap or repaint happens in the
        // next onDraw. Setting the same state again still forces a reload in image mode.
        mIsLockStateChanged = true;
        mIsLockActive = isLockActive;

        invalidate();
    }

    /**
     * An interface for Parental Lock Button listener.
     */
    public interface ParentalLockButtonListener {

        /**
         * Call when the user clicks on the Parental Lock button.
         */
        void onClickStarted();

        /**
         * "This is a call-back function which notifies that click of Parental button animation has finished"
         */
        void onClickEnd();
    }
}
