/*
 * Shows a fixed-size exit or back button that uses an asset image when the asset file exists, and
 * otherwise paints its own icon from fractions of its size. The constructor runs setup in a set
 * order: it picks the asset file, reads the stored size and animation type (only when the file
 * exists), scales them by the screen factor, and then builds the paints and the bar rectangle from
 * the scaled size. onMeasure reports that scaled size. onDraw either hands the file to Picasso or
 * draws the fallback shapes. A click reports start and end to the listener; for animation type 1
 * the end waits until the stand-up animation finishes.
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
 * A customized ImageView button which holds and changes its own image.
 */
public class ExitButton extends ImageView {

    /**
     * Log tag passed to SDKLogger when the stored size or animation values fail to parse.
     */
    private final String TAG = ExitButton.class.getSimpleName();

    /**
     * Optional receiver of click start and end; every call is guarded, so a null listener leaves
     * clicks with only the animation.
     */
    private ExitButtonListener mExitButtonListener;

    /**
     * Paints are created once in initPaints and reused by every onDraw; mWhitePaint also carries a
     * shadow layer for a moment during drawing.
     */
    private Paint mWhitePaint;
    private Paint mBluePaint;
    /**
     * Bounds of one bar of the fallback icon, in pixels; onDraw draws it twice under different
     * rotations to make the cross or the arrow.
     */
    private RectF mRectF;

    /**
     * A value of 1 plays the stand-up animation on click; any other value, such as a stored 0,
     * ends the click at once.
     */
    private int mAnimationType;
    /**
     * Pixel size after scaling, fixed at construction; it is the measured size and the base for
     * every drawing fraction.
     */
    private int mWidth;
    private int mHeight;

    private float mScaleFactor;

    /**
     * Chosen by mIsUseBackButton; whether it exists decides between image loading and the drawn
     * fallback, and onDraw checks this on every draw.
     */
    private File mImageFile;

    /**
     * Selects the back asset and the arrow fallback instead of the exit asset and the cross.
     */
    private boolean mIsUseBackButton;

    /**
     * Constructor to create ExitButton via code.
     *
     * @param context            the context.
     * @param exitButtonListener the interface for listening to the exit button clicks.
     * @param isUseBackButton    whether or not to use "back" button.
     */
    public ExitButton(Context context, ExitButtonListener exitButtonListener, boolean isUseBackButton) {
        super(context);

        mExitButtonListener = exitButtonListener;
        mIsUseBackButton = isUseBackButton;

        // FIT_XY stretches the loaded image to the fixed measured size and ignores its aspect
        // ratio.
        setScaleType(ImageView.ScaleType.FIT_XY);

        // Runs after the listener and mode are stored, because initImageFile reads
        // mIsUseBackButton.
        initView();
    }

