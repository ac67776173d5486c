/*
 * Keeps one shared bridge that lays a full-screen FrameLayout over an Activity's content and puts
 * a feed button and a panel inside it. It can also show and dismiss a standalone feed view. The
 * button, feed view and panel are each created on the first call that needs them and reused after
 * that. Their view work is posted through runOnUiThread, so callers may be on any thread, but most
 * methods cast the stored context to Activity. Feed ready and dismiss events go to a Unity object
 * through UnitySendMessage, but only once setFeedViewEventListeners has stored the object and
 * method names.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.unity3d.player.UnityPlayer;

public final class DorlebexUnityBridge {

	/**
	 * Set on the first getInstance call and then kept, so the context passed on later calls is
	 * ignored.
	 */
	private static DorlebexUnityBridge instance;

	private Context context;

	private FeedButton feedButton;
	private FeedView feedView;
	private PanelView panelView;

	private FrameLayout container;

	private String unityObjectName;
	private String readyMethodName;
	private String dismissMethodName;

	/**
	 * Read and written only inside the UI-thread runnable in attachContainer, so addContentView
	 * happens once however often the container is requested.
	 */
	private boolean attached = false;

	public DorlebexUnityBridge(Context context) {
		this.context = context;
		container = new FrameLayout(context);
	}

	/**
	 * Not synchronized, so two threads calling at the same time before an instance exists could
	 * each construct one.
	 */
	public static DorlebexUnityBridge getInstance(Context context) {

		if (instance == null) {
			instance = new DorlebexUnityBridge(context);
		}

		return instance;
	}

	public void addFeedButton(final int marginLeft, final int marginTop) {
		addFeedButton(marginLeft, marginTop, -1);
	}

	/**
	 * A themeId of -1 selects the FeedButton constructor without a theme, and any other value is
	 * passed through as the theme.
	 */
	public void addFeedButton(final int marginLeft, final int marginTop, int themeId) {

		// The attach runnable is posted before the add-button runnable below, so the container is
		// on screen before the button goes into it.
		attachContainer();

		if (feedButton == null) {

			if (themeId == -1) {
				feedButton = new FeedButton(context);
			} else {
				feedButton = new FeedButton(context, themeId);
			}

			feedButton.getFeedView().setOnFeedViewEventListener(new IOnFeedViewEventListener() {

				@Override
				public void onReadyToShow() {
					// The names are read when the event fires, so setFeedViewEventListeners may be
					// called before or after the button is created.
					if (unityObjectName != null && readyMethodName != null) {
						UnityPlayer.UnitySendMessage(unityObjectName, readyMethodName, "Show");
					}
				}

				@Override
				public void onDismissView() {
					if (unityObjectName != null && dismissMethodName != null) {
						UnityPlayer.UnitySendMessage(unityObjectName, dismissMethodName, "Dismiss");
					}
				}
			});

			if (context instanceof Activity) {

				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Guards against adding the same button instance to the container twice.
						if (!isViewAdded(feedButton)) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							// Only the left and top margins are set, so the button sits at that
							// pixel offset from the container's top-left corner.
							params.setMargins(marginLeft, marginTop, 0, 0);
							container.addView(feedButton, params);
						}
					}
				});
			}
		}
	}

	/**
	 * INVISIBLE hides the button but keeps its layout space. The call does nothing if
	 * addFeedButton has not created a button yet.
	 */
	public void changeFeedButtonVisibility(final boolean shouldShow) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (feedButton != null) {
					if (shouldShow) {
						feedButton.setVisibility(View.VISIBLE);
					} else {
						feedButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Checks only the container's direct children and compares references. It returns false for an
	 * empty container.
	 */
	private boolean isViewAdded(View view) {

		boolean ret = false;

		if (container != null && container.getChildCount() > 0) {

			for (int counter = 0; counter < container.getChildCount(); counter++) {

				if (container.getChildAt(counter) == view) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * addContentView places the container above the Activity's existing content, filling the
	 * parent in both directions.
	 */
	private void attachContainer() {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (!attached && context instanceof Activity) {
					((Activity) context).addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					attached = true;
				}
			}
		});
	}

	/**
	 * The view and its listener are built on the calling thread the first time only. showView
	 * itself always runs on the UI thread.
	 */
	public void showFeedView() {

		if (feedView == null) {
			feedView = new FeedView.Builder(context).build();
			feedView.setOnFeedViewEventListener(new IOnFeedViewEventListener() {

				@Override
				public void onReadyToShow() {
					if (unityObjectName != null && readyMethodName != null) {
						UnityPlayer.UnitySendMessage(unityObjectName, readyMethodName, "Show");
					}
				}

				@Override
				public void onDismissView() {
					if (unityObjectName != null && dismissMethodName != null) {
						UnityPlayer.UnitySendMessage(unityObjectName, dismissMethodName, "Dismiss");
					}
				}
			});
		}

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (feedView != null) {
					feedView.showView();
				}
			}
		});
	}

	/**
	 * Does nothing if showFeedView has never created the feed view.
	 */
	public void dismissFeedView() {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (feedView != null) {
					feedView.dismissView();
				}
			}
		});
	}

	/**
	 * Both feed listeners read these fields. Passing null for the object name suppresses both
	 * messages, and null for one method name suppresses only that message.
	 */
	public void setFeedViewEventListeners(String unityObjectName, String feedReadyMethodName, String feedDismissMethodName) {
		this.unityObjectName = unityObjectName;
		readyMethodName = feedReadyMethodName;
		dismissMethodName = feedDismissMethodName;
	}

	public void addPanelView(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {

		attachContainer();

		// The panel type and handle position apply only when the panel is first created, so later
		// calls with other values change nothing.
		if (panelView == null) {
			panelView = new PanelView(context);
			panelView.setPanelConfiguration(panelType, handlePosition);

			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (!isViewAdded(panelView)) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
							container.addView(panelView, params);
						}
					}
				});
			}
		}
	}

	public void changePanelVisibility(final boolean shouldShow) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (panelView != null) {
					if (shouldShow) {
						panelView.setVisibility(View.VISIBLE);
					} else {
						panelView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * Uses the context passed in, not the bridge's stored one.
	 */
	public int getFeedButtonDefaultSize(Context context) {
		return FeedButton.getDefaultButtonSize(context);
	}
}
