package com.dorlebex.sdk.api.platforms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorlebex.sdk.api.FeedButton;
import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.DorlebexBanner;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.unity3d.player.UnityPlayer;

/**
 * 
 * Dorlebex Unity Bridge - used by the Unity Dorlebex Plugin to control Dorlebex Feed
 * view.
 * 
 */
public final class DorlebexUnityBridge
{
	// Panel View handle position constants - {@link HANDLE_POSITION}
	public static final int HANDLE_POSITION_START = 0;
	public static final int HANDLE_POSITION_CENTER = 1;
	public static final int HANDLE_POSITION_END = 2;
	// Panel View type constants - {@link PANEL_TYPE}
	public static final int PANEL_TYPE_BOTTOM = 0;
	public static final int PANEL_TYPE_TOP = 1;
	public static final int PANEL_TYPE_LEFT = 2;
	public static final int PANEL_TYPE_RIGHT = 3;
	// Banner position constants - used with addBannerToView
	public static final int BANNER_POSITION_TOP = 0;
	public static final int BANNER_POSITION_BOTTOM = 1;
	public static final int BANNER_POSITION_TOP_LEFT = 2;
	public static final int BANNER_POSITION_TOP_RIGHT = 3;
	public static final int BANNER_POSITION_BOTTOM_LEFT = 4;
	public static final int BANNER_POSITION_BOTTOM_RIGHT = 5;

	/**
	 * This holds the single shared bridge that Unity calls through getInstance.
	 */
	private static DorlebexUnityBridge mDorlebexUnity;
	private Context mContext;
	private FeedView mFeedView;
	private PanelView mPanelView;
	private FeedButton mFeedButton;
	private DorlebexBanner mDorlebexBanner;
	private FrameLayout mContainer;
	private boolean isContainerAdded = false;
	private String mGameObject;
	// Feed Listeners
	private String mShowMethodName;
	private String mDismissMethodName;
	private String mFeedReadyMethodName;
	// Banner Container
	private RelativeLayout mBannerContainer;
	// Panel Listeners
	private String mExpandMethodName;
	private String mCollapseMethodName;
	private String mReadyMethodName;
	// Banner Listeners
	private String mBannerReadyMethodName;
	private String mBannerShowMethodName;
	private String mBannerHideMethodName;
	private String mBannerContentLoadedMethodName;
	private String mBannerContentLoadFailedMethodName;

	/**
	 * The container is created here but attached to the Activity only by the first add call.
	 */
	public DorlebexUnityBridge(Context context)
	{
		mContext = context;
		mContainer = new FrameLayout(mContext);
	}

	/**
	 * The first context wins. The context passed on later calls is ignored, and the same bridge
	 * and views are returned.
	 */
	public static DorlebexUnityBridge getInstance(Context context)
	{
		if (mDorlebexUnity == null)
		{
			mDorlebexUnity = new DorlebexUnityBridge(context);
		}
		return mDorlebexUnity;
	}

	public void addFeedButton(int x, int y)
	{
		addFeedButton(x, y, -1);
	}

