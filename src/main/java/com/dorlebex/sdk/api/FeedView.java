/*
 * A deprecated controller that opens the feed dialog and fills it with content. On construction it
 * registers on the default EventBus and waits for INIT_SDK. It then parses styles asynchronously,
 * loads the stored properties for TAG, posts INIT_FEED_BUTTON for FeedButton, reports onViewReady,
 * and opens the dialog if a show was requested early. showView opens the dialog at once when the
 * SDK and properties are ready, and otherwise leaves mShowWhenInitiated set for later.
 * openSimpleDialog builds a FeedFamilyViewDialog, opens it and asks ContentLogicLoader for
 * content, which onDataReady hands back to the dialog. Listener callbacks that fire before a
 * listener is set are remembered and replayed by setOnFeedViewEventListener.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerEventHelper;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.structure.ContentData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * {@link FeedView} shows the feed dialog of the Dorlebex Sdk.
 * Member of the SDK Api, can be invoked by the publisher at anytime.
 */
@Deprecated
public class FeedView {
    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------
    public static final String DORLEBEX_FEED_BUTTON = "feedButton";
    /**
     * Also the key for this widget's row in the config table; FeedButton reads the same key.
     */
    public static final String TAG = FeedView.class.getSimpleName();
    private static final String FEED_VIEW_EVENT_LISTENER_NULL = "DorlebexSDK | FeedView | setOnFeedViewEventListener got a null listener. Please provide a valid listener.";

    /**
     * {@link ContentLogicLoader} instance responsible for async loading of ad
     * offers content.
     */
    protected ContentLogicLoader mContentLogicLoader;

    /**
     * tryLock lets a concurrent call skip instead of waiting. The lock only covers starting the
     * async parse, not its callback.
     */
    private Lock raceConditionLock = new ReentrantLock();
    /**
     * Passed to each new dialog. showViewInner sets it true and ExtendedFeedView.showView sets it
     * false.
     */
    protected boolean mIsAutomaticInvocation = false;

    protected boolean mIsShowing = false;

    /**
     * Pending show request, honoured once validateLayoutAndAssets has loaded the properties.
     */
    protected boolean mShowWhenInitiated = false;
    private Context mContext;

    private ContentData mContentData;

    private FeedFamilyViewDialog mFamilyViewDialog;

    private DorlebexPlayerListener mDorlebexPlayerListener;
    /**
     * One listener is shared by every dialog this object creates. It unregisters the player
     * helper, notifies the host and clears mIsShowing.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public void setDorlebexPlayerListener(DorlebexPlayerListener playerListener) {
        mDorlebexPlayerListener = playerListener;
    }

    private DorlebexPlayerEventHelper mDorlebexPlayerEventHelper;
    /**
     * Null until a style parse succeeds or showViewInner finds stored properties. openSimpleDialog
     * does nothing while it is null.
     */
    protected JSONObject mJsonObjectProperties;

    protected IOnFeedViewEventListener mOnFeedViewEventListener;
    /**
     * Records an onViewReady that fired before any listener was set, so setOnFeedViewEventListener
     * can replay it.
     */
    private boolean mIsViewReadyCalled = false;
    /**
     * Same as mIsViewReadyCalled, for onReadyToShow.
     */
    private boolean mIsReadyToShowCalled = false;

    //----------------------------------------------------------------------------------------------
    // C'TORS
    //----------------------------------------------------------------------------------------------