    private void initView() {
        // Order matters: initImageParameters checks mImageFile, and initRectF needs the scaled
        // mWidth and mHeight, so a different order would read null or zero values.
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

                // onClickStarted fires before any animation, so the caller learns of the click at
                // once.
                if (mExitButtonListener != null) {
                    mExitButtonListener.onClickStarted();
                }

                switch (mAnimationType) {
                    case 1:
                        // onClickEnd is sent only from onAnimationEnd; the cancel and repeat
                        // callbacks do nothing.
                        GenAnimator.playStandUpAnimation(v, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mExitButtonListener != null) {
                                    mExitButtonListener.onClickEnd();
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
                        if (mExitButtonListener != null) {
                            mExitButtonListener.onClickEnd();
                        }
                        break;
                }
            }
        });

    }

    private void initImageFile() {

        if (!mIsUseBackButton) {
            mImageFile = AppAssetsUtils.getAssetFile(getContext(), AppAssetsUtils.APP_ASSET_TYPE.EXIT_BUTTON);
        } else {
            mImageFile = AppAssetsUtils.getAssetFile(getContext(), AppAssetsUtils.APP_ASSET_TYPE.BACK_BUTTON);
        }
    }

    private void loadImage() {

        // The null-drawable check stops repeated onDraw calls from loading the image again once
        // Picasso has set it.
        if (mImageFile.exists()
                && getDrawable() == null) {

            PicassoOk.getPicasso(getContext()).load(mImageFile).into(this);
        }
    }

    private void initImageParameters() {

        // The defaults are in design units and are multiplied by this factor at the end, whether
        // stored values or the defaults are used.
        mScaleFactor = ScreenUtils.getScaleFactor(getContext());

        mWidth = 178;
        mHeight = 128;
        mAnimationType = 1;

        // Stored overrides are read only when the asset exists, so the drawn fallback always
        // starts from 178 x 128 before scaling.
        if (mImageFile != null
                && mImageFile.exists()) {

            String widthStr = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "EXIT_BUTTON_WIDTH", "178", 0);
            String heightStr = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "EXIT_BUTTON_HEIGHT", "128", 0);
            String animationTypeStr = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "EXIT_BUTTON_ANIMATION_TYPE", "1", 0);

            // Fields are assigned one at a time, so a parse failure keeps any value parsed before
            // it: width "200" with height "abc" gives 200 x 128 and animation type 1.
            try {
                mWidth = Integer.parseInt(widthStr);
                mHeight = Integer.parseInt(heightStr);
                mAnimationType = Integer.parseInt(animationTypeStr);

            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to init image parameters: " + e.getMessage());
            }
        }

        // The cast truncates; with factor 1.5, 178 becomes 267 and 128 becomes 192.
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

        // A software layer goes with the shadow set on mWhitePaint in onDraw, because
        // hardware-accelerated canvases on older Android versions do not draw shadow layers on
        // shapes other than text.
        setLayerType(LAYER_TYPE_SOFTWARE, mWhitePaint);
    }

    private void initRectF() {
        // Every coordinate is a fraction of the scaled size, so the bar keeps its proportions at
        // any scale; at 178 x 128 the exit bar runs from y 56 to y 72, a 16-pixel band centred on
        // y 64.
        float left = 0.36516854F * mWidth;
        float top = 0.4375F * mHeight;
        float right = 0.6966292F * mWidth;
        float bottom = 0.5625F * mHeight;

        // The back arrow uses a shorter, thinner bar whose left edge is also the rotation pivot in
        // onDraw.
        if (mIsUseBackButton) {
            left = 0.41011235F * mWidth;
            top = 0.4609375F * mHeight;
            right = 0.64044946F * mWidth;
            bottom = 0.5390625F * mHeight;
        }

        mRectF = new RectF(left, top, right, bottom);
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

        // When the asset is missing, the fallback icon is drawn from white rectangles and circles,
        // each placed as a fraction of mWidth or mHeight.
        if (!mImageFile.exists()) {
            float left = 0.18539326F * mWidth;
            float top = 0.0F * mHeight;
            float right = 0.19662921F * mWidth;
            float bottom = 0.3828125F * mHeight;

            canvas.drawRect(left, top, right, bottom, mWhitePaint);


            left = 0.9101124F * mWidth;
            top = 0.0F * mHeight;
            right = 0.92134833F * mWidth;
            bottom = 0.640625F * mHeight;

            canvas.drawRect(left, top, right, bottom, mWhitePaint);


            float radius = 0.328125F * mHeight;
            float centerX = 0.23595506F * mWidth;
            float centerY = 0.671875F * mHeight;

            canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

            radius = 0.203125F * mHeight;
            centerX = 0.85393256F * mWidth;
            centerY = 0.796875F * mHeight;

            canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

            radius = 0.3859375F * mHeight;
            centerX = 0.56971914F * mWidth;
            centerY = 0.520625F * mHeight;

            canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

            left = 0.23595506F * mWidth;
            top = 0.7890625F * mHeight;
            right = 0.85955054F * mWidth;
            bottom = 1.0F * mHeight;

            canvas.drawRect(left, top, right, bottom, mWhitePaint);

            // The shadow applies only to the next circle. It is cleared right after, because the
            // paint is shared and every later white shape in this and future draws would otherwise
            // cast it too.
            mWhitePaint.setShadowLayer(2.0F,
                    0.0F,
                    3.0F,
                    -8618884);

            radius = 0.328125F * mHeight;
            centerX = 0.5224719F * mWidth;
            centerY = 0.5F * mHeight;

            // save and restore limit the rotation to this circle, so later shapes use unrotated
            // coordinates.
            canvas.save();
            canvas.rotate(45.0F, centerX, centerY);
            canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

            mWhitePaint.setShadowLayer(0, 0, 0, 0);

            canvas.restore();

            // In exit mode the same rounded bar is drawn at +45 and -45 degrees about a point at
            // the bar's centre, which gives a cross.
            if (!mIsUseBackButton) {

                radius = 0.039325844F * mWidth;
                centerX = 0.5310112F * mWidth;
                centerY = 0.5001562F * mHeight;

                canvas.save();
                canvas.rotate(45.0F, centerX, centerY);

                canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);

                canvas.restore();

                canvas.save();
                canvas.rotate(-45.0F, centerX, centerY);

                canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);

                canvas.restore();

            } else {

                // In back mode the bar is rotated +30 and -30 degrees about its own left end
                // (centerX equals mRectF.left and centerY is its vertical middle), so the two
                // copies meet at one point and form a left-pointing arrow.
                radius = 0.028089888F * mWidth;
                centerX = 0.41011235F * mWidth;
                centerY = 0.5F * mHeight;

                canvas.save();
                canvas.rotate(30.0F, centerX, centerY);
                canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);

                canvas.restore();

                canvas.save();
                canvas.rotate(-30.0F, centerX, centerY);
                canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);

                canvas.restore();

                // A small circle over the meeting point rounds off the joint of the two bars.
                radius = 0.0390625F * mHeight;
                centerX = 0.42696628F * mWidth;
                centerY = 0.5F * mHeight;

                canvas.drawCircle(centerX, centerY, radius, mBluePaint);
            }

        } else {
            // With the asset present, drawing is left to the ImageView's drawable, which is loaded
            // on the first draw.
            loadImage();
        }
    }

    /**
     * An interface for Exit Button listener.
     */
    public interface ExitButtonListener {

        /**
         * Call when the user clicks on the exit button.
         */
        void onClickStarted();

        /**
         * "This is a call-back function which notifies that click of exit button animation has finished"
         */
        void onClickEnd();
    }
}
