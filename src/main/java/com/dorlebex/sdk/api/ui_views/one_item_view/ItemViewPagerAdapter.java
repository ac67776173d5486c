/*
 * Holds its own copy of the content list and builds one OneContentItemView per position, sized to
 * at least the page dimensions and tagged with that position. A page click either reports at once
 * or first runs GenAnimator's press animation and reports when it ends. reportClick forwards to
 * the listener only if one is set. The pages are the objects the pager tracks, so isViewFromObject
 * compares by identity and destroyItem removes the page.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.panel_view.OneContentItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the one-item views: one page per content item (OneContentItemView). A click on a
 * page goes to the ViewPagerItemClickListener, after a short press animation when asked for.
 */
public class ItemViewPagerAdapter extends PagerAdapter {

	/**
	 * setContent copies items into this list, so later changes to the caller's list do not reach
	 * the pages.
	 */
	private final ArrayList<ContentItem> mContent = new ArrayList<ContentItem>();
	private ViewPagerItemClickListener mViewPagerItemClickListener;
	/**
	 * Protected so a subclass can set it at construction. It is read at click time, so a change
	 * also affects pages already made.
	 */
	protected boolean mIsClickAnimated = false;
	/**
	 * Zero with the default constructor, which sets no minimum.
	 */
	private int mPageWidth;
	private int mPageHeight;

	public ItemViewPagerAdapter() {
	}

	/** Pages are at least width x height pixels (the pager's size). */
	public ItemViewPagerAdapter(int width, int height) {
		mPageWidth = width;
		mPageHeight = height;
	}

	/** A null list leaves the adapter empty. */
	public void setContent(List<ContentItem> content) {
		mContent.clear();
		if (content != null) {
			mContent.addAll(content);
		}
		// Tells observers, including an InfinitePagerAdapter wrapping this one, that the items
		// changed.
		notifyDataSetChanged();
	}

	public void setViewPagerItemClickListener(ViewPagerItemClickListener listener) {
		mViewPagerItemClickListener = listener;
	}

	/** The item at the position, or null outside the content. */
	public ContentItem getContentItem(int position) {
		return position >= 0 && position < mContent.size() ? mContent.get(position) : null;
	}

	@Override
	public int getCount() {
		return mContent.size();
	}

	public boolean isAdapterEmpty() {
		return mContent.isEmpty();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page itself, so the match is by identity.
		return view == object;
	}

	/** The page is tagged with its position, so the pager's owner can find it. */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Throws IndexOutOfBoundsException outside 0 to count-1; InfinitePagerAdapter maps its
		// positions into this range first.
		final ContentItem contentItem = mContent.get(position);
		final OneContentItemView page = new OneContentItemView(container.getContext(), contentItem);
		page.setMinimumWidth(mPageWidth);
		page.setMinimumHeight(mPageHeight);
		// The tag holds this adapter's position, 0 to count-1, even when the pager's own position
		// is larger.
		page.setTag(position);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked on each click, so the setting at click time decides, not the one at
				// creation.
				if (!mIsClickAnimated) {
					reportClick(contentItem, position);
					return;
				}
				GenAnimator.clickItemAnimation(page, 70, new GenAnimator.ViewAnimationListener() {
					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationEnd() {
						// The report waits for the animation to end, so the listener hears after
						// the press has been seen.
						reportClick(contentItem, position);
					}
				});
			}
		});
		container.addView(page);
		return page;
	}

	private void reportClick(ContentItem contentItem, int position) {
		// Without a listener, clicks are dropped.
		if (mViewPagerItemClickListener != null) {
			mViewPagerItemClickListener.onClickEnd(contentItem, position);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Single-callback listener the pager adapter uses to report that its first item is ready.
	 */
	public interface IOnItemInstaniateFinishListener {

		/**
		 * Should be called when the first view in the adapter is loaded and visible
		 */
		public void onFirstItemReady();
	}

	/**
	 * Receives the clicked content item together with its position in the adapter.
	 */
	public interface ViewPagerItemClickListener {
	    void onClickEnd(ContentItem APIItem, int position);
	}
}
