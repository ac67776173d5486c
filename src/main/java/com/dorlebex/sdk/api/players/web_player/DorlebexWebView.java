package com.dorlebex.sdk.api.players.web_player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.IViewVisibilityEventListener;
import com.dorlebex.sdk.api.general.ViewVisibilityEventListener;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SdkSettings;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.web_view_clients.BannerWebChromeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DorlebexWebView extends WebView {

	private final String tag = DorlebexWebView.class.getSimpleName();

	/**
	 * Set at construction and read by shouldOverrideUrlLoading on every navigation;
	 * applyPlayerType never changes it.
	 */
	private WebPlayerType playerType = WebPlayerType.WEB_BROWSER;

	private Context context;

	private String lastOverloadUrl = "";
	
	private String promotedAppId = null;

	private ContentItem contentItem;

	private ViewVisibilityEventListener viewVisibilityListener;

	private Utils.MessageHandler mainHandler;

	private WebViewVisibilityListener webViewVisibilityListener;

	/**
	 * Read once when the class loads; initView and applyPreferences branch on it, while other
	 * methods read Build.VERSION.SDK_INT directly, which holds the same value.
	 */
	private static int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Entries compared by isSafeUrl; loadWithAllowedUrls clears the list and refills it with the
	 * caller's entries plus the loaded URL's domain and full text.
	 */
	private ArrayList<String> allowedUrls = new ArrayList<String>();


	/**
	 * Uses the default WEB_BROWSER type, so configureWebSettings runs after initView.
	 */
	public DorlebexWebView(Context activity) {
		super(activity);

		this.context = activity;

		initView();
		applyPlayerType(playerType);
		
	}
	
	/** For layouts (the bottom bar's about page). */
	public DorlebexWebView(Context activity, AttributeSet attrs) {
		super(activity, attrs);

		this.context = activity;

		initView();
		applyPlayerType(playerType);
	}

	/**
	 * The type is stored before initView and applyPlayerType run, so it decides which settings are
	 * applied. A null type applies no settings group, and at navigation time it matches no branch
	 * except the final in-view load.
	 */
	public DorlebexWebView(Context activity,WebPlayerType webPlayerType) {
		super(activity);

		this.context = activity;
		this.playerType = webPlayerType;
		
		initView();
		applyPlayerType(playerType);

	}

	/**
	 * Runs from every constructor before applyPlayerType. It wires visibility forwarding, clears
	 * backgrounds, installs the chrome and navigation clients, and allows mixed content on API 21
	 * and up.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		// The guard keeps a single ViewVisibilityEventListener. The callback reads
		// webViewVisibilityListener each time it fires, so a listener set after construction still
		// gets events.
		if (viewVisibilityListener == null) {
			viewVisibilityListener =  new ViewVisibilityEventListener(this);
			viewVisibilityListener.setListener(new IViewVisibilityEventListener() {

				@Override
				public void onViewBecameVisible(boolean visible) {
					if (webViewVisibilityListener != null) {
						webViewVisibilityListener.onWebViewBecameVisible(visible);
					}

				}
			});
		}
		mainHandler= new Utils.MessageHandler(Looper.getMainLooper());
		mainHandler.removeCallbacksAndMessages(null);
		setDrawingCacheBackgroundColor(0);
		setFocusableInTouchMode(true);
		setFocusable(true);
		
		setAnimationCacheEnabled(true);
		setDrawingCacheEnabled(true);
		
		// setBackground exists from API 16, and older releases use setBackgroundDrawable. A view
		// that is not yet attached and has no parent is its own root view.
		if( sdkVersion > 15) {
    		setBackground(null);	            		
    		getRootView().setBackground(null);
    	}else {
    		getRootView().setBackgroundDrawable(null);
    	} 
    		
    		
    	setWillNotCacheDrawing(false);    	
    	setAlwaysDrawnWithCacheEnabled(true);
    	setScrollbarFadingEnabled(true);
    	setSaveEnabled(true);
    	setWebChromeClient(new BannerWebChromeClient());
    	setupWebViewClient();
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    		getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    	}	    	
	}
	
	/**
	 * Installs the single WebViewClient. Its callbacks read playerType, allowedUrls, promotedAppId
	 * and contentItem when each event fires, so later changes to those fields apply to the next
	 * navigation.
	 */
	private void setupWebViewClient(){
		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e("DEV", "DORLEBEX_LOG  - onPageStarted "+url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				
				// Item and advertiser ids are added only when setContentItem supplied an item;
				// with code -2 the message becomes "-2: " followed by the description.
				Event event = new Event();
				if (contentItem != null) {
					event.addParameterToJsonObject("ItemID", contentItem.getId());
					event.addParameterToJsonObject("AdvertiserID", contentItem.getAdvertiserId());	
				}
				
				EventManager.getInstance(getContext()).logEvent(getContext(), "0", "", EventManager.LOG_CRITICAL_LEVEL, event,  "WebView Error", String.valueOf(errorCode).concat(": ").concat(description), failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse res = null;
				// plain http requests are answered with an empty response
				if (url.startsWith("http://")) {
					res = new WebResourceResponse(null, null, null);
				}else {
					res = super.shouldInterceptRequest(view, url);
				}
				return res;
			}
			
			// Returning true stops the WebView from loading the URL itself, and false lets it
			// load.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.e("DEV", "DORLEBEX_LOG  - shouldOverrideUrlLoading "+url);
				if (url.startsWith("http://")) {
					return true;
				}
				lastOverloadUrl = url;
				boolean ret = true;
				DorlebexDebugSettings.logDebug(tag, "shouldOverrideUrlLoading: url= " + url);
				// ROVIO leaves the decision to the default WebViewClient.
				if (playerType == WebPlayerType.ROVIO) {
					ret = super.shouldOverrideUrlLoading(view, url);
				} else if ( playerType == WebPlayerType.ONLINE_GAME || playerType == WebPlayerType.WEB_BROWSER){

					// An allowed URL gives false, so the WebView loads it in place; any other URL
					// is cancelled here and reopened through ContentExecutionHandler.
					ret = !isSafeUrl(url);

					// links outside the allowed list are opened in the external browser
					if (ret) {
						// A promoted EXTERNAL_BROWSER_URL item carrying the URL is passed to the
						// click handler with no widget type.
						ContentItem item = new ContentItem();
						item.setType(ContentType.EXTERNAL_BROWSER_URL);
						item.setPromoted(true);
						item.setData(url);

						ContentExecutionHandler.handleClick(
								getContext(),
								item,
								WidgetType.WIDGET_TYPE_NONE.getStringValue(),
								"0", 0, false, null);
					}
				} else if (playerType == WebPlayerType.EXTERNAL_LINK && (url.contains("market://") || url.contains("start.google.com") || (url.contains("play.google.com") && promotedAppId != null))) {
					try
					{
						String appUri = "market://details?id=" + promotedAppId;
						String[] arr = url.split(promotedAppId);
						if (arr!=null && arr.length > 1) {
							appUri = appUri + arr[1];
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
				        intent.setData(Uri.parse(appUri));
						if (externalAppListener != null) {
							externalAppListener.onLounch();
						}
				        // NEW_TASK lets startActivity work from a context that is not an Activity.
				        // The listener has already been notified, even if startActivity then
				        // throws.
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					catch (Exception e)
					{
						DorlebexDebugSettings.logError(tag, "Error when trying to open google start for promoted app: \n" + e.getMessage());
						
					}
					ret = true;
				} else {
					// Every other case, including ordinary links in EXTERNAL_LINK mode, is loaded
					// inside this view and consumed.
					view.loadUrl(url);
					ret =true;
				}
				return ret;
			}
		});
	}



	/**
	 * Settings for ROVIO, WEB_BROWSER and ONLINE_GAME: JavaScript, DOM storage and autoplay on,
	 * zoom and multiple windows off, and file URLs barred from cross-origin access. Several values
	 * are set more than once, and the last call decides.
	 */
	private void configureWebSettings(){
		getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}		
		setDrawingCacheBackgroundColor(0);
		// An alpha of 1 out of 255 gives a nearly transparent black background instead of none.
		setBackgroundColor(Color.argb(1, 0, 0, 0));
		setFocusableInTouchMode(true);
		setFocusable(true);
		setAnimationCacheEnabled(true);
		setDrawingCacheEnabled(true);
		if(android.os.Build.VERSION.SDK_INT < 19){
			getSettings().setDatabasePath(getContext().getCacheDir() + "/databases");
		}
		// A later setCacheMode call in this method replaces this with LOAD_NO_CACHE, which is the
		// mode that takes effect.
		getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);	
		getSettings().setDatabaseEnabled(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
			getSettings().setEnableSmoothTransition(true);
		}		
		if (Build.VERSION.SDK_INT < 18){//18 API 
			getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		}
		getSettings().setBuiltInZoomControls(false);
		getSettings().setDisplayZoomControls(false);
		getSettings().setGeolocationDatabasePath(getContext().getFilesDir().toString());
		getSettings().setAllowContentAccess(false);
		getSettings().setDefaultTextEncodingName("utf-8");
		getSettings().setGeolocationEnabled(true);
		getSettings().setSupportMultipleWindows(false);		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setBlockNetworkImage(false);		
		getSettings().setPluginState(WebSettings.PluginState.ON);		
		if(Build.VERSION.SDK_INT < 18){
			getSettings().setSavePassword(false);
		}if(Build.VERSION.SDK_INT >= 17){
			getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		getSettings().setDomStorageEnabled(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setSupportZoom(false);
		if(Build.VERSION.SDK_INT >= 16){
			getSettings().setAllowFileAccessFromFileURLs(false);
			getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		getSettings().setSaveFormData(false);				
		getSettings().setLoadWithOverviewMode(false);				
		getSettings().setUseWideViewPort(false);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);									
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		}		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}			
			
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		if ((android.os.Build.VERSION.SDK_INT >= 19)){
			
			// Remote debugging follows SdkSettings.debugEnabled; this static switch covers every
			// WebView in the process.
			WebView.setWebContentsDebuggingEnabled(SdkSettings.debugEnabled);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			
			getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
	}
	
	private boolean isSafeUrl(String urlString) {

		boolean retVal = false;

		if (urlString != null) {
			
			String urlHost = Uri.parse(urlString).getHost();
			urlHost = (urlHost != null) ? urlHost.toLowerCase(Locale.US) : null;
			String[] hostLabels = (urlHost != null) ? urlHost.split("\\.") : new String[0];
			// Host a.dorlebex.com splits into a, dorlebex and com and passes; dorlebex.com alone
			// also passes, since it has exactly two labels.
			if (hostLabels.length >= 2 && hostLabels[hostLabels.length - 2].equals("dorlebex")) {
				return true;
			}

			// The stripped, lowercased form is only logged; matching compares hosts alone, so path
			// and query never count.
			String fixedUrlString = stripProtocol(urlString);

			String fixedUrlStringLowerCase = null;

			if (fixedUrlString != null) {
				fixedUrlStringLowerCase = fixedUrlString.toLowerCase(Locale.US);
			}

			DorlebexDebugSettings.logDebug(tag,"checkIfSafeUrl: fixedUrlString = " + fixedUrlStringLowerCase);

			if (allowedUrls != null) {

				for (int i = 0; i < allowedUrls.size(); i++) {

					String originalUrl = allowedUrls.get(i);

					originalUrl = stripProtocol(originalUrl);

					originalUrl = (originalUrl != null) ? (originalUrl
							.toLowerCase(Locale.US)) : null;

					DorlebexDebugSettings.logDebug(tag,"checkIfSafeUrl: originalUrl = " + originalUrl);

					String allowedDomain = (originalUrl != null) ? Uri.parse("http://" + originalUrl).getHost() : null;

					if (urlHost != null && allowedDomain != null && (urlHost.equals(allowedDomain) || urlHost.endsWith("." + allowedDomain))) {
						DorlebexDebugSettings.logDebug(tag,"********************************");
						DorlebexDebugSettings.logDebug(tag,"checkIfSafeUrl: found a match:fixedUrlString = " + fixedUrlStringLowerCase);
						DorlebexDebugSettings.logDebug(tag,"checkIfSafeUrl: found a match:originalUrl = " + originalUrl);
						DorlebexDebugSettings.logDebug(tag,"********************************");
						retVal = true;
						break;
					}
				}

			}

			else {
				DorlebexDebugSettings.logDebug(tag, "Web Player " + " Not allowed link!");

			}
		}
		return retVal;
	}

	/*
	 * gets the domain part of the urlString (the text before the first '/'
	 * once the known prefixes are stripped), returns null for a null url
	 */
	private String getDomain(String urlString) {
		String result = null;
		DorlebexDebugSettings.logDebug(tag, "getDomain: URL = " + urlString);
		if (urlString != null) {

			String urlStringWithoutPrefix = stripProtocol(urlString);
			DorlebexDebugSettings.logDebug(tag, "getDomain: urlStringWithoutPrefix = "
					+ urlStringWithoutPrefix);

			String[] domainPartsArray = urlStringWithoutPrefix.split("/");

			if (domainPartsArray != null) {
				result = domainPartsArray[0];
				DorlebexDebugSettings.logDebug(tag, "getDomain: result = " + result);

			}

			else {
				DorlebexDebugSettings.logDebug(tag,
						"getDomain: domainPartsArray = null");
			}
		}
		return result;
	}

	protected static final List<String> urlPrefixes = new LinkedList<String>();
	static {
		urlPrefixes.add("http://");
		urlPrefixes.add("https://");
		urlPrefixes.add("www.");
		urlPrefixes.add("www2.");
	}

	/**
	 * Lowercases with the default locale, unlike the Locale.US lowercasing in isSafeUrl. Any
	 * exception, such as the one a null input raises, is swallowed and null is returned, which
	 * callers check for.
	 */
	private static String stripProtocol(String urlStr) {
		try {

			// convert the url string to lowercase
			String urlStringToCompare = urlStr.toLowerCase();

			// strip out the known prefixes from the url
			for (String prefix : urlPrefixes) {
				if (urlStringToCompare.startsWith(prefix)) {
					int strIndex = urlStringToCompare.length();
					urlStringToCompare = urlStringToCompare.substring(
							prefix.length(), strIndex);
				}

			}

			return (urlStringToCompare);
		} catch (Exception ex)
		{

		}

		return null;
	}

	/**
	 * Can be set at any time; the forwarding callback from initView reads it on each visibility
	 * change.
	 */
	public void setWebViewVisibilityListener(WebViewVisibilityListener webViewVisibilityListener) {
		this.webViewVisibilityListener = webViewVisibilityListener;
	}

	/**
	 * Used only to tag error events in onReceivedError; with null, the ids are left out.
	 */
	public void setContentItem(ContentItem contentItem) {
		this.contentItem = contentItem;
	}

	/**
	 * Applies the settings group for a type without storing the type, so navigation handling keeps
	 * the type set at construction. Null, or any other enum value, changes nothing. A second call
	 * layers the new group over the earlier settings.
	 */
	public void applyPlayerType(WebPlayerType type) {

		if (type != null) {
			switch (type) {
				case ROVIO:
				case WEB_BROWSER:
				case ONLINE_GAME:
					configureWebSettings();
					break;

				case EXTERNAL_LINK:
					applyPreferences(getContext());
					break;
			}

		}

	}

	/**
	 * Browser-style settings for EXTERNAL_LINK, mostly driven by the private "settings"
	 * SharedPreferences of context. Missing keys fall back to the defaults given at each read. An
	 * empty store, for example, enables JavaScript, multiple windows, wide viewport and overview
	 * mode, and keeps text zoom at 100.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void applyPreferences(Context context) {
		// Content enabling
		if(sdkVersion < 17){
			getSettings().setEnableSmoothTransition(true);
		}
		if (sdkVersion >= 17){

			getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if (sdkVersion >= 19){

			WebView.setWebContentsDebuggingEnabled(SdkSettings.debugEnabled);
		}
		if(sdkVersion < 19){
			getSettings().setDatabasePath(context.getCacheDir() + "/databases");
		}
		
		getSettings().setDomStorageEnabled(true);
		// LOAD_DEFAULT on the next line replaces this mode.
		getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setGeolocationDatabasePath(context.getFilesDir().toString());
		getSettings().setAllowFileAccess(true);
		getSettings().setDatabaseEnabled(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);
		getSettings().setAllowContentAccess(true);
		getSettings().setDefaultTextEncodingName("utf-8");

		if (sdkVersion >= 16) {		
			getSettings().setAllowFileAccessFromFileURLs(false);
			getSettings().setAllowUniversalAccessFromFileURLs(false);
		}// API  16

		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);

		getSettings().setGeolocationEnabled(
				settings.getBoolean("location", false));
	
		if (sdkVersion < 19) {//19 is API for Android 4.4
			// 0 turns plugins off, 1 loads them on demand and 2 keeps them on; any other value
			// leaves the current state.
			int plugins = settings.getInt("enableflash", 0);
			switch (plugins) {
			case 0:
				getSettings().setPluginState(WebSettings.PluginState.OFF);
				break;
			case 1:
				getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
				break;
			case 2:
				getSettings().setPluginState(WebSettings.PluginState.ON);
				break;
			default:
				break;
			}
		}

		if (settings.getBoolean("passwords", false)) {
			if(sdkVersion < 18) {//18 API 
				getSettings().setSavePassword(true);
			}
			getSettings().setSaveFormData(true);
		}
	
		// JavaScript: enabled unless turned off in the preferences
		if (settings.getBoolean("java", true)) {
			// When java is false nothing here turns JavaScript off, so it keeps whatever value it
			// already had.
			getSettings().setJavaScriptEnabled(true);
			getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		}

		// HTML rendering settings
		if (settings.getBoolean("textreflow", false)) {
			getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		}
		else if (sdkVersion >= Build.VERSION_CODES.KITKAT){
			// TEXT_AUTOSIZING is tried on API 19 and up; if it throws, NORMAL is used and the
			// error is logged.
			try {
				getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			} catch (Exception e) {
				getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				DorlebexDebugSettings.logError(tag,"Error when trying to set layout algorithm: " + e.getMessage());
			}
		}
		else {
			getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		getSettings().setBlockNetworkImage(settings.getBoolean("blockimages", false));
		getSettings().setSupportMultipleWindows(settings.getBoolean("newwindows", true));
		getSettings().setUseWideViewPort(settings.getBoolean("wideviewport", true));
		getSettings().setLoadWithOverviewMode(settings.getBoolean("overviewmode",true));


		// Levels 1 to 5 map to 200, 150, 100, 75 and 50 percent. The default 3 gives 100, and any
		// other stored value leaves the zoom unchanged.
		int textSize = settings.getInt("textsize", 3);
		switch (textSize) {
		case 1:
			getSettings().setTextZoom(200);
			break;
		case 2:
			getSettings().setTextZoom(150);
			break;
		case 3:
			getSettings().setTextZoom(100);
			break;
		case 4:
			getSettings().setTextZoom(75);
			break;
		case 5:
			getSettings().setTextZoom(50);
			break;
		default:
			break;
		}

		// hardware layer above API 22, software layer below
		if (Build.VERSION.SDK_INT > 22) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		else{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}			
	}

	/**
	 * Only delegates to WebView; visibility tracking goes through viewVisibilityListener instead.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/**
	 * Empty until the first non-http navigation after loadWithAllowedUrls.
	 */
	public String getLastOverloadUrl(){
		return lastOverloadUrl;
	}

	public void loadWithAllowedUrls(String[] allowedUrls, String url,String promotedAppId){

		if(url.startsWith("http://")){
			return;
		}


		this.lastOverloadUrl = "";

		this.allowedUrls.clear();


		if (allowedUrls != null) {
			this.allowedUrls.addAll(Arrays.asList(allowedUrls));
		}
		this.allowedUrls.add(getDomain(url));
		this.allowedUrls.add(url);
		this.promotedAppId = promotedAppId;

		loadUrl(url);


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops any load in progress before the WebView pauses.
		stopLoading();
		super.onPause();
	}

	/**
	 * Synchronized, so calls run one after another. It stops loading, drops back/forward history,
	 * removes child views and frees the drawing cache.
	 */
	public synchronized void cleanUp() {
		loadUrl("");
		stopLoading();
		clearHistory();
		removeAllViews();
		destroyDrawingCache();
	}
	
	/**
	 * Notified just before a store intent is started from the EXTERNAL_LINK branch; null means no
	 * notification.
	 */
	private IOnLounchExternalAppFromRedirectListener externalAppListener;
	
	public static interface IOnLounchExternalAppFromRedirectListener {
		void onLounch();
	}
	
	public void setOnLounchExternalAppFromRedirect(IOnLounchExternalAppFromRedirectListener listener) {
		this.externalAppListener = listener;
	}

}
