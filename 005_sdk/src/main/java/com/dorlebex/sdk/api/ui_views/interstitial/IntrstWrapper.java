/*
 * Drives one interstitial or rewarded ad slot through a CLOSED, LOADING, LOADED, SHOWING state
 * machine. load() asks the content loader for a waterfall of ad items, and its callback loads the
 * first item's HTML into a shared web view. The web view's ready callbacks then mark the slot
 * loaded, fall through to the next waterfall item, or report failure. show() launches a separate
 * activity to display the ad, and closing returns the slot to CLOSED. Failures feed an exponential
 * back-off that rejects early reloads, and an OM measurement session is started and finished
 * around each HTML load.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.UniquePlacement.UniqueInterstitialListener;
import com.dorlebex.sdk.api.general.UniquePlacement.UniquePlacementHelper;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;
import com.dorlebex.sdk.omid.OMServiceImpl;
import com.dorlebex.sdk.omid.OMSessionAdapter;
import com.dorlebex.sdk.omid.TimerGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 
 * This class manages an Interstitial ad unit.
 * 
 */
public class IntrstWrapper {

	protected static final int REQUEST_FILTER_TIMEOUT = 5000;

	/**
	 * Lifecycle of the slot, held in mViewState. load() acts only in CLOSED, show() only in
	 * LOADED, and the close and failure paths return to CLOSED.
	 */
	public enum VIEW_STATE {
		CLOSED,
		LOADING,
		LOADED,
		SHOWING
	};

	/**
	 * Kind of the last failure, remembered so that a throttled load can replay the same event to
	 * listeners.
	 */
	private enum LastError {
		LOAD_FAILED,
		NO_OFFERS
	};

	protected static IntrstWrapper mInstance = null;
	protected Activity mActivity;
	protected HtmlViewWrapper webView;
	protected ContentLogicLoader mContentLogicLoader;
	protected ContentData mContentData;
	protected String mStyleId;
	protected boolean mIsInitializationFinished = false;
	/**
	 * Set to true only by onNotifyAdReady; cleared on close and on failed loads.
	 */
	protected boolean mIsLoaded = false;
	/**
	 * Stops a second show() from launching another activity while the first request is still in
	 * the LOADED state.
	 */
	protected boolean mIsShowRequested = false;
	protected boolean mIsLoadRequested = false;
	protected long mLoadRequestTM = 0;
	protected boolean mIsLoadRequestedWhileNotReady;

    protected JSONObject mProperties;
	/**
	 * Taken with tryLock in openView, so a concurrent launch is skipped rather than queued.
	 */
	protected Lock mLaunchLock;
	protected InnerHelperInterface mInnerHelperInterface;
	protected DorlebexInterstitial.AD_TYPE mAdRequestType = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;
	/**
	 * Guards the start of style parsing. A caller that finds it held skips the parse instead of
	 * waiting; it is released as soon as the async parse has been started.
	 */
	protected Lock raceConditionLock = new ReentrantLock();
	/**
	 * JSON from the last ready callback; openView reads its interstitial_lock flag.
	 */
	protected JSONObject mAdProperties;

	/**
	 * Waterfall of candidate ads from the last successful content load, tried in order starting at
	 * mCurrentIndex.
	 */
	private ArrayList<ContentItem> mContentList = new ArrayList<ContentItem>();
	private int mCurrentIndex;
	/**
	 * A local request suppresses the open, close, ready and failure events and shows the ad as
	 * soon as it is ready.
	 */
	private boolean mIsLocal = false;
	private UniquePlacementHelper mUniquePlacementHelper;
	/**
	 * Upper bound in seconds for the back-off window, re-read from the server config on every
	 * canBlockCall.
	 */
	private int MAX_TIME_TO_BLOCK = 30;
	/**
	 * Seconds timestamp of the last failed load; 0 means no failure is on record.
	 */
	private long lastTryRequestTimeStamp = 0;
	/**
	 * Count of consecutive failed loads, used as the back-off exponent.
	 */
	private long requestTryNum = 0;
	private LastError error;
	/**
	 * Locked for 1000 ms when an OM session finishes; the next HTML load is handed to it through
	 * postWhenReleased.
	 */
	private TimerGuard omSessionTimerGuard = new TimerGuard();
	/**
	 * Non-null only between safeStartOMSession and safeFinishOMSession.
	 */
	private OMSessionAdapter omSessionAdapter;

