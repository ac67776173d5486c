/*
 * Declares the callbacks that script in a WebView can call on the native side, using an
 * implementing object registered with the WebView. Each method carries @JavascriptInterface, which
 * Android requires, from API 17, for a method to be reachable from page script. The interface
 * keeps no state and fixes no call order, so implementations decide what each call does. All
 * arguments arrive as strings, ints or booleans.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.webkit.JavascriptInterface;

public interface HtmlJavaScriptInterafce {

	@JavascriptInterface
	public void playVideo(String videoUrl);

	@JavascriptInterface
	public void sendURLEvent(String eventURL);

	@JavascriptInterface
	public void setDeviceOrientation(int fixedOrientation);

	@JavascriptInterface
	public void toggleWidgetState(boolean isEngaged);

	@JavascriptInterface
	public void onAdStateChanged(int state);

	@JavascriptInterface
	public void onRewardedVideoStarted();

	@JavascriptInterface
	public void onRewarded();

	@JavascriptInterface
	public void notifyIsVastAdReady(boolean isVastAdReady);

	@JavascriptInterface
	public void notifyIsAdReady(boolean isReady, String zoneId);

	/**
	 * Overloads the one-argument form, so the script picks a version by how many arguments it
	 * passes.
	 */
	@JavascriptInterface
	public void notifyIsVastAdReady(boolean isReady, String zoneId);

	/**
	 * The loading flag arrives as a String, so implementations must parse it.
	 */
	@JavascriptInterface
	public void toggleLoadingState(String isLoading);

	@JavascriptInterface
	public void sendEvent(String eventCategory, String eventAction, String eventLabel, String eventValue, String placementIdentifier);

	@JavascriptInterface
	public void forwardToGooglePlay(String clickString, String placementIdentifier, String creativeIdString, String sessionIdentifier, String onCloseAction, String rewardedCallback);

	/**
	 * Returns void, so any status must reach the page another way, such as the named callback.
	 */
	@JavascriptInterface
	public void getParentalLockStatus(String callbackName);

	@JavascriptInterface
	public void onDone();

	@JavascriptInterface
	public void getLocalParameter(String propertyValue, String callbackName);

	/**
	 * Whether the value is numeric also arrives as a String flag.
	 */
	@JavascriptInterface
	public void onStoreLocalParameter(String propertyName, String propertyValue, String isNumber);

	@JavascriptInterface
	public void onSendConversionEvent(String countryCode, String imeiAdvertisingId, String androidId,
									  String facebookAdId, String congratsUrl, String packageName);

	/**
	 * All properties come in one string, which implementations must parse.
	 */
	@JavascriptInterface
	public void onInitWebViewWithProperties(String props);

	@JavascriptInterface
	public void onInvokeMaximize();

	@JavascriptInterface
	public void onInvokeCloseClick();

	@JavascriptInterface
	public void onInvokeParentalClick();

	@JavascriptInterface
	public void onInvokeAboutClick();

	@JavascriptInterface
	public void onSendImpressionEvent(String countryCode, String imeiAdvertisingId, String androidId,
									  String facebookAdId);

	@JavascriptInterface
	public void simulateClick(String dimensionsString, int elementNumber);

	@JavascriptInterface
	public void onViewReady();
}
