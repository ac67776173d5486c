/*
 * Stacks two AssetViews in one layout, and setPanelButtonState makes exactly one of them visible:
 * mOpenButton while CLOSED, mCloseButton while OPENED. loadPanelButtonStyle stores the default
 * drawables and then loads both images. setPanelType and setBaseColor reach only defaults that are
 * DefaultPanelDrawable, so they have an effect only after loadPanelButtonStyle has stored them. A
 * click reports its start at once and its end after the click animation.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.ui_views.custom_drawables.DefaultPanelDrawable;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

/**
 * A panel handle styled by the server: one image while the panel is closed (it opens the panel)
 * and one while it is open, each the stored asset of its URL or, without one, the drawable given
 * with it. A click presses the button in and out, then reports its end.
 */
public class PanelStyleableButtonView extends RelativeLayout {

    public interface PanelButtonListener {
        void onClickStarted();

        void onClickEnd();
    }

    public enum PANEL_BUTTON_STATE {
        OPENED, CLOSED
    }

    /**
     * Shown while the panel is closed, so tapping it opens the panel.
     */
    private final AssetView mOpenButton;
    /**
     * Shown while the panel is open.
     */
    private final AssetView mCloseButton;
    private Drawable mOpenDefault;
    private Drawable mCloseDefault;
    private PANEL_TYPE mPanelType;

    public PanelStyleableButtonView(Context context, PANEL_TYPE panelType, final PanelButtonListener listener) {
        super(context);
        mPanelType = panelType;
        mOpenButton = new AssetView(context);
        mCloseButton = new AssetView(context);
        // Both images sit in the same place; which one is seen depends only on visibility.
        addView(mOpenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mCloseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts CLOSED, so the opening image shows before any state has been set.
        setPanelButtonState(PANEL_BUTTON_STATE.CLOSED);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; both reports check for it.
                if (listener != null) {
                    listener.onClickStarted();
                }
                // onClickEnd waits until the press animation on this view has finished, so the
                // action follows the visible feedback rather than the touch.
                GenAnimator.playClickAnimation(v, new GenAnimator.IOnClickAnimFinishListener() {
                    @Override
                    public void onClickFinished() {
                        if (listener != null) {
                            listener.onClickEnd();
                        }
                    }
                });
            }
        });
    }

    /**
     * openUrl/openDefault: the image while the panel is closed; closeUrl/closeDefault: while it
     * is open.
     */
    public void loadPanelButtonStyle(String openUrl, Drawable openDefault, String closeUrl, Drawable closeDefault) {
        // Stored first, so the setPanelType call below can pass the current side to them before
        // they are drawn.
        mOpenDefault = openDefault;
        mCloseDefault = closeDefault;
        // Reapplies the stored side, which until now could not reach the new defaults.
        setPanelType(mPanelType);
        // When the asset file is missing or cannot be decoded, AssetView shows the given default
        // instead; no listener is passed, so the end of loading is not reported.
        mOpenButton.loadAsset(AssetUtil.getAssetFile(getContext(), openUrl), openDefault, null);
        mCloseButton.loadAsset(AssetUtil.getAssetFile(getContext(), closeUrl), closeDefault, null);
    }

    public void setPanelButtonState(PANEL_BUTTON_STATE state) {
        // Both visibilities are set together, so exactly one image shows at a time; INVISIBLE
        // keeps the hidden one's space in the layout.
        mOpenButton.setVisibility(state == PANEL_BUTTON_STATE.CLOSED ? VISIBLE : INVISIBLE);
        mCloseButton.setVisibility(state == PANEL_BUTTON_STATE.OPENED ? VISIBLE : INVISIBLE);
    }

    public void setPanelType(PANEL_TYPE panelType) {
        mPanelType = panelType;
        // Only defaults of type DefaultPanelDrawable take the side; other drawables, and null, are
        // left as they are.
        if (mOpenDefault instanceof DefaultPanelDrawable) {
            ((DefaultPanelDrawable) mOpenDefault).setPanelType(panelType);
        }
        if (mCloseDefault instanceof DefaultPanelDrawable) {
            ((DefaultPanelDrawable) mCloseDefault).setPanelType(panelType);
        }
    }

    /** The colour of the default drawables. */
    public void setBaseColor(int baseColor) {
        // Changes only the default drawables; a loaded asset image keeps its own colours.
        if (mOpenDefault instanceof DefaultPanelDrawable) {
            ((DefaultPanelDrawable) mOpenDefault).setBaseColor(baseColor);
        }
        if (mCloseDefault instanceof DefaultPanelDrawable) {
            ((DefaultPanelDrawable) mCloseDefault).setBaseColor(baseColor);
        }
    }
}