	/**
	 * Adds the feed button to the view.
	 * 
	 * @param x
	 *            The x coordinate of the button
	 * @param y
	 *            The y coordinate of the button
	 * @param buttonSize
	 *            The size of the button (-1 for the default size).
	 */
	public void addFeedButton(int x, int y, int buttonSize)
	{
		// The container attach is posted before the button runnable below, and both run on the UI
		// thread in posting order. So the container is in place by the time the button is added to
		// it.
		addContainerIfNeeded();
		final int size = buttonSize;
		// Once a button exists, later calls return without moving or resizing it. The field is
		// assigned inside the posted runnable, so it stays null until that runnable has run.
		if (mFeedButton == null)
		{
			// With a non-Activity context nothing is created and no event is ever sent.
			if (mContext instanceof Activity) // If Activity need to set the
												// views on the UI thread.
			{
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						if (mFeedButton != null)
						{
							return;
						}
						// -1 selects the SDK's default button size. Any other value is passed
						// through as the size.
						if (size == -1)
						{
							mFeedButton = new FeedButton(mContext);
						}
						else
						{
							mFeedButton = new FeedButton(mContext, size);
						}
						// Adding the listener methods to notify Unity of the
						// FeedView events.
						mFeedButton
								.getFeedView()
								.setOnFeedViewEventListener(
										new IOnFeedViewEventListener() {

											@Override
											public void onDismissView()
											{
												// Each callback sends only when both the game object
												// and that method's name are set. Unity receives a
												// fixed string argument, such as "Dismiss".
												if (mGameObject != null && mDismissMethodName != null)
												{
													UnityPlayer.UnitySendMessage(mGameObject, mDismissMethodName,
															"Dismiss");
												}
											}

											@Override
											public void onReadyToShow()
											{
												if (mGameObject != null && mShowMethodName != null)
												{
													UnityPlayer
															.UnitySendMessage(mGameObject, mShowMethodName, "Show");
												}

											}

											@Override
											public void onViewReady()
											{
												if (mGameObject != null && mFeedReadyMethodName != null)
												{
													UnityPlayer.UnitySendMessage(mGameObject, mFeedReadyMethodName,
															"FeedReady");
												}

											}
										});

						// The container is compared by identity, so this only stops the very same
						// button instance from being added twice.
						if (!isChildViewExistsInContainer(mFeedButton))
						{
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							// x and y become the left and top margins, in pixels, inside the
							// full-screen container. For example, (100, 50) puts the button's
							// top-left corner 100 px from the left and 50 px from the top.
							params.setMargins(x, y, 0, 0);
							mContainer.addView(mFeedButton, params);
						}
					}
				});
			}
		}
	}

	/**
	 * Changes the visibility of the feed button
	 * 
	 * @param show
	 *            - Boolean to show button or not. (True for show, False for
	 *            invisible)
	 */
	public void changeFeedButtonVisibility(final boolean show)
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if (mFeedButton != null)
					{
						if (show)
						{
							mFeedButton.setVisibility(View.VISIBLE);
						}
						else
						{
							// INVISIBLE keeps the button's space in the layout, so its position is
							// preserved when it is shown again.
							mFeedButton.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns false for an empty container or when mContainer is null.
	 */
	private boolean isChildViewExistsInContainer(View v)
	{
		boolean viewExists = false;
		if (mContainer != null && mContainer.getChildCount() > 0)
		{
			for (int i = 0; i < mContainer.getChildCount(); i++)
			{
				if (mContainer.getChildAt(i) == v)
				{
					viewExists = true;
					break;
				}
			}
		}
		return viewExists;
	}

	private void addContainerIfNeeded()
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// The flag is read and set only on the UI thread, so the container is attached
					// at most once. Adding the same view to the content a second time would throw,
					// because it already has a parent.
					if (!isContainerAdded)
					{
						((Activity) mContext).addContentView(mContainer, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						isContainerAdded = true;
					}
				}
			});
		}
	}

	/**
	 * Shows the FeedView (Dialog)
	 */
	public void showFeedView()
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					// The feed view is built once and reused. Later calls only show it again.
					if (mFeedView == null)
					{
						mFeedView = new FeedView.Builder(mContext).build();
						// This listener sends the same messages to the same names as the feed
						// button's listener. Unity cannot tell the two feed sources apart.
						mFeedView.setOnFeedViewEventListener(new IOnFeedViewEventListener() {

							@Override
							public void onDismissView()
							{
								if (mGameObject != null && mDismissMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mDismissMethodName, "Dismiss");
								}
							}

							@Override
							public void onReadyToShow()
							{
								if (mGameObject != null && mShowMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mShowMethodName, "Show");
								}

							}

							@Override
							public void onViewReady()
							{
								if (mGameObject != null && mFeedReadyMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mFeedReadyMethodName, "FeedReady");
								}

							}
						});
					}
					if (mFeedView != null)
					{
						mFeedView.showView();
					}
				}
			});
		}
	}

	/**
	 * Dismisses the FeedView (Dialog)
	 */
	public void dismissFeedView()
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					if (mFeedView != null)
					{
						mFeedView.dismissView();
					}

				}
			});
		}
	}

	/**
	 * Adds listeners to the FeedView events.
	 * 
	 * @param gameObject
	 *            - the name of the GameObject in the Unity Scene
	 * @param ShowMethodName
	 *            - Name of the show method to be called when the FeedView is
	 *            ready for show
	 * @param DismissMethodName
	 *            - Name of the dismiss method to be called when the FeedView
	 *            closed
	 * @param FeedReadyMethodName
	 *            - Name of the method to be called when the FeedView is ready
	 */
	public void setFeedViewEventListeners(String gameObject, String ShowMethodName, String DismissMethodName,
			String FeedReadyMethodName)
	{
		// mGameObject is shared by the feed, panel and banner setters, so the game object from the
		// last setter called receives every event. Listeners read these fields when an event
		// fires, so new names also apply to views created earlier.
		mGameObject = gameObject;
		mShowMethodName = ShowMethodName;
		mDismissMethodName = DismissMethodName;
		mFeedReadyMethodName = FeedReadyMethodName;
	}

	/**
	 * Creates a {@link PanelView} with the setup data provided in this method
	 * 
	 * @param panel_type
	 *            - Panel type of the Panel. Accepted params are:<br>
	 *            PANEL_TYPE_LEFT (LEFT-TO-RIGHT Panel expands),<br>
	 *            PANEL_TYPE_RIGHT (RIGHT-TO-LEFT Panel expands),<br>
	 *            PANEL_TYPE_TOP (TOP-TO-BOTTOM Panel expands),<br>
	 *            PANEL_TYPE_BOTTOM (BOTTOM-TO-TOP Panel expands).<br>
	 * @param handle_position
	 *            - Handle position of the Panel. Accepted values are:<br>
	 *            HANDLE_POSITION_START,</br> HANDLE_POSITION_END,</br>
	 *            HANDLE_POSITION_CENTER.
	 */
	public void addPanelToView(final int panel_type, final int handle_position)
	{
		addContainerIfNeeded();
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// The type and handle position take effect only on the first call. Later calls
					// leave the existing panel unchanged.
					if (mPanelView == null)
					{
						// These defaults apply to any unknown int. For example, panel_type 7 with
						// handle_position 9 gives a bottom panel with its handle at START.
						PANEL_TYPE mPanelType = PANEL_TYPE.BOTTOM;
						HANDLE_POSITION mHandlePos = HANDLE_POSITION.START;
						// Set chosen panel type
						switch (panel_type)
						{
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
						// Set chosen handle position
						switch (handle_position)
						{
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
						mPanelView = new PanelView(mContext);
						mPanelView.setPanelConfiguration(mPanelType, mHandlePos);
						mPanelView.setOnPanelViewEventListener(new IOnPanelViewEventListener() {

							@Override
							public void onPanelViewCollapsed()
							{
								if (mGameObject != null && mCollapseMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mCollapseMethodName, "Collapse");
								}
							}

							@Override
							public void onPanelViewExpanded()
							{
								if (mGameObject != null && mExpandMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mExpandMethodName, "Expand");
								}
							}

							@Override
							public void onPanelReady()
							{
								if (mGameObject != null && mReadyMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mReadyMethodName, "Ready");
								}

							}
						});
						if (!isChildViewExistsInContainer(mPanelView))
						{
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
							mContainer.addView(mPanelView, params);
						}
					}
				}
			});
		}
	}

	/**
	 * Changes panel visibility - visible (true), invisible (false)
	 * 
	 * @param show
	 */
	public void changePanelVisibility(final boolean show)
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if (mPanelView != null)
					{
						if (show)
						{
							mPanelView.setVisibility(View.VISIBLE);
						}
						else
						{
							// INVISIBLE keeps the panel attached and laid out. Its expanded or
							// collapsed state is unchanged.
							mPanelView.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
	}

	/**
	 * Expands the panelView if it is collapsed
	 */
	public void expandPanelView()
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// Expanding an already expanded panel is ignored, so repeated calls from Unity
					// do not trigger the expand again.
					if (mPanelView != null && !mPanelView.getIsPanelViewExpanded())
					{
						mPanelView.expandPanelView();
					}
				}
			});
		}
	}

	/**
	 * Collapses the panelView if it is expanded
	 */
	public void collapsePanelView()
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// Collapsing is ignored unless the panel is currently expanded.
					if (mPanelView != null && mPanelView.getIsPanelViewExpanded())
					{
						mPanelView.collapsePanelView();
					}
				}
			});
		}
	}

	/**
	 * Sets the base color for the panel
	 * 
	 * @param colorHexa
	 *            The color value in HEXDEC base
	 */
	public void setPanelViewColor(final String colorHexa)
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					try
					{
						if (mPanelView != null)
						{

							// Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
							// IllegalArgumentException otherwise. The catch swallows that error,
							// so the panel keeps its color. For example, "#FF0000" sets red.
							mPanelView.setPanelColor(Color.parseColor(colorHexa));

						}
					}
					catch (Exception e)
					{
						// Color value is a wrong HEXDEC value!
					}

				}
			});
		}
	}

	/**
	 * @return The collapsed or expanded state of the panel
	 */
	public boolean getIsPanelExpanded()
	{
		// This runs on the caller's thread, not the UI thread. It returns false until the panel
		// runnable has created the view.
		if (this.mPanelView != null)
		{
			return mPanelView.getIsPanelViewExpanded();
		}
		return false;
	}

	/**
	 * Sets event listener of the panel
	 * 
	 * @param gameObject
	 *            - the name of the GameObject in the Unity Scene
	 * @param expandCallback
	 *            - callback method for panel expand event
	 * @param collapseCallback
	 *            - callback method for panel collapse event
	 * @param readyCallback
	 *            - callback method for panel ready event
	 */
	public void setPanelViewEventListeners(String gameObject, String expandCallback, String collapseCallback,
			String readyCallback)
	{
		mGameObject = gameObject;
		mExpandMethodName = expandCallback;
		mCollapseMethodName = collapseCallback;
		mReadyMethodName = readyCallback;
	}

	/**
	 * Gets the size of the button.
	 * 
	 * @return Returns the value of the button size, or 0 if there is no button
	 */
	public int getFeedButtonSize()
	{
		// The button is created asynchronously, so this can still return 0 right after
		// addFeedButton.
		if (mFeedButton != null)
		{
			return mFeedButton.getButtonSize();
		}
		return 0;
	}

	/**
	 * Gets the default size of the button.
	 * 
	 * @return Returns the value of the button size, or 0 if there is no button
	 */
	public int getFeedButtonDefaultSize()
	{
		if (mFeedButton != null)
		{
			// This returns the current button's size, the same value as getFeedButtonSize, and 0
			// when there is no button.
			return mFeedButton.getButtonSize();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Adds the banner to the view.
	 * 
	 * @param bannerPosition
	 *            - the position constant of the banner (top, bottom, top-left,
	 *            top-right, bottom-left, bottom-right)
	 */
	public void addBannerToView(final int bannerPosition)
	{
		addContainerIfNeeded();
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if (mDorlebexBanner == null)
					{
						mDorlebexBanner = new DorlebexBanner(mContext);
						mDorlebexBanner.setDorlebexBannerListener(new DorlebexBannerListener() {
							@Override
							public void onBannerReady()
							{
								// The banner is shown automatically on ready, before Unity is
								// notified.
								super.onBannerReady();
								mDorlebexBanner.showBanner();
								if (mGameObject != null && mBannerReadyMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mBannerReadyMethodName, "Banner Ready");
								}
							}

							@Override
							public void onBannerShow()
							{
								super.onBannerShow();
								if (mGameObject != null && mBannerShowMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mBannerShowMethodName, "Banner Shown");
								}
							}

							@Override
							public void onBannerHide()
							{
								super.onBannerHide();
								if (mGameObject != null && mBannerHideMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mBannerHideMethodName, "Banner Hidden");
								}
							}

							@Override
							public void onBannerContentLoaded()
							{
								super.onBannerContentLoaded();
								if (mGameObject != null && mBannerContentLoadedMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mBannerContentLoadedMethodName,
											"Banner Content Loaded");
								}
							}

							@Override
							public void onBannerContentLoadFailed()
							{
								super.onBannerContentLoadFailed();
								if (mGameObject != null && mBannerContentLoadFailedMethodName != null)
								{
									UnityPlayer.UnitySendMessage(mGameObject, mBannerContentLoadFailedMethodName,
											"Banner Content Load Failed");
								}
							}
						});
						// The banner container is created only together with the first banner.
						// bannerPosition is applied only then, so later repositioning goes through
						// changeBannerPosition.
						if (mBannerContainer == null)
						{
							mBannerContainer = new RelativeLayout(mContext);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
							mContainer.addView(mBannerContainer, params);
							RelativeLayout.LayoutParams bannerPosParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// An unknown position adds no rules, so RelativeLayout places the
							// banner at its top-left corner.
							switch (bannerPosition)
							{
								// This mapping must stay identical to the one in
								// changeBannerPosition, or a moved banner will land somewhere
								// different from where it was first placed.
								case BANNER_POSITION_BOTTOM:
									bannerPosParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									break;
								case BANNER_POSITION_TOP:
									bannerPosParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									break;
								case BANNER_POSITION_TOP_LEFT:
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
									break;
								case BANNER_POSITION_TOP_RIGHT:
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									break;
								case BANNER_POSITION_BOTTOM_LEFT:
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
									break;
								case BANNER_POSITION_BOTTOM_RIGHT:
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									break;
								default:
									break;
							}

							mBannerContainer.addView(mDorlebexBanner, bannerPosParams);
						}
					}
				}
			});
		}
	}

	/**
	 * Changes banner's position.
	 * 
	 * @param bannerPosition
	 *            - the position constant of the banner (top, bottom, top-left,
	 *            top-right, bottom-left, bottom-right)
	 */
	public void changeBannerPosition(final int bannerPosition)
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// Before addBannerToView has created the banner, this call does nothing.
					if (mDorlebexBanner != null)
					{

						RelativeLayout.LayoutParams bannerPosParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						switch (bannerPosition)
						{
							case BANNER_POSITION_BOTTOM:
								bannerPosParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								break;
							case BANNER_POSITION_TOP:
								bannerPosParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								break;
							case BANNER_POSITION_TOP_LEFT:
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								break;
							case BANNER_POSITION_TOP_RIGHT:
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								break;
							case BANNER_POSITION_BOTTOM_LEFT:
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								break;
							case BANNER_POSITION_BOTTOM_RIGHT:
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								bannerPosParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								break;
							default:
								break;
						}

						// The new params replace the old ones entirely, so rules from the previous
						// position are dropped. For example, moving from BOTTOM to TOP_LEFT
						// removes CENTER_HORIZONTAL.
						mDorlebexBanner.setLayoutParams(bannerPosParams);
					}
				}
			});
		}
	}

	/**
	 * Adds listeners to the Banner events.
	 * 
	 * @param gameObject
	 *            - the name of the GameObject in the Unity Scene
	 * @param bannerReadyMethodName
	 *            - Name of the banner ready method to be called when the banner
	 *            is ready
	 * @param bannerShowMethodName
	 *            - Name of the banner show method to be called when the banner
	 *            is visually shown
	 * @param bannerHideMethodName
	 *            - Name of the banner hide method to be called when the banner
	 *            is visually hidden
	 * @param bannerContentLoadedMethodName
	 *            - Name of the banner content loaded method to be called when
	 *            the banner is loaded
	 * @param bannerContentLoadFailedMethodName
	 *            - Name of the banner content load failed method to be called
	 *            when the banner failed to load
	 */
	public void setBannerEventListeners(String gameObject, String bannerReadyMethodName,
			String bannerShowMethodName, String bannerHideMethodName, String bannerContentLoadedMethodName, String bannerContentLoadFailedMethodName)
	{
		mGameObject = gameObject;
		mBannerReadyMethodName  = bannerReadyMethodName;
		mBannerShowMethodName  = bannerShowMethodName;
		mBannerHideMethodName  = bannerHideMethodName;
		mBannerContentLoadedMethodName  = bannerContentLoadedMethodName;
		mBannerContentLoadFailedMethodName  = bannerContentLoadFailedMethodName;
	}

	/**
	 * Shows the dorlebex banner
	 */
	public void showBanner()
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					// Calls made before the banner exists are dropped, not queued.
					if (mDorlebexBanner != null)
					{
						mDorlebexBanner.showBanner();
					}						
				}
			});
		}
	}

	/**
	 * Hides the dorlebex banner.
	 */
	public void hideBanner()
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					if (mDorlebexBanner != null)
					{
						mDorlebexBanner.hideBanner();
					}	
				}
			});
		}
	}

	/**
	 * Debug purposes
	 * 
	 * @param str
	 *            - string to be printed via Toast to the screen
	 */
	public void printToastLog(final String str)
	{
		if (mContext instanceof Activity)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// The Toast is posted to the UI thread because it must be created there. With
					// a non-Activity context nothing is shown.
					Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
				}
			});

		}
	}
}
