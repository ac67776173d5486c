/*
 * Shows loaded content in a dialog fragment. The constructor reuses a fragment already registered
 * under the dialog's tag, or creates a new one, and wires its close button to dismissView.
 * showView starts the loader. When content arrives, the callback counts promoted items, logs an
 * impression with that count, passes the content to the fragment, calls onReadyToShow and opens
 * the dialog. Instances come only from Builder, which supplies the context and the fragment
 * manager.
 */
package com.dorlebex.sdk.api;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.enums.UiStyleType;
import com.dorlebex.sdk.api.interfaces.IOnInterstitialViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

/**
 * Loads content and shows it in an interstitial fragment.<br>
 * <b>Note:</b> Loading process takes place when the view is shown.
 */
public class InterstitialView {
	private static final String TAG = InterstitialView.class.getSimpleName();
	private FeedVeiwFragmentDialog fragment;
	private Builder builder;

	protected InterstitialLoader loader;

	private InterstitialView(Builder builder) {
		this.builder = builder;
		// A fragment still held by the manager under this tag is reused instead of being replaced
		// by a new instance.
		Fragment frag = this.builder.fragmentManager.findFragmentByTag(FeedVeiwFragmentDialog.TAG);
		if (frag != null && frag instanceof FeedVeiwFragmentDialog) {
			fragment = (FeedVeiwFragmentDialog) frag;
		} else {
			fragment = FeedVeiwFragmentDialog.newInstance();
		}

		// Routing the close button through dismissView means the listener also receives
		// onDismissView.
		fragment.setOnCloseButtonClickListenr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissView();
			}
		});

		// The loader is made once per instance, so each showView call reuses it.
		createLoader();
	}


	private void createLoader() {
		loader = new InterstitialLoader(new InterstitialLoader.LoaderCallback() {
			@Override
			public void onContentLoaded(ContentData contentList) {

				// A null list skips impression logging, but it is still passed to setContentData and
				// the fragment is still shown.
				if (contentList != null) {
					ArrayList<ContentItem> items = contentList.getContentDataItems();
					// Three items with two promoted logs 2; a null or empty item list logs 0.
					int sponsoredAds = 0;
					if (items != null && !items.isEmpty()) {
						for (ContentItem item: items) {
							if (item.isPromoted()) {
								sponsoredAds++;
							}
						}
					}
					EventManager.getInstance(builder.context)
							.LogEventWithIntField(builder.context,
									contentList.getSourceWidgetType(),
									contentList.getStyleID(),
									EventManager.LOG_CRITICAL_LEVEL,
									"Sponsored Content",
									"Impression Served",
									null,
									sponsoredAds);
				}


				// onReadyToShow fires before openDialog, so the dialog is not yet open when the
				// listener runs.
				fragment.setContentData(contentList);
				if (InterstitialView.this.eventListener != null) {
					InterstitialView.this.eventListener.onReadyToShow();
				}

				fragment.openDialog(builder.fragmentManager);
			}
		});
	}

	public void showView() {
		// Only starts loading; the dialog opens later from the loader callback.
		loader.load(builder.context, UiStyleType.FEED_VIEW_STYLE);
	}

	public void dismissView() {
		fragment.closeDialog(builder.fragmentManager);

		if (eventListener != null) {
			eventListener.onDismissView();
		}
	}

	/**
	 * Optional; when it is null, show and dismiss raise no callbacks.
	 */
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
