package com.dorlebex.sdk.api;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dorlebex.events.EventLogger;
import com.dorlebex.sdk.api.general.enums.ViewStyle;
import com.dorlebex.sdk.api.interfaces.IOnInterstitialViewEventListener;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.structure.ContentList;

import java.util.ArrayList;

/**
 * Loads content and shows it in an interstitial fragment.<br>
 * <b>Note:</b> Loading process takes place when the view is shown.
 */
public class InterstitialView {
	private static final String TAG = InterstitialView.class.getSimpleName();
	private InterstitialFragment fragment;
	private Builder builder;

	protected InterstitialLoader loader;

	private InterstitialView(Builder builder) {
		this.builder = builder;
		// Reuses a fragment already registered under FRAGMENT_TAG in this manager, so a second
		// interstitial fragment is not created alongside it.
		Fragment frag = this.builder.fragmentManager.findFragmentByTag(InterstitialFragment.FRAGMENT_TAG);
		if (frag != null && frag instanceof InterstitialFragment) {
			fragment = (InterstitialFragment) frag;
		} else {
			fragment = InterstitialFragment.newInstance();
		}

		// Set on reused and new fragments alike, so the close button always goes through
		// dismissView and reaches onDismissView.
		fragment.setOnCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissView();
			}
		});

		createLoader();
	}


	private void createLoader() {
		loader = new InterstitialLoader(new InterstitialLoader.LoaderCallback() {
			@Override
			public void onContentLoaded(ContentList contentList) {

				// A null list skips impression logging, but it is still passed to setContent and
				// the fragment is still shown.
				if (contentList != null) {
					ArrayList<ContentItem> items = contentList.getItems();
					// Only sponsored items are counted; a null or empty item list logs 0.
					int sponsoredAds = 0;
					if (items != null && !items.isEmpty()) {
						for (ContentItem item: items) {
							if (item.isSponsored()) {
								sponsoredAds++;
							}
						}
					}
					EventLogger.getInstance()
							.logEvent(builder.context,
									EventLogger.CATEGORY_ADS,
									"Sponsored Content",
									"Impression Served",
									null,
									sponsoredAds);
				}


				// Content is set and onReadyToShow fires before show, so listeners run before the
				// fragment is displayed.
				fragment.setContent(contentList);
				if (InterstitialView.this.eventListener != null) {
					InterstitialView.this.eventListener.onReadyToShow();
				}

				fragment.show(builder.fragmentManager);
			}
		});
	}

	public void showView() {
		// Nothing is shown here; the fragment appears only once onContentLoaded runs.
		loader.load(builder.context, ViewStyle.FEED_VIEW_STYLE);
	}

	public void dismissView() {
		fragment.dismiss(builder.fragmentManager);

		if (eventListener != null) {
			eventListener.onDismissView();
		}
	}

	private IOnInterstitialViewEventListener eventListener;

	public void setOnInterstitialViewEventListener(
			IOnInterstitialViewEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public static class Builder {
		private FragmentManager fragmentManager;
		private Context context;

		public Builder(Context context, FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
			this.context = context;
		}

		public InterstitialView build() {
			return new InterstitialView(this);
		}
	}

}
