/*
 * Borrows a web view from wherever it sits, shows it under a close button in a black full-screen
 * dialog, and returns it on stop. loadHtmlView records the view's parent, child index and layout
 * params before detaching it. onStop uses those three to put the view back, then posts the close
 * message. loadHtmlView has to run before the dialog stops for the view to return to its old
 * place.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.CrossIconDrawable;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a one-item view's web view full screen. The web view is borrowed: it goes back where it
 * was when the dialog closes, and an HTML_FULL_VIEW_CLOSE message with the widget type tells its
 * owner.
 */
public class MaximizedViewDialog extends BaseDialog {

    private final String mWidgetType;
    private final HtmlViewWrapper mHtmlView;
    private final FrameLayout mRootView;
    /**
     * Set by loadHtmlView; null when the web view had no parent, in which case onStop only
     * detaches it.
     */
    private ViewGroup mHtmlViewParent;
    private int mHtmlViewIndex;
    private ViewGroup.LayoutParams mHtmlViewParams;

    public MaximizedViewDialog(Context context, String widgetType, HtmlViewWrapper htmlView) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mWidgetType = widgetType;
        mHtmlView = htmlView;
        mRootView = new FrameLayout(context);
        mRootView.setBackgroundColor(Color.BLACK);

        ImageView closeButton = new ImageView(context);
        closeButton.setImageDrawable(new CrossIconDrawable(context, Color.WHITE));
        int size = Utils.dpToPx(context, 36);
        // A 36 dp square in the top end corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        mRootView.addView(closeButton, params);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        setContentView(mRootView);
    }

    /**
     * Moves the web view into the dialog. A page of the SDK's default HTML is asked to show the
     * item full screen; an item's own page goes on playing.
     */
    public void loadHtmlView(ContentItem contentItem) {
        mHtmlViewParent = (ViewGroup) mHtmlView.getParent();
        if (mHtmlViewParent != null) {
            mHtmlViewIndex = mHtmlViewParent.indexOfChild(mHtmlView);
            mHtmlViewParams = mHtmlView.getLayoutParams();
            mHtmlViewParent.removeView(mHtmlView);
        }
        // Index 0 puts the web view below the close button, which was added first and now draws on
        // top of it.
        mRootView.addView(mHtmlView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The view is shown whatever visibility it had in its old place.
        mHtmlView.setVisibility(View.VISIBLE);
        mHtmlView.setData(contentItem);
        if (!contentItem.getIsNonDefaultHtml()) {
            mHtmlView.requestFocusOn(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing first is required: a view can have only one parent, so adding it back while it
        // is still in the dialog would throw.
        mRootView.removeView(mHtmlView);
        if (mHtmlViewParent != null) {
            // The index is clamped to the parent's current child count. If the index was 3 and the
            // parent now holds 2 children, the view goes in at 2, the end.
            mHtmlViewParent.addView(mHtmlView, Math.min(mHtmlViewIndex, mHtmlViewParent.getChildCount()), mHtmlViewParams);
        }
        // Posted on every stop, so the owner hears each time the dialog leaves the screen.
        EventMessage message = new EventMessage(EventMessage.MessageType.HTML_FULL_VIEW_CLOSE);
        message.setData(mWidgetType);
        EventBus.getDefault().post(message);
    }
}
