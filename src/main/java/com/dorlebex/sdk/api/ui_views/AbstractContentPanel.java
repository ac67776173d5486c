/*
 * Abstract RelativeLayout base for content panels. It offers the three standard view constructors,
 * so subclasses can be built in code or from XML, and two click interfaces:
 * ItemVerticalRecycleViewAdapter uses IOnContentItemClickListener and ContentItemAdapter uses
 * ContentPanelListener.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Base of the views that show a list of content items (ContentPanelView, ContentHorizontalPanelView).
 * Each builds its inner views in initPanelView.
 */
public abstract class AbstractContentPanel extends RelativeLayout {

    public AbstractContentPanel(Context context) {
        super(context);
    }

    public AbstractContentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractContentPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses create and add their child views here; the constructors above do not call it.
     */
    public abstract void initPanelView(Context context);

    /** A click on a content item at its position in the list. */
    public interface IOnContentItemClickListener {
        void onItemClick(ContentItem contentItem, int position);
    }

    /** A click on a content item at its position in the list. */
    public interface ContentPanelListener {
        void onContentClicked(ContentItem contentItem, int position);
    }
}
