/*
 * Shows a list of content items in an auto-scrolling, endlessly wrapping pager inside a rounded
 * card, and puts a shared web view over the current page when that item is HTML. Items reach the
 * pager only once both the content list and the measured size are known; whichever arrives last
 * calls showContent, which rebuilds the adapters. Each page selection goes through
 * refreshDorlebexWebView. It logs a sponsored impression, picks the default or the special web
 * view, shows or hides the maximize button, and tells the action listener whether to stop or
 * restart animations. Auto-scroll pauses while an HTML item is shown and starts again when its web
 * view reports onFinish. While attached, the view is registered on the default EventBus so it can
 * restore its web view after a full view for its own widget type closes.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewAdapter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.MaximizedViewDialog;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.panel_view.OneContentItemView;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;
import com.dorlebex.sdk.api.ui_views.web_unit_view.ConfigurationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Draws a single item view: a pager of content items shown one at a time.
 */
public class OneItemFamilyView extends RelativeLayout
{

    /**
     * Fraction of the smaller screen side used as the loading indicator's edge length.
     */
    protected static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.13f;
    protected static final int ITEM_CONTAINER_STROKE_WIDTH = 4;

    public enum OneItemAction
    {
        STOP_ANY_ANIMATION, RESTART_ANY_ANIMATION, /**
         * This action indicate when auto launch should reset
         */
        ON_RESET_AUTO_LAUNCH
    }

    public interface IOnOneItemActionListener
    {
        /**
         * Called when one of the elements within the OneItemView receives a user
         * action.
         * 
         * @param action
         *            The performed action on the one of the elements within the
         *            OneItemView.
         */
        void onAction( OneItemAction action );
    }

    public interface IOnRefreshListener
    {
        /**
         * Call this method to indicate that the list should be refresh.
         * This will cause the view's repaint.
         */
        void onRefreshDrawRequest();
    }

    public enum PlaybackState {
        PLAYING, STOPED
    }

    // Data Sets
    ArrayList<ContentItem> mContent = new ArrayList<>();

    //Views
    protected HtmlViewWrapper mHtmlDefaultView;
    protected HtmlViewWrapper mHtmlSpecialView;
    /**
     * Auto-swap interval in milliseconds, overwritten by applyStyleProperties before the pager
     * reads it.
     */
    protected int AUTO_SCROLL_DELAY = 12 * 1000;

    //Params
    protected int mWidth;
    protected int mHeight;
    protected String mStyleId;
    protected String mWidgetType;

    //Utils
    protected JSONObject mProperties;
    /**
     * Maps the id of each promoted item already logged to the adapter position where it was
     * logged. It is cleared whenever the adapter is rebuilt, so each id logs once per content
     * load.
     */
    protected HashMap<String, Integer> mSponsoredContentDisplayed = new HashMap<>();
    /**
     * Adapter index of the current item, already reduced modulo the adapter count.
     */
    protected int mCurrentItemInViewPosition;
    protected MaximizedViewDialog mMaximizedViewDialog;
    protected ItemViewPagerAdapter.ViewPagerItemClickListener mViewPagerItemClickListener;
    protected ContentItem mCurrentItemInView;

    //Events
    protected IOnOneItemActionListener mOneItemActionListener;

    //Dynamic params
    protected LoadingProgressView mLoadingProgressView;
    protected AssetView mMaximizeBtn;
    protected String mMaximizeBtnUrl;
    protected AutoScrollViewPager mViewPager;
    protected DorlebexCardView mViewPagerCardContainerView;
    protected ItemViewPagerAdapter mAdapter;
    protected int mThumbContainerBgColor;
    /**
     * Adapter index of the HTML item that currently holds a web view; -1 means none does, so the
     * next refresh has nothing to tear down.
     */
    protected int mLastHtmlItemInFocus = -1;
    private IOnRefreshListener mRefreshListener;
    private ConfigurationView mConfigurationView;
    /**
     * Guards showContent so that rebuilds of the adapter from different threads cannot overlap.
     */
    private Lock mLock = new ReentrantLock();

