/*
 * Shows sponsored feed content in a full-screen dialog built around FeedFullVeiw. Opening requires
 * the SDK to be initialised and logs a widget-view event. onCreate remembers the activity's
 * orientation and unlocks rotation to the sensor; closing clears the content and turns the
 * remembered orientation back into a sensor-based request. Content data and the close listener can
 * be set before or after onCreate: each is held in a field and passed to the view once it exists.
 * Both content and orientation go into the instance-state bundle and are read back in onCreate.
 */
package com.dorlebex.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.AbstractContentPanel;
import com.dorlebex.sdk.api.ui_views.FeedFullVeiw;

class FeedViewDialog extends BaseDialog {

    private static final String SAVE_DATA_INSTANCE_KEY = "SAVE_DATA_INSTANCE_KEY";
    private static final String SAVE_ORIGINAL_ORIENTATION_KEY = "SAVE_ORIGINAL_ORIENTATION_KEY";
    private ContentData mContentData = null;
    private FeedFullVeiw mFeedFullVeiw;
    private boolean mImpressionServed;
    private IOnFeedViewEventListener mOnInterstitialViewEventListener;
    /**
     * Holds a Configuration orientation value, not an ActivityInfo request constant;
     * restoreUserOriginalOrientation converts it.
     */
    private int mCurrentOrientationState;
    private long mEventID;
    private View.OnClickListener mCloseBtnClickListener = null;

    public FeedViewDialog(final Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(true);
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Always true, so the dialog consumes every key event, including other keys and
                // ACTION_UP. The default back-key cancel never runs; this handler closes the
                // dialog instead.
                boolean result = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //If the about view is open close it
                        if (mFeedFullVeiw != null && mFeedFullVeiw.getViewBottomBar().isAboutPageVisible()) {
                            mFeedFullVeiw.getViewBottomBar().hideAboutPage();
                        } else {
                            if (mOnInterstitialViewEventListener != null) {
                                mOnInterstitialViewEventListener.onDismissView();
                            }
                            closeDialog();
                        }
                    }
                }
                return result;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the orientation captured at first creation is reused, rather than reading
        // the current one, which may already have rotated.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_ORIGINAL_ORIENTATION_KEY)) {
            mCurrentOrientationState = savedInstanceState.getInt(SAVE_ORIGINAL_ORIENTATION_KEY);

        } else {
            mCurrentOrientationState = activity.getResources().getConfiguration().orientation;
            // SENSOR lets the activity rotate freely while the dialog is open.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        mImpressionServed = false;
        // Restores saved data only when none was supplied through setContentData.
        if (mContentData == null && savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVE_DATA_INSTANCE_KEY)) {
                mContentData = (ContentData) savedInstanceState.get(SAVE_DATA_INSTANCE_KEY);
            }
        }
        mFeedFullVeiw = new FeedFullVeiw(activity);
        mFeedFullVeiw.setOnContentItemClickListener(new AbstractContentPanel.IOnContentItemClickListener() {
            @Override
            public void onItemClick(ContentItem contentItem, int postion) {
                // Items with no type, or with type NONE, are ignored; the rest go to
                // ContentExecutionHandler with the feed widget type and the tapped position.
                if (contentItem != null && contentItem.getContentType() != null
                        && contentItem.getContentType() != ContentType.NONE) {
                    ContentExecutionHandler.handleClick(activity, contentItem, WidgetType.WIDGET_TYPE_FEED.getStringValue(), null, postion, true, null);
                }
            }
        });
        // Applies the listener stored by setOnCloseButtonClickListenr, which may be null, because
        // the view does not exist until this point.
        mFeedFullVeiw.setOnCloseButtonClickListenr(mCloseBtnClickListener);
        mFeedFullVeiw.setContentDataAndRefresh(mContentData);
        setContentView(mFeedFullVeiw);
    }

    protected void setContentData(ContentData contentData) {
        mContentData = contentData;
        // Before onCreate there is no view, so the data waits in the field until onCreate passes
        // it on.
        if (mFeedFullVeiw != null) {
            mFeedFullVeiw.setContentDataAndRefresh(mContentData);
        }
    }

    protected void setOnCloseButtonClickListenr(View.OnClickListener clickListenr) {
        mCloseBtnClickListener = clickListenr;
        if (mFeedFullVeiw != null) {
            mFeedFullVeiw.setOnCloseButtonClickListenr(mCloseBtnClickListener);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // Both values are saved only when there is content. After closeDialog clears it, neither
        // key is written, and the next onCreate captures the orientation afresh.
        if (mContentData != null) {
            bundle.putSerializable(SAVE_DATA_INSTANCE_KEY, mContentData);
            bundle.putInt(SAVE_ORIGINAL_ORIENTATION_KEY, mCurrentOrientationState);
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void closeDialog() {
        // Cleared first, so any state saved after closing holds no content.
        mContentData = null;
        super.closeDialog();
        restoreUserOriginalOrientation();
    }

    @Override
    public void openDialog() {
        // Without an initialised SDK the call does nothing: no dialog opens and no event is
        // logged.
        if (DorlebexSDK.isInitialised()) {
            super.openDialog();
            EventManager.getInstance(activity).logEvent(activity, WidgetType.WIDGET_TYPE_FEED.getStringValue(), null, EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content", "Widget View", null);
        }
    }

    public void restoreUserOriginalOrientation() {
        // Skipped when there is no activity or it is finishing.
        if (activity != null && !activity.isFinishing()) {
            // Portrait maps to SENSOR_PORTRAIT and landscape to SENSOR_LANDSCAPE, so rotation
            // within that orientation is still allowed; any other value leaves the current request
            // unchanged. Example: opened in landscape, onCreate stores ORIENTATION_LANDSCAPE and
            // requests SENSOR; closing then requests SENSOR_LANDSCAPE.
            switch (mCurrentOrientationState) {
                case Configuration.ORIENTATION_UNDEFINED:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This listener receives onDismissView when a back press closes the dialog.
     */
    public void setOnInterstitialViewEventListener(IOnFeedViewEventListener onInterstitialViewEventListener) {
        mOnInterstitialViewEventListener = onInterstitialViewEventListener;
    }

}
