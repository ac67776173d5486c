/*
 * Shows a draggable floating widget over its host layout and cycles server content through it. It
 * waits for SDK initialisation, either at construction or through an EventBus INIT_SDK message,
 * then asks the server whether the style assets are ready. After that it builds a MovableView from
 * the stored properties and loads content items into it. Once shown, touches drag the inner view
 * by translation and flings animate it; mFlexiViewPosRect records its position and is pulled back
 * inside mContainerViewRect whenever it leaves. While visible and focused, two main-looper
 * handlers drive a content-swapping loop and a repeating "notice me" animation, and losing
 * visibility or focus, or detaching, stops both. The static parseFlexiViewData compares new server
 * properties with the stored ones, refreshes asset files and saves the properties.
 */
package com.dorlebex.sdk.api;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.ButtonAnimator;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkSoundManager;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.FlexiViewListener;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerEventHelper;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.picasso_related.PicassoProvider;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.flexi_view.FLEXI_POSITION;
import com.dorlebex.sdk.api.ui_views.flexi_view.MovableView;
import com.squareup.picasso.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Forces itself to MATCH_PARENT when attached, so its own bounds, kept in mContainerViewRect, are
 * the area in which the single MovableView child is dragged and kept.
 */
public class FlexiView extends FrameLayout {

    public static final String TAG = FlexiView.class.getSimpleName();

    /**
     * Stored into mSingleFingerActivePointerId when a gesture ends, so a later move cannot match a
     * real pointer and findPointerIndex yields -1.
     */
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Duration in milliseconds of each edge snap-back animator on either axis.
     */
    private static final long MOVE_TO_EDGE_DURATION = 400;
    /**
     * Tension handed to the OvershootInterpolator, so the snap-back passes the edge slightly
     * before settling.
     */
    private static final float MOVE_TO_EDGE_OVERSHOOT_TENSION = 1f;
    /**
     * Used both as the delay before each notice cycle is posted and as the animator start delay,
     * unless the properties supply another value.
     */
    private static final long NOTICE_DEFAULT_ANIMATION_CYCLE_INTERVAL = 2500; //ms

    /**
     * Seconds; the property value is multiplied by 1000 when loaded, for example 25 becomes 25000
     * ms.
     */
    private static final int CONTENT_DEFAULT_REFRESH_RATE_SECONDS = 25;
    /**
     * Values carried in Message.arg1 to mAnimationHandler and matched by the switch in
     * initNoticeAnimation.
     */
    private static final int START_NOTICE_ME_ANIMATION =0;
    private static final int STOP_NOTICE_ME_ANIMATION = 1;
    /**
     * Server properties read from the config table; null until the style request succeeds, and the
     * movable view, sounds and notice animation are only set up once it is non-null.
     */
    private JSONObject mProperties;
    private GestureDetector mGestureDetector;
    /**
     * True only while the current gesture began inside mFlexiViewPosRect; it is the return value
     * of handleTouchEvent, so touches elsewhere pass to views beneath.
     */
    private boolean mIsSelected = false;
    /**
     * False until the movable view finishes its first layout; before that handleTouchEvent ignores
     * every event and does not feed the gesture detector.
     */
    private boolean mIsDraggable;
    /**
     * Last pointer position in this view's coordinates, replaced on every move so each ACTION_MOVE
     * yields only the delta since the previous one.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Pointer id captured on a single-finger ACTION_DOWN; moves are tracked only for this pointer.
     */
    private int mSingleFingerActivePointerId;
    // Container bounds and the current position of the movable view.
    private Rect mContainerViewRect = new Rect();
    /**
     * Mirrors the movable view's translation: every place that sets translation also updates this
     * rect, and it is used for the touch hit test and the in-bounds check.
     */
    private Rect mFlexiViewPosRect = new Rect();
    /**
     * Created once in initMovableView and null until the style assets are ready, hence the null
     * checks throughout.
     */
    private MovableView mMovableView;

    // Animator used for reposition after moving container to the closest edge .
    private ValueAnimator mMoveEdgeAnimatorX;
    /**
     * Replaced on every snap; kept as fields so onDetachedFromWindow can strip their update
     * listeners.
     */
    private ValueAnimator mMoveEdgeAnimatorY;

    private FlexiViewListener mFlexiViewListener;
    /**
     * Blocks repeated clicks: cleared while a click is being handled until onRestoreClick, and
     * also while the widget is hidden or inactive.
     */
    private boolean mAllowClickHandling = true;
    /**
     * Recomputed on each drag step from the size of that step; decides whether a detected fling
     * animates the view and whether the GIF resumes on release.
     */
    private boolean mAllowFling = true;
    private TimeInterpolator mMoveEdgeInterpolator;
    private TimeInterpolator mFlingMoveLinearInterpolator;
    /**
     * Cancelled on a new touch down, on deactivation and on detach; its cancel listener then pulls
     * the view back inside the bounds.
     */
    private AnimatorSet mFlingAnimation;
    /**
     * Gate for the style request callback: set before the request, cleared when the window loses
     * visibility or focus, so a late server answer is ignored while inactive.
     */
    private boolean mAllowViewInitiation = false;
    private ContentLogicLoader mContentLogicLoader;
    private String mStyleId;
    /**
     * Replaced as a whole on each content load; holds the promoted items, or every item when none
     * is promoted. While empty, show and hide do nothing.
     */
    private ArrayList<ContentItem> mShowingListContentList = new ArrayList<>();
    /**
     * Index into mShowingListContentList of the item on screen; it advances only after the next
     * thumbnail has been fetched and wraps to 0.
     */
    private int mCurrentShowingItemIndex = 0;
    /**
     * Checked both before scheduling a swap and again inside the posted runnable, so clearing it
     * stops the loop even with a swap already queued.
     */
    private boolean mIsCyclingContent = false;
    private boolean mIsAutoShowOnCreate = false;
    /**
     * Lazily created main-looper handler used only for posted runnables: content swaps and the
     * delayed snap after a size change share it.
     */
    private Utils.StaticHandler mStaticHandler;

    // Animation for notice me animation types.
    private Utils.StaticHandler mAnimationHandler;
    /**
     * Reused across cycles for PULSE, SWING and FLASH, rebuilt each cycle for BOUNCE and TADA.
     */
    private AnimatorSet mNoticeAnimationSet;
    /**
     * Written synchronously by invokeNoticeAnimationEvent before its message is handled, so queued
     * runnables and the end listener see the latest intent.
     */
    private boolean mIsAnimateNotice = false;
    private NoticeAnimType mNoticeAnimType;
    /**
     * Milliseconds between notice cycles, read from the properties when present.
     */
    private long mNoticeAnimCycleRate = NOTICE_DEFAULT_ANIMATION_CYCLE_INTERVAL;