    public OneItemFamilyView( Context context, String widgetType, String styleId, JSONObject properties, IOnOneItemActionListener listener )
    {
        super( context );
        mProperties = properties;
        mWidgetType = widgetType;
        mStyleId = styleId;
        mOneItemActionListener = listener;
        // Style properties must be read before initView, because the card background takes
        // mThumbContainerBgColor and the pager interval takes AUTO_SCROLL_DELAY.
        applyStyleProperties();
        initView();
        // The measured size is known only after layout. The adapter is built with that width and
        // height, so content that arrived earlier through setContent is shown from here.
        Utils.setOnGlobalLayoutFinishListener( this, new Utils.OnGlobalLayoutFinishedListener()
        {
            @Override
            public void onLayoutFinished()
            {
                mWidth = getMeasuredWidth();
                mHeight = getMeasuredHeight();
                // When content is not set yet, setContent will call showContent later, because the
                // width and height are now nonzero.
                if( mContent != null && !mContent.isEmpty() )
                {
                    showContent();
                }
                // The maximize button is a square 22% of the view width, truncated to whole
                // pixels: a 500 px wide view gives a 110 px button.
                int resize = ( int ) ( mWidth * .22f );
                mMaximizeBtn.getLayoutParams().width = resize;
                mMaximizeBtn.getLayoutParams().height = resize;
            }
        } );
    }

    /**
     * When mProperties is null, the delay keeps its 12000 ms default and the background colour
     * stays 0, which is fully transparent.
     */
    protected void applyStyleProperties()
    {
        if( mProperties != null )
        {
            mMaximizeBtnUrl = mProperties.optString( "htmlMaximizeBtn", null );
            // The property is given in seconds and stored in milliseconds: 5 becomes 5000, and a
            // missing key gives 12 * 1000 = 12000.
            AUTO_SCROLL_DELAY = mProperties.optInt( "swapContentRefreshRateSec", 12 ) * 1000;
            // Color.parseColor throws IllegalArgumentException when the string is not a valid
            // colour, and that would abort construction.
            mThumbContainerBgColor = Color.parseColor( mProperties.optString( "thumbBgColor", "#ccffffff" ) );
        }
    }

    /**
     * The order matters. The card comes first because the pager is added into it, and the loading
     * view and maximize button align to its id. Children added later are drawn on top, so the
     * configuration view ends up uppermost.
     */
    protected void initView()
    {
        initPagerContainerCard();
        initViewPager();
        initHtmlDefaultWebView();
        initHtmlSpecialWebView();
        initLoadingProgressView();
        initMaximizeButton();
        initConfigurationView();
    }

    /**
     * When the configuration view is hidden, the default web view is asked to pause.
     */
    private void initConfigurationView()
    {
        mConfigurationView = new ConfigurationView( getContext(), new ConfigurationView.ConfigurationViewInterface()
        {
            @Override
            public void onViewVisibilityChanged( boolean isVisible )
            {
                // This callback does nothing when the view becomes visible.
                if( !isVisible )
                {
                    mHtmlDefaultView.requestPause();
                }
            }
        } );
        addView( mConfigurationView );
    }

    private void initPagerContainerCard()
    {
        mViewPagerCardContainerView = new DorlebexCardView( getContext() );
        mViewPagerCardContainerView.setId( Utils.generateViewId() );
        mViewPagerCardContainerView.setRadius( Utils.dpTOpx( getContext(), 4 ) );
        // Relies on applyStyleProperties having already run.
        mViewPagerCardContainerView.setCardBackgroundColor( mThumbContainerBgColor );

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        addView( mViewPagerCardContainerView, params );
    }

