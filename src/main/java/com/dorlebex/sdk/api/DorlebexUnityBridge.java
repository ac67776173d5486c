/*
 * Lets a Unity game host a feed button, a feed view and a sliding panel over the current Activity,
 * and get their events back as Unity messages. The first addFeedButton or addPanelToView call
 * attaches one full-screen FrameLayout to the Activity, and the button and panel are placed inside
 * it. Every view operation is sent to the UI thread through runOnUiThread, and does nothing if the
 * stored context is not an Activity. The game object name and the method names set through the two
 * listener setters are read each time an event fires, so they can be set before or after the views
 * are created.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.unity3d.player.UnityPlayer;

/**
 * Custom Dorlebex SDK bridge for Unity and Game Engines.
 */

public final class DorlebexUnityBridge {

    /**
     * Created by the first getInstance call. Later calls return the same object and ignore their
     * context argument.
     */
    private static DorlebexUnityBridge mDorlebexUnity;

    private Context mContext;
    
    private FeedButton mFeedButton;
    private FeedView mFeedView;
    private PanelView mPanelView;


	/**
	 * Read and written only inside UI-thread runnables, so the container is attached to the
	 * Activity at most once.
	 */
	private boolean isContianerAdded = false;
	private FrameLayout mContainer;
    
    /**
     * The feed and panel listener setters both write mGameObject, so the last setter called
     * decides which Unity object receives all events.
     */
    private String mShowMethodName, mDismissMethodName, mGameObject;
    private String mExpandMethodName, mCollapseMethodName;

    // Panel View Types
    public static final int PANEL_TYPE_BOTTOM 	= 0,
    						PANEL_TYPE_TOP 		= 1,
    						PANEL_TYPE_LEFT 	= 2,
    						PANEL_TYPE_RIGHT 	= 3;
    
    // Handle Position in Panel
    public static final int HANDLE_POSITION_START 	= 0,
    						HANDLE_POSITION_CENTER 	= 1,
    						HANDLE_POSITION_END 	= 2;

    /**
     * The container is created here but attached to the Activity only later, by
     * addContainerIfNeeded.
     */
    public DorlebexUnityBridge(Context context) {
        mContext = context;
        mContainer = new FrameLayout(mContext);
    }

    /**
     * No synchronization is applied, so callers are expected to reach this from a single thread.
     */
    public static DorlebexUnityBridge getInstance(Context context) {
        if (mDorlebexUnity == null) {
            mDorlebexUnity = new DorlebexUnityBridge(context);
        }
        return mDorlebexUnity;
    }
    
    // ============= Feed Button ================//
    
    public void addFeedButton(final int x, final int y) {
    	// A size of -1 makes FeedButton use its default-size constructor.
    	addFeedButton(x, y, -1);
	}
    
    public void addFeedButton(final int x, final int y, final int size) {
	    addContainerIfNeeded();
	
	    // This outer check avoids posting a runnable once a button exists. The check inside the
	    // runnable still matters, because two calls made before either runnable has run would both
	    // pass this one.
	    if (mFeedButton == null && mContext instanceof Activity) {
	
	        ((Activity) mContext).runOnUiThread(new Runnable() {
	
	            @Override
	            public void run() {
	            	// Stops a second button from being built when several add calls were queued
	            	// before the first one ran.
	            	if (mFeedButton != null) {
	            		return;
	            	}
	            	
	            	// Only the exact value -1 selects the default size. Any other value, including
	            	// 0, is passed to FeedButton as the size.
	            	if(size == -1){
	            		mFeedButton = new FeedButton(mContext);
	            	}else{	
	            		mFeedButton = new FeedButton(mContext, size);
	            	}
	            	mFeedButton.getFeedView().setOnFeedViewEventListener(new IOnFeedViewEventListener() {
                        
                        @Override
                        public void onDismissView() {
                            if (mGameObject != null && mDismissMethodName != null) {
                                UnityPlayer.UnitySendMessage(mGameObject, mDismissMethodName, "Dismiss");
                            }
                        }
                        
                        @Override
                        public void onReadyToShow() {
                            if (mGameObject != null && mShowMethodName != null) {
                            	UnityPlayer.UnitySendMessage(mGameObject, mShowMethodName, "Show");
                            }
                        }
                    });
	            	
	            	// The button is attached only once, so queued duplicate runnables cannot add
	            	// it to the container twice.
	            	if (!isChildViewExistsInContainer(mFeedButton)) {
	                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	                    // x and y become the left and top margins, measured in pixels from the
	                    // container's top-left corner.
	                    params.setMargins(x, y, 0, 0);
	                    mContainer.addView(mFeedButton, params);
	                }
	            }
	        });
	    }

	}
    
