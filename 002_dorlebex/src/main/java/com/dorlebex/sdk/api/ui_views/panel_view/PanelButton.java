/*
 * Renders one round panel button at a fixed size, either from a stored asset image loaded through
 * Picasso or, when that file is absent on disk, from shapes drawn on the canvas for its type.
 * Construction resolves the asset file, then reads size and animation type (stored values apply
 * only when the file exists) and scales them to the screen, then builds the lock rectangles from
 * those dimensions, then wires the click handler. onMeasure reports the scaled size, onDraw
 * chooses image or drawing on every pass, and setIsLockActive switches the parental-lock drawing.
 * Clicks report start and end through the listener, with the end delayed until the click animation
 * finishes.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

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
 * Draws elements inside the 'Panel' window.
 * Each element has its own default drawing, which is replaced
 * by a stored asset image when such an image exists.
 *
 */
public class PanelButton extends ImageView {

    private final String TAG = PanelButton.class.getSimpleName();

    /**
     * Selects both the asset to look up and the fallback shapes drawn in onDraw.
     */
    private PANEL_BUTTON_TYPE mButtonType;

    private PanelButtonListener mPanelButtonListener;

    private Paint mPaint;

    /**
     * Stays null for types with no case in initImageFile.
     */
    private File mImageFile;

    /**
     * Final pixel size after screen scaling; onMeasure reports it and every drawing coordinate is
     * a fraction of it.
     */
    private int mWidth;
    private int mHeight;

    /**
     * 1 plays the click animation before onClickEnd; any other value calls onClickEnd at once.
     */
    private int mAnimationType;

    /**
     * Read only by the PARENTAL_LOCK drawing.
     */
    private boolean mIsLockActive;

    /**
     * Precomputed once from the scaled size, so they are not rebuilt when the size would change.
     */
    private RectF mLockBodyRectF;

    private RectF mLockIconRectF;

    public interface PanelButtonListener {

        void onClickStarted();

        void onClickEnd();
    }

    //-----------------------------------------
    // Constructor
    //-----------------------------------------

    public PanelButton(Context context, PANEL_BUTTON_TYPE panelButtonType, PanelButtonListener panelButtonListener) {
        super(context);

        mButtonType = panelButtonType;

        mPanelButtonListener = panelButtonListener;

        // FIT_XY stretches a loaded image to the fixed measured size regardless of its aspect
        // ratio.
        setScaleType(ScaleType.FIT_XY);

        initView();
    }

    //-----------------------------------------
    // Init
    //-----------------------------------------

    private void initView() {

        // The order matters: sizes depend on whether the file exists, and the rectangles depend on
        // the final sizes.
        initImageFile();

        initImageParameters();

        initPaints();

        initRectF();

        initOnClickAnimation();
    }

    //Init the file of the image - if such file exists
    private void initImageFile() {

        // Only four of the six constants have a case here.
        switch (mButtonType) {

            case HANDLE:
                mImageFile = AppAssetsUtils.getAssetFile(getContext(), AppAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_HANDLE);
                break;

            case EXIT:
                mImageFile = AppAssetsUtils.getAssetFile(getContext(), AppAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_EXIT);
                break;

            case ABOUT_DORLEBEX:
                mImageFile = AppAssetsUtils.getAssetFile(getContext(), AppAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_ABOUT_DORLEBEX);
                break;

            case PARENTAL_LOCK:
                mImageFile = AppAssetsUtils.getAssetFile(getContext(), AppAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_PARENTAL_LOCK);
                break;
        }
    }

