/*
 * Lists the callbacks an HTML page's JavaScript can invoke on the native side once an
 * implementation is added to a WebView as a JavaScript interface. Each method carries
 * @JavascriptInterface because, on API 17 and later, WebView exposes only annotated methods to
 * pages. The calls cover readiness, clicks, impression and conversion events, stored parameters,
 * reward and ad state, and display control.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.webkit.JavascriptInterface;

@SuppressWarnings("ALL")
public interface HtmlJavaScriptInterafce {

	@JavascriptInterface
	void onViewReady();

	@JavascriptInterface
	void onViewReady2();

	@JavascriptInterface
	void simulateClick(String inParams, int outParams);

	@JavascriptInterface
	void onSendImpressionEvent(String adId, String ecpm, String inventoryType, String demandSourceId);

	@JavascriptInterface
	void onInvokeAboutClick();

	@JavascriptInterface
	void onInvokeParentalClick();

	@JavascriptInterface
	void onInvokeCloseClick();

	@JavascriptInterface
	void onInvokeMaximize();

	@JavascriptInterface
	void onInitWebViewWithProperties(String conf);

	@JavascriptInterface
	void onSendConversionEvent(String adId, String revenueData, String isOrganic, String errorCode, String extraParams, String inventoryType);

	@JavascriptInterface
	void onStoreLocalParameter(String key, String value, String keuWriteSuffix);
	
	/**
	 * Returns void, so any looked-up value has to reach the page by some path other than a return
	 * value; the same holds for getParentalLockStatus.
	 */
	@JavascriptInterface
	void getLocalParameter(String key, String name);

	@JavascriptInterface
	void onDone();

	@JavascriptInterface
	void getParentalLockStatus(String callback);

	@JavascriptInterface
	void forwardToGooglePlay(String adId, String boundle, String inventoryType,String demandSourceId, String boolInvokeRewardHttP200, String onRewardHttpError);
	
	@JavascriptInterface
	void sendEvent(String eventServer, String notificationURL, String beaconId, String beaconName, String eventId);

	@JavascriptInterface
	void toggleLoadingState(String show);

	@JavascriptInterface
	void notifyIsVastAdReady(boolean isReady, String adType);

	/**
	 * @param isReady
	 *            true - if ready else false
	 * @param adType
	 */
	@JavascriptInterface
	void notifyIsAdReady(boolean isReady, String adType);

	/**
	 * Overloads the two-argument form; the JavaScript bridge tells the two apart by how many
	 * arguments the page passes.
	 */
	@JavascriptInterface
	void notifyIsVastAdReady(boolean isReady);

	@JavascriptInterface
	void onRewarded();

	@JavascriptInterface
	void onRewardedVideoStarted();

	@JavascriptInterface
	void onAdStateChanged(int adState);

	@JavascriptInterface
	void toggleWidgetState(boolean show);

	@JavascriptInterface
	void setDeviceOrientation(int orientation);

	@JavascriptInterface
	void setBlockClick(boolean status);

	@JavascriptInterface
	void sendURLEvent(String urls);

	@JavascriptInterface
	void playVideo(String url);

	@JavascriptInterface
	void onGetAdvertiserId(String id);

}