    /**
     * HtmlManager may return null here, which is why every later use of mHtmlDefaultView outside
     * this branch is null-checked.
     */
    private void initHtmlDefaultWebView()
    {
        // The default web view comes from HtmlManager, whereas the special one below is created
        // for this instance.
        mHtmlDefaultView = HtmlManager.getDefaultHtmlView( getContext() );
        if( mHtmlDefaultView != null )
        {
            mHtmlDefaultView.setWidgetType( mWidgetType );
            mHtmlDefaultView.setHtmlWebViewListener( new HtmlViewAdapter()
            {

                // A stop from the web view opens the current item in the maximized dialog, and a
                // finish restarts auto-swap.
                @Override
                public void onStop()
                {
                    openMaximizedVew( mCurrentItemInView );
                }

                @Override
                public void onFinish()
                {
                    startAutoScroll();
                }
            } );

        }

    }

    /**
     * Handles items flagged as non-default HTML. It starts GONE and is shown only when such an
     * item is selected.
     */
    private void initHtmlSpecialWebView()
    {
        mHtmlSpecialView = new HtmlViewWrapper( getContext(), false );
        mHtmlSpecialView.setWidgetType( mWidgetType );
        mHtmlSpecialView.setHtmlWebViewListener( new HtmlViewAdapter()
        {

            // While the page loads, the loading overlay is shown and the maximize button is
            // hidden. On resume the button comes back only if the current item allows it.
            @Override
            public void onStart()
            {
                mHtmlSpecialView.showLoading();
                mMaximizeBtn.setVisibility( View.INVISIBLE );
            }

            @Override
            public void onResume()
            {
                mHtmlSpecialView.hideLoading();
                if( mCurrentItemInView != null )
                {
                    if( mCurrentItemInView.getShouldDisplayMaximizeButton() )
                    {
                        mMaximizeBtn.setVisibility( View.VISIBLE );
                    }
                    else
                    {
                        mMaximizeBtn.setVisibility( View.INVISIBLE );
                    }
                }
            }

            @Override
            public void onStop()
            {
                openMaximizedVew( mCurrentItemInView );
            }

            @Override
            public void onFinish()
            {
                startAutoScroll();
            }
        } );
        mHtmlSpecialView.setVisibility( View.GONE );
    }