    /**
     * Builds a FeedView for a context (the platform bridges' way).
     */
    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public FeedView build() {
            return new FeedView(mContext);
        }
    }

    /**
     * Creating {@link FeedView} instance, initialise {@link ContentLogicLoader} class.
     *
     * @param context
     */
    public FeedView(Context context) {
        // Order matters: the content loader exists before any dialog can request content.
        // Registering here is what lets INIT_SDK start the style load.
        super();
        this.mContext = context;
        initContentLogicLoader();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // While the player is open, a showing dialog is paused, and it resumes on close. The
        // helper is registered in openSimpleDialog and unregistered on dismiss.
        mDorlebexPlayerEventHelper = new DorlebexPlayerEventHelper(
                new DorlebexPlayerEventHelper.IPlayerListener() {

                    @Override
                    public void onOpen(boolean isPlayerInvocation) {
                        if (mDorlebexPlayerListener != null) {
                            mDorlebexPlayerListener.onPlayerOpen();
                        }
                        if (mFamilyViewDialog != null && mFamilyViewDialog.isShowing()) {
                            mFamilyViewDialog.pauseAction(isPlayerInvocation);
                        }
                    }

                    @Override
                    public void onClose(boolean isPlayerInvocation) {
                        if (mDorlebexPlayerListener != null) {
                            mDorlebexPlayerListener.onPlayerClose();
                        }
                        if (mFamilyViewDialog != null && mFamilyViewDialog.isShowing()) {
                            mFamilyViewDialog.resumeAction(isPlayerInvocation);
                        }
                    }
                }, WidgetType.WIDGET_TYPE_FEED);

        dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDorlebexPlayerEventHelper != null) {
                    mDorlebexPlayerEventHelper.unRegister();
                }
                if(mOnFeedViewEventListener != null) {
                    mOnFeedViewEventListener.onDismissView();
                }
                mIsShowing = false;
            }
        };
    }

    //----------------------------------------------------------------------------------------------
    // EventBus
    //----------------------------------------------------------------------------------------------
    @Subscribe
    public void onHandleEvent(EventMessage event) {

        // Only INIT_SDK is handled. validateLayoutAndAssets unregisters at once, so this runs at
        // most once per registration.
        if(event.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            // Load the feed style once the SDK is initialised
            validateLayoutAndAssets();
        }
    }

    private void unregisterEventBus() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Private Methods
    //----------------------------------------------------------------------------------------------
    private void validateLayoutAndAssets() {
        // Make sure we unregister from event bus
        unregisterEventBus();

        // A call that fails to get the lock returns without parsing.
        if(raceConditionLock.tryLock()) {
            try {
                // parse response
                AssetUtil.parseStylesAsync(
                        mContext,
                        new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {

                            @Override
                            public void onParseFinished(boolean isParseSuccessful) {

                                // A failed parse or missing properties leaves everything
                                // unchanged, and no retry happens here.
                                if (isParseSuccessful) {
                                    mJsonObjectProperties = DatabaseManager.getInstance(mContext).getConfigTable().loadProperties(TAG);
                                    if(mJsonObjectProperties != null) {
                                        // FeedButton waits for this message before styling itself.
                                        EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.INIT_FEED_BUTTON));
                                        if(mOnFeedViewEventListener != null) {
                                            mOnFeedViewEventListener.onViewReady();
                                        } else {
                                            mIsViewReadyCalled = true;
                                        }
                                        // Handle Show when initiated
                                        if (mShowWhenInitiated) {
                                            // For an ExtendedFeedView this dispatches to its
                                            // override, which calls openSimpleDialog directly.
                                            showView();
                                        }
                                    }
                                }

                            }
                        });
            } finally {
                raceConditionLock.unlock();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // ContentLogicLoader Callback
    //----------------------------------------------------------------------------------------------

    /**
     * Initialise {@link ContentLogicLoader}
     */
    private void initContentLogicLoader() {
        // Load failures and the no-offers case are ignored, so the dialog simply gets no data.
        mContentLogicLoader = new ContentLogicLoader(
                new ContentLogicLoader.IOnContentDataReadyCallback() {

                    @Override
                    public void onLoadContentFailed() {

                    }

                    @Override
                    public void onNoContentOffers() {

                    }

                    @Override
                    public void onDataReady(ContentData creativeData) {

                        if (DorlebexSDK.isInitialised()) {
                            validateLayoutAndAssets();
                        }

                        // Content is requested only from openSimpleDialog after the dialog has
                        // been created, so the dialog already exists when data arrives.
                        mFamilyViewDialog.setContentData(creativeData);
                        // Reset storage policy
                        SdkCookieManager.resetStorage(
                                mContext,
                                WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                                StorageLife.WIDGET);
                    }
                });
    }

    //----------------------------------------------------------------------------------------------
    // FeedView Methods
    //----------------------------------------------------------------------------------------------

    /**
     * Show the {@link FeedView}.
     */
    public void showView() {
        showViewInner();

    }

    /**
     * Show {@link FeedView} view by publisher.
     */
    private void showViewInner() {
        // Three cases: SDK ready with properties opens now; SDK ready without properties, or SDK
        // not ready, sets the pending flag for the INIT_SDK path.
        if(DorlebexSDK.isInitialised()) {

            mIsAutomaticInvocation = true;

            if(mJsonObjectProperties == null) {
                mJsonObjectProperties = DatabaseManager.getInstance(mContext).getConfigTable().loadProperties(TAG);
            }

            if(mJsonObjectProperties != null) {
                openSimpleDialog();
            } else {
                mShowWhenInitiated = true;
            }
        } else {
            mShowWhenInitiated = true;
        }
    }


    /**
     * Open the feed dialog unless it is already showing or waiting to open.
     */
    protected synchronized void openSimpleDialog() {

        // Registered on every call, even when the dialog is already open; the shared dismiss
        // listener unregisters it.
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.register();
        }
        if (mJsonObjectProperties != null) {

            // The dialog needs a live Activity; otherwise it returns with the pending flag left as
            // it was.
            if(mContext == null || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
                return;
            }

            // A new dialog is built only when none exists or the old one is neither showing nor
            // waiting to open, so repeated calls do not stack dialogs.
            if (mFamilyViewDialog == null || (!mFamilyViewDialog.isShowing() && !mFamilyViewDialog.isWaitingToOpen())) {
                mFamilyViewDialog = new FeedFamilyViewDialog(
                        mContext,
                        mOnFeedViewEventListener,
                        mIsAutomaticInvocation,
                        mJsonObjectProperties);
                mFamilyViewDialog.setOnDismissListener(dismissListener);
                mFamilyViewDialog.setOnCloseButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the dialog from its close button also stops this object from
                        // listening for INIT_SDK.
                        dismissView();
                        unregisterEventBus();
                    }
                });
                if(mOnFeedViewEventListener != null) {
                    mOnFeedViewEventListener.onReadyToShow();
                } else {
                    mIsReadyToShowCalled = true;
                }
                mFamilyViewDialog.openDialog();
                if (mJsonObjectProperties != null) {
                    // Content is requested per style; optString yields an empty string when
                    // "style_id" is missing.
                    mContentLogicLoader.loadContent(
                            mContext,
                            WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                            mJsonObjectProperties.optString("style_id"));
                }
            }

            // Cleared once properties exist and the context is a live Activity, whether or not a
            // new dialog was built.
            mShowWhenInitiated = false;
        }

    }


    /**
     * Does nothing before the first dialog is built.
     */
    public void dismissView() {
        if (mFamilyViewDialog != null) {
            mFamilyViewDialog.closeDialog();
        }
    }

    /**
     * Set a callback listener to provide state alerts from the {@link FeedView}.
     *
     * @param feedViewEventListener an implementation of {@link IOnFeedViewEventListener} .
     */
    public void setOnFeedViewEventListener(IOnFeedViewEventListener feedViewEventListener) {

        // A null listener is ignored with a warning, and any earlier listener stays in place.
        if(feedViewEventListener == null) {
            SDKLogger.printWarningLog(FEED_VIEW_EVENT_LISTENER_NULL);
            return;
        }
        mOnFeedViewEventListener = feedViewEventListener;

        // Passes the new listener on to a dialog that already exists.
        if(mFamilyViewDialog != null) {
            mFamilyViewDialog.setOnInterstitialViewEventListener(mOnFeedViewEventListener);
        }

        // Replays callbacks that fired with no listener, each at most once.
        if(mIsViewReadyCalled) {
            mIsViewReadyCalled = false;
            if (mOnFeedViewEventListener != null) {
                mOnFeedViewEventListener.onViewReady();
            }
        }

        if(mIsReadyToShowCalled) {
            mIsReadyToShowCalled=false;
            if (mOnFeedViewEventListener != null) {
                mOnFeedViewEventListener.onReadyToShow();
            }
        }

    }


}
