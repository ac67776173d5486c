/*
 * Loads a content waterfall through SdkAPIManager and reports the outcome to a single callback. A
 * loading flag blocks overlapping requests: a call made while one is in flight is ignored and gets
 * no callback. On a result, the data is tagged with the widget type and style id, its promoted
 * items are counted and logged as an "Impression Served" event, and then onDataReady or
 * onNoContentOffers runs. A null result or a failed request gives onLoadContentFailed.
 */
package com.dorlebex.sdk.api.general;

import android.content.Context;
import android.util.Log;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

public class ContentLogicLoader {
	/**
	 * Set before the request and cleared in both server callbacks, and only after the callback has
	 * been called, so a loadContent call made from inside a callback is ignored.
	 */
	private boolean loading;
	IOnContentDataReadyCallback callback;

	public interface IOnContentDataReadyCallback {
		void onDataReady(ContentData contentData);

		void onNoContentOffers();

		void onLoadContentFailed();
	}

	public ContentLogicLoader(IOnContentDataReadyCallback callback){
		this.callback = callback;
	}

	/** Asks with sdk version "0", as the interstitial does. */
	public void loadContent(Context context, String widgetType, String styleId) {
		// Delegates with sdkVersion "0".
		loadContent(context, widgetType, styleId, "0");
	}

	public void loadContent(final Context context, final String widgetType, final String styleId, final String sdkVersion) {
		if (!loading) {
			loading = true;
			SdkAPIManager.getInstance(context).loadWaterfall(context, styleId, widgetType, sdkVersion, new ApiResultCallback<ContentData>() {
				@Override
				public void onServerResult(ResultData<?> resultData) {
					if (resultData != null && resultData.getData() != null) {
						ContentData contentData = (ContentData) resultData.getData();
						contentData.setWidgetType(widgetType);

						contentData.setStyleID(styleId);
						// Counts promoted items only when there is content to show; for example, 5
						// items with 2 promoted log 2, and no content logs 0.
						int promotionCount = 0;
						if (contentData.isHasContentToShow()) {
							for (ContentItem item : contentData.getContentDataItems()) {
								if (item.isPromoted()) {
									promotionCount += 1;
								}
							}
						}
						// Logged whether or not a callback is set.
						EventManager.getInstance(context).LogEventWithIntField(context, widgetType, styleId, EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content", "Impression Served", null, promotionCount);

						if (contentData.isHasContentToShow()) {
							if (callback != null) {
								for (ContentItem item : contentData.getContentDataItems()) {


								}
								callback.onDataReady(contentData);
							}

						} else {
							if (callback != null) {
								Log.d("ContentLogicLoader", "loadWaterfall | isHasContentToShow() = false. No offers.");
								callback.onNoContentOffers();
							}
						}
					} else {
						if (callback != null) {
							callback.onLoadContentFailed();
						}
					}
					loading = false;
				}

				@Override
				public void onFailed() {
					if (callback != null) {
						callback.onLoadContentFailed();
					}
					loading = false;
				}
			});
		}
	}

}