    /**
     * The button sits at the card's bottom-right corner with 5 dp margins. Its size is set in the
     * layout callback in the constructor.
     */
    private void initMaximizeButton()
    {
        mMaximizeBtn = new AssetView( getContext() );

        LayoutParams params = new LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        params.addRule( RelativeLayout.ALIGN_RIGHT, mViewPagerCardContainerView.getId() );
        params.addRule( RelativeLayout.ALIGN_BOTTOM, mViewPagerCardContainerView.getId() );
        params.setMargins( 0, 0, Utils.dpTOpx( getContext(), 5 ), Utils.dpTOpx( getContext(), 5 ) );
        addView( mMaximizeBtn, params );
        // The button stays hidden until an HTML item that allows maximizing is selected.
        mMaximizeBtn.setVisibility( View.INVISIBLE );
        mMaximizeBtn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The dialog opens only after the 70 ms click animation ends, using whichever item
                // is current at that moment.
                GenAnimator.clickItemAnimation( v, 70, new GenAnimator.ViewAnimationListener()
                {
                    @Override
                    public void onAnimationStart()
                    {
                        // nothing to do
                    }

                    @Override
                    public void onAnimationEnd()
                    {
                        openMaximizedVew( mCurrentItemInView );
                    }
                } );

            }
        } );

        // The asset is looked up by the URL read in applyStyleProperties.
        mMaximizeBtn.loadAsset( AssetUtil.getAssetFile( getContext(), mMaximizeBtnUrl ), null );
    }

    /**
     * Runs for every page selection, for the first item once it is ready, and again on resume. The
     * position passed in is an adapter index, not a pager position.
     */
    private void refreshDorlebexWebView( int currentItemPosition )
    {
        // Auto-scroll is started first and then stopped again further down when the item turns out
        // to be HTML.
        sendImpressionLog( currentItemPosition );
        startAutoScroll();
        mCurrentItemInView = mAdapter.getContentItem( currentItemPosition );
        mCurrentItemInViewPosition = currentItemPosition;

        // When an HTML item held a web view last time, the focus of both web views is released and
        // the active web view is cleared from the panel tagged with this position before anything
        // new is attached.
        if( mLastHtmlItemInFocus != -1 )
        {
            if( mHtmlDefaultView != null )
            {
                mHtmlDefaultView.requestFocusOff();
            }
            if( mHtmlSpecialView != null )
            {
                mHtmlSpecialView.refreshWebView();
            }
            // Pages are found by their tag, which holds the adapter position.
            OneContentItemView panelContentItem = ( OneContentItemView ) mViewPager.findViewWithTag( currentItemPosition );
            if( panelContentItem != null )
            {
                panelContentItem.clearActiveWebView();
            }
            mLastHtmlItemInFocus = -1;
        }
        // HTML items keep the page still, because auto-swap stays paused until the web view
        // reports onFinish.
        if( mCurrentItemInView != null && mCurrentItemInView.getContentType() == ContentType.HTML )
        {

            // Pause auto swap
            stopAutoScroll();

            OneContentItemView panelContentItem = ( ( OneContentItemView ) mViewPager.findViewWithTag( currentItemPosition ) );

            // A non-default item gets the special web view and reloads its URL, and animations
            // restart. A default item reuses the shared default view, and animations stop.
            if( mCurrentItemInView.getIsNonDefaultHtml() )
            {
                if( panelContentItem != null )
                {
                    panelContentItem.setActiveWebView( mHtmlSpecialView );
                }
                if( mHtmlDefaultView != null )
                {
                    mHtmlDefaultView.setVisibility( View.INVISIBLE );
                }

                // The special view is refreshed before the new data is set and its URL loaded, so
                // the previous page is discarded first.
                mHtmlSpecialView.setVisibility( View.VISIBLE );
                mHtmlSpecialView.refreshWebView();
                mHtmlSpecialView.setData( mCurrentItemInView );
                mHtmlSpecialView.loadCurrentUrl();

                if( mOneItemActionListener != null )
                {
                    mOneItemActionListener.onAction( OneItemAction.RESTART_ANY_ANIMATION );
                }
            }
            else
            {
                // Focus is requested 300 ms after the view is made visible, and the delayed task
                // reads mHtmlDefaultView only when it runs.
                if( mHtmlDefaultView != null )
                {
                    if( panelContentItem != null )
                    {
                        panelContentItem.setActiveWebView( mHtmlDefaultView );
                    }
                    mHtmlDefaultView.setData( mCurrentItemInView );
                    mHtmlDefaultView.setVisibility( View.VISIBLE );

                    // Request focus after a short delay
                    mHtmlDefaultView.postDelayed( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mHtmlDefaultView.requestFocusOn( false );

                        }
                    }, 300 );

                }
                // Hidden with INVISIBLE rather than GONE, so the view keeps its place in the
                // layout.
                mHtmlSpecialView.setVisibility( View.INVISIBLE );
                if( mOneItemActionListener != null )
                {
                    mOneItemActionListener.onAction( OneItemAction.STOP_ANY_ANIMATION );
                }
            }

            // Request a redraw from the listener
            if( mRefreshListener != null )
            {
                mRefreshListener.onRefreshDrawRequest();
            }

            // On View Maximize
            if( mCurrentItemInView.getShouldDisplayMaximizeButton() )
            {
                mMaximizeBtn.setVisibility( View.VISIBLE );
            }
            else
            {
                mMaximizeBtn.setVisibility( View.INVISIBLE );
            }
            // Recording the position here lets the next refresh run the teardown above.
            mLastHtmlItemInFocus = currentItemPosition;
        }
        else
        {
            // For a non-HTML item, both web views are released and hidden, and so is the maximize
            // button.
            if( mHtmlDefaultView != null )
            {
                mHtmlDefaultView.requestFocusOff();
                mHtmlDefaultView.setVisibility( View.INVISIBLE );
            }
            mHtmlSpecialView.refreshWebView();
            mHtmlSpecialView.setVisibility( View.INVISIBLE );
            mMaximizeBtn.setVisibility( View.INVISIBLE );
            if( mOneItemActionListener != null )
            {
                mOneItemActionListener.onAction( OneItemAction.RESTART_ANY_ANIMATION );
            }
        }
    }

    /**
     * Reached from the maximize button and from either web view's onStop. It stops auto-swap and
     * then shows the web view that matches the item's kind in a dialog.
     */
    protected void openMaximizedVew( ContentItem contentItem )
    {
        // Pause auto swap
        stopAutoScroll();

        // requestMaximize is sent only to the default view. The special view is handed to the
        // dialog without it.
        if( contentItem.getIsNonDefaultHtml() )
        {
            mMaximizedViewDialog = new MaximizedViewDialog( getContext(), mWidgetType, mHtmlSpecialView );
        }
        else
        {
            mMaximizedViewDialog = new MaximizedViewDialog( getContext(), mWidgetType, mHtmlDefaultView );
            mHtmlDefaultView.requestMaximize();
        }
        mMaximizedViewDialog.openDialog();
        mMaximizedViewDialog.loadHtmlView( contentItem );
        if( mOneItemActionListener != null )
        {
            mOneItemActionListener.onAction( OneItemAction.STOP_ANY_ANIMATION );
        }
    }

    /**
     * The indicator's edge is 13% of the smaller screen side: on a 1080 x 1920 screen that is 1080
     * * 0.13 = 140.4, truncated to 140 px. It starts GONE.
     */
    private void initLoadingProgressView()
    {
        mLoadingProgressView = new LoadingProgressView( getContext() );
        mLoadingProgressView.setVisibility( View.GONE );

        // Resize loading progress
        Point point = Utils.getScreenSize( getContext(), false );
        int deviceWidth = point.x;
        int deviceHeight = point.y;

        int minLoadingViewSize = ( int ) ( Math.min( deviceWidth, deviceHeight ) * LOADING_PROGRESS_DEFAULT_RATIO );

        LinearLayout ll = new LinearLayout( getContext() );
        ll.setGravity( Gravity.CENTER );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( minLoadingViewSize, minLoadingViewSize );
        ll.addView( mLoadingProgressView, params );

        // The centring LinearLayout spans the card's width, so the indicator sits in the middle of
        // the card.
        LayoutParams prParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        prParams.addRule( ALIGN_LEFT, mViewPagerCardContainerView.getId() );
        prParams.addRule( ALIGN_RIGHT, mViewPagerCardContainerView.getId() );

        addView( ll, prParams );

    }

    /**
     * The pager goes inside the card, which adds 4 dp of content padding; pages are separated by 3
     * dp.
     */
    private void initViewPager()
    {
        mViewPager = new AutoScrollViewPager( getContext() );
        // Reads AUTO_SCROLL_DELAY, which is why applyStyleProperties must run before initView.
        mViewPager.setInterval( AUTO_SCROLL_DELAY );

        mViewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected( int currentItemPosition )
            {
                // The infinite adapter reports ever-growing positions, and modulo maps them back
                // to an adapter index: with 4 items, position 9 becomes index 1.
                refreshDorlebexWebView( currentItemPosition % mAdapter.getCount() );
            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
            {
                if( mRefreshListener != null )
                {
                    // A redraw is requested only while a swipe is between 40% and 60% of the way
                    // across, not on every scroll frame.
                    if( positionOffset >= 0.4 && positionOffset <= 0.6 )
                    {
                        mRefreshListener.onRefreshDrawRequest();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged( int state )
            {

            }
        } );

        mViewPager.setId( Utils.generateViewId() );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        mViewPager.setPageMargin( Utils.dpTOpx( getContext(), 3 ) );
        mViewPager.setClipToPadding( false );
        final int padding = Utils.dpTOpx( getContext(), 4 );

        mViewPagerCardContainerView.setContentPadding( padding, padding, padding, padding );
        mViewPagerCardContainerView.addView( mViewPager, params );

    }

    /**
     * Logs an impression only for promoted items whose id has not been logged since the last
     * rebuild. An item that avoids auto impressions is not recorded either, so it is checked again
     * each time it is shown.
     */
    private void sendImpressionLog( int position )
    {
        ContentItem contentItem = mAdapter.getContentItem( position );
        if( contentItem != null )
        {
            if( contentItem.isPromoted() && mSponsoredContentDisplayed != null && !mSponsoredContentDisplayed.containsKey( contentItem.getId() ) )
            {
                if( !contentItem.getIsAvoidAutoImpression() )
                {
                    mSponsoredContentDisplayed.put( contentItem.getId(), position );
                    EventManager.getInstance( getContext() )
                            .logSponsoredContentImpressionEvent( getContext(), mWidgetType, mStyleId, "Impression", contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(), position, false );
                }
            }
        }
    }

    public void showLoadingProgressView( boolean isShown )
    {
        if( isShown )
        {
            mLoadingProgressView.startLoadingAnimation();
        }
        else
        {
            mLoadingProgressView.stopLoadingAnimation();
        }
    }

    /**
     * The listener is kept for adapters built later in showContent and is also passed to both web
     * views.
     */
    public void setViewPagerItemClickListener( ItemViewPagerAdapter.ViewPagerItemClickListener viewPagerItemListener )
    {
        mViewPagerItemClickListener = viewPagerItemListener;
        mHtmlDefaultView.setViewPagerItemClickListener( mViewPagerItemClickListener );
        mHtmlSpecialView.setViewPagerItemClickListener( mViewPagerItemClickListener );
    }

    /**
     * Content can arrive before layout. In that case the size is still 0 and showContent waits for
     * the layout callback.
     */
    public void setContent( ArrayList<ContentItem> content )
    {
        // The list is kept by reference, so changes the caller makes later are seen here.
        mContent = content;
        if( mWidth != 0 && mHeight != 0 )
        {
            showContent();
        }
    }

    /**
     * mContent is the list given to setContent, so clearing it also empties the caller's list. The
     * pager then gets a fresh, empty adapter.
     */
    public void clearContent()
    {
        if( mContent != null )
        {
            mSponsoredContentDisplayed.clear();
            mContent.clear();
            mAdapter = new ItemViewPagerAdapter( mWidth, mHeight );
            InfinitePagerAdapter infiniteAdapter = new InfinitePagerAdapter( mAdapter );
            mViewPager.setAdapter( infiniteAdapter );
        }
    }

    /**
     * Builds a new item adapter and wraps it in an InfinitePagerAdapter so paging wraps around.
     * The impression map is reset at the same time.
     */
    private void showContent()
    {
        // A call made while another thread holds the lock returns without doing anything; the
        // holding thread itself can re-enter.
        if( mLock.tryLock() )
        {
            try
            {
                mSponsoredContentDisplayed.clear();
                mAdapter = new ItemViewPagerAdapter( mWidth, mHeight );
                mAdapter.setViewPagerItemClickListener( mViewPagerItemClickListener );
                final InfinitePagerAdapter infiniteAdapter = new InfinitePagerAdapter( mAdapter );
                mViewPager.setAdapter( infiniteAdapter );
                // The first-item listener is set before the content is handed to the adapter. When
                // the first page is ready it runs the web view logic for index 0.
                infiniteAdapter.setOnFirstItemListener( new ItemViewPagerAdapter.IOnItemInstaniateFinishListener()
                {

                    @Override
                    public void onFirstItemReady()
                    {
                        refreshDorlebexWebView( 0 );
                    }
                } );

                if( mContent != null && !mContent.isEmpty() )
                {
                    mAdapter.setContent( mContent );
                }
            }
            finally
            {
                mLock.unlock();
            }
        }
    }

    public void startAutoScroll()
    {
        mViewPager.startAutoScroll( AUTO_SCROLL_DELAY );
    }

    public void stopAutoScroll()
    {
        mViewPager.stopAutoScroll();
    }

    /**
     * Before the first showContent there is no adapter, and the view counts as empty.
     */
    public boolean isEmpty()
    {
        if( mAdapter == null )
        {
            return true;
        }
        return mAdapter.isAdapterEmpty();
    }

    /**
     * Called through the default EventBus while the view is attached.
     */
    @Subscribe
    public void onEvent( EventMessage event )
    {
        if( event != null )
        {
            if( event.getMessageType() == EventMessage.MessageType.HTML_FULL_VIEW_CLOSE )
            {
                // Only a close message whose data equals this view's widget type is handled, so
                // views of other widget types ignore it.
                if( event.getData() != null && event.getData().equals( mWidgetType ) )
                {
                    onFullScreenPlayerViewClosed();
                }
            }
        }
    }

    /**
     * Gives the web view back to the page after the full view closes. The special view reloads its
     * URL, and the default view is attached to the current panel again and focused.
     */
    protected void onFullScreenPlayerViewClosed()
    {
        if( mCurrentItemInView.getIsNonDefaultHtml() )
        {
            mHtmlSpecialView.loadCurrentUrl();
        }
        else
        {
            if( mCurrentItemInViewPosition != -1 )
            {
                OneContentItemView panelContentItem = ( ( OneContentItemView ) mViewPager.findViewWithTag( mCurrentItemInViewPosition ) );
                panelContentItem.setActiveWebView( mHtmlDefaultView );
                mHtmlDefaultView.requestFocusOn( false );
            }
        }
        if( mOneItemActionListener != null )
        {
            mOneItemActionListener.onAction( OneItemAction.RESTART_ANY_ANIMATION );
        }
    }

    /**
     * Registration is checked first because EventBus rejects registering the same subscriber
     * twice.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if( !EventBus.getDefault().isRegistered( this ) )
        {
            EventBus.getDefault().register( this );
        }
    }

    /**
     * On detach, the view leaves EventBus and releases both web views, so no web content keeps
     * playing off screen.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if( EventBus.getDefault().isRegistered( this ) )
        {
            EventBus.getDefault().unregister( this );
        }
        if( mHtmlDefaultView != null )
        {
            mHtmlDefaultView.requestFocusOff();
        }

        if( mHtmlSpecialView != null )
        {
            mHtmlSpecialView.refreshWebView();
        }

    }

    /**
     * Moves the pager position by one, which fires onPageSelected and therefore
     * refreshDorlebexWebView.
     */
    public void nextPagerItem()
    {
        mViewPager.setCurrentItem( mViewPager.getCurrentItem() + 1 );
    }

    /**
     * When the window becomes visible again, the current item's web view and auto-scroll are
     * restored.
     */
    @Override
    protected void onWindowVisibilityChanged( int visibility )
    {
        super.onWindowVisibilityChanged( visibility );
        if( visibility == View.VISIBLE )
        {
            resumePlaybackAction();
        }
    }

    public void previousItem()
    {
        mViewPager.setCurrentItem( mViewPager.getCurrentItem() - 1 );
    }

    /**
     * Releases both web views and pauses auto-swap without changing the current page.
     */
    public void stopAnyPlaybackAction()
    {
        mHtmlSpecialView.refreshWebView();
        mHtmlDefaultView.requestFocusOff();
        stopAutoScroll();
    }

    /**
     * Runs the refresh again for the current index when this view is visible and the adapter has
     * items; the count check avoids a modulo by zero.
     */
    public void resumePlaybackAction()
    {
        if( getVisibility() == VISIBLE )
        {
            if( mCurrentItemInViewPosition != -1 )
            {
                if( mAdapter != null && mAdapter.getCount() > 0 )
                {
                    refreshDorlebexWebView( mCurrentItemInViewPosition % mAdapter.getCount() );
                }
            }
        }
    }

    public void setOnRefreshDrawRequestListener( IOnRefreshListener requestListener )
    {
        mRefreshListener = requestListener;
    }

    /**
     * Both widget calls do nothing when no default web view was obtained.
     */
    public void invokeWidgetOpen()
    {
        if( mHtmlDefaultView != null )
        {
            mHtmlDefaultView.openWidget( mWidgetType );
        }
    }

    public void invokeWidgetClose()
    {
        if( mHtmlDefaultView != null )
        {
            mHtmlDefaultView.requestWidgetClose( mWidgetType );
        }
    }
}
