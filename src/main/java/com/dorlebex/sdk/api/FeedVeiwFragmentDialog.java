/*
 * Shows a full-screen feed of content items in a dialog fragment built around a FeedFullVeiw,
 * which receives the ContentData and close listener whether they are set before or after the view
 * exists. openDialog shows the dialog under TAG and logs a widget view event. closeDialog, also
 * reached through the back key, asks the activity to return to its recorded orientation and then
 * dismisses. On first creation the fragment records the current orientation and lets the activity
 * rotate freely with the sensor; that value and the content data survive recreation through the
 * saved-state bundle. onResume and onPause bracket each visible period with activity start and end
 * events that share mEventID.
 */
package com.dorlebex.sdk.api;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.AbstractContentPanel;
import com.dorlebex.sdk.api.ui_views.FeedFullVeiw;

public class FeedVeiwFragmentDialog extends DialogFragment
{
	public static final String TAG = FeedVeiwFragmentDialog.class.getSimpleName();

	private static final String SAVE_DATA_INSTANCE_KEY = "SAVE_DATA_INSTANCE_KEY";
	private static final String SAVE_ORIGINAL_ORIENTATION_KEY = "SAVE_ORIGINAL_ORIENTATION_KEY";

	private ContentData mContentData = null;
	private FeedFullVeiw mFeedFullVeiw;
	/**
	 * Configuration orientation recorded before the activity was switched to sensor rotation;
	 * restoreUserOriginalOrientation maps it back to a requested orientation.
	 */
	private int mCurrentOrientationState;
	/**
	 * Id returned by activityStart in onResume and handed back to activityEnd in onPause.
	 */
	private long mEventID;
	/**
	 * Kept so that a listener set before onCreateView can be attached once the view is built.
	 */
	private android.view.View.OnClickListener mCloseBtnClickListener = null;
	private boolean mImpressionServed;

	protected static FeedVeiwFragmentDialog newInstance()
	{

		FeedVeiwFragmentDialog fragment = new FeedVeiwFragmentDialog();

		return fragment;
	}

	public FeedVeiwFragmentDialog()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int style = android.support.v4.app.DialogFragment.STYLE_NO_FRAME, theme = 16973834;
		setStyle(style, theme);
		setCancelable(true);

