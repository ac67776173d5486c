/*
 * Full-screen feed view: a gradient container stacks a staggered ContentPanelView, a top bar with
 * a close button and title, and a bottom bar pinned to the bottom. Construction builds this tree
 * and, while a stored preference key is absent, overlays an OnBoardingCloud that animates once
 * after the first layout and then removes itself. setContentDataAndRefresh styles the panel from
 * the data and fills it, delaying the very first fill by 3.2 seconds. Close clicks from the top
 * bar reach the listener set through setOnCloseButtonClickListenr; item clicks and screen on/off
 * changes pass straight to the panel.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.custom_views.DorlebexBottomBar;
import com.dorlebex.sdk.api.general.custom_views.DorlebexTopBar;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;

public class FeedFullVeiw extends FrameLayout{

	private ContentData mContentData;
	private ContentPanelView mContentPanelView;
	private DorlebexTopBar mDorlebexTopBar;
	private DorlebexBottomBar mDorlebexBottomBar;
	private Utils.StaticHandler mStaticHandler = new Utils.StaticHandler();
	
	/**
	 * Read at click time, not captured, so a listener set after construction still receives clicks
	 * through the bar listener installed in initView.
	 */
	private OnClickListener mCloseBtnClickListener = null;
	
	public FeedFullVeiw(Context context) {
		super(context);
		initView();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		
		SDKLogger.printDebbugLog("HERE", ">>>>FeedFullVeiw: onConfigurationChanged");
	}
	
	private void initView() 
	{
		RelativeLayout containerLayout = new RelativeLayout(getContext());
		containerLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		containerLayout.setBackgroundResource(R.drawable.feed_background_gradient);
		
		mDorlebexTopBar = new DorlebexTopBar(getContext(),DorlebexTopBar.BarButtonType.CLOSE_BUTTON);
		mDorlebexTopBar.setId(Utils.generateViewId());
		mDorlebexTopBar.setTitle("More Cool Stuff");
		// The close click is forwarded with a null view, so the close listener must not rely on
		// its argument.
		mDorlebexTopBar.setDorlebexTopBarListener(new DorlebexTopBar.DorlebexTopBarListener() 
		{
			@Override
			public void onBackClicked(View pView) 
			{
				if(mCloseBtnClickListener != null)
					mCloseBtnClickListener.onClick(null);
			}
		});
		mDorlebexTopBar.setLockVisible(true);
		
		mDorlebexBottomBar = new DorlebexBottomBar(getContext());
		mDorlebexBottomBar.setId(Utils.generateViewId());
		
		
		mContentPanelView = new ContentPanelView(getContext(),ContentPanelView.LayoutViewType.STAGGERED);
		mContentPanelView.setId(Utils.generateViewId());
		
		// Children draw in the order added: the panel goes first so both bars draw over it, and
		// the top bar's params also fill the parent.
		RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		containerLayout.addView(mContentPanelView, params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		containerLayout.addView(mDorlebexTopBar, params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		containerLayout.addView(mDorlebexBottomBar, params);
		
		addView(containerLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// The overlay is added after the container, so it covers the whole feed while it animates.
		initOnBoardingCloud();
	}
	
	public void setContentDataAndRefresh(ContentData pContentData)
	{
		mContentData = pContentData;
		
		// Styling runs before the null check because applyViewStyling checks for null itself; null
		// data leaves the views unchanged.
		applyViewStyling();
		
		if(mContentData != null)
		{
			// On boarding first time
			final String onBoardingKey = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "ON_BOARDING_SHARED_PREFERENCES_KEY");
			// A missing key means the feed has never been filled under these stored preferences;
			// the key is saved at once, so only this first fill is delayed.
			if(onBoardingKey==null)
			{
				SharedPreferencesUtils.saveSharedPreferencesData(getContext(), "ON_BOARDING_SHARED_PREFERENCES_KEY", "ON_BOARDING_SHARED_PREFERENCES_KEY");
				
				// The 3200 ms delay leaves time for the onboarding overlay; the runnable reads
				// mContentData when it runs, so newer data set meanwhile is what gets shown, and
				// data set to null skips the fill.
				postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						if(mContentData != null)
							mContentPanelView.addDatandRefreshView(mContentData.getContentDataItems());
					}
				}, 3200L);
			}
			else
				mContentPanelView.addDatandRefreshView(mContentData.getContentDataItems());
		}
	}
	
	private void applyViewStyling()
	{
		if(mContentData != null)
		{
			mDorlebexBottomBar.setImageUri(null);
			mContentPanelView.setRoundingCorenrsValue(mContentData.getViewItemCorenrRadiusPx());
		}
	}
	
	public void setOnCloseButtonClickListenr(OnClickListener pCloseBtnClickListener)
	{
		// The bar listener already reads this field on each click, so storing the listener is
		// enough for it to receive close clicks.
		mCloseBtnClickListener = pCloseBtnClickListener;
		if(mDorlebexBottomBar != null)
		{
			mDorlebexTopBar.setDorlebexTopBarListener(new DorlebexTopBar.DorlebexTopBarListener() 
			{
				@Override
				public void onBackClicked(View pView) 
				{
					if(mCloseBtnClickListener != null)
						mCloseBtnClickListener.onClick(null);
				}
			});
		}
	}
	
	public void setOnContentItemClickListener(AbstractContentPanel.IOnContentItemClickListener pIOnContentItemClickListener)
	{
		// The panel is created in the constructor, so after construction this always forwards the
		// listener.
		if(mContentPanelView != null)
			mContentPanelView.setOnContentItemClickListener(pIOnContentItemClickListener);
	}
	
	public void screenStatusChanged(boolean pIsOn)
	{
		mContentPanelView.screenStatusChanged(pIsOn);
	}
	
	private void initOnBoardingCloud() 
	{
		// Uses its own key, separate from the feed fill, so the overlay and the delayed fill are
		// tracked independently; the overlay is shown only while this key is missing.
		final String onBoardingKey2 = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "ON_BOARDING_SHARED_PREFERENCES_KEY2");
		if(onBoardingKey2==null)
		{
			SharedPreferencesUtils.saveSharedPreferencesData(getContext(), "ON_BOARDING_SHARED_PREFERENCES_KEY2", "ON_BOARDING_SHARED_PREFERENCES_KEY");
			
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			final OnBoardingCloud onBoardingCloud = new OnBoardingCloud(getContext());
			addView(onBoardingCloud, params);
			
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{
		        @Override
		        public void onGlobalLayout() 
		        {
		        	// The listener removes itself on the first layout pass so the animation starts
		        	// just once; the removal method was renamed at API 16, hence the version
		        	// branch.
		        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		        		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        	else
		        		getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        	
		        	// Once the overlay reports that its animation has finished, it is taken out of
		        	// the view tree.
		        	onBoardingCloud.animateView(new OnBoardingCloud.OnBoardingCloudInterface() {
						@Override
						public void onFinished() {
							
							removeView(onBoardingCloud);
						}
					});
		        }
		    });
		}
	}
	
	/**
	 * Returns the bottom bar created in initView, which is never null after construction.
	 */
	public DorlebexBottomBar getViewBottomBar()
	{
		return mDorlebexBottomBar;
	}
}
