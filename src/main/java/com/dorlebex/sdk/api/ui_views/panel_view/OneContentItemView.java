/*
 * Each page is a coloured frame with a centred white title. setActiveWebView moves an
 * HtmlViewWrapper onto this page, detaching it from wherever it was, and clearActiveWebView takes
 * it off again. A view has only one parent, so one wrapper can be on only one page at a time.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

/**
 * One page of the one-item views: the item's title, and for an HTML item the web view that plays
 * it, laid over the title while the page is the one shown.
 */
public class OneContentItemView extends FrameLayout {

	private HtmlViewWrapper mActiveWebView;

	public OneContentItemView(Context context, ContentItem contentItem) {
		super(context);
		// The same fixed background colour is used for every page, whatever the item.
		setBackgroundColor(Color.parseColor("#39b0c5"));
		TextView title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setText(contentItem.getTitle());
		// Added first, so a web view added later draws over the title and fills the same area.
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The web view moves here from the page (or dialog) it was on. */
	public void setActiveWebView(HtmlViewWrapper webView) {
		// Any earlier web view is removed first, so a page never holds two at once.
		clearActiveWebView();
		// Android lets a view have only one parent, and adding it while it is still attached
		// elsewhere throws an IllegalStateException, so it is detached first.
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		mActiveWebView = webView;
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void clearActiveWebView() {
		if (mActiveWebView != null) {
			// The wrapper is only taken off this page, so it can be added to another one.
			removeView(mActiveWebView);
			mActiveWebView = null;
		}
	}
}