    // default timeout.
    private long mContentRefreshRate = CONTENT_DEFAULT_REFRESH_RATE_SECONDS;
    /**
     * Read by calculateStartPositionCoordinates each time the widget is shown, so a change applies
     * on the next show.
     */
    private FLEXI_POSITION mFlexiPosition = FLEXI_POSITION.TOP_START;
    /**
     * Translation applied at the start of each show animation; (0, 0) is the container's top-left
     * corner.
     */
    private Point mStartPointCoord = new Point(0, 0);
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow when set.
     */
    private DorlebexPlayerEventHelper mDorlebexPlayerEventHelper;

    /**
     * Every constructor ends in initView, so EventBus registration, the content loader and the
     * gesture detector exist however the view is created.
     */
    public FlexiView(Context context) {
        super(context);
        initView();
    }

    public FlexiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FlexiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * sets listener for the Dorlebex player event helper.
     * @param dorlebexPlayerListener the listener for flexi view widget.
     */
    public void setDorlebexPlayerListener(DorlebexPlayerListener dorlebexPlayerListener) {
        // register() is called only from onAttachedToWindow here, so a helper set after attach
        // stays unregistered until the next attach.
        mDorlebexPlayerEventHelper = new DorlebexPlayerEventHelper(dorlebexPlayerListener, WidgetType.WIDGET_TYPE_FLEXI_VIEW);
    }

    /**
     * Registers with EventBus first and unregisters at once if the SDK is already initialised, so
     * validateLayoutAndAssets runs either now or on the INIT_SDK event.
     */
    private void initView() {
        // Starting background; showFlexiView replaces it with Color.TRANSPARENT once the widget
        // appears.
        setBackgroundColor(Color.parseColor("#01ffffff"));

        EventBus.getDefault().register(this);

        // Set default interpolators
        mMoveEdgeInterpolator =  new OvershootInterpolator(MOVE_TO_EDGE_OVERSHOOT_TENSION);
        mFlingMoveLinearInterpolator = new LinearOutSlowInInterpolator();
        // The loader and detector must exist before validateLayoutAndAssets can run, because its
        // callbacks end up calling loadContent and touches need mGestureDetector.
        initContentLoader();
        initGestureListener();
        if (DorlebexSDK.isInitialised()) { // if already started and sdk initialised.
            EventBus.getDefault().unregister(this);
            validateLayoutAndAssets();
        }
    }

    /**
     * event which raised by the sdk object which check initialisation status and validates my needs.
     * this is where the view be created.
     * @param event the event bus message from the framework.
     */
    @Subscribe
    public void onEvent (EventMessage event) {
        // Unregistering before building keeps a repeated INIT_SDK message from starting a second
        // style request.
        if (event.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            EventBus.getDefault().unregister(this);
            validateLayoutAndAssets();
        }
    }