    private void initPaints() {

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.parseColor("#ffffff"));
        // Renders this view in a software layer using this paint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
    }

    private void initRectF() {

        //Lock body rect
        float x1 = mWidth * 0.26056337f;
        // With a 142 px width and height, this body spans x 37 to 104 and y 58 to 108.
        float y1 = mHeight * 0.4084507f;
        float x2 = mWidth * 0.73239434f;
        float y2 = mHeight * 0.7605634f;
        mLockBodyRectF = new RectF(x1, y1, x2, y2);

        //Lock icon rect
        x1 = mWidth * 0.47887325f;
        // At 142 px, the keyhole slot spans x 68 to 74 and y 78 to 97.
        y1 = mHeight * 0.5492958f;
        x2 = mWidth * 0.52112675f;
        y2 = mHeight * 0.6830986f;
        mLockIconRectF = new RectF(x1, y1, x2, y2);
    }

    private void initImageParameters() {

        float scaleFactor = ScreenUtils.getScaleFactor(getContext());

        // Defaults used when no asset file exists or when the stored values fail to parse.
        mWidth = 142;
        mHeight = 142;
        mAnimationType = 1;

        if (mImageFile != null && mImageFile.exists()) {

            // The same keys are read for every button type, so all buttons with an asset share one
            // stored size and animation.
            String storedWidth = SharedPreferencesUtils.loadSharedPreferencesData(getContext(),
                    "PANEL_BUTTON_WIDTH", "142", Context.MODE_PRIVATE);
            String storedHeight = SharedPreferencesUtils.loadSharedPreferencesData(getContext(),
                    "PANEL_BUTTON_HEIGHT", "142", Context.MODE_PRIVATE);
            String storedAnimationType = SharedPreferencesUtils.loadSharedPreferencesData(getContext(),
                    "PANEL_BUTTON_ANIMATION", "1", Context.MODE_PRIVATE);

            try {
                // Values are parsed in order, so if the height fails to parse, the width keeps its
                // stored value while the height and animation type keep their defaults.
                mWidth = Integer.parseInt(storedWidth);
                mHeight = Integer.parseInt(storedHeight);
                mAnimationType = Integer.parseInt(storedAnimationType);
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to init image parameters: " + e.getMessage());
            }
        }

        //Scale the dimensions to the screen
        mWidth = (int) (mWidth * scaleFactor);
        mHeight = (int) (mHeight * scaleFactor);
    }

    private void initOnClickAnimation() {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //Callback
                if (mPanelButtonListener != null) {
                    // Always fires before the animation so the listener sees the start
                    // immediately.
                    mPanelButtonListener.onClickStarted();
                }

                switch (mAnimationType) {

                    case 1: {

                        GenAnimator.playClickAnimation(v, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                //Callback
                                if (mPanelButtonListener != null) {
                                    // onClickEnd fires only when the animation ends; a cancelled
                                    // animation does not call it.
                                    mPanelButtonListener.onClickEnd();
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
                    }

                    default:
                        if (mPanelButtonListener != null) {
                            mPanelButtonListener.onClickEnd();
                        }
                        break;
                }
            }
        });
    }

    //--------------------------------------------
    //  Load Image
    //--------------------------------------------

    private void loadImage() {

        // The drawable check makes the Picasso load run at most once per view instead of on every
        // draw pass, since onDraw calls this repeatedly.
        if (mImageFile.exists() && getDrawable() == null) {
            PicassoOk.getPicasso(getContext()).load(mImageFile).into(this);
        }
    }

    //--------------------------------------------
    // lifecycle
    //--------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Ignores the parent's measure specs, so the view always takes its scaled fixed size.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws any drawable already set, such as the image loaded by Picasso.
        super.onDraw(canvas);

        // Existence is checked on each draw, so a file appearing or disappearing switches between
        // image and drawn shapes.
        if (!mImageFile.exists()) {

            float cx;
            float cy;
            float radius;
            float x1, y1, x2, y2;

            switch (mButtonType) {

                case HANDLE: {

                    //Circle
                    radius = 0.5f * mWidth;
                    cx = 0.5f * mWidth;
                    cy = 0.5f * mHeight;
                    mPaint.setColor(Color.parseColor("#ffffff"));
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    //Handle lines
                    mPaint.setColor(Color.parseColor("#39b0c5"));

                    x1 = 0.43661973f * mWidth;
                    y1 = 0.1971831f * mHeight;
                    x2 = 0.5633803f * mWidth;
                    y2 = 0.8028169f * mHeight;
                    // The vertical bar; at 142 px it spans x 62 to 80 and y 28 to 114.
                    canvas.drawRect(x1, y1, x2, y2, mPaint);

                    canvas.save();
                    // Redrawing the same bar rotated 90 degrees about the centre gives the
                    // horizontal bar of a plus sign; restore undoes the rotation for later draws.
                    canvas.rotate(90f, cx, cy);
                    canvas.drawRect(x1, y1, x2, y2, mPaint);
                    canvas.restore();

                    break;
                }

                case EXIT: {

                    //Circle
                    mPaint.setColor(Color.parseColor("#c23e85"));
                    radius = 0.5f * mWidth;
                    cx = 0.5f * mWidth;
                    cy = 0.5f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    break;
                }

                case ABOUT_DORLEBEX: {

                    //White circle
                    mPaint.setColor(Color.parseColor("#ffffff"));
                    radius = 0.5f * mWidth;
                    cx = 0.5f * mWidth;
                    cy = 0.5f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    //Left small circle
                    mPaint.setColor(Color.parseColor("#d90000"));
                    radius = 0.15845071f * mWidth;
                    cx = 0.29929578f * mWidth;
                    cy = 0.5809859f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    //Right small circle
                    mPaint.setColor(Color.parseColor("#4aaed3"));
                    radius = 0.15845071f * mWidth;
                    cx = 0.7007042f * mWidth;
                    cy = 0.5809859f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    //Top circle
                    mPaint.setColor(Color.parseColor("#f7da32"));
                    radius = 0.17605634f * mWidth;
                    cx = 0.50352114f * mWidth;
                    cy = 0.32042253f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    //Inner left small circle
                    mPaint.setColor(Color.parseColor("#f79e3d"));
                    radius = 0.15845071f * mWidth;
                    cx = 0.30633804f * mWidth;
                    cy = 0.41197184f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    //Inner Right small circle
                    mPaint.setColor(Color.parseColor("#a7d125"));
                    radius = 0.15845071f * mWidth;
                    cx = 0.693662f * mWidth;
                    cy = 0.41197184f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    //Inner final circle
                    mPaint.setColor(Color.parseColor("#ffffff"));
                    radius = 0.17605634f * mWidth;
                    cx = 0.5f * mWidth;
                    cy = 0.52112675f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    break;
                }

                case PARENTAL_LOCK: {

                    //Exterior circle
                    mPaint.setColor(Color.parseColor("#ffffff"));
                    radius = 0.5f * mWidth;
                    cx = 0.5f * mWidth;
                    cy = 0.5f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    //Inner circle
                    if (mIsLockActive) {

                        // Active state: a teal disk covered by a smaller white disk leaves a
                        // closed teal ring above the lock body.
                        mPaint.setColor(Color.parseColor("#39b0c5"));
                        radius = 0.20422535f * mWidth;
                        cx = 0.5f * mWidth;
                        cy = 0.35915494f * mHeight;
                        canvas.drawCircle(cx, cy, radius, mPaint);

                        mPaint.setColor(Color.parseColor("#ffffff"));
                        radius = 0.11971831f * mWidth;
                        cx = 0.5f * mWidth;
                        cy = 0.35915494f * mHeight;
                        canvas.drawCircle(cx, cy, radius, mPaint);

                    } else {

                        // Inactive state: the same ring in orange, with a white bar rotated 45
                        // degrees about a point on its right side cutting a gap into it.
                        mPaint.setColor(Color.parseColor("#fe9400"));
                        radius = 0.20422535f * mWidth;
                        cx = 0.5f * mWidth;
                        cy = 0.35915494f * mHeight;
                        canvas.drawCircle(cx, cy, radius, mPaint);

                        cx = 0.69014084f * mWidth;
                        cy = 0.3697183f * mHeight;
                        canvas.save();
                        canvas.rotate(-45f, cx, cy);
                        x1 = 0.5070422f * mWidth;
                        y1 = 0.2535211f * mHeight;
                        x2 = 0.87323946f * mWidth;
                        y2 = 0.48591548f * mHeight;
                        mPaint.setColor(Color.parseColor("#ffffff"));
                        canvas.drawRect(x1, y1, x2, y2, mPaint);
                        canvas.restore();

                        // Drawn after the rotated bar so the ring's white centre also covers the
                        // bar's inner end.
                        mPaint.setColor(Color.parseColor("#ffffff"));
                        radius = 0.11971831f * mWidth;
                        cx = 0.5f * mWidth;
                        cy = 0.35915494f * mHeight;
                        canvas.drawCircle(cx, cy, radius, mPaint);
                    }

                    //Lock body
                    mPaint.setColor(Color.parseColor("#39b0c5"));
                    // At 142 px the body corners are rounded with a 10 px radius.
                    radius = 0.07042254f * mWidth;
                    canvas.drawRoundRect(mLockBodyRectF, radius, radius, mPaint);

                    //Lock icon
                    mPaint.setColor(Color.parseColor("#ffffff"));
                    canvas.drawRect(mLockIconRectF, mPaint);

                    //Lock icon circle
                    radius = 0.056338027f * mWidth;
                    cx = 0.5f * mWidth;
                    cy = 0.5492958f * mHeight;
                    canvas.drawCircle(cx, cy, radius, mPaint);

                    break;
                }
            }

        } else {

            // Reached only when the file exists; until Picasso sets the drawable, nothing is
            // painted.
            loadImage();
        }
    }

    //--------------------------------------------
    // API
    //--------------------------------------------

    public void setIsLockActive(boolean isActive) {

        mIsLockActive = isActive;

        // Redraw so the ring switches state; it has a visible effect only for a PARENTAL_LOCK
        // button drawn without an asset image.
        invalidate();
    }
}