		// On recreation the saved value is used because the current orientation may already be the
		// rotated one. For example, if portrait was recorded and the device turned to landscape
		// while the dialog was shown, re-reading the configuration would record landscape.
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_ORIGINAL_ORIENTATION_KEY))
		{
			mCurrentOrientationState = savedInstanceState.getInt(SAVE_ORIGINAL_ORIENTATION_KEY);
		}
		else
		{
			mCurrentOrientationState = getResources().getConfiguration().orientation;
			// Done only on first creation, after the original orientation has been captured, so
			// the dialog can rotate freely.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		mImpressionServed = false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Enter/exit animation
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.windowAnimations = R.style.FullViewInOutAnimation;

		dialog.setOnKeyListener(new Dialog.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Only key-down is handled, but onKey returns true for every event, so the dialog
				// consumes all keys. Back first hides an open about page, and only a later back
				// closes the dialog.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (keyCode)
					{
					case KeyEvent.KEYCODE_BACK:

						if ((mFeedFullVeiw != null) && (mFeedFullVeiw.getViewBottomBar().isAboutPageVisible()))
							mFeedFullVeiw.getViewBottomBar().hideAboutPage();
						else
							closeDialog(getFragmentManager());

						break;
					}
				}

				return true;
			}
		});

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Data set through setContentData takes precedence. The bundle copy is used only while the
		// field is still null, as after the fragment is recreated.
		if ((mContentData == null) && (savedInstanceState != null) && (savedInstanceState.containsKey(SAVE_DATA_INSTANCE_KEY)))
		{
			mContentData = (ContentData) savedInstanceState.get(SAVE_DATA_INSTANCE_KEY);
		}

		mFeedFullVeiw = new FeedFullVeiw(getActivity());

		mFeedFullVeiw.setOnContentItemClickListener(new AbstractContentPanel.IOnContentItemClickListener()
		{
			@Override
			public void onItemClick(final ContentItem contentItem, int postion)
			{
				// Items with no content type, or typed NONE, are ignored; the others go to
				// ContentExecutionHandler with the feed widget type and the tapped position.
				if ((contentItem != null) && (contentItem.getContentType() != null) && (contentItem.getContentType() != ContentType.NONE))
					ContentExecutionHandler.handleClick(getActivity(), contentItem, WidgetType.WIDGET_TYPE_FEED.getStringValue(), null, postion, true, null);
			}
		});

		mFeedFullVeiw.setOnCloseButtonClickListenr(mCloseBtnClickListener);

		mFeedFullVeiw.setContentDataAndRefresh(mContentData);

		return mFeedFullVeiw;
	}

	protected void setContentData(ContentData contentData)
	{
		this.mContentData = contentData;
	}

	protected void setOnCloseButtonClickListenr(android.view.View.OnClickListener clickListenr)
	{
		mCloseBtnClickListener = clickListenr;

		// A view that is already built needs the new listener now; otherwise onCreateView applies
		// the stored one.
		if (mFeedFullVeiw != null)
		{
			mFeedFullVeiw.setOnCloseButtonClickListenr(mCloseBtnClickListener);
		}
	}

	/***
	 * Shows the feed dialog if the SDK is initialised.
	 * 
	 */
	protected void openDialog(FragmentManager fragmentManager)
	{
		// While the SDK is not initialised, nothing is shown and no event is logged.
		if (DorlebexSDK.isInitialised())
		{
			FragmentTransaction ft = fragmentManager.beginTransaction();

			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			// If a fragment is already registered under TAG, this instance is not shown; otherwise
			// it is shown under TAG unless it is already added. The view event is logged in both
			// cases.
			Fragment prev = fragmentManager.findFragmentByTag(TAG);

			if (prev != null)
			{
				ft.remove(prev);
			}
			else
			{
				if (!this.isAdded())
				{
					ft.addToBackStack(null);
					this.show(fragmentManager, TAG);
				}
			}
			EventManager.getInstance(getActivity()).logEvent(getActivity(), WidgetType.WIDGET_TYPE_FEED.getStringValue(), null, EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content", "Widget View", null);
		}
	}

	protected void closeDialog(FragmentManager fragmentManager)
	{
		FragmentTransaction ft = fragmentManager.beginTransaction();

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

		Fragment prev = fragmentManager.findFragmentByTag(TAG);

		if (prev != null)
		{
			ft.remove(prev);
		}

		// Runs before dismissing; it makes no request when the activity is gone or finishing.
		restoreUserOriginalOrientation();

		if (this != null)
		{
			// The state-loss variant lets the dialog close even after onSaveInstanceState, where a
			// plain dismiss would throw.
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Both keys are written only when content data exists. Without it the orientation is not
		// saved, so a recreated fragment records the then-current orientation as it would on first
		// creation.
		if (mContentData != null)
		{
			outState.putSerializable(SAVE_DATA_INSTANCE_KEY, mContentData);
			outState.putInt(SAVE_ORIGINAL_ORIENTATION_KEY, mCurrentOrientationState);
		}
	}

	@Override
	public void onPause()
	{
		EventManager.getInstance(getContext()).activityEnd(getContext(), EventManager.LOG_CRITICAL_LEVEL, mEventID);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mEventID = EventManager.getInstance(getContext()).activityStart(getContext(), EventManager.LOG_CRITICAL_LEVEL, "FeedViewDialog");
	}

	private void restoreUserOriginalOrientation()
	{
		if ((getActivity() != null) && (!getActivity().isFinishing()))
		{
			// Each recorded orientation is kept but may flip with the sensor; for example,
			// portrait becomes SENSOR_PORTRAIT, which also allows reverse portrait. Any other
			// value leaves the requested orientation unchanged.
			switch (mCurrentOrientationState)
			{
			case Configuration.ORIENTATION_UNDEFINED:
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			}
		}
	}

}