    /**
     * Asks the server for the flexi style; only a successful response whose Boolean data is true
     * leads on to loading the properties and building the view, and a null properties row stops
     * silently.
     */
    private void validateLayoutAndAssets() {
        // Set just before the request so the callback proceeds unless the window was deactivated
        // in the meantime.
        mAllowViewInitiation = true;
        SdkAPIManager.getInstance(getContext()).getStyle(getContext(), WidgetType.WIDGET_TYPE_FLEXI_VIEW.getValue(),
                new ApiResultCallback<Boolean>() {
            @Override
            public void onServerResult(ResultData<?> result) {
                if (mAllowViewInitiation) {
                    if (result != null && result.getResponseStatus() != null  && result.getResponseStatus().getIsSuccessful()) {
                        if (result.getData() != null) {
                            // The response data is cast to Boolean; false means the style assets
                            // are not in place, and the view is not built.
                            boolean isAssetsReady = (Boolean) result.getData();
                            if (isAssetsReady) {
                                mProperties = DatabaseManager.getInstance(getContext()).getConfigTable().loadProperties(TAG);
                                if (mProperties != null) {
                                    mNoticeAnimCycleRate = mProperties.optLong(NOTICE_ME_ANIMATION_RATE_MILLIS, NOTICE_DEFAULT_ANIMATION_CYCLE_INTERVAL);
                                    // optInt falls back to the default seconds, so a missing key
                                    // gives 25 * 1000 = 25000 ms and a value of 10 gives 10000 ms.
                                    mContentRefreshRate = mProperties.optInt(CONTENT_REFRESH_RATE_SECONDS, CONTENT_DEFAULT_REFRESH_RATE_SECONDS) * 1000;
                                    // load pops sound asset.
                                    File soundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(FLEXI_POP_VIEW_SOUND, null));
                                    if (soundFile != null) {
                                        SdkSoundManager.preloadSound(soundFile.getPath());
                                    }

                                    // load content swapping sound asset.
                                    soundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(CONTENT_SWAP_SOUND, null));
                                    if (soundFile != null) {
                                        SdkSoundManager.preloadSound(soundFile.getPath());
                                    }
                                    // initNoticeAnimation only creates the handler; the animator
                                    // sets it later builds target mMovableView, which exists from
                                    // here on.
                                    initMovableView(mProperties);
                                    initNoticeAnimation(mProperties);

                                }
                            } else {
                                onFailed();
                            }
                        }
                    } else {
                        onFailed();
                    }
                }
            }

            @Override
            public void onFailed() {
            }

        });
    }

    /**
     * will create and attach the view to the container view.
     * @param properties the properties json about the view, as sent from the server.
     */
    private void initMovableView(final JSONObject properties) {
        // The style id is attached to every event and impression logged by this widget.
        mStyleId = properties.optString(STYLE_ID);
        // A close click hides the widget, stops the notice loop and logs the click.
        mMovableView = new MovableView(getContext(), properties, new MovableView.IMovableActionListener() {
            @Override
            public void onCloseClick() {
                hideFlexiView();
                invokeNoticeAnimationEvent(STOP_NOTICE_ME_ANIMATION);

                EventManager.getInstance(getContext()).logEvent(getContext(),
                        WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(), mStyleId,
                        EventManager.LOG_NORMAL_LEVEL,
                        null, "SDK",
                        "Click",
                        "Close", false);
            }
        });

        // WRAP_CONTENT lets the view measure itself once; the first layout then pins its size.
        FrameLayout.LayoutParams mViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(mMovableView, mViewParams);
        // Waits for the first layout so getWidth returns the measured size before the position
        // rect and params are set.
        Utils.setOnGlobalLayoutFinishListener(mMovableView, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                // Keeps the movable view above any other children of this layout.
                mMovableView.bringToFront();

                // Starts the position rect at the origin, matching zero translation, and uses the
                // measured width for both axes because the next two lines make the view square.
                mFlexiViewPosRect = new Rect(0, 0, mMovableView.getWidth(), mMovableView.getWidth());
                mMovableView.getLayoutParams().width = mMovableView.getWidth();
                mMovableView.getLayoutParams().height = mMovableView.getWidth();

                // Content is requested only once the secondary assets are ready, so the first
                // thumbnail lands in a fully prepared view.
                mMovableView.loadSecondaryAssets(new MovableView.IMovableAssetReadyListener() {
                    @Override
                    public void onAssetsReady() {
                        mContentLogicLoader.loadContent(getContext(),
                                WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(), mStyleId);
                    }
                });

                // Dragging is enabled only now, when mFlexiViewPosRect holds real dimensions.
                mIsDraggable = true;
            }
        });
    }

    /**
     * will register the contents from dorlebex repository to be shown from this logic container.
     */
    private void initContentLoader() {
        // Builds the list to show from the loaded data, shows the current item's thumbnail, then
        // reports readiness and auto-shows if requested.
        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                // Without content the previous list and view are left untouched.
                if (contentData == null || (!contentData.isHasContentToShow())) {
                    return;
                }

                // For example five items of which two are promoted give a list of two; with none
                // promoted all five are used.
                mShowingListContentList = new ArrayList<>();
                for (int i = 0; i < contentData.getContentDataItems().size(); i++) {
                    if (contentData.getContentDataItems().get(i).isPromoted()) {
                        mShowingListContentList.add(contentData.getContentDataItems().get(i));
                    }
                }
                if (mShowingListContentList.isEmpty()) {
                    mShowingListContentList.addAll(contentData.getContentDataItems());
                }

                // loads first item on start.
                if (mMovableView != null) {
                    // Loads the thumbnail of the item at the current index into the view without
                    // showing it; visibility changes only in showFlexiView.
                    mMovableView.loadMainAsset(
                            mShowingListContentList.get(mCurrentShowingItemIndex).getThumb(),
                            new MovableView.IMovableAssetReadyListener() {

                                @Override
                                public void onAssetsReady() {
                                    if (mFlexiViewListener != null) {
                                        mFlexiViewListener.onViewReady();
                                    }

                                    // showFlexiView itself returns when the view is already
                                    // visible or the list is empty.
                                    if (mIsAutoShowOnCreate) {
                                        showFlexiView();
                                    }
                                }
                            });
                }
            }

            @Override
            public void onLoadContentFailed() {
            }
        });
    }

    /**
     * Schedules one content swap after mContentRefreshRate; the swap prefetches the next
     * thumbnail, commits the index only on success, and after the new asset is ready logs an
     * impression, plays the swap sound and schedules the next swap, forming a loop.
     */
    private void startContentChangingCycle() {
        // Clearing first keeps at most one pending swap; it also drops a pending size-change snap,
        // which shares this handler.
        getMyHandlerInstance().removeCallbacksAndMessages(null);

        // Nothing is scheduled with no content, with cycling stopped, or while the window is not
        // visible.
        if (mShowingListContentList.isEmpty() || (!mIsCyclingContent) || getWindowVisibility() != VISIBLE) {
            return;
        }

        getMyHandlerInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mIsCyclingContent) { // if cycling was stopped meanwhile.
                    return;
                }

                // Wraps past the end: with three items and index 2, next is 3, which exceeds size
                // - 1 = 2, so it becomes 0.
                int nextItemIndex = mCurrentShowingItemIndex + 1;
                if (mShowingListContentList.size() - 1 < nextItemIndex) {
                    nextItemIndex = 0;
                }

                final ContentItem contentItem = mShowingListContentList.get(nextItemIndex);
                if (contentItem != null && mMovableView != null) {
                    final int finalNextItemIndex = nextItemIndex;
                    // fetch downloads and applies the view's transformation without displaying, so
                    // loadMainAsset below can use the cached result.
                    PicassoProvider.getPicasso(getContext()).load(contentItem.getThumb())
                            .transform(mMovableView.mImageTransformation).fetch(new Callback() {

                        @Override
                        public void onSuccess() {
                            // in case the request life cycle is finished in the middle.
                            if (getWindowVisibility() != VISIBLE) {
                                return;
                            }

                            // The index changes only after a successful fetch, so a failed fetch
                            // leaves the current item and its index as they were.
                            mCurrentShowingItemIndex = finalNextItemIndex;
                            mMovableView.loadMainAsset(mShowingListContentList.get(mCurrentShowingItemIndex).getThumb(),
                                    new MovableView.IMovableAssetReadyListener() {

                                        @Override
                                        public void onAssetsReady() {
                                            sendImpressionLog(mShowingListContentList.get(mCurrentShowingItemIndex));

                                            File soundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(CONTENT_SWAP_SOUND, null));
                                            if (soundFile != null) {
                                                SdkSoundManager.playSound(getContext(), soundFile.getPath());
                                            }

                                            // Re-entering the scheduler here keeps the loop going
                                            // at the refresh rate.
                                            startContentChangingCycle();
                                        }

                                    });

                        }

                        @Override
                        public void onError() {
                            // try again on more time to load the next content.
                            if (getWindowVisibility() != VISIBLE) {
                                return;
                            }

                            // The retry targets the same next index, because
                            // mCurrentShowingItemIndex was not advanced.
                            startContentChangingCycle();
                        }
                    });
                }
            }
        }, mContentRefreshRate);
    }

    /**
     * Stored only; the coordinates are computed on each show.
     */
    public void setFlexiViewInitialPosition(FLEXI_POSITION position) {
        mFlexiPosition = position;
    }

    /**
     * allows the developer to detect flexi view to automatically show on startup.
     * you can still use the show/hide methods.
     * @param autoShow should show automatically on startup.
     */
    public void setAutoShow(boolean autoShow) {
        mIsAutoShowOnCreate = autoShow;
    }


    /**
     * will show the flexi view on screen.
     * only works when the view is not already shown on the screen.
     */
    public void showFlexiView() {
        // Requires a built view, content to show and the view not already visible; plays a 700 ms
        // bouncing grow animation.
        if ((mMovableView != null) && (!mShowingListContentList.isEmpty()) && (mMovableView.getVisibility() != View.VISIBLE)) {
            GenAnimator.playGrowAnimation(mMovableView, 700, 0, new BounceInterpolator(), new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    // Computed at animation start, when both the container rect and the view's
                    // width are known.
                    calculateStartPositionCoordinates();

                    // Keeps the position rect equal to the translation set just below.
                    mFlexiViewPosRect = new Rect(mStartPointCoord.x, mStartPointCoord.y, mStartPointCoord.x + mMovableView.getWidth(),
                            mStartPointCoord.y + mMovableView.getHeight());

                    mMovableView.setTranslationX(mStartPointCoord.x);
                    mMovableView.setTranslationY(mStartPointCoord.y);
                    // If the window is not visible, the view stays hidden, and onAnimationEnd then
                    // skips activation because the view is still not VISIBLE.
                    if (getWindowVisibility() == View.VISIBLE) {
                        mMovableView.setVisibility(View.VISIBLE);
                        requestFocus();
                        bringToFront();
                        mMovableView.bringToFront();

                        File soundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString(FLEXI_POP_VIEW_SOUND, null));
                        if (soundFile != null) {
                            SdkSoundManager.playSound(getContext(), soundFile.getAbsolutePath());
                        }

                        // From here on only the movable view is seen.
                        setBackgroundColor(Color.TRANSPARENT);
                        EventManager.getInstance(getContext()).logEvent(getContext(),
                                WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(), mStyleId,
                                EventManager.LOG_CRITICAL_LEVEL,
                                null, "Sponsored Content",
                                "Widget View",
                                "Flexi View", false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Only a view actually made visible at start is activated, so a show started
                    // while the window was hidden leaves everything inactive.
                    if (mMovableView.getVisibility() == View.VISIBLE) {
                        setViewVisibleAndActive();

                        if (mFlexiViewListener != null) {
                            mFlexiViewListener.onViewVisible();
                        }

                        // send view log for native ads.
                        sendImpressionLog(mShowingListContentList.get(mCurrentShowingItemIndex));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * will hide the flexi view of the screen.
     * only works when the view is already shown.
     */
    public void hideFlexiView() {
        // Requires the view to be visible and content present; plays a 470 ms anticipating shrink
        // and deactivates the widget when it ends.
        if ((mMovableView != null) && (!mShowingListContentList.isEmpty()) && (mMovableView.getVisibility() == View.VISIBLE)) {
            GenAnimator.playShrinkAnimation(mMovableView, 470, new AnticipateInterpolator(), new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE keeps the view laid out, so its width stays available when the
                    // start position is computed on the next show.
                    mMovableView.setVisibility(View.INVISIBLE);
                    setViewNotVisibleOrNotActive();
                    if (mFlexiViewListener != null) {
                        mFlexiViewListener.onViewHidden();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * is the flexi view is shown on screen.
     * @return true when the flexi view visibility state is shown.
     */
    public boolean getIsFlexiViewVisible() {
        // False both before the view is built and while it is hidden.
        if (mMovableView == null || mMovableView.getVisibility() != View.VISIBLE) {
            return false;
        }

        return true;
    }

    /**
     * A tap plays the click animation and then handles the current item; a fling moves the view
     * only if the last drag step was larger than 10 px, otherwise it just restarts the notice
     * loop.
     */
    private void initGestureListener() {
       mGestureDetector = new GestureDetector(new GestureListener(new GestureListener.IOnGestureEventsListener() {

            @Override
            public void onClick() {
                ButtonAnimator.playClickAnimation(mMovableView, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handleClick(mShowingListContentList.get(mCurrentShowingItemIndex));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onFling(float distX, float distY) {
                if (mAllowFling) {
                    animateFling(distX, distY);
                } else {
                    invokeNoticeAnimationEvent(START_NOTICE_ME_ANIMATION);
                }
            }
        }));

    }

    /**
     * Handles a click only when there is an item and clicks are allowed, then blocks further
     * clicks until ContentExecutionHandler calls onRestoreClick.
     */
    private void handleClick(ContentItem contentItem) {
        if (contentItem == null || (!mAllowClickHandling) || (!mAllowClickHandling)) {
            return;
        }

        mAllowClickHandling = false;
        ContentExecutionHandler.handleClick(getContext(), contentItem, WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(), mStyleId,
                0, true, new ContentExecutionHandler.IOnHandleClickListener() {

            @Override
            public void onRestoreClick() {
                mAllowClickHandling = true;
            }
        });
    }

    /**
     * Starts content cycling, enables clicks and the style callback, and starts the notice loop;
     * called after a show and on regaining visibility or focus.
     */
    private void setViewVisibleAndActive() {
        mIsCyclingContent = true;
        mAllowViewInitiation = true;
        mAllowClickHandling = true;
        invokeNoticeAnimationEvent(START_NOTICE_ME_ANIMATION);

        startContentChangingCycle();
    }

    /**
     * Stops every loop and animation tied to being on screen and blocks clicks; the view's own
     * visibility is left unchanged.
     */
    private void setViewNotVisibleOrNotActive() {
        mAllowViewInitiation = false;
        mIsCyclingContent = false;
        mAllowClickHandling = false;
        if (mFlingAnimation != null) {
            mFlingAnimation.cancel();
        }

        invokeNoticeAnimationEvent(STOP_NOTICE_ME_ANIMATION);
        getMyHandlerInstance().removeCallbacksAndMessages(null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Activates only when the view is not built yet, which lets a pending style callback
        // proceed, or when it is already shown; a built but hidden widget stays inactive.
        if (visibility == View.VISIBLE && (mMovableView == null || getIsFlexiViewVisible())) {
            setViewVisibleAndActive();
        } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
            setViewNotVisibleOrNotActive();
            // The window being hidden is also the point at which logged events are synced.
            EventManager.getInstance(getContext()).startEventsSync(getContext());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Any focus loss deactivates, as does gaining focus while the view is built but hidden.
        if (hasWindowFocus && (mMovableView == null || getIsFlexiViewVisible())) {
            setViewVisibleAndActive();
        } else {
            setViewNotVisibleOrNotActive();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stripping the update listeners stops a running snap animator from moving the view after
        // detach.
        if (mMoveEdgeAnimatorX != null) {
            mMoveEdgeAnimatorX.removeAllUpdateListeners();
        }
        if (mMoveEdgeAnimatorY != null) {
            mMoveEdgeAnimatorY.removeAllUpdateListeners();
        }
        if (mFlingAnimation != null) {
            mFlingAnimation.cancel();
        }
        setViewNotVisibleOrNotActive();
        getMyHandlerInstance().removeCallbacksAndMessages(null);
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.unRegister();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.register();
        }

        // Forces full-size layout on both axes so the container rect spans the parent; layout is
        // requested only when something changed.
        if (getLayoutParams() != null) {
            boolean relayout = false;
            if (getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
                getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                relayout = true;
            }

            if (getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
                getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                relayout = true;
            }

            if (relayout) {
                requestLayout();
                postInvalidate();
                bringToFront();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouchEvent(event);
    }

    /**
     * Consumes only gestures that began on the movable view: the returned mIsSelected decides, and
     * when ACTION_DOWN returns false the rest of that gesture goes elsewhere.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        final int maskAction = MotionEventCompat.getActionMasked(event);

        if (mIsDraggable) {
            // The detector receives every event, even ones rejected below, so taps and flings are
            // still detected from the same stream.
            mGestureDetector.onTouchEvent(event);
            if (maskAction == MotionEvent.ACTION_DOWN) {
                // don't allow touch event when the dorlebex parent view container is invisible.
                if (mMovableView.getVisibility() != View.VISIBLE) {
                    // With the view hidden the down is refused, so the host receives the whole
                    // gesture.
                    return false;
                }

                // A new touch halts the notice loop and any fling, whose cancel listener pulls the
                // view back inside if needed, so dragging starts from where the view is.
                invokeNoticeAnimationEvent(STOP_NOTICE_ME_ANIMATION);
                if (mFlingAnimation != null) {
                    mFlingAnimation.cancel();
                }

                // Tracking starts only for single-finger downs.
                if (event.getPointerCount() <= 1) {
                    final int pointerIndex = MotionEventCompat.getActionIndex(event);
                    final float x = MotionEventCompat.getX(event, pointerIndex);
                    final float y = MotionEventCompat.getY(event, pointerIndex);

                    // Remember where we started
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mSingleFingerActivePointerId = event.getPointerId(pointerIndex);

                    // check if user pressing inside the rectangle or not.
                    if (mFlexiViewPosRect.contains((int) mLastTouchX, (int) mLastTouchY)) {
                        mIsSelected = true;
                        // The GIF is paused while the view is held and resumed on release or at
                        // the end of a fling.
                        mMovableView.playOrStopTheGifAnimationIfExists(false);
                    }
                }
            } else if (maskAction == MotionEvent.ACTION_MOVE) {
                if (mMovableView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                // Only move while single finger selected do not currently handle two finger positioning
                if (mIsDraggable && mIsSelected && event.getPointerCount() <= 1) {

                    final int pointerIndex = MotionEventCompat.findPointerIndex(event,
                            mSingleFingerActivePointerId);
                    // -1 means the tracked pointer is not in this event, so the step is skipped.
                    if (pointerIndex != -1) {
                        final float x = MotionEventCompat.getX(event, pointerIndex);
                        final float y = MotionEventCompat.getY(event, pointerIndex);

                        // Calculate the distance moved
                        final int dx = (int) (x - mLastTouchX);
                        final int dy = (int) (y - mLastTouchY);

                        // Remember this touch position for the next move event
                        mLastTouchX = x;
                        mLastTouchY = y;

                        // The rect and translation move together so hit testing and bounds checks
                        // stay accurate.
                        mFlexiViewPosRect.top = mFlexiViewPosRect.top + dy;
                        mFlexiViewPosRect.left = mFlexiViewPosRect.left + dx;
                        mFlexiViewPosRect.bottom = mFlexiViewPosRect.bottom + dy;
                        mFlexiViewPosRect.right = mFlexiViewPosRect.right + dx;
                        // do The actual move.
                        mMovableView.setTranslationX(mFlexiViewPosRect.left);
                        mMovableView.setTranslationY(mFlexiViewPosRect.top);

                        // Only the last step counts: a final step of 11 px allows a fling, while a
                        // slow final step of 10 px or less blocks it.
                        if (Math.max(Math.abs(dx), Math.abs(dy)) > 10) {
                            mAllowFling = true;
                        } else {
                            mAllowFling = false;
                        }
                    }
                }
            } else if (maskAction == MotionEvent.ACTION_UP || maskAction == MotionEvent.ACTION_CANCEL) {
                // Clearing the pointer and selection ends the drag; the gesture returns false from
                // here.
                mSingleFingerActivePointerId = INVALID_POINTER_ID;
                mIsSelected = false;

                // Snapping back runs only when the view crosses the container edge.
                if (!mContainerViewRect.contains(mFlexiViewPosRect)) {
                    fixLeftRightEdgeAlignmentIfNeeded();
                    fixTopBottomEdgeAlignmentIfNeeded();
                }

                invokeNoticeAnimationEvent(START_NOTICE_ME_ANIMATION);

                // as long as the fling animation not running.
                if (mMovableView.getVisibility() == View.VISIBLE && (!mAllowFling)) {
                    // Here only when no fling is allowed; otherwise the fling end listener resumes
                    // the GIF.
                    mMovableView.playOrStopTheGifAnimationIfExists(true);
                }
            }
        }

        return mIsSelected;
    }

    /**
     * fix edge alignment on X axis if needed.
     */
    private void fixLeftRightEdgeAlignmentIfNeeded() {
        // Left overflow takes precedence over right overflow; for example with container right
        // 1080, view width 200 and left 950, right is 1150 > 1080, so left animates from 950 to
        // 880.
        int currentX = 0;
        int goalPositionX = 0;
        boolean animateX = false;
        if (mFlexiViewPosRect.left < 0) {
            animateX = true;
            currentX = mFlexiViewPosRect.left;
            goalPositionX = 0;
        } else if (mFlexiViewPosRect.right > mContainerViewRect.right) {
            animateX = true;
            currentX = mFlexiViewPosRect.left;
            goalPositionX = mContainerViewRect.right - mMovableView.getWidth();
        }

        if (animateX) {
            // The update listener rewrites left and right from the animated value so the rect
            // tracks the translation on every frame.
            mMoveEdgeAnimatorX = ValueAnimator.ofInt(currentX, goalPositionX);
            mMoveEdgeAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translate = (Integer) animation.getAnimatedValue();

                    mFlexiViewPosRect.left = translate;
                    mFlexiViewPosRect.right = mMovableView.getWidth() + translate;
                    mMovableView.setTranslationX(mFlexiViewPosRect.left);
                }
            });

            mMoveEdgeAnimatorX.setInterpolator(mMoveEdgeInterpolator);
            mMoveEdgeAnimatorX.setDuration(MOVE_TO_EDGE_DURATION);
            mMoveEdgeAnimatorX.start();
        }
    }

    /**
     * Top overflow takes precedence over bottom; for example with container bottom 1920, height
     * 200 and top 1800, bottom is 2000, so top animates from 1800 to 1720.
     */
    private void fixTopBottomEdgeAlignmentIfNeeded() {
        int currentY = 0;
        int goalPositionY = 0;
        boolean animateY = false;
        if (mFlexiViewPosRect.top < 0) {
            animateY = true;
            currentY = mFlexiViewPosRect.top;
            goalPositionY = 0;
        } else if (mFlexiViewPosRect.bottom > mContainerViewRect.bottom) {
            animateY = true;
            currentY = mFlexiViewPosRect.top;
            goalPositionY = mContainerViewRect.bottom - mMovableView.getHeight();
        }

        if (animateY) {
            // As on the X axis, each frame rewrites top and bottom together with the translation.
            mMoveEdgeAnimatorY = ValueAnimator.ofInt(currentY, goalPositionY);
            mMoveEdgeAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translate = (Integer) animation.getAnimatedValue();

                    mFlexiViewPosRect.top = translate;
                    mFlexiViewPosRect.bottom = mMovableView.getHeight() + translate;
                    mMovableView.setTranslationY(mFlexiViewPosRect.top);
                }
            });
            mMoveEdgeAnimatorY.setDuration(MOVE_TO_EDGE_DURATION);
            mMoveEdgeAnimatorY.setInterpolator(mMoveEdgeInterpolator);
            mMoveEdgeAnimatorY.start();
        }
    }

    /**
     * Moves the view by the gesture's own travel on each axis over 300 ms, both axes together; for
     * example left 100 with distX 400 ends at left 500, after which the view is pulled back if it
     * left the container.
     */
    private void animateFling(final double distX, final double distY) {
        if (mFlingAnimation != null) {
            mFlingAnimation.cancel();
        }
        if (mMovableView != null) {
            mFlingAnimation = new AnimatorSet();
            // The double travel is truncated to int for the animator's end value.
            ValueAnimator xAnimator = ValueAnimator.ofInt(mFlexiViewPosRect.left, (int) (mFlexiViewPosRect.left + distX));
            xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translate = (Integer) animation.getAnimatedValue();

                    mFlexiViewPosRect.left = translate;
                    mFlexiViewPosRect.right = mMovableView.getWidth() + translate;
                    mMovableView.setTranslationX(mFlexiViewPosRect.left);
                }
            });
            xAnimator.setDuration(300);
            xAnimator.setInterpolator(mFlingMoveLinearInterpolator);

            ValueAnimator yAnimator = ValueAnimator.ofInt(mFlexiViewPosRect.top, (int) (mFlexiViewPosRect.top + distY));
            yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translate = (Integer) animation.getAnimatedValue();

                    mFlexiViewPosRect.top = translate;
                    mFlexiViewPosRect.bottom = mMovableView.getHeight() + translate;
                    mMovableView.setTranslationY(mFlexiViewPosRect.top);
                }
            });

            yAnimator.setDuration(300);
            yAnimator.setInterpolator(mFlingMoveLinearInterpolator);

            mFlingAnimation.playTogether(xAnimator, yAnimator);
            mFlingAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ending or cancelling both pull the view back inside the bounds, so a fling
                    // never leaves it off screen.
                    if (!mContainerViewRect.contains(mFlexiViewPosRect)) {
                        fixLeftRightEdgeAlignmentIfNeeded();
                        fixTopBottomEdgeAlignmentIfNeeded();
                    }

                    // The GIF paused at touch down resumes only after a completed fling.
                    mMovableView.playOrStopTheGifAnimationIfExists(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!mContainerViewRect.contains(mFlexiViewPosRect)) {
                        fixLeftRightEdgeAlignmentIfNeeded();
                        fixTopBottomEdgeAlignmentIfNeeded();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            mFlingAnimation.start();
        }
    }

    /**
     * Reads the animation type and creates the notice handler once; type values 0 to 4 select
     * PULSE through TADA, and any other number throws ArrayIndexOutOfBoundsException.
     */
    private void initNoticeAnimation(final JSONObject properties) {
        mNoticeAnimType = NoticeAnimType.values()[properties.optInt(NOTICE_ME_ANIMATION_TYPE, 0)];
        if (mAnimationHandler == null) {
            // The handler captures this first properties object, and each START message re-reads
            // the type from it.
            mAnimationHandler = new Utils.StaticHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg != null) {
                        switch (msg.arg1) {
                            case START_NOTICE_ME_ANIMATION:
                                initNoticeAnimation(properties);
                                // start the repeat animation cycle again.
                                if (mIsAnimateNotice && getWindowVisibility() == View.VISIBLE) {
                                    // This postDelayed is the handler's own, so these runnables
                                    // are cleared by removeCallbacksAndMessages in the cancel
                                    // listener; with the 2500 ms default the runnable waits 2500
                                    // ms and the set's start delay adds another 2500 ms before
                                    // anything moves.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips when a set is already running, so repeated
                                            // START messages do not stack animations.
                                            if (mIsAnimateNotice && !(mNoticeAnimationSet != null && mNoticeAnimationSet.isStarted())) {
                                                createAnimationInstance();
                                                mNoticeAnimationSet.start();
                                            }
                                        }
                                    }, mNoticeAnimCycleRate);
                                }
                                break;

                            case STOP_NOTICE_ME_ANIMATION:
                                // end() jumps the set to its final state and fires onAnimationEnd,
                                // which sees the cleared flag and does not restart.
                                mIsAnimateNotice = false;
                                if (mNoticeAnimationSet != null) {
                                    mNoticeAnimationSet.end();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
        }
    }

    /**
     * Prepares mNoticeAnimationSet for the chosen type; the loop is end listener, then START
     * message, then delayed runnable, then start again.
     */
    private void createAnimationInstance() {
        AnimatorSet previousNoticeSet = mNoticeAnimationSet;
        switch (mNoticeAnimType) {
            case PULSE:
                if (mNoticeAnimationSet == null) {
                    mNoticeAnimationSet = GenAnimator.flexiPulseAnimation(mMovableView, 1000, new FastOutSlowInInterpolator());
                }
                break;
            case SWING:
                if (mNoticeAnimationSet == null) {
                    mNoticeAnimationSet = GenAnimator.flexiSwingAnimation(mMovableView, 800, null);
                }
                break;
            case BOUNCE:
                // BOUNCE and TADA get a fresh set on every cycle, unlike the types above that
                // build theirs once.
                mNoticeAnimationSet = GenAnimator.flexiBounceAnimation(mMovableView, 800, null);
                break;
            case FLASH:
                if (mNoticeAnimationSet == null) {
                    mNoticeAnimationSet = GenAnimator.flexiFlashAnimation(mMovableView, 800, null);
                }
                break;
            case TADA:
                mNoticeAnimationSet = GenAnimator.flexiTadaAnimation(mMovableView, 900, null);
                break;
            default:
                break;
        }

        // Each start waits a full cycle interval before the animation plays.
        mNoticeAnimationSet.setStartDelay(mNoticeAnimCycleRate);
        // A listener is added only to a newly built set, so a reused set keeps exactly one
        // listener.
        if (mNoticeAnimationSet != previousNoticeSet) mNoticeAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsAnimateNotice) {
                    invokeNoticeAnimationEvent(START_NOTICE_ME_ANIMATION);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling drops pending START messages and restart runnables on the notice
                // handler.
                mAnimationHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Does nothing, and leaves the flag unchanged, until initNoticeAnimation has created the
     * handler.
     */
    private void invokeNoticeAnimationEvent(int action) {
        if (mAnimationHandler != null) {
            if (action == START_NOTICE_ME_ANIMATION) {
                // The flag changes now, before the message is handled, so work already queued
                // observes the new state.
                mIsAnimateNotice = true;
            } else if (action == STOP_NOTICE_ME_ANIMATION) {
                mIsAnimateNotice = false;
            }

            Message message = Message.obtain();
            message.arg1 = action;
            mAnimationHandler.sendMessage(message);
        }
    }

    /**
     * Only promoted items are reported, with their real view index.
     */
    private void sendImpressionLog(ContentItem contentItem) {
        if (contentItem != null && contentItem.isPromoted()) {
            // reports this ad view into server statistics.
            EventManager.getInstance(getContext()).logSponsoredContentImpressionEvent(getContext(),
                    WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(),
                    mStyleId, "Impression", contentItem.getName(), contentItem.getAdvertiserID(),
                    contentItem.getId(), contentItem.getRealViewIndex(), false);
        }
    }

    /**
     * Lazily creates the main-looper handler; handleMessage is empty because only runnables are
     * posted to it.
     */
    private Utils.StaticHandler getMyHandlerInstance() {
        if (mStaticHandler == null) {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                }
            };
        }

        return mStaticHandler;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The container rect always follows this view's current size.
        mContainerViewRect = new Rect(0, 0, w, h);
        if (mMovableView != null) {
            // After a size change such as rotation, the view is pulled back inside the new bounds
            // 300 ms later, once layout has settled.
            getMyHandlerInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mMovableView != null) {
                        fixLeftRightEdgeAlignmentIfNeeded();
                        fixTopBottomEdgeAlignmentIfNeeded();
                    }
                }
            }, 300);
        }
    }

    /**
     * Looked up by ordinal via values(), not by id.
     */
    private enum NoticeAnimType {
        PULSE(0),
        SWING(1),
        BOUNCE(2),
        FLASH(3),
        TADA(4);

        private int id;

        NoticeAnimType(int id) {
            this.id = id;
        }
    }

    //region properties info
    public static final String STYLE_ID = "style_id";
    /**
     * Keys of the server properties JSON; the asset keys hold references whose files
     * parseFlexiViewData keeps in step with the stored properties.
     */
    public static final String ANIMATION_OVERLAY = "flexiAnimOverlay";
    public static final String LOCK_CLOSE_BUTTON = "flexiLockCloseBtn";
    public static final String LOCK_OPEN_BUTTON = "flexiLockOpenBtn";
    public static final String CLOSE_BTN = "flexiCloseBtn";
    public static final String CONTENT_THUMB_RATIO = "flexiThumbRatio";
    public static final String ANIM_OVERLAY_RATIO = "flexiAnimOverlayRatio";
    public static final String BORDER_COLOR = "flexiBorderClr";
    public static final String FILL_COLOR = "flexiFillClr";
    public static final String BORDER_WIDTH = "flexiBorderWidth";
    public static final String CORNER_ROUND_RADIUS = "flexiCornerRadius";
    public static final String IS_CIRCLE = "flexiIsCircle";
    public static final String NOTICE_ME_ANIMATION_TYPE = "flexiNoticeMeAnimType";
    public static final String NOTICE_ME_ANIMATION_RATE_MILLIS = "flexiNoticeMeAnimRateMillis";
    public static final String FLEXI_POP_VIEW_SOUND = "flexiPopSound";
    public static final String CONTENT_SWAP_SOUND = "flexiContentSwapSound";
    public static final String CONTENT_REFRESH_RATE_SECONDS = "flexiContentRefreshRateSec";

    /**
     * will parse the flexi view data in the system, reload all the assets if needed.
     * @param context the executer context.
     * @param jsonObject the server send data.
     * @return the parsing result.
     */
    public static boolean parseFlexiViewData (Context context, JSONObject jsonObject) {
        // Returns false for null input or any exception. With stored properties, each of the four
        // required assets is recreated when its reference changed or its file is missing; after
        // the first failure the remaining required checks are skipped. The two sounds are
        // refreshed regardless, and their failures are ignored. The new JSON is saved only if
        // result stays true.
        boolean result = false;
        if (jsonObject != null) {
            try {
                String animation = jsonObject.optString(ANIMATION_OVERLAY);
                String lockIconActiveView = jsonObject.optString(LOCK_CLOSE_BUTTON);
                String lockIconNotActiveView = jsonObject.optString(LOCK_OPEN_BUTTON);
                String closeBtnIcon = jsonObject.optString(CLOSE_BTN);
                String popSound = jsonObject.optString(FLEXI_POP_VIEW_SOUND);
                String contetSwapSound =  jsonObject.optString(CONTENT_SWAP_SOUND);
                JSONObject oldData = DatabaseManager.getInstance(context).getConfigTable().loadProperties(TAG);

                String oldAssetURL;
                if (oldData != null) {
                    // Starting at true means that with every reference unchanged and every file
                    // present, nothing is recreated and the new JSON is still saved.
                    result = true;
                    oldAssetURL = oldData.optString(ANIMATION_OVERLAY);
                    if (oldAssetURL == null || (!oldAssetURL.equals(animation)) || (!AssetUtil.getAssetFile(context, oldAssetURL).exists())) {
                        AssetUtil.deleteAssetFile(context, oldAssetURL);
                        result = AssetUtil.createAssetFile(context, animation);
                    }

                    oldAssetURL = oldData.optString(LOCK_CLOSE_BUTTON);
                    if (result && (oldAssetURL == null || (!oldAssetURL.equals(lockIconActiveView)) || (!AssetUtil.getAssetFile(context, oldAssetURL).exists()))) {
                        AssetUtil.deleteAssetFile(context, oldAssetURL);
                        result = AssetUtil.createAssetFile(context, lockIconActiveView);
                    }

                    oldAssetURL = oldData.optString(LOCK_OPEN_BUTTON);
                    if (result && (oldAssetURL == null || (!oldAssetURL.equals(lockIconNotActiveView)) || (!AssetUtil.getAssetFile(context, oldAssetURL).exists()))) {
                        AssetUtil.deleteAssetFile(context, oldAssetURL);
                        result = AssetUtil.createAssetFile(context, lockIconNotActiveView);
                    }

                    oldAssetURL = oldData.optString(CLOSE_BTN);
                    if (result && (oldAssetURL == null || (!oldAssetURL.equals(closeBtnIcon)) || (!AssetUtil.getAssetFile(context, oldAssetURL).exists()))) {
                        AssetUtil.deleteAssetFile(context, oldAssetURL);
                        result = AssetUtil.createAssetFile(context, closeBtnIcon);
                    }

                    // parsing sounds effects. not a big deal if it fails
                    oldAssetURL = oldData.optString(FLEXI_POP_VIEW_SOUND);
                    if (oldAssetURL == null || (!oldAssetURL.equals(popSound)) || (!AssetUtil.getAssetFile(context, oldAssetURL).exists())) {
                        AssetUtil.deleteAssetFile(context, oldAssetURL);
                        AssetUtil.createAssetFile(context, popSound);
                    }

                    oldAssetURL = oldData.optString(CONTENT_SWAP_SOUND);
                    if (oldAssetURL == null || (!oldAssetURL.equals(contetSwapSound)) || (!AssetUtil.getAssetFile(context, oldAssetURL).exists())) {
                        AssetUtil.deleteAssetFile(context, oldAssetURL);
                        AssetUtil.createAssetFile(context, contetSwapSound);
                    }
                } else { // load new data.
                    // First-time path: required assets are created in order, stopping at the first
                    // failure, and sounds are created only after all four succeed.
                    result = AssetUtil.createAssetFile(context, animation);
                    if (result) {
                        result = AssetUtil.createAssetFile(context, lockIconActiveView);
                    }
                    if (result) {
                        result = AssetUtil.createAssetFile(context, lockIconNotActiveView);
                    }
                    if (result) {
                        result = AssetUtil.createAssetFile(context, closeBtnIcon);
                    }
                    if (result) {
                        // parsing sounds effects. not a big deal if it fails
                        AssetUtil.createAssetFile(context, popSound);
                        AssetUtil.createAssetFile(context, contetSwapSound);
                    }
                }

                if (result) {
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(TAG, jsonObject);
                }
            } catch (Exception ex) {
                result = false;
                SDKLogger.printErrorLog(TAG, "Error when trying to parse dorlebex flexi view properties" + ex.getMessage());
            }
        }

        return result ;
    }
    //endregion

    private void calculateStartPositionCoordinates() {
        // Uses the view's width for vertical offsets too, since its size is made square; for
        // example a 1080x1920 container and a 200 px view give MIDDLE_END = (880, 860).
        if (mMovableView != null && mContainerViewRect != null) {
            switch (mFlexiPosition) {
                case TOP_START:
                    mStartPointCoord = new Point(0, 0);
                    break;
                case TOP_CENTER:
                    mStartPointCoord = new Point((mContainerViewRect.width() / 2) - (mMovableView.getWidth() / 2), 0);
                    break;
                case TOP_END:
                    mStartPointCoord = new Point(mContainerViewRect.width() - mMovableView.getWidth(), 0);
                    break;
                case MIDDLE_START:
                    mStartPointCoord =  new Point(0, (mContainerViewRect.height() / 2) - (mMovableView.getWidth() / 2));
                    break;
                case MIDDLE_CENTER:
                    mStartPointCoord =  new Point((mContainerViewRect.width() / 2) - (mMovableView.getWidth() / 2),
                            (mContainerViewRect.height() / 2) - (mMovableView.getWidth() / 2));
                    break;
                case MIDDLE_END:
                    mStartPointCoord = new Point(mContainerViewRect.width() - mMovableView.getWidth(),
                            (mContainerViewRect.height() / 2) - (mMovableView.getWidth() / 2));
                    break;
                case BOTTOM_START:
                    mStartPointCoord =  new Point(0, mContainerViewRect.height() - mMovableView.getWidth());
                    break;
                case BOTTOM_CENTER:
                    mStartPointCoord = new Point((mContainerViewRect.width() / 2) - (mMovableView.getWidth() / 2),
                            mContainerViewRect.height() - mMovableView.getWidth());
                    break;
                case BOTTOM_END:
                    mStartPointCoord = new Point(mContainerViewRect.width() - mMovableView.getWidth(),
                            mContainerViewRect.height() - mMovableView.getWidth());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * sets event callback listener for the flexi view event handling.
     * @param eventListener partly implemented listener for the flexi view event.
     */
    public void setOnFlexiViewEventListener (FlexiViewListener eventListener) {
        mFlexiViewListener = eventListener;
    }

    /**
     * Translates detector callbacks into clicks and qualifying flings for the owning view.
     */
    private static final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Pixels per second one axis must exceed before a fling is considered.
         */
        private static final int SWIPE_VELOCITY_THRESHOLD = 130;
        /**
         * Pixels of travel one axis must exceed between the down and the current event for a fling
         * to be reported.
         */
        private static final int SWIPE_THRESHOLD = 100;
        IOnGestureEventsListener mEventListener;

        public GestureListener(IOnGestureEventsListener eventListener) {
            mEventListener = eventListener;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down makes the detector keep reporting taps and flings for
            // the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Fires on every tap's release, including each tap of a double tap.
            mEventListener.onClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Both checks use the larger axis: velocity (500, 20) with travel (40, 150) passes
            // both thresholds and reports onFling(40, 150).
            if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) > SWIPE_VELOCITY_THRESHOLD) {
                float e1X = e1.getX();
                float e1Y = e1.getY();
                float e2X = e2.getX();
                float e2Y = e2.getY();
                float distX = e2X - e1X;
                float distY = e2Y - e1Y;

                if (Math.max(Math.abs(distX), Math.abs(distY)) > SWIPE_THRESHOLD) {
                    mEventListener.onFling(distX, distY);
                }
            }
            // Returning false leaves the fling unconsumed as far as the detector is concerned.
            return false;
        }

        public interface IOnGestureEventsListener {

            void onClick();

            void onFling(float distX, float distY);

        }
    }
}
