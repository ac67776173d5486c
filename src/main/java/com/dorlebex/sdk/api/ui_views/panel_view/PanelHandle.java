/*
 * Builds a square panel handle from three stacked image views: a centered thumbnail, an "open"
 * button image and a "close" button image. The constructor sizes these views, adds them, turns the
 * button images to face the panel's edge and wires a click to an animation whose end notifies the
 * click listener. loadAssets fits the button heights to each image file's proportions, loads the
 * open image and then the close image, and only then reports readiness. setPanelButtonState
 * chooses which images show. setBaseColor and setPanelType can update the colour and rotation
 * later.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.custom_drawables.DefaultPanelDrawable;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.io.File;

class PanelHandle extends RelativeLayout {

    public interface IOnPanelHandleClickListener {

        void onHandleClick();
    }


    public interface IonPanelHandlePreparedListener {

        void onPanelPrepared();

    }

    public enum PANEL_HANDLE_VIEW_STATE {
        OPENED,
        CLOSED
    }

    /**
     * Share of the smaller screen side used as the handle side when the constructor gets size 0;
     * on a 1080x1920 screen that is (int)(1080 * 0.15) = 162 px.
     */
    private static final float DEFAULT_HANDLE_SCALE_SIZE = 0.15f;

    private int mHandleSize = 0;

    private PANEL_TYPE mPanelType;

    private AssetView mOpenAssetView;

    private AssetView mCloseAssetView;

    private AssetView mThumbnailAssetView;

    private DefaultPanelDrawable mCloseDefaultDrawable;

    private DefaultPanelDrawable mOpenedDefaultDrawable;

    private PANEL_HANDLE_VIEW_STATE mPanelHandleViewState;


    /**
     * Chooses the branch taken in playHandleClickAnimation; 1 is the only value with its own case,
     * and any other value falls to default.
     */
    private int mAnimType = 1; // default

    private int mColor = Color.WHITE;

    /**
     * Thumbnail side as a share of the handle side; with a 162 px handle and 0.5 the thumbnail is
     * 81 px square.
     */
    private float mThumbFactor = 0.5f;

    private RelativeLayout.LayoutParams mInnerOpenBtnLayParams;

    private RelativeLayout.LayoutParams mInnerCloseBtnLayParams;

    private RelativeLayout.LayoutParams mThumbnailLayParams;

    private IOnPanelHandleClickListener mClickListener;

    /**
     * A size of 0 makes initHandle derive the size from the screen; handleClickListener may be
     * null because it is checked before each use.
     */
    public PanelHandle(Context context, PANEL_TYPE panelType, int animationType, int size, float thumbFactor, IOnPanelHandleClickListener handleClickListener) {

        super(context);

        mHandleSize = size;

        mPanelType = panelType;

        mClickListener = handleClickListener;

        mAnimType = animationType;

        mThumbFactor = thumbFactor;

        initHandle();
    }

    private void initHandle() {

        if (mHandleSize == 0) {

            final Point screenSize = Utils.getScreenSize(getContext(), false);

            mHandleSize = (int) (Math.min(screenSize.x, screenSize.y) * DEFAULT_HANDLE_SCALE_SIZE);
        }

        // Both button params start square and are kept as fields because loadAssets later changes
        // their heights to match the image files.
        mInnerOpenBtnLayParams = new RelativeLayout.LayoutParams(mHandleSize, mHandleSize);
        mInnerCloseBtnLayParams = new RelativeLayout.LayoutParams(mHandleSize, mHandleSize);
        // The int casts truncate, so a 161 px handle at 0.5 gives an 80 px thumbnail.
        mThumbnailLayParams = new RelativeLayout.LayoutParams((int) (mHandleSize * mThumbFactor), (int) (mHandleSize * mThumbFactor));

        // Only the thumbnail is centered; the button views keep RelativeLayout's default top-left
        // placement and span the full handle width.
        mThumbnailLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mOpenAssetView = new AssetView(getContext());
        // All three views start invisible, and nothing shows until setPanelButtonState picks a
        // state.
        mOpenAssetView.setVisibility(View.INVISIBLE);

        mCloseAssetView = new AssetView(getContext());
        mCloseAssetView.setVisibility(View.INVISIBLE);

        mThumbnailAssetView = new AssetView(getContext());
        mThumbnailAssetView.setVisibility(View.INVISIBLE);
        mThumbnailAssetView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The order of addView sets the drawing order: the thumbnail goes in first, so the open
        // and close images draw over it.
        addView(mThumbnailAssetView, mThumbnailLayParams);
        addView(mOpenAssetView, mInnerOpenBtnLayParams);
        addView(mCloseAssetView, mInnerCloseBtnLayParams);



        // A click only starts the animation; the click listener is called from the animation's end
        // callback.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                playHandleClickAnimation(v);
            }
        });

        setHandleCorrectRotation();


    }


    /**
     * Button images are drawn for a bottom panel (0 degrees) and turned to face other edges: 180
     * for top, 90 for left, -90 for right. The thumbnail is never rotated.
     */
    private void setHandleCorrectRotation() {
        switch (mPanelType) {

            case TOP:

                mOpenAssetView.setRotation(180);
                mCloseAssetView.setRotation(180);

                break;

            case LEFT:

                mOpenAssetView.setRotation(90);
                mCloseAssetView.setRotation(90);
                break;

            case RIGHT:

                mOpenAssetView.setRotation(-90);
                mCloseAssetView.setRotation(-90);
                break;

            case BOTTOM:

                mOpenAssetView.setRotation(0);
                mCloseAssetView.setRotation(0);
                break;
        }
    }

    /**
     * Either file may be null, and the matching view then uses its default drawable. The prepared
     * listener is called without a null check, after both loads have reported.
     */
    public void loadAssets(final File openViewAsset, final File closeViewAsset, final IonPanelHandlePreparedListener listener) {

        // The default drawables are always built for BOTTOM, and the rotation set in
        // setHandleCorrectRotation turns them to the panel's real edge.
        mCloseDefaultDrawable = new DefaultPanelDrawable(getContext(), PANEL_TYPE.BOTTOM, DefaultPanelDrawable.PanelDrawableType.CLOSE_VIEW);
        mOpenedDefaultDrawable = new DefaultPanelDrawable(getContext(), PANEL_TYPE.BOTTOM, DefaultPanelDrawable.PanelDrawableType.OPEN_VIEW);

        mCloseDefaultDrawable.setBaseColor(mColor);
        mOpenedDefaultDrawable.setBaseColor(mColor);

        // Scale the button heights to the assets' aspect ratio
        if(openViewAsset != null) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile reads only the image size into outWidth and
            // outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(openViewAsset.getAbsolutePath(), options);

            // A size of zero means the file could not be read, so the height stays at mHandleSize.
            // A 200x100 image with a 162 px handle gives a ratio of 0.5 and a height of 81.
            if (options.outHeight != 0 && options.outWidth != 0) {

                final float ratio = (float) options.outHeight / (float) options.outWidth;

                final int bitmapHeight = (int) (mHandleSize * ratio);

                // A very wide image can truncate to a height of 0, which would hide the view, so
                // that result is ignored.
                if(bitmapHeight != 0) {

                    mInnerOpenBtnLayParams.height = bitmapHeight;
                }
            }
        }


        // Same sizing as the open image, applied to the close button's params.
        if(closeViewAsset != null) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(closeViewAsset.getAbsolutePath(), options);

            if (options.outHeight != 0 && options.outWidth != 0) {

                final float ratio = (float) options.outHeight / (float) options.outWidth;

                final int bitmapHeight = (int) (mHandleSize * ratio);

                if(bitmapHeight != 0) {
                    mInnerCloseBtnLayParams.height = bitmapHeight;
                }
            }
        }

        // The loads are chained: the close image starts only after the open one reports, and
        // readiness is signalled after the close one reports, whatever success flag either passes.
        mOpenAssetView.loadAsset(openViewAsset, mCloseDefaultDrawable, new AssetView.IOnAssetLoadedListener() {

                    @Override
                    public void onAssetLoaded(boolean successfull) {

                        mCloseAssetView.loadAsset(closeViewAsset, mOpenedDefaultDrawable, new AssetView.IOnAssetLoadedListener() {

                            @Override
                            public void onAssetLoaded(boolean successfull) {

                                listener.onPanelPrepared();
                            }
                        });
                    }
                }
        );
    }

    /**
     * The colour is stored so that a later loadAssets uses it. Before loadAssets the drawables are
     * null, so only mColor changes.
     */
    public void setBaseColor(int baseColor) {

        mColor = baseColor;

        if (mCloseDefaultDrawable != null && mOpenedDefaultDrawable != null) {
            mCloseDefaultDrawable.setBaseColor(baseColor);
            mOpenedDefaultDrawable.setBaseColor(baseColor);
        }

        // postInvalidate asks for a redraw and can be called from any thread.
        mOpenAssetView.postInvalidate();
        mCloseAssetView.postInvalidate();
    }

    /**
     * The default drawables stay at BOTTOM whatever the new type; only the rotation of the views
     * follows the new edge.
     */
    public void setPanelType(PANEL_TYPE panelType) {

        mPanelType = panelType;

        if (mCloseDefaultDrawable != null && mOpenedDefaultDrawable != null) {
            mOpenedDefaultDrawable.setPanelType(PANEL_TYPE.BOTTOM);
            mCloseDefaultDrawable.setPanelType(PANEL_TYPE.BOTTOM);
        }


        mOpenAssetView.postInvalidate();
        mCloseAssetView.postInvalidate();

        setHandleCorrectRotation();
    }


    /**
     * OPENED shows only the close image, and CLOSED shows the open image with the thumbnail under
     * it.
     */
    public void setPanelButtonState(PANEL_HANDLE_VIEW_STATE panelHandleState) {

        mPanelHandleViewState = panelHandleState;

        switch (mPanelHandleViewState) {

            case OPENED:

                mOpenAssetView.setVisibility(INVISIBLE);
                mThumbnailAssetView.setVisibility(INVISIBLE);
                mCloseAssetView.setVisibility(VISIBLE);
                break;

            case CLOSED:

                mOpenAssetView.setVisibility(VISIBLE);
                mThumbnailAssetView.setVisibility(VISIBLE);
                mCloseAssetView.setVisibility(INVISIBLE);

                break;
        }

       this.postInvalidate();
    }

    /**
     * Both branches pass the current mPanelType so the animation fits the edge. A cancelled
     * animation never notifies the click listener.
     */
    private void playHandleClickAnimation(View v) {

        switch (mAnimType) {
            case 1:

                GenAnimator.playPanelButtonClickAnimation(v, mPanelType, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (mClickListener != null) {

                            mClickListener.onHandleClick();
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

            default:

                GenAnimator.playPanelButtonClickAnimation(v, mPanelType, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (mClickListener != null) {

                            mClickListener.onHandleClick();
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
    }

    /**
     * Gives callers the thumbnail view so they can load content into it; its size comes from
     * mThumbFactor.
     */
    public AssetView getThumbLayerAsset() {

        return mThumbnailAssetView;
    }

}