    /**
     * Does nothing if no button has been added yet. Hiding uses INVISIBLE, so the button keeps its
     * place in the layout.
     */
    public void changeFeedButtonVisibility(final boolean visible){
		if(mContext instanceof Activity){

			((Activity) mContext).runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	if(mFeedButton!=null){
	    				if(visible){
	    					mFeedButton.setVisibility(View.VISIBLE);
	    				}else{
	    					mFeedButton.setVisibility(View.INVISIBLE);
	    				}
    				}
			    }
			});
			
		}
	}

    /**
     * Compares references, not equality, across the container's direct children. An empty or
     * missing container gives false.
     */
    private boolean isChildViewExistsInContainer(View view){
        boolean isViewOnContainer = false;
        if(mContainer!=null && mContainer.getChildCount()>0){
            for(int i = 0 ; i < mContainer.getChildCount() ; i++){
                if(mContainer.getChildAt(i) == view){
                    isViewOnContainer = true;
                    break;
                }
            }
        }
        return isViewOnContainer;
    }

    
    /**
     * Add container to activity if needed.
     */
    private void addContainerIfNeeded(){
    	
    	if (mContext instanceof Activity){   
	        ((Activity) mContext).runOnUiThread(new Runnable() {
				
				public void run() {
					// runOnUiThread either runs the task at once on the UI thread or queues it in
					// order, so this attachment happens before the button or panel runnable that
					// the caller queues next.
					if(!isContianerAdded){
						if (mContext instanceof Activity){	
					        ((Activity) mContext).addContentView(mContainer, 
			        					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					        isContianerAdded = true;
						}
						
					}
				}
			});
        }
    }
    
    
    // ============= Feed View ================//
    
    public void showFeedView(){
		if (mContext instanceof Activity){   
	        ((Activity) mContext).runOnUiThread(new Runnable() {
				
				public void run() {
					// The feed view is created lazily here, on the first showFeedView call.
					if( mFeedView == null ){
						mFeedView = new FeedView.Builder(mContext).build();
						mFeedView.setOnFeedViewEventListener(new IOnFeedViewEventListener() {
	                        
	                        @Override
	                        public void onDismissView() {
	                            if (mGameObject != null && mDismissMethodName != null) {
	                                UnityPlayer.UnitySendMessage(mGameObject, mDismissMethodName, "Dismiss");
	                            }
	                        }
	                        
	                        @Override
	                        public void onReadyToShow() {
	                            if (mGameObject != null && mShowMethodName != null) {
	                                UnityPlayer.UnitySendMessage(mGameObject, mShowMethodName, "Show");
	                            }
	                        }
	                    });
					}
					
					// The view is built and shown on the same UI-thread pass, so the listener is
					// in place before showView runs.
					if(mFeedView != null ){
						mFeedView.showView();
					}
				}
			});
	        
        }
	}
	   
	/**
	 * Calling this before any showFeedView does nothing, because the view is created only by
	 * showFeedView.
	 */
	public void dismissFeedView(){
		if (mContext instanceof Activity){   
	        ((Activity) mContext).runOnUiThread(new Runnable() {
				
				public void run() {
					
					if( mFeedView != null ){
						mFeedView.dismissView();
					}
				}
			});
	        
        }
	}
	
    /**
     * These fields are read only when an event fires, so changing them affects later events on
     * views that already exist.
     */
    public void setFeedViewEventListeners(String gameObject, String showMethodName, String dismissMethodName){
        this.mGameObject        = gameObject;
        this.mShowMethodName    = showMethodName;
        this.mDismissMethodName = dismissMethodName;
    }

    
    // ============= Panel View ================//

    public void addPanelToView(int panel_type, int handle_position){
        addPanelToView(panel_type, handle_position, null);
    }

    /**
     * Creates at most one panel, using the same double-check pattern as addFeedButton. Later calls
     * with other types or handles are ignored while a panel exists.
     */
    public void addPanelToView(final int panel_type, final int handle_position, final View customHandle) {
        addContainerIfNeeded();
        
        if (mPanelView == null && mContext instanceof Activity) {
            
            ((Activity) mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if (mPanelView != null) {
                        return;
                    }
                    // Out-of-range ints keep these defaults. For example, panel_type 7 with
                    // handle_position -1 gives BOTTOM with START.
                    PANEL_TYPE mPanelType   = PANEL_TYPE.BOTTOM;
                    HANDLE_POSITION mHandlePos = HANDLE_POSITION.START;
                    
                    switch (panel_type) {
                        case PANEL_TYPE_BOTTOM:
                            mPanelType = PANEL_TYPE.BOTTOM;
                            break;
                            
                        case PANEL_TYPE_TOP:
                            mPanelType = PANEL_TYPE.TOP;
                            break;
                            
                        case PANEL_TYPE_LEFT:
                            mPanelType = PANEL_TYPE.LEFT;
                            break;
                            
                        case PANEL_TYPE_RIGHT:
                            mPanelType = PANEL_TYPE.RIGHT;
                            break;
                    }
                    
                    switch (handle_position) {
                        case HANDLE_POSITION_START:
                            mHandlePos = HANDLE_POSITION.START;
                            break;
                            
                        case HANDLE_POSITION_CENTER:
                            mHandlePos = HANDLE_POSITION.CENTER;
                            break;
                            
                        case HANDLE_POSITION_END:
                            mHandlePos = HANDLE_POSITION.END;
                            break;
                    }
                    
                    // The configuration and the listener are set before the panel is attached to
                    // the container.
                    mPanelView = new PanelView(mContext);
                    mPanelView.setPanelConfiguration(mPanelType, mHandlePos, customHandle);
                    mPanelView.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
                        
                        @Override
                        public void onPanelViewExpanded() {
                            if (mGameObject != null && mExpandMethodName != null) {
                                UnityPlayer.UnitySendMessage(mGameObject, mExpandMethodName, "Expand");
                            }
                        }
                        
                        @Override
                        public void onPanelViewCollapsed() {
                            if (mGameObject != null && mCollapseMethodName != null) {
                                UnityPlayer.UnitySendMessage(mGameObject, mCollapseMethodName, "Collapse");
                            }
                        }
                    });
                    
                    // The panel fills the whole container, while the feed button is sized to its
                    // content.
                    if (!isChildViewExistsInContainer(mPanelView)) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        mContainer.addView(mPanelView, params);
                    }
                }
            });
        }
    }
    
    /**
     * Does nothing if no panel has been added yet. Hiding uses INVISIBLE, so the panel keeps its
     * layout space.
     */
    public void changePanelVisibility(final boolean visible){
        if(mContext instanceof Activity){
            
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mPanelView!=null){
                        if(visible){
                            mPanelView.setVisibility(View.VISIBLE);
                        }else{
                            mPanelView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            
        }
    }
    
    public void expandPanelView() {
        if (mContext instanceof Activity){      
            ((Activity) mContext).runOnUiThread(new Runnable() {
                
                public void run() {
                    // Checking the current state avoids a redundant expand call when the panel is
                    // already open.
                    if (mPanelView != null && !mPanelView.getIsPanelViewExpanded()) {
                        mPanelView.expandPanelView();
                    }
                }
            });
            
        }
    }
    
    public void collapsePanelView() {
        if (mContext instanceof Activity){      
            ((Activity) mContext).runOnUiThread(new Runnable() {
                
                public void run() {
                    // The collapse runs only when the panel is actually expanded.
                    if (mPanelView != null && mPanelView.getIsPanelViewExpanded()) {
                        mPanelView.collapsePanelView();
                    }
                }
            });
            
        }
    }
    
    /**
     * Sets the shared game object for the feed view too, and replaces any object set through
     * setFeedViewEventListeners.
     */
    public void setPanelViewEventListeners(String gameObject, String expandMethodName, String collapseMethodName) {
        this.mGameObject            = gameObject;
        this.mExpandMethodName      = expandMethodName;
        this.mCollapseMethodName    = collapseMethodName;
    }
    
    // ============= Util ================//

    public int getFeedButtonDefaultSize(final Context context){
     // Uses only the context that is passed in and reads no state of this bridge.
     return FeedButton.getDefaultButtonSize(context);
    }

}
