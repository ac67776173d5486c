/*
 * Hosts an HtmlFiveWebView with a centred loading spinner and bridges the page's JavaScript and
 * the SDK in both directions. Calls from native code to the page are built as "javascript:"
 * strings and all pass through invokeJs, which posts an EvaluateJsTask to the main-looper
 * uiHandler. Calls from the page arrive on the @JavascriptInterface methods exposed as
 * DorlebexAndroid. Those that notify the listener become numbered Messages on messageHandler and
 * are fanned out by dispatchMessage; the rest post Runnables that log events, open links or show
 * dialogs. setData must run before loadCurrentUrl, and setInFocusActivityContext supplies the
 * Activity used for dialogs, orientation and launches.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.dialogs.PositionedDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.cache.CacheWebViewFactory;
import com.dorlebex.sdk.api.general.database.DatabaseHelper;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.CookieStorage;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.SdkSettings;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.general.utils.RequestParams.RequestParamsBuilder;
import com.dorlebex.sdk.api.players.web_player.WebViewVisibilityListener;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ClickEventData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.web_view_clients.BannerWebChromeClient;

import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlViewWrapper extends RelativeLayout implements HtmlJavaScriptInterafce {

	protected static final String LOG_TAG = "HtmlViewWrapper";

	/**
	 * Created in createLoadingView at 35% of the shorter screen side and resized in onSizeChanged;
	 * it is added after the web view, so it draws on top of it.
	 */
	protected LoadingProgressView loadingView;

	/**
	 * Set by setData and by each uncached loadUrl. storeLocalParameter and getLocalParameter2 also
	 * pass it, with widgetType, to scope the stored values.
	 */
	protected String contentUrl;

	/**
	 * Main-looper handler that hands every message to dispatchMessage. Bridge methods, which the
	 * WebView calls off the main thread, send messages here so that listener callbacks run on the
	 * main thread.
	 */
	protected Handler messageHandler;

	protected ItemViewPagerAdapter.ViewPagerItemClickListener itemClickListener;

	protected HtmlViewAdapter webViewListener;

	/**
	 * setData overwrites this with the ext "showClose" flag, which defaults to false there even
	 * though the field starts as true.
	 */
	protected boolean showCloseButton = true;

	@SuppressWarnings("deprecation")
	public HtmlFiveWebView webView;

	/**
	 * Holds only an Activity passed to setInFocusActivityContext. The referent can be cleared, so
	 * every use checks get() for null.
	 */
	protected SoftReference<Context> contextRef;

	/**
	 * Sent with every logged event and compared against the interstitial widget types when the
	 * page reports a close.
	 */
	protected String widgetType = "";

	protected String styleId;

	/**
	 * Updated from the page through message 8; it keeps its previous value when the page sends an
	 * out-of-range index.
	 */
	protected AdState adState = AdState.AD_STOPED;

	/**
	 * One-shot: fired on the first page-finished message, then set to null.
	 */
	protected IOnInitFinishedListener initFinishedListener;

	/**
	 * Receives the ID the page returns to onGetAdvertiserId. Each setAdvertiserIdListener call
	 * replaces it, so only the latest requester receives answers.
	 */
	private GetAdvertiserIdInterface advertiserIdListener;

	/**
	 * The last non-http URL seen by shouldOverrideUrlLoading; loadUrl resets it to an empty string
	 * when it fetches uncached content.
	 */
	private String lastOverloadUrl = "";

	protected ContentItem adContent;

	private int savedOrientation;

	/**
	 * When true, onPageFinished asks the page to report its body size through the resize bridge
	 * method.
	 */
	private boolean allowJsResize = false;

	/**
	 * While true, link navigations are swallowed and forwardToGooglePlay is ignored. The page sets
	 * it through setBlockClick, and loadUrl clears it.
	 */
	private boolean blockClick = false;

	public boolean initialized = false;

	/**
	 * Shared with SimulatedClickTask and ClickRestoreListener so that only one simulated click is
	 * handled at a time.
	 */
	protected boolean clickAllowed = true;

	/**
	 * Main-looper handler for posting Runnables from bridge threads; it shares the looper with
	 * messageHandler, so work posted to either runs in posting order.
	 */
	protected Handler uiHandler =  new Handler(Looper.getMainLooper());

	/**
	 * Order matters: onAdStateChanged maps the page's integer by ordinal, 0 to AD_PLAYING and 1 to
	 * AD_STOPED.
	 */
	public enum AdState {
		AD_PLAYING, AD_STOPED
	}

	/**
	 * @param context           view context
	 * @param clearWebViewCache whether to clear the web view cache after creating it
	 */
	public HtmlViewWrapper(Context context, boolean clearWebViewCache) {
		super(context);
		// On failure the error is only logged and initialized stays false; webView or loadingView
		// may then be null, so callers should check initialized before use.
		try {
			initialize(clearWebViewCache);
			initialized = true;
		} catch (Throwable error) {
			Log.e(LOG_TAG, "Failed to init WebView:\n" + error.getMessage());
		}
	}

	/**
	 * Applies the ext "webview_properties" object to the web view when it is present and not JSON
	 * null, then reads showClose. A null ext changes nothing.
	 */
	private void setAndApplyExternalProperties(JSONObject adExt) {
		if (adExt != null) {
			if (adExt.has("webview_properties")
					&& !adExt.isNull("webview_properties")) {

				JSONObject wvProperties = adExt
						.optJSONObject("webview_properties");

				if (wvProperties != null && webView != null) {
					webView.applySettings(wvProperties);
				}
			}
			showCloseButton = adExt.optBoolean("showClose", false);
		}
	}

	/**
	 * The order is required: the message handler must exist before the web view client can post
	 * page events, and the loading view must be added after the web view so it is drawn above it.
	 */
	private void initialize(boolean clearWebViewCache) throws Exception {
		createMessageHandler();
		createWebView(clearWebViewCache);
		createLoadingView();
	}

	private void createMessageHandler() {
		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HtmlViewWrapper.this.dispatchMessage(msg);
			}
		};
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void createWebView(boolean clearCache) throws Exception {
		try {
			// Init web view
			try {
				// A construction failure is rethrown as a checked Exception carrying the message,
				// so the constructor logs it and leaves initialized false.
				webView = new HtmlFiveWebView(getContext());
			} catch (Throwable error) {
				String errMsg = "Failed to init WebView:\n" + error.getMessage();
				Log.e(LOG_TAG, errMsg);
				throw new Exception(errMsg);
			}

			// Clearing needs the web view, so it can only follow construction.
			if (clearCache) {
				clearWebViewCache();
			}

			// Tells the page about visibility by calling its focus() when the web view is shown
			// and blur() when it is hidden.
			webView.setWebViewVisibilityListener(new WebViewVisibilityListener() {
				@Override
				public void onWebViewBecameVisible(boolean show) {
					if (show)
						invokeJs("javascript:focus()");
					else
						invokeJs("javascript:blur()");
				}
			});

			// The interface is registered before any page loads, so the page can reach
			// DorlebexAndroid from its first script.
			addJsInterface();

			((WebView) webView).setWebViewClient(new WebViewClient() {
				public void onLoadResource(WebView view, String url) {
				}

				@Override
				public WebResourceResponse shouldInterceptRequest(
						WebView view, String url) {

					WebResourceResponse response = null;

					if (url.startsWith("http://")) {
						response = new WebResourceResponse(null, null, null);
					} else {
						response = super.shouldInterceptRequest(view, url);
					}

					return response;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					// Code 1 means page started; onPageFinished sends 0. Both are handled on the
					// main thread in dispatchMessage.
					messageHandler.sendEmptyMessage(1);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					messageHandler.sendEmptyMessage(0);
					// The page replies by calling resize(width, height) on the bridge, which
					// resizes this view.
					if (allowJsResize) {
						DorlebexDebugSettings
								.logDebug("DorlebexBannerPresenter | onPageFinished | calling js.resize");
						((WebView) webView)
								.loadUrl("javascript:DorlebexAndroid.resize(document.body.getBoundingClientRect().width, document.body.getBoundingClientRect().height)");
					}
				};

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// While blocked, every navigation is consumed and nothing opens.
					if (blockClick) {
						return true;
					}

					if (url.startsWith("http://")) {
						return true;
					} else {
						lastOverloadUrl = url;
						DorlebexDebugSettings
								.logDebug("DorlebexBannerPresenter | shouldOverrideUrlLoading | url: "
										+ url);
						if (adContent == null || adContent.getType() == null) {
							return overrideUrl(view, url);
						} else {
							if (adContent.getType() == ContentType.ROVIO_ITEM) {
								return super.shouldOverrideUrlLoading(view, url);
							} else {
								return overrideUrl(view, url);
							}
						}
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					// The error is logged as a critical event; the item and advertiser IDs are
					// attached only when content has been set.
					DorlebexDebugSettings
							.logDebug("DorlebexBannerPresenter | onReceivedError: "
									+ errorCode + ", description: " + description);

					Event e = new Event();
					if (adContent != null) {
						e.addParameterToJsonObject(
								"ItemID", adContent.getId());
						e.addParameterToJsonObject(
								"AdvertiserID", adContent.getAdvertiserId());
					}
					EventManager.getInstance(getContext()).logEvent(
							getContext(), widgetType, styleId,
							EventManager.LOG_CRITICAL_LEVEL,
							e,
							"WebView Error",
							String.valueOf(errorCode).concat(": ")
									.concat(description),
							failingUrl);

				}

			});

			((WebView) webView).setWebChromeClient(new BannerWebChromeClient());
			// The web view fills the layout and is the first child, below the loading view.
			addView(webView, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		} catch (Throwable error) {
			throw error;
		}
	}

	/**
	 * Create loading view
	 */
	private void createLoadingView() {
		// Sizes the spinner from the real screen: for 1080x1920 it is 1080 × 0.35 = 378 px square,
		// centred in this layout.
		loadingView = new LoadingProgressView(getContext());

		Point screenSize = Utils.getScreenSize(getContext(), true);
		int loadingSize = (int) (Math.min(screenSize.x, screenSize.y) * 0.35f);
		ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) new LayoutParams(
				loadingSize, loadingSize);
		((LayoutParams) layoutParams).addRule(CENTER_IN_PARENT);
		addView(loadingView, layoutParams);
	}

	/**
	 * Posts onReady to the listener on the main thread when the page calls onDone.
	 */
	private void notifyDone() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (webViewListener != null) {
					webViewListener.onReady();
				}
			}
		});
	}

	/**
	 * Reads the lock state on the calling bridge thread, then calls the named page function on the
	 * main thread with the state as a quoted string. For methodName "cb" with the lock active the
	 * script is javascript:cb('true');. A null name does nothing.
	 */
	private void sendParentalLockStatus(final String methodName) {
		if (methodName != null) {
			final boolean isParentalLockActive = ParentalLockDialog
					.isParentalLockActive(getContext());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					String script = "javascript:" + methodName + "('"
							+ isParentalLockActive + "');";
					invokeJs(script);
				}
			});
		}
	}

	/**
	 * Event Listeners
	 */
	public interface IOnInitFinishedListener {
		void onInitFinished();
	}

	public interface GetAdvertiserIdInterface {
		void onGetAdvertiserId(String advertiserId);
	}

	/****************************************
	 * Widget API Methods
	 ****************************************/

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

	public String getWidgetType() {
		return widgetType;
	}

	public void setStyleID(String styleId) {
		this.styleId = styleId;
	}

	/**
	 * adData must not be null, because getData is called on it directly; call this before
	 * loadCurrentUrl so contentUrl is set.
	 */
	public void setData(ContentItem adData) {
		adContent = adData;
		contentUrl = adData.getData();

		// set properties
		setAndApplyExternalProperties(adData.getExt());
	}

	/** The activity set with setInFocusActivityContext, else the view's own context. */
	private Context focusContext() {
		Context context = contextRef != null ? contextRef.get() : null;
		return context != null ? context : getContext();
	}

	/**
	 * Non-Activity contexts are ignored, so a previously stored Activity stays in contextRef.
	 */
	public void setInFocusActivityContext(Context context) {
		try {
			if (context != null) {
				if (context instanceof Activity) {
					savedOrientation = ((Activity) context)
							.getRequestedOrientation();
					contextRef = new SoftReference<Context>(context);
				}
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "setInFocusActivityContext | exception: "
					+ e.getLocalizedMessage());
		}
	}

	public void loadCurrentUrl() {
		loadUrl(contentUrl);
	}

	@SuppressWarnings("deprecation")
	public void loadUrl(String url) {

		this.setBlockClick(false);

		try {
			CacheWebViewFactory factory = CacheWebViewFactory
					.getInstance();
			if (!factory.isCached(url)) {
				factory.preloadAsync(url, url, null);

				// clear last overload value
				lastOverloadUrl = "";

				contentUrl = url;

				if (url.startsWith("http://")) {
					return;
				}

				if (contentUrl != null) {
					Point screenSize = DisplayUtils.getRealSize(getContext());
					boolean isQueryStringExist = contentUrl.contains("?");

					if (webView != null) {
						webView.loadUrl(url);
					}

				}
			} else {

				if (webView != null) {
					// Uses the cached entry's URL as the base, so relative links in the cached
					// HTML resolve against the original page.
					webView.loadDataWithBaseURL(factory.getEntry(url).getUrl(),
							factory.getEntry(url).getContent(), "text/html", "utf-8",
							null);
				}
			}

		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Runs on the main thread and maps message codes to listener callbacks: 0 page finished to
	 * onResume, 1 page started to onStart, 2 from onViewReady to onDismiss, 3 close to onReady, 4
	 * to onClick, 5 to onMessage, 9 to onEvent, 6 to onRewardClaimed, 7 to onClose, 8 to
	 * onAdStateChanged and 10 from onViewReady2 to onFinish. Unknown codes are ignored.
	 */
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// page finished
			if (webViewListener != null) {
				webViewListener.onResume();
			}
			if (initFinishedListener != null) {
				initFinishedListener.onInitFinished();
				initFinishedListener = null;
			}
			break;
		case 1:
			// page started
			if (webViewListener != null) {
				webViewListener.onStart();
			}
			break;
		case 2:
			// view ready
			if (webViewListener != null) {
				webViewListener.onDismiss();
			}
			break;
		case 3:
			// close clicked
			if (webViewListener != null) {
				webViewListener.onReady();
			}
			WidgetEventMessage wMessage = null;
			// A close posts INTERSTITIAL_AD_CLOSE on the EventBus only when widgetType matches the
			// rewarded or plain interstitial type; other widgets only reach the listener. The web
			// view cache is then cleared in every case.
			if (widgetType != null
					&& widgetType
							.equals(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED
									.getStringValue())) {
				wMessage = new WidgetEventMessage(
						EventMessage.MessageType.INTERSTITIAL_AD_CLOSE,
						WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);

			} else if (widgetType != null
					&& widgetType.equals(WidgetType.WIDGET_TYPE_INTERSTITIAL
							.getStringValue())) {
				wMessage = new WidgetEventMessage(
						EventMessage.MessageType.INTERSTITIAL_AD_CLOSE,
						WidgetType.WIDGET_TYPE_INTERSTITIAL);
			}

			if (wMessage != null) {
				EventBus.getDefault().post(wMessage);
			}
			clearWebViewCache();
			break;
		case 4:
			if (webViewListener != null) {
				webViewListener.onClick();
			}
			break;
		case 5:
			// vast ad ready state
			if (webViewListener != null) {
				JSONObject parameters = null;
				// msg.obj is parsed as JSON when it is a String. If the JSON is bad, the error is
				// logged and the listener still gets null parameters. arg1 equal to 1 means ready.
				if (msg.obj != null && msg.obj instanceof String) {
					try {
						parameters = new JSONObject((String) msg.obj);
					} catch (JSONException e) {
						DorlebexDebugSettings.logError(HtmlViewWrapper.class.getCanonicalName(),
								"Error parsing vast properties!");
					}
				}
				if (msg.arg1 == 1) {
					webViewListener.onMessage(true, parameters);
				} else {
					webViewListener.onMessage(false, parameters);
				}
			}
			break;
		case 9:
			// ad ready state
			if (webViewListener != null) {
				JSONObject parameters = null;
				if (msg.obj != null && msg.obj instanceof String) {
					try {
						parameters = new JSONObject((String) msg.obj);
					} catch (JSONException e) {
						DorlebexDebugSettings.logError(HtmlViewWrapper.class.getCanonicalName(),
								"Error parsing vast properties!");
					}
				}
				if (msg.arg1 == 1) {
					webViewListener.onEvent(true, parameters);
				} else {
					webViewListener.onEvent(false, parameters);
				}
			}
			break;
		case 6:
			// rewarded
			if (webViewListener != null) {
				webViewListener.onRewardClaimed();
			}
			break;
		case 7:
			// rewarded video started
			if (webViewListener != null) {
				webViewListener.onClose();
			}
			break;
		case 8:
			// ad state changed
			int adStateValue = 0;
			// For example, arg1 1 selects AD_STOPED, while arg1 5 throws
			// ArrayIndexOutOfBoundsException. That is caught, the previous state is kept, and the
			// listener is still told the kept state.
			try {
				adStateValue = msg.arg1;
				adState = AdState.values()[adStateValue];
			} catch (Exception e) {
				// keep the previous state if the value is out of range
			}

			if (webViewListener != null) {
				webViewListener.onAdStateChanged(adState);
			}
			break;
		case 10:
			if (webViewListener != null) {
				webViewListener.onFinish();
			}
			break;
		}
	}

	@SuppressLint("JavascriptInterface")
	protected void addJsInterface() {
		((WebView) webView).addJavascriptInterface(this, "DorlebexAndroid");
	}

	/**
	 * Always returns true, so the web view never follows the link itself; the URL is handed to
	 * openPromotedApp.
	 */
	protected boolean overrideUrl(WebView view, String url) {
		openPromotedApp(url);

		return true;
	}

	/**
	 * Picks how a clicked link opens. For HTML content it reads "cpi_play" from the raw item at
	 * index 11: true goes through openPromotedPlayApp, false through openWithParentalLock. If that
	 * element is missing or not an object, control breaks out of the switch and still ends in
	 * openWithParentalLock. PROMOTED_PLAY_APPLICATION goes straight to openPromotedPlayApp, and
	 * all other content goes through the parental lock.
	 */
	protected void openPromotedApp(String url) {
		try {
			// handle auto download content
			if (adContent != null && adContent.getType() != null) {
				switch (adContent.getType()) {
				case HTML:
					if (adContent.getRawItems() != null) {
						try {
							boolean isPlayUrl = adContent.getRawItems()
									.getJSONObject(11)
									.optBoolean("cpi_play",
											false);
							if (isPlayUrl) {
								openPromotedPlayApp(url);
								return;
							}
							openWithParentalLock(url);
							return;
						} catch (Exception e) {
							// fall back to opening with parental lock below
						}
					}
					break;
				case PROMOTED_PLAY_APPLICATION:
					openPromotedPlayApp(url);
					return;
				default:
					break;
				}
			}

			openWithParentalLock(url);
		} catch (Exception e) {
			DorlebexDebugSettings
					.logError(LOG_TAG,
							"Error when trying to open google start for promoted app: \n"
									+ e.getMessage());
		}
	}

	/**
	 * Runs two flows. Setting the advertiser listener also asks the page for the ID, and when the
	 * page answers, store links are recorded as install events. Separately the parental lock is
	 * checked, and the URL is launched only when the lock is off or the right password is given.
	 */
	protected void openWithParentalLock(final String url) {
		Context context = focusContext();

		// get advertiser id
		final Context advertiserContext = context;
		setAdvertiserIdListener(new HtmlViewWrapper.GetAdvertiserIdInterface() {
			@Override
			public void onGetAdvertiserId(String advertiserId) {
				// A null or empty advertiser ID skips recording entirely.
				if (advertiserId != null && !advertiserId.equals("")) {
					// initialize all the parameters and pass them to the db
					// store
					String packageName = null;
					// Parse the url
					Uri uri = Uri.parse(url);
					// Get the host
					String host = uri.getHost();

					String full = uri.toString();
					// Store links are detected by substring anywhere in the URL, not by scheme or
					// host.
					if (full != null
							&& (full.contains("play.google.com")
									|| full.contains("market.android.com")
									|| full.contains("market://"))) {

						// get package name
						try {
							// A missing "id" parameter makes decode throw; the exception is
							// printed and packageName stays null, so nothing is saved.
							packageName = URLDecoder.decode(
									uri.getQueryParameter("id"), "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (packageName != null && !packageName.equals("")) {
							// store in db
							final ClickEventData data = new ClickEventData();
							data.setPackageName(packageName);
							data.setContentType(ContentType.PROMOTED_PLAY_APPLICATION
									.toString());
							data.setName("");
							data.setPositionIndex(0);
							data.setAdvertisingId(advertiserId);
							// The click time is stored as a millisecond string.
							data.setTimeStamp(System.currentTimeMillis() + "");
							data.setWidgetType(widgetType);
							data.setStyleId(styleId);
							DatabaseHelper
									.getInstance(advertiserContext)
									.getInstallEventTable()
									.save(data);
						}
					}
				}
			}
		});

		final Context intentCtx = context;
		ContentExecutionHandler.checkParentalLock(
				context, new ContentExecutionHandler.IOnParentalLockStatusListener() {
					@Override
					public void onLockActive(boolean isCorrectPassword) {
						if (isCorrectPassword) {
							// launch Activity
							final Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							if (intentCtx != null) {
								// NEW_TASK is added because the context may be the view's own
								// context rather than an Activity when no Activity was stored.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intentCtx.startActivity(intent);
							}
						} else {
							// log event
							EventManager.getInstance(intentCtx).logEvent(
									intentCtx, widgetType, styleId,
									EventManager.LOG_NORMAL_LEVEL, null,
									"Sponsored Content",
									"Incorrect Password",
									"");
						}
					}

					@Override
					public void onLockNotActive() {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						if (intentCtx != null) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentCtx.startActivity(intent);
						}
					}
				});
	}

	/**
	 * adContent must be set here for its ID; openPromotedApp only calls this when it is. The fresh
	 * item carries the link URL with PROMOTED_PLAY_APPLICATION type.
	 */
	protected void openPromotedPlayApp(String url) {
		Context context = focusContext();
		// create ContentItem
		ContentItem contentItem = new ContentItem();
		contentItem.setType(ContentType.PROMOTED_PLAY_APPLICATION);
		contentItem.setData(url);
		contentItem.setId(adContent.getId());
		// launch app
		ContentExecutionHandler.handleClick(
				context, contentItem, widgetType, styleId, 0, false, null);
	}

	protected void forwardToPlayStore(final String advertisingId,
			final String itemId, final String url, final String widgetType,
			final String styleId, final String positionIndex) {

		if (!url.startsWith("http://")) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {

					int intPositionIndex = 0;
					try {
						// A bad or null index is logged and the click proceeds at position 0.
						intPositionIndex = Integer.parseInt(positionIndex);
					} catch (Exception e) {
						DorlebexDebugSettings.logError(LOG_TAG,
								"Error when trying to parse item index: "
										+ e.getMessage());
					}
					// create ContentItem
					ContentItem contentItem = new ContentItem();
					contentItem.setId(itemId);
					contentItem.setTitle("");
					contentItem.setData(url);
					contentItem.setType(ContentType.PROMOTED_PLAY_APPLICATION);
					contentItem.setAdvertiserId(advertisingId);
					contentItem.setPromoted(true);

					// A view-pager click listener takes precedence; without one the click is
					// executed directly, and only when an Activity is still referenced.
					if (itemClickListener != null) {
						itemClickListener.onClickEnd(contentItem, intPositionIndex);
					} else {
						// launch the app

						if (contextRef != null && contextRef.get() != null) {
							ContentExecutionHandler.handleClick(
									contextRef.get(), contentItem, widgetType,
									styleId, intPositionIndex,
									false, null);
						}
					}
				}
			});
		}

	}

	/**
	 * Parses the index on the main thread. For example "3" logs position 3, while "abc" logs the
	 * parse error and uses 0.
	 */
	protected void sendImpressionEvent(final String advertisingId,
			final String itemId, final String itemTitle,
			final String positionIndex) {

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				int intPositionIndex = 0;
				try {
					intPositionIndex = Integer.parseInt(positionIndex);
				} catch (Exception e) {
					DorlebexDebugSettings.logError(LOG_TAG,
							"Error when trying to parse positionIndex: "
									+ e.getMessage());
				}
				EventManager.getInstance(getContext())
						.logSponsoredContentImpressionEvent(
								getContext(), widgetType, styleId,
								"Impression", itemId, itemTitle,
								advertisingId, intPositionIndex);
			}
		});

	}

	/**
	 * Null payloads are dropped; parsing and the click itself run later on the main thread in
	 * SimulatedClickTask.
	 */
	protected void simulateClickAt(String itemsDetailsJsonStr, int positionIndex) {
		if (itemsDetailsJsonStr != null) {
			uiHandler.post(new SimulatedClickTask(this, itemsDetailsJsonStr, positionIndex));
		}
	}

	protected void notifyAboutClick() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				showAboutDialog();
			}
		});
	}

	protected void notifyParentalClick() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				showParentalLockDialog();
			}
		});
	}

	/**
	 * The page's maximize request reaches the listener as onStop on the main thread.
	 */
	protected void notifyMaximize() {
		// notify listener
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (webViewListener != null) {
					webViewListener.onStop();
				}
			}
		});
	}

	/**
	 * Malformed JSON is silently ignored; webView is dereferenced without a null check, so this
	 * must not run after destroyWebView.
	 */
	protected void applyWebViewProperties(final String wvProperties) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonWvProperties = new JSONObject(wvProperties);
					webView.applySettings(jsonWvProperties);
				} catch (JSONException e) {
					// pass
				}
			}
		});
	}

	/**
	 * Each number is parsed on its own: one that fails is logged and left at 0 while the others
	 * keep their values, and the conversion event is always logged.
	 */
	protected void sendSponsoredConversion(final String label,
			final String category, final String action,
			final String itemPositionIndex, final String rewardKey, final String rewardValue) {

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				int intPositionIndex = 0;
				int intRewardKey = 0;
				int intRewardValue = 0;

				try {
					intPositionIndex = Integer.parseInt(itemPositionIndex);
				} catch (Exception e) {
					DorlebexDebugSettings.logError(LOG_TAG,
							"Error when trying to parse positionIndex: "
									+ e.getMessage());
				}
				try {
					intRewardKey = Integer.parseInt(rewardKey);
				} catch (Exception e) {
					DorlebexDebugSettings.logError(LOG_TAG,
							"Error when trying to parse rewardKey: "
									+ e.getMessage());
				}
				try {
					intRewardValue = Integer.parseInt(rewardValue);
				} catch (Exception e) {
					DorlebexDebugSettings.logError(LOG_TAG,
							"Error when trying to parse rewardValue: "
									+ e.getMessage());
				}

				Event additionalParam = new Event();
				EventManager.getInstance(getContext())
						.logSponsoredConversionEvent(
								getContext(), widgetType, styleId,
								additionalParam, category, action, label,
								intPositionIndex, intRewardKey, intRewardValue);
			}
		});
	}

	/**
	 * duration must be the exact name of a StorageLife constant. Otherwise valueOf throws
	 * IllegalArgumentException, which is logged, and nothing is saved.
	 */
	protected void storeLocalParameter(final String key, final String value,
			final String duration) {

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					CookieStorage.saveValue(getContext(), widgetType,
							contentUrl, key, value, StorageLife.valueOf(duration));
				} catch (Exception e) {
					Log.d(LOG_TAG, "HtmlViewWrapper | storeLocalParameter | error: "
							+ e.getLocalizedMessage());
				}
			}
		});

	}

	/**
	 * Loads the value on the calling bridge thread, then calls back on the main thread; a null
	 * callback uses dorlebexReturnedValue. For key "k" and value "v" the script is
	 * javascript:dorlebexReturnedValue('k','v'  );.
	 */
	protected void getLocalParameter2(final String callback, final String key) {

		final String value = CookieStorage.loadValue(
				getContext(), widgetType, contentUrl, key);

		final String methodName = (callback == null ? "dorlebexReturnedValue"
				: callback);

		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				// notify listener
				String script = "javascript:" + methodName + "('" + key + "','"
						+ value + "'  );";
				invokeJs(script);
			}
		});
	}

	/**
	 * Requires non-null category and action. jsonData is merged into the event parameters, and
	 * type appears only in debug output.
	 */
	protected void logSponsoredEvent(final String type, final String category,
			final String action, final String label, final String jsonData) {
		if (category != null && action != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					DorlebexDebugSettings.logDebug("ALEX", "type = " + type);
					DorlebexDebugSettings.logDebug("ALEX", "category = " + category);
					DorlebexDebugSettings.logDebug("ALEX", "action = " + action);
					DorlebexDebugSettings.logDebug("ALEX", "label = " + label);
					DorlebexDebugSettings.logDebug("ALEX", "jsonData = " + jsonData);
					DorlebexDebugSettings.logDebug("ALEX", "mStyleId = " + styleId);
					DorlebexDebugSettings.logDebug("ALEX", "mWidgetType = " + widgetType);

					Event eventData = new Event();
					eventData.setLogLevel(EventManager.LOG_NORMAL_LEVEL);
					if (jsonData != null) {
						eventData.addParameterToJsonObject(jsonData);
					}

					EventManager.getInstance(getContext()).logEvent(
							getContext(), widgetType, styleId,
							EventManager.LOG_NORMAL_LEVEL, eventData, category,
							action, label);
				}
			});

		}
	}

	/**
	 * Uses uiHandler because the page calls this from a bridge thread and the spinner must change
	 * on the main thread.
	 */
	protected void setLoading(final boolean isLoading) {
		if (loadingView != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isLoading) {
						loadingView.showProgress();
					} else {
						loadingView.hideProgress();
					}
				}
			});
		}
	}

	/**
	 * Sends message 5 with arg1 1 or 0. Null parameters leave obj null, so the listener receives
	 * null JSON.
	 */
	protected void notifyVastAdReady(boolean ready, String parameters) {
		Message msg = Message.obtain();
		msg.what = 5;
		if (ready) {
			msg.arg1 = 1;
		} else {
			msg.arg1 = 0;
		}

		if (parameters != null) {
			msg.obj = parameters;
		}

		messageHandler.sendMessage(msg);
	}

	/**
	 * Same encoding as notifyVastAdReady, but code 9 reaches the listener's onEvent instead of
	 * onMessage.
	 */
	protected void notifyAdReady(boolean ready, String parameters) {
		Message msg = Message.obtain();
		msg.what = 9;
		if (ready) {
			msg.arg1 = 1;
		} else {
			msg.arg1 = 0;
		}

		if (parameters != null) {
			msg.obj = parameters;
		}

		messageHandler.sendMessage(msg);
	}

	/**
	 * Overload with no parameters; the listener's onMessage gets null.
	 */
	protected void sendVastAdReady(boolean ready) {
		Message msg = Message.obtain();
		msg.what = 5;
		if (ready) {
			msg.arg1 = 1;
		} else {
			msg.arg1 = 0;
		}
		messageHandler.sendMessage(msg);
	}

	protected void setParentalLockState(boolean isActive) {
		String script = "javascript:dorlebexOnParentalLockStateChanged('"
				+ isActive + "');";
		invokeJs(script);
	}

	/**
	 * Show parental lock dialog
	 */
	protected void showParentalLockDialog() {
		// Needs a stored Activity. The page is told the current lock state at once and again after
		// password input or dialog close.
		if (contextRef != null && contextRef.get() != null) {
			ParentalLockDialog.startParentalDialog(
					contextRef.get(),
					false,
					0.5f,
					0.5f,
					new ParentalLockDialog.IOnParentalDialogListener() {
						@Override
						public void onInputPass(boolean isValue) {
							updateParentalLockState();
						}

						@Override
						public void onCloseDialog() {
							updateParentalLockState();
						}
					});

			updateParentalLockState();
		}
	}

	protected void showAboutDialog() {
		// The dialog is sized to half of each display dimension and opens only when an Activity is
		// still referenced.
		int[] size = new int[] {
				(int) (DisplayUtils.getDisplayDimension(getContext(), true) * 0.5f),
				(int) (DisplayUtils.getDisplayDimension(getContext(), false) * 0.5f) };

		if (contextRef != null && contextRef.get() != null) {
			PositionedDialog dialog = new PositionedDialog(contextRef.get(),
					size);
			dialog.openDialog();
		}
	}

	/**
	 * Any error while reading the lock state is logged and the page is not updated.
	 */
	protected void updateParentalLockState() {
		try {
			if (ParentalLockDialog.isParentalLockActive(getContext())) {
				setParentalLockState(true);
			} else {
				setParentalLockState(false);
			}
		} catch (Exception e) {
			DorlebexDebugSettings
					.logError(LOG_TAG,
							"Error when trying to load parental lock image: "
									+ e.getMessage());
		}
	}

	/**************************************
	 * Methods invoked by widget
	 **************************************/
	public void openWidget(String jsonParams) {
		// The JSON is inserted inside single quotes as is, so jsonParams must contain no unescaped
		// single quote.
		if (jsonParams != null) {
			String script = "javascript:dorlebexOnWidgetOpen('" + jsonParams
					+ "');";
			invokeJs(script);
		}
	}

	public void requestWidgetClose(String widgetType) {
		if (widgetType != null) {
			invokeJs("javascript:dorlebexOnWidgetClose('" + widgetType + "');");
		}
	}

	/**
	 * Tells the page that its item (set with setData) is the one shown, full screen or not.
	 */
	public void requestFocusOn(boolean isFullScreen) {
		if (adContent != null) {
			// The ID is JSON-quoted, and the raw items are stringified with single quotes escaped
			// so they fit a single-quoted JS literal; null raw items arrive as 'null'.
			// isFullScreen is passed as the string 'true' or 'false'.
			invokeJs("javascript:dorlebexOnFocusOn(" + JSONObject.quote(String.valueOf(adContent.getId())) + ",'" + String.valueOf(adContent.getRawItems()).replace("'", "\\'")
					+ "','" + isFullScreen + "','" + widgetType + "');");
		}
	}

	public void requestFocusOff() {
		if (adContent != null) {
			invokeJs("javascript:dorlebexOnFocusOff(" + JSONObject.quote(String.valueOf(adContent.getId())) + ");");
		}
	}

	public void requestMaximize() {
		invokeJs("javascript:dorlebexOnMaximize();");
	}

	public void requestPause() {
		invokeJs("javascript:pause();");
	}

	public void startAd() {
		String script = "javascript:startAd();";
		invokeJs(script);
	}

	public void getAdvertiserId() {
		String script = "javascript:getAdvertiserId();";
		invokeJs(script);
	}

	/**
	 * Installing a listener immediately asks the page for the ID, so a separate getAdvertiserId
	 * call is not needed; the answer arrives through onGetAdvertiserId.
	 */
	public void setAdvertiserIdListener(GetAdvertiserIdInterface listener) {
		this.advertiserIdListener = listener;
		String script = "javascript:getAdvertiserId();";
		invokeJs(script);
	}

	public void stopVastAd() {
		String script = "javascript:stopVastAd();";
		invokeJs(script);
	}
	
	public void pauseVastAd() {
		String script = "javascript:pauseVastAd();";
		invokeJs(script);
	}
	
	public void resumeVastAd() {
		String script = "javascript:resumeVastAd();";
		invokeJs(script);
	}

	public void loadContent(String contentFormat, String params) {
		// Both values are wrapped in single quotes as given.
		String script = "javascript:loadContent('" + contentFormat + "','"
				+ params + "');";
		invokeJs(script);
	}

	public void destroyWebView() {
		// webView ends up null whether or not removal and destroy succeed. Later invokeJs tasks
		// then do nothing, and null-checked methods such as clearWebViewCache skip work.
		try {
			removeView((WebView) webView);
			((WebView) webView).destroy();
		} catch (Exception e) {
			// in any case
			webView = null;
		} finally {
			webView = null;
		}
	}

	/****************************************
	 * Listeners
	 ****************************************/

	public void setHtmlWebViewListener(HtmlViewAdapter listener) {
		this.webViewListener = listener;
	}

	public void setSdkInitListener(IOnInitFinishedListener listener) {
		this.initFinishedListener = listener;
	}

	/*******************************************
	 * JS API
	 ********************************************/

	public interface BannerInvokeUrlInterface {
		void onResponse(String mainJsFunctionJson);
	}

	public interface BannerShowJSInterface {

		void onSuccess();

		void onError(String errorMessage);
	}

	public interface BannerLoadJSInterface {
		void onSuccess();

		void onError(String errorMessage);

		void onNoOffers();
	}

	private BannerLoadJSInterface bannerLoadListener;

	private BannerShowJSInterface bannerShowListener;

	private BannerInvokeUrlInterface bannerInvokeUrlListener;

	/**
	 * Replaces any earlier load listener. The config is inserted as a JavaScript object literal
	 * through JSONObject.toString, and the page answers through invokeJavaBannerLoad.
	 */
	public void loadBanner(JSONObject bCfg, BannerLoadJSInterface cb) {
		bannerLoadListener = cb;
		invokeJs("javascript:loadBanner(" + bCfg + ");");
	}

	public void showBanner(BannerShowJSInterface cb) {
		bannerShowListener = cb;
		invokeJs("javascript:showBanner();");
	}

	/** Asks the page to hide the banner; the page answers with its close. */
	public void hideBanner() {
		invokeJs("javascript:hideBanner();");
	}

	/**
	 * Called on a bridge thread, so callbacks are posted to the main thread. A failure calls
	 * onError and then onNoOffers, in that order. With no listener set, only an error is logged.
	 */
	private void onBannerLoadResult(final boolean success, final String msg) {
		if (bannerLoadListener == null) {
			DorlebexDebugSettings.logError("JS called banner load on Java but the load listener was empty.");
		} else {
			Log.d("kidozbanner", "onJSBannerLoad called from JS. success = " + success);
			if (success) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						bannerLoadListener.onSuccess();
					}
				});
			} else {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						bannerLoadListener.onError(msg);
						bannerLoadListener.onNoOffers();
					}
				});
			}
		}
	}

	/**
	 * Same pattern for showBanner: the result is posted to the main thread, and a missing listener
	 * only logs.
	 */
	private void onBannerShowResult(final boolean success, final String msg) {
		if (bannerShowListener == null) {
			DorlebexDebugSettings.logError("JS called banner show on Java but the load listener was empty.");
		} else if (success) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					bannerShowListener.onSuccess();
				}
			});
		} else {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					bannerShowListener.onError(msg);
				}
			});
		}
	}

	@JavascriptInterface
	public void invokeJavaBannerLoad(boolean success, String msg) {
		onBannerLoadResult(success, msg);
	}

	@JavascriptInterface
	public void invokeJavaBannerShow(boolean success, String msg) {
		onBannerShowResult(success, msg);
	}

	/**
	 * Only one callback is kept, so a second call before the page answers replaces the first. The
	 * answer runs the callback directly on the bridge thread, without posting.
	 */
	public void invokeJsWithCallback(String jsFuncAndParams,
			BannerInvokeUrlInterface cb) {
		bannerInvokeUrlListener = cb;
		invokeJs("javascript:" + jsFuncAndParams);
	}

	@JavascriptInterface
	public void onInvokeUrlResponse(String mainJsFunctionJson) {
		if (null != bannerInvokeUrlListener) {
			bannerInvokeUrlListener.onResponse(mainJsFunctionJson);
		}
	}

	/**
	 * Posting lets callers on any thread use this, because the web view is only touched on the
	 * main thread when the EvaluateJsTask runs.
	 */
	public void invokeJs(String jsScript) {
		try {
			uiHandler.post(new EvaluateJsTask(
					this, jsScript));
		} catch (Exception e) {
			DorlebexDebugSettings.logDebug("HtmlViewWrapper | invokeJS exception: "
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Unlike setLoading these do not post, so they must be called on the main thread.
	 */
	public void showLoading() {
		if (loadingView != null) {
			loadingView.showProgress();
		}
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.hideProgress();
		}
	}

	public void refreshWebView() {
		if (webView != null) {
			webView.destroyView();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Keeps the spinner at 35% of the new shorter side: a 600x400 view gives 140 px. The
		// existing layout params are changed in place.
		int loadingSize = (int) (Math.min(w, h) * 0.35f);

		// set loading dimensions
		if (loadingView != null) {
			loadingView.getLayoutParams().height = loadingSize;
			loadingView.getLayoutParams().width = loadingSize;
			loadingView.setCircleWidthRelativeToSize(loadingSize);
		}
	}

	public void setViewPagerItemClickListener(
			ItemViewPagerAdapter.ViewPagerItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Clears the cache, including disk files, and the back history. A close from the page also
	 * calls this.
	 */
	public void clearWebViewCache() {
		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
		}
	}

	public String getLastOverloadUrl() {
		return lastOverloadUrl;
	}

	/*******************************************
	 * JS LISTENERS
	 *******************************************/

	@Override
	@JavascriptInterface
	public void onGetAdvertiserId(String advertisingId) {
		if (advertiserIdListener != null) {
			advertiserIdListener.onGetAdvertiserId(advertisingId);
		}
	}

	@JavascriptInterface
	public String getParams() {

		Point screenSize = DisplayUtils.getRealSize(getContext());
		String packageNamePrefix = DorlebexSDK.getAppId() != null ? DorlebexSDK
				.getAppId() : getContext().getPackageName();
		RequestParamsBuilder paramsBuilder = new RequestParamsBuilder();

		paramsBuilder
				.setPublisherId(DorlebexSDK.getPublisherID())
				.setAuthToken(DorlebexSDK.getAuthToken())
				.setPackageId(packageNamePrefix)
				.setSdkVersion("4")
				.setActualSdkVersion("8.9.9")
				.setOsVersion(Build.VERSION.SDK_INT)
				.setOsType("android")
				.setExtensionType(SdkSettings.traceLevel)
				.setAppVersionCode(
						Utils.getAppVersionCode(getContext()))
				.setAppVersionName(
						Utils.getAppVersionName(getContext()))
				// Extensive params
				.setDeviceType(
						Utils.getConnectionCode(getContext()))
				.setDeviceLang(Locale.getDefault().getLanguage())
				.setDeviceHash(Utils.getSessionId(getContext()))
				.setManufacturer(Build.MANUFACTURER)
				.setModel(Build.MODEL)
				.setWebviewVersion(Utils.getBrowserTag())
				.setScreenSize(DisplayUtils.getScreenDiagonal(getContext()))
				.setDpi(DisplayUtils.getDensity(getContext()))
				.setScreenCategory(
						DisplayUtils.getScreenLayoutSize(getContext()))
				.setWifiMode(Utils.getWifiState(getContext()))
				.setCarrierName(Utils.getOperatorName(getContext()))
				.setNetworkType(Utils.getNetworkGeneration(getContext()))
				.setResolutionHeight(screenSize.y)
				.setResolutionWidth(screenSize.x);
		paramsBuilder.setWidgetType(widgetType).setCallback(
				Utils.randomNumber());

		return paramsBuilder.build().toString();
	}

	@Override
	@JavascriptInterface
	public void onViewReady() {
		// The page's ready signal becomes message 2, which dispatchMessage forwards to onDismiss.
		messageHandler.sendEmptyMessage(2);
	}

	@Override
	@JavascriptInterface
	public void onViewReady2() {
		// Becomes message 10, forwarded to onFinish.
		messageHandler.sendEmptyMessage(10);
	}

	@Override
	@JavascriptInterface
	public void simulateClick(String itemsDetailsJsonStr, int positionIndex) {
		try {
			simulateClickAt(itemsDetailsJsonStr, positionIndex);
		} catch (Exception e) {
			String errorMessage = e.getLocalizedMessage();
			if (!TextUtils.isEmpty(errorMessage)) {
				DorlebexDebugSettings.logError(errorMessage);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void onSendImpressionEvent(String vendorId, String itemId,
			String itemTitle, String positionIndex) {
		try {
			sendImpressionEvent(vendorId, itemId, itemTitle, positionIndex);
		} catch (Exception e) {
			String errorMessage = e.getLocalizedMessage();
			if (!TextUtils.isEmpty(errorMessage)) {
				DorlebexDebugSettings.logError("onSendImpressionEvent: " + errorMessage);
			}
		}

	}

	@Override
	@JavascriptInterface
	public void onInvokeAboutClick() {
		notifyAboutClick();
	}

	@Override
	@JavascriptInterface
	public void onInvokeParentalClick() {
		notifyParentalClick();
	}

	@Override
	@JavascriptInterface
	public void onInvokeCloseClick() {
		// Code 3 both notifies the listener and posts the interstitial close event before clearing
		// the cache.
		messageHandler.sendEmptyMessage(3);
	}

	@Override
	@JavascriptInterface
	public void toggleWidgetState(final boolean visibility) {
		// A zero delay is used only to move the listener call onto the main thread.
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (webViewListener != null) {
					webViewListener.onVisibilityChanged(visibility);
				}
			}
		}, 0);
	}

	@Override
	@JavascriptInterface
	public void onInvokeMaximize() {
		notifyMaximize();
	}

	@Override
	@JavascriptInterface
	public void onInitWebViewWithProperties(String wvProperties) {
		try {
			applyWebViewProperties(wvProperties);
		} catch (Exception e) {
			String errorMessage = e.getLocalizedMessage();
			if (!TextUtils.isEmpty(errorMessage)) {
				DorlebexDebugSettings.logError("onInitWebViewWithProperties error: " + errorMessage);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void onSendConversionEvent(String label,
			String category, String action, String itemPositionIndex,
			String rewardKey, String rewardValue) {
		try {
			sendSponsoredConversion(label, category, action, itemPositionIndex,
					rewardKey, rewardValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, "HtmlViewWrapper | onStoreLocalParameter | error: "
					+ e.getLocalizedMessage());
		}
	}

	@Override
	@JavascriptInterface
	public void onStoreLocalParameter(String key, String value, String duration) {
		try {
			storeLocalParameter(key, value, duration);
		}

		catch (Exception e) {
			Log.d(LOG_TAG, "HtmlViewWrapper | onStoreLocalParameter | error: "
					+ e.getLocalizedMessage());
		}
	}

	@Override
	@JavascriptInterface
	public void getLocalParameter(String methodName, String key) {
		try {
			getLocalParameter2(methodName, key);
		} catch (Exception e) {
			Log.d(LOG_TAG, "HtmlViewWrapper | onStoreLocalParameter | error: "
					+ e.getLocalizedMessage());
		}
	}

	@Override
	@JavascriptInterface
	public void onDone() {
		try {
			notifyDone();
		} catch (Exception e) {
			Log.d(LOG_TAG, "HtmlViewWrapper | onStoreLocalParameter | error: "
					+ e.getLocalizedMessage());
		}
	}

	@Override
	@JavascriptInterface
	public void getParentalLockStatus(String callback) {
		try {
			sendParentalLockStatus(callback);
		} catch (Exception e) {
			Log.d(LOG_TAG, "HtmlViewWrapper | onStoreLocalParameter | error: "
					+ e.getLocalizedMessage());
		}
	}

	@Override
	@JavascriptInterface
	public void forwardToGooglePlay(final String advertisingId,
			final String itemId, final String url, final String widgetType,
			final String styleId, final String positionIndex) {

		// Store forwarding is dropped while blockClick is set.
		if (!blockClick) {
			forwardToPlayStore(advertisingId, itemId, url, widgetType, styleId,
					positionIndex);
		}

	}

	@Override
	@JavascriptInterface
	public void sendEvent(String type, String category, String action,
			String label, String jsonData) {
		logSponsoredEvent(type, category, action, label, jsonData);
	}

	@Override
	@JavascriptInterface
	public void toggleLoadingState(String toggleValue) {
		try {
			final boolean isLoading = Boolean.parseBoolean(toggleValue);
			setLoading(isLoading);
		} catch (Exception e) {
			DorlebexDebugSettings.logError(LOG_TAG,
					"Error when trying to parse isLoading parameter: "
							+ e.getMessage());
		}
	}

	@Override
	@JavascriptInterface
	public void notifyIsVastAdReady(boolean isReady, String params) {
		notifyVastAdReady(isReady, params);
	}

	@Override
	@JavascriptInterface
	public void notifyIsAdReady(boolean isReady, String params) {
		notifyAdReady(isReady, params);
	}

	@Override
	@JavascriptInterface
	public void notifyIsVastAdReady(boolean isReady) {
		sendVastAdReady(isReady);
	}

	@Override
	@JavascriptInterface
	public void onRewarded() {
		// Reward and rewarded-video-started are sent as bare codes 6 and 7 with no arguments.
		Message msg = Message.obtain();
		msg.what = 6;
		messageHandler.sendMessage(msg);
	}

	@Override
	@JavascriptInterface
	public void onRewardedVideoStarted() {
		Message msg = Message.obtain();
		msg.what = 7;
		messageHandler.sendMessage(msg);
	}

	@Override
	@JavascriptInterface
	public void onAdStateChanged(int value) {
		Message msg = Message.obtain();
		msg.what = 8;
		// The raw integer is carried in arg1 and converted to AdState by ordinal in
		// dispatchMessage.
		msg.arg1 = value;
		messageHandler.sendMessage(msg);
	}

	@Override
	@JavascriptInterface
	public void setDeviceOrientation(int orientation) {
		setOrientation(orientation);
	}

	@Override
	@JavascriptInterface
	public void setBlockClick(boolean isBlocked) {
		blockClick = isBlocked;
	}
	
	@Override
	@JavascriptInterface
	public void sendURLEvent(String url) {
		// Runs on the bridge thread with the stored Activity, or else the view's context.
		Context context = focusContext();
		SdkAPIManager.getInstance(context).sendEvent(context, url, null);
	}	

	@Override
	@JavascriptInterface
	public void playVideo(final String url) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Needs a stored Activity; no NEW_TASK flag is added, so an Activity context is
				// required. The URL is opened as video/mp4.
				if (contextRef != null && contextRef.get() != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/mp4");
					contextRef.get().startActivity(intent);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void resize(final float width, final float height) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				DorlebexDebugSettings.logDebug("HtmlViewWrapper",
						"resize: w= " + width + ", h= " + height);
				// A zero width or height is treated as a failed layout: the listener gets onClick
				// and an error is logged. Otherwise both values are converted through
				// DisplayUtils.dpToPx and applied to this view's own layout params.
				if (width == 0 || height == 0) {
					if (webViewListener != null) {
						webViewListener.onClick();
					}
					DorlebexDebugSettings.logError(LOG_TAG, "JS called resize with width = "
							+ width + ", height = " + height);
				} else {
					ViewGroup.LayoutParams params = getLayoutParams();
					params.width = (int) DisplayUtils.dpToPx(width);
					params.height = (int) DisplayUtils.dpToPx(height);
					setLayoutParams(params);
					postInvalidate();
				}
			}
		});
	}

	public void setAllowJSResize(boolean isAllowed) {
		this.allowJsResize = isAllowed;
	}

	/**
	 * Runs only with a stored Activity. A 0 from the page becomes
	 * SCREEN_ORIENTATION_SENSOR_LANDSCAPE, and any other value is passed as an ActivityInfo
	 * constant; for example 1 requests SCREEN_ORIENTATION_PORTRAIT.
	 */
	protected void setOrientation(final int orientation) {
		if (contextRef != null && contextRef.get() != null
				&& contextRef.get() instanceof Activity) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					int requestedOrientation = (orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
							: orientation);
					((Activity) (contextRef.get()))
							.setRequestedOrientation(requestedOrientation);
				}
			});
		}
	}

}