	/**
	 * Whole seconds, so the back-off arithmetic in canBlockCall works in seconds.
	 */
	private long getTimeStamp() {
		return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
	}

	/**
	 * Replays the remembered failure 500 ms later through a Handler bound to the calling thread's
	 * Looper. A null or unmatched error is reported as LOAD_FAILED.
	 */
	private void sendErrorResponse(final LastError error) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (error != null) {
					switch (error) {
					case LOAD_FAILED:

						sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
						SDKLogger.printWarningLog("blocking waterfall LOAD_FAILED try = " + requestTryNum);
						break;
					case NO_OFFERS:

						sendEventToEventBus(EventMessage.MessageType.NO_OFFERS);
						SDKLogger.printWarningLog("blocking waterfall NO_OFFERS try = " + requestTryNum);
						break;
					default:

						sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
						SDKLogger.printWarningLog("blocking waterfall LOAD_FAILED try = " + requestTryNum);
						break;
					}
				} else {
					sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
					SDKLogger.printWarningLog("blocking waterfall LOAD_FAILED try = " + requestTryNum);
				}
			}
		}, 500);

	}

	/**
	 * Throttles repeated failed requests with an exponential back-off capped at
	 * the max throttle time. Returns true if the call is blocked.
	 */
	private synchronized boolean canBlockCall() {

		// A value of zero or less from config turns throttling off, and the method then always
		// returns false.
		MAX_TIME_TO_BLOCK = getMaxThrottleTime();

		if (MAX_TIME_TO_BLOCK > 0) {

			try {

				// With no failure recorded there is nothing to back off from.
				if (requestTryNum == 0 || lastTryRequestTimeStamp == 0) {
					SDKLogger.printWarningLog("not blocking waterfall");
					return false;
				}

				long currentTimeStamp = getTimeStamp();

				long timeLapsed = currentTimeStamp - lastTryRequestTimeStamp;

				// The window doubles with each failure. For example, 3 failures give 8 s and 5
				// failures give 32 s, capped to 30 under the default.
				long timeToBlock = (long) Math.pow(2, requestTryNum);

				if (timeToBlock > MAX_TIME_TO_BLOCK) {
					timeToBlock = MAX_TIME_TO_BLOCK;
				}

				// If a load fails at t=100 s with requestTryNum 3, a retry at t=105 s is blocked
				// (5 < 8), while one at t=108 s goes through.
				if (timeLapsed >= timeToBlock) {
					return false;
				} else {
					// A blocked caller still receives the last failure event, so listeners see a
					// response for each load attempt.
					sendErrorResponse(error);
					return true;
				}
			} catch (Exception e) {
				// On any exception the back-off state is cleared and the call is allowed.
				requestTryNum = 0;
				lastTryRequestTimeStamp = 0;
				SDKLogger.printWarningLog(e.toString());
			}
		}
		return false;
	}

	/**
	 * Called on every failed load; it extends the next back-off window and records which event to
	 * replay.
	 */
	private synchronized void setNegativeResponse(LastError error) {
		requestTryNum += 1;
		lastTryRequestTimeStamp = getTimeStamp();
		this.error = error;
	}

	/**
	 * A successful load clears the back-off completely.
	 */
	private synchronized void setPositiveResponse() {
		requestTryNum = 0;
		lastTryRequestTimeStamp = 0;
	}

	/**
	 * The state starts as CLOSED so the first load() is accepted. The lock, helper and content
	 * loader are created here before any load can run.
	 */
	public IntrstWrapper(Activity activity) {
		setStateClosed();
		mActivity = activity;
		mUniquePlacementHelper = new UniquePlacementHelper();
		// Runs when the ad activity closes. It ends the OM session, resets the state, and parks
		// the web view back in the host activity.
		mUniquePlacementHelper.setInternalInterstitialListener(new UniqueInterstitialListener() {

			@Override
			public void onInterstitialClose() {
				safeFinishOMSession();
				setStateClosed();
				if (mInnerHelperInterface != null) {
					mInnerHelperInterface.onAdClose();
				}
				// Put the WebView back at 0,0 size until the next load.
				ViewGroup parentViewGroup = (ViewGroup) webView.getParent();

				// The view is detached first, because Android refuses to add a view that still has
				// a parent.
				if (parentViewGroup != null) {
					parentViewGroup.removeView(webView);
				}

				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
				mActivity.addContentView(webView, layoutParams);
			}
		});
		// The isRegistered check keeps the constructor and validateIfPrepared from registering
		// this object twice.
		if (!(EventBus.getDefault().isRegistered(this))) {
			EventBus.getDefault().register(this);
		}
		mLaunchLock = new ReentrantLock();
		// If the SDK is not yet initialised, the INIT_SDK event in onHandleEvent triggers the
		// style parse later.
		if (DorlebexSDK.isInitialised()) {
			validateLayoutAndAssets();
		}

		mInnerHelperInterface = new InnerHelperInterface() {

			@Override
			public void onAdOpen() {
				if (!mIsLocal) {
					sendEventToEventBus(EventMessage.MessageType.OPENED);
				}
			}

			@Override
			public void onAdClose() {
				if (!mIsLocal) {
					sendEventToEventBus(EventMessage.MessageType.CLOSED);
				}
				mIsShowRequested = false;
				mIsLoaded = false;
				// Clears the widget-scoped storage under the widget type of the closed ad,
				// rewarded or plain interstitial.
				if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
					SdkCookieManager.resetStorage(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), StorageLife.WIDGET);
				} else {
					SdkCookieManager.resetStorage(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), StorageLife.WIDGET);
				}
			}

		};
		// Receives the waterfall result. Success starts loading the first item; failure or no
		// offers record a back-off step, notify listeners and return to CLOSED.
		mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {

			@Override
			public void onDataReady(ContentData contentData) {
				mContentData = contentData;
				// The list is replaced rather than appended to, so stale items from a previous
				// load never remain.
				mContentList = new ArrayList<ContentItem>();
				mContentList.addAll(contentData.getContentDataItems());
				if (mContentList.size() > 0) {
					// get the first interstitial
					mCurrentIndex = 0;
					ContentItem contentItem = mContentList.get(mCurrentIndex);
					String urlToLoad = getUrlFromContent(contentItem);
					PropertiesObj appConfig = ServerConfigStorage.getInstance().loadAppProperties();
					// When the item gives no url, the app-wide interstitial HTML link from config
					// is used instead.
					if (urlToLoad == null && appConfig != null) {
						urlToLoad = appConfig.getInterstitialHtmlLink();
					}
					if (urlToLoad != null) {
						prepareWebViewWithLink(urlToLoad);
					}
				}
			}

			@Override
			public void onLoadContentFailed() {

				// The failure is recorded before listeners are told, so a reload triggered by the
				// event is already throttled.
				setNegativeResponse(LastError.LOAD_FAILED);

				sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
				setStateClosed();

			}

			@Override
			public void onNoContentOffers() {

				setNegativeResponse(LastError.NO_OFFERS);

				sendEventToEventBus(EventMessage.MessageType.NO_OFFERS);
				setStateClosed();
			}

		});
	}

	/**
	 * Defaults to 30 seconds when there is no activity or no stored app config.
	 */
	private int getMaxThrottleTime() {

		int result = 30;

		if (mActivity == null) {
			return result;
		}

		PropertiesObj appConfig = ServerConfigStorage.getInstance().loadAppProperties();

		if (appConfig != null) {
			result = appConfig.getMaxThrottleTime();
		}

		return result;
	}

	public InnerHelperInterface getHelperInterface() {
		return mInnerHelperInterface;
	}

	/**
	 * 
	 * Parses the interstitial style and reads its style id. Parsing can fail!
	 * 
	 */
	private void validateLayoutAndAssets() {
		// Both the constructor and the INIT_SDK event can call this; tryLock lets only one of them
		// start a parse.
		if (raceConditionLock.tryLock()) {
			try {
				AssetUtil.parseStyleAsync(mActivity, AssetUtil.ParserAsyncTask.StyleType.INTERSTITIAL_STYLE, new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {

					@Override
					public void onParseFinished(boolean success) {
						if (success) {
							// On success the style id is read from the stored interstitial
							// properties and passed to later waterfall requests.
							mProperties = ServerConfigStorage.getInstance().loadProperties(DorlebexInterstitial.TAG);
							if (mProperties != null) {
								mStyleId = mProperties.optString("style_id");
							}

						} else {

							// A parse failure counts as a failed load for back-off purposes.
							setNegativeResponse(LastError.LOAD_FAILED);

							// If the styles failed to load we still need to let
							// the developer know about it.
							sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
						}
					}
				});
			} finally {
				raceConditionLock.unlock();
			}
		}
	}

	/**
	 * Creates the HTML view for the current ad type.
	 * The WebView should not be shared between more than one instance of an interstitial.
	 */
	protected void generateHtmlView() {
		// The view is created per ad type, so it carries the rewarded or interstitial
		// configuration of mAdRequestType at creation time.
		webView = HtmlManager.initIntrstDefaultHtmlView(mActivity, mAdRequestType);
	}

	/**
	 * Creates the HTML view if needed and loads the given link once the OM
	 * session guard is released.
	 * @param url
	 */
	private synchronized void prepareWebViewWithLink(final String url) {
		// The view and its listener are created once. Later calls reuse them and only load new
		// HTML.
		if (webView == null) {
			generateHtmlView();
			webView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {

				@Override
				public void onHtmlFinishedLoading() {
					// Measurement starts only after the HTML has finished loading into the web
					// view.
					safeStartOMSession();
					super.onHtmlFinishedLoading();
				}

				@Override
				public void onNotifyVastReady(boolean ready, JSONObject vastObj) {
					// On ready the slot becomes LOADED. On not-ready the next waterfall item is
					// tried, and only when none remain does the load fail.
					super.onNotifyVastReady(ready, vastObj);
					mAdProperties = vastObj;
					mIsLoadRequested = false;
					if (ready) {
						setStateLoaded();

						if (!mIsLocal) {
							setPositiveResponse();
							sendEventToEventBus(EventMessage.MessageType.READY);
						} else {
							// A local request skips the READY event and displays immediately.
							show();
						}

					} else {
						safeFinishOMSession();
						// With three items and mCurrentIndex at 0, a failure loads item 1; a
						// failure at index 2 ends the waterfall.
						if (hasAnotherInterstitial()) {
							loadNextInterstitial();
						} else {
							mIsLoaded = false;

							if (!mIsLocal) {

								setNegativeResponse(LastError.LOAD_FAILED);

								sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
								setStateClosed();
							} else {
								setStateClosed();
							}
						}
					}

					// The widget type is set again after every outcome, so the view matches the
					// current ad type even if it changed after creation.
					if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
						webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
					} else {
						webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
					}
				}

				@Override
				public void onViewReady() {
					super.onViewReady();
					// Sends the current item's JSON and the key map to the page. The bounds check
					// skips this when no waterfall has been loaded yet.
					if (mContentList.size() > mCurrentIndex) {
						ContentItem contentItem = mContentList.get(mCurrentIndex);
						HashMap<String, Integer> contentKey = mContentData.getmKeysMap();
						String widget_data = contentItem.getJSONitem().toString();
						String keysMap = new JSONObject(contentKey).toString();

						webView.loadContent(keysMap, widget_data);
					}

					// Marks the web view as set up, so validateIfPrepared stops preparing it
					// again.
					mIsInitializationFinished = true;
				}

				@Override
				public void onClose() {
					// The OM session is finished before the close event is posted, and the state
					// is CLOSED before listeners react.
					safeFinishOMSession();
					super.onClose();
					WidgetEventMessage event = null;
					
					
					if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
						event = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);
					} else {
						event = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
					}
					
					setStateClosed();
					EventBus.getDefault().post(event);

				}

				@Override
				public void onRewarded() {
					super.onRewarded();
					sendEventToEventBus(EventMessage.MessageType.REWARDED);
				}

				@Override
				public void onRewardedVideoStarted() {
					super.onRewardedVideoStarted();
					sendEventToEventBus(EventMessage.MessageType.REWARDED_VIDEO_STARTED);
				}

				@Override
				public void onNotifyAdReady(boolean ready, JSONObject adObj) {
					super.onNotifyAdReady(ready, adObj);
					mAdProperties = adObj;
					mIsLoadRequested = false;
					if (ready) {
						mIsLoaded = true;
						setStateLoaded();

						if (!mIsLocal) {
							setPositiveResponse();
							sendEventToEventBus(EventMessage.MessageType.READY);
						} else {
							show();
						}

					} else {
						mIsLoaded = false;

						if (!mIsLocal) {

							setNegativeResponse(LastError.LOAD_FAILED);

							sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
							setStateClosed();
						} else {
							setStateClosed();
						}
					}

					if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
						webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
					} else {
						webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
					}

				}
			});
		}

		if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
			webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
		} else {
			webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
		}

		// A session still open at this point is finished first, which also locks the timer guard
		// before the next load is queued.
		if (omSessionAdapter != null) {
			SDKLogger.printErrorLog("DorlebexInterstitial", "OMSDK implementation: safeFinishOMSession is not called before a call to prepareWebViewWithLink, ");
			safeFinishOMSession();
		}
		
		SDKLogger.printDebugLog("omSessionTimerGuard.postWhenReleased");
		// The web view is checked again when the queued load runs, because it may have been
		// cleared in the meantime.
		omSessionTimerGuard.postWhenReleased(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					SDKLogger.printDebugLog("omSessionTimerGuard.complete: webView.loadHtml(url)");
					webView.loadHtml(url);
				} else {
					SDKLogger.printErrorLog("omSessionTimerGuard.complete: webView == null, skipping");
				}
			}
		});
	}

	/**
	 * Each event carries this slot's unique placement id, so subscribers can tell which
	 * interstitial it came from.
	 */
	private void sendEventToEventBus(EventMessage.MessageType type) {
		EventMessage mMEssage = new EventMessage(type);
		mMEssage.setAdditionalParam(getPlacementHelper().getUniqueId());
		EventBus.getDefault().post(mMEssage);
	}

	/**
	 * Callers must check hasAnotherInterstitial first; otherwise the index runs past the end of
	 * the list.
	 */
	private void loadNextInterstitial() {
		mCurrentIndex++;
		ContentItem contentItem = mContentList.get(mCurrentIndex);
		String urlToLoad = getUrlFromContent(contentItem);
		PropertiesObj appConfig = ServerConfigStorage.getInstance().loadAppProperties();
		if (urlToLoad == null && appConfig != null) {
			urlToLoad = appConfig.getInterstitialHtmlLink();
		}
		if (urlToLoad != null) {
			prepareWebViewWithLink(urlToLoad);
		}
	}

	private boolean hasAnotherInterstitial() {
		// True while a later item exists: size 3 gives true for index 0 or 1 and false for index
		// 2.
		return mCurrentIndex < mContentList.size() - 1;
	}

	/**
	 * Hooks that report the ad opening and closing and reset the slot state on close.
	 */
	public interface InnerHelperInterface {
		void onAdOpen();

		void onAdClose();

	};

	/**
	 * Call this setter to set the type of ad you are loading. The default type
	 * in Interstitial. Use this call to switch the type by calling it with the
	 * enum value of {@link DorlebexInterstitial.AD_TYPE#REWARDED_VIDEO} and
	 * {@link DorlebexInterstitial.AD_TYPE#INTERSTITIAL}, default is
	 * {@link DorlebexInterstitial.AD_TYPE#INTERSTITIAL}.
	 * 
	 * @param type
	 */
	public void setAdType(DorlebexInterstitial.AD_TYPE type) {
		mAdRequestType = type;
	}

	/**
	 * 
	 * Use this call to get the type of request the ad is currently carrying.
	 * 
	 * @return The type of ad this will try and load.
	 */
	public DorlebexInterstitial.AD_TYPE getAdType() {
		return mAdRequestType;
	}

	/**
	 * 
	 * This call will load an Interstitial ad and not show it. Use the @loadAd()
	 * method and the @showAd() method to manipulate the state of the Interstital
	 * 
	 * @param ad_type
	 *            will determine what kind of ad will be requested. Supply
	 *            DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO to get rewarded
	 *            videos.
	 */

	public synchronized void load(DorlebexInterstitial.AD_TYPE ad_type) {
		// Only a CLOSED slot starts a load. Repeated calls while loading, loaded or showing are
		// ignored without an event.
		if (isStateShowing()) {
			return;
		}
		if (isStateLoading()) {
			return;
		}
		if (isStateLoaded()) {
			return;
		}
		// When the back-off blocks the call, the state stays CLOSED and the last failure is
		// replayed instead.
		if (!canBlockCall()) {
			mIsShowRequested = false;
			mAdRequestType = ad_type;
			// The INTERSTITIAL type requests the plain widget with "0". Any other value, including
			// null, requests the rewarded widget with "1".
			if (mAdRequestType == DorlebexInterstitial.AD_TYPE.INTERSTITIAL) {
				mContentLogicLoader.loadWaterfall(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), mStyleId, "0");
			} else {
				mContentLogicLoader.loadWaterfall(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), mStyleId, "1");
			}
			// The waterfall restarts at its first item on every accepted load.
			mCurrentIndex = 0;
			setStateLoading();
		}
	}

	/**
	 * This state check and the three below it also log their result on every call.
	 */
	private boolean isStateLoaded() {
		if (mViewState == VIEW_STATE.LOADED) {
			SDKLogger.printWarningLog("DorlebexInterstitial", "isStateLoaded = true");
			return true;
		}
		SDKLogger.printWarningLog("DorlebexInterstitial", "isStateLoaded = false");
		return false;
	}

	private boolean isStateLoading() {
		if (mViewState == VIEW_STATE.LOADING) {
			SDKLogger.printWarningLog("DorlebexInterstitial", "isStateLoading = true");
			return true;
		}
		SDKLogger.printWarningLog("DorlebexInterstitial", "isStateLoading = false");
		return false;
	}

	private boolean isStateShowing() {
		if (mViewState == VIEW_STATE.SHOWING) {
			SDKLogger.printWarningLog("DorlebexInterstitial", "isStateShowing = true");
			return true;
		}
		SDKLogger.printWarningLog("DorlebexInterstitial", "isStateShowing = false");
		return false;
	}

	private boolean isStateClosed() {
		if (mViewState == VIEW_STATE.CLOSED) {
			SDKLogger.printWarningLog("DorlebexInterstitial", "isStateClosed = true");
			return true;
		}
		SDKLogger.printWarningLog("DorlebexInterstitial", "isStateClosed = false");
		return false;
	}

	private void setStateClosed() {
		SDKLogger.printWarningLog("DorlebexInterstitial", "setStateClosed");
		mViewState = VIEW_STATE.CLOSED;
	}

	private void setStateShowing() {
		SDKLogger.printWarningLog("DorlebexInterstitial", "setStateShowing");
		mViewState = VIEW_STATE.SHOWING;
	}

	private void setStateLoaded() {
		SDKLogger.printWarningLog("DorlebexInterstitial", "setStateLoaded");
		mViewState = VIEW_STATE.LOADED;
	}

	private void setStateLoading() {
		SDKLogger.printWarningLog("DorlebexInterstitial", "setStateLoading");
		mViewState = VIEW_STATE.LOADING;
	}

	/**
	 * Starts as CLOSED through the constructor and is changed only through the setState methods.
	 */
	private VIEW_STATE mViewState;

	/**
	 * this method will show the interstitial ad if it is loaded, otherwise it
	 * logs a warning. use the listener to get state messages from the
	 * Interstitial.
	 */
	public synchronized void show() {
		// The ad is shown only in the LOADED state and only once per load; otherwise just a
		// warning is logged.
		if (isStateLoaded()) {
			if (!mIsShowRequested) {
				mIsShowRequested = true;
				openView();
			}
		} else {
			SDKLogger.printWarningLog("DorlebexInterstitial", "Interstitial Ad is not loaded! Please call loadAd() first.");
		}
	}

	
	public boolean isInterstitialLoaded()
	{
		return isStateLoaded();
	}
	
	protected synchronized void openView() {
		// The activity receives the style, the placement id and the ad type so it can find and
		// configure this ad.
		if (mLaunchLock.tryLock()) {
			try {
				Intent intent = new Intent(mActivity, DorlebexAdActivity.class);
				intent.putExtra("styleId", mStyleId);
				intent.putExtra("unique_placement_id_key", mUniquePlacementHelper.getUniqueId());
				intent.putExtra("ad_type_key", mAdRequestType);
				if (mAdProperties != null) {
					// When no ready callback has supplied properties, the extra is left out.
					intent.putExtra("disableBack", mAdProperties.optBoolean("interstitial_lock", false));
				}
				// NEW_TASK allows launching from a non-activity context, and SINGLE_TOP with
				// REORDER_TO_FRONT reuse an existing ad activity instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (mInnerHelperInterface != null) {
					// OPENED is posted before the activity starts, and SHOWING is set only once
					// startActivity has returned without error.
					mInnerHelperInterface.onAdOpen();
				}
				mActivity.startActivity(intent);
				setStateShowing();
			} catch (Exception e) {
				// If the launch throws, the slot goes back to CLOSED rather than staying LOADED.
				setStateClosed();
			} finally {
				mLaunchLock.unlock();
			}
		}
	}

	@Subscribe
	public void onHandleEvent(EventMessage localEvent) {
		if (localEvent.getMessageType() == EventMessage.MessageType.INIT_SDK) {
			// DorlebexSDK init has occurred, validate the layout and assets.
			validateLayoutAndAssets();
		}
	}

	/**
	 * Re-registers for events and, until onViewReady has run, preloads the app's default
	 * interstitial link so the web view is ready early.
	 */
	public void validateIfPrepared() {
		if (!(EventBus.getDefault().isRegistered(this))) {
			EventBus.getDefault().register(this);
		}
		if (mIsInitializationFinished == false) {
			PropertiesObj appConfig = ServerConfigStorage.getInstance().loadAppProperties();
			if (appConfig != null) {
				prepareWebViewWithLink(appConfig.getInterstitialHtmlLink());
			}
		}
	}

	/**
	 * Falls back to the default link for the item's HTML type when the item
	 * has no url of its own.
	 */
	private String getUrlFromContent(ContentItem item) {
		// Any exception, including from reading the item, leaves the result null, and callers then
		// fall back to the app link.
		String url = null;
		try {
			PropertiesObj appConfig = ServerConfigStorage.getInstance().loadAppProperties();
			url = item.getHTMLUrl();
			if (url == null && appConfig != null) {
				// Picks the config default link that matches the item's HTML type. Other types
				// leave the url null.
				switch (item.getHtmlType()) {
				case DOUBLE_CLICK:
					url = appConfig.getInterstitialDefaultLinkForType("double_click");
					break;
				case MRAID:
					url = appConfig.getInterstitialDefaultLinkForType("mraid");
					break;
				case VAST:
					url = appConfig.getInterstitialDefaultLinkForType("vast");
					break;
				case SUPER_AWESOME:
					url = appConfig.getInterstitialDefaultLinkForType("super_awesome");
					break;
				case JAVASCRIPT:
					url = appConfig.getInterstitialDefaultLinkForType("javascript");
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {

		}
		return url;
	}

	/**
	 * Must be set before load(), because the ready callbacks read it to choose between auto-show
	 * and posting READY.
	 */
	public void setIsLocalRequest(boolean isLocal) {
		mIsLocal = isLocal;
	}

	public boolean getIsLocal() {
		return mIsLocal;
	}

	public UniquePlacementHelper getPlacementHelper() {
		return mUniquePlacementHelper;
	}
	
	/**
	 * Repeated starts without a finish are logged and ignored, so only one session exists per
	 * load.
	 */
	private void safeStartOMSession() {
		if (omSessionAdapter != null) {
			SDKLogger.printErrorLog("DorlebexInterstitial", "OMSDK implementation: safeStartOMSession() called twice without safeFinishOMSession(), ignoring the call");
			return;
		}
		
		// The session wraps the inner web view. If none is created, the adapter stays null and the
		// next start can try again.
		omSessionAdapter = OMServiceImpl.instance.createSession(webView.mWebView);
		if (omSessionAdapter != null) {
			
			omSessionAdapter.start();
		}
	}
	
	/**
	 * Does nothing when no session is active, so the close paths can call it unconditionally.
	 */
	private void safeFinishOMSession() {
		if (omSessionAdapter != null) {
			
			omSessionAdapter.finish();
			// Locks the timer guard for 1000 ms after finishing, which holds back the next
			// loadHtml queued through postWhenReleased.
			omSessionTimerGuard.lock(1000L);
			omSessionAdapter = null;
		}
	}
}
