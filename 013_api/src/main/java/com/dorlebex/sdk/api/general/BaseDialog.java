/*
 * Dialog base that ties its display to a calling Activity. openDialog shows the window and
 * closeDialog dismisses it, and each acts only while that Activity is not finishing; the inherited
 * show() is replaced by a logged refusal. When orientation changes are allowed, openDialog saves
 * the Activity's current orientation and switches it to sensor rotation, and closeDialog restores
 * it before dismissing. setContentView with a ViewGroup appends an invisible helper view that
 * forwards its configuration, focus and visibility callbacks to four protected hooks that
 * subclasses may override. The open time is recorded so getTotalDisplayDuration can report elapsed
 * whole seconds.
 */
package com.dorlebex.sdk.api.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

public class BaseDialog extends Dialog {
    private final String TAG = BaseDialog.class.getSimpleName();
    /**
     * Set from the constructor's Context, so every constructor requires an Activity; any other
     * Context fails the cast with a ClassCastException.
     */
    protected Activity mCallingActivity = null;
    /**
     * Holds a Configuration orientation saved by saveUserOriginalOrientation; -1 means nothing has
     * been saved, and restoreUserOriginalOrientation then leaves the Activity's orientation alone.
     */
    protected int mCurrentOrientationState = -1;

    private boolean mIsAllowedToChangeOrientation;
    /**
     * Holds the System.currentTimeMillis() value taken just before openDialog last showed the
     * window, not a length of time.
     */
    private long mDisplayDuration;

    public BaseDialog(Context context) {
        super(context);
        mCallingActivity = (Activity) context;

    }


    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mCallingActivity = (Activity) context;
    }

    public BaseDialog(Context context, int theme, boolean isAllowedToChangeOrientation) {
        super(context, theme);
        mIsAllowedToChangeOrientation = isAllowedToChangeOrientation;
        mCallingActivity = (Activity) context;

    }


    public void openDialog() {

        if (mCallingActivity != null && !mCallingActivity.isFinishing()) {


            // The window is made non-focusable and given the Activity's system UI visibility
            // before it is shown, so it appears with the same system bar state; focusability is
            // given back only after super.show().
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // Set System UI flags - identical to that of calling activity
            getWindow().getDecorView().setSystemUiVisibility(mCallingActivity.getWindow().getDecorView().getSystemUiVisibility());

            mDisplayDuration = System.currentTimeMillis();
            super.show();

            // Clearing the flag changes the window attributes, and updateViewLayout pushes them to
            // the already attached decor view so the dialog can now receive focus and input.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            WindowManager wm = (WindowManager) mCallingActivity.getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());


            // The orientation is saved before the new request replaces it, so closeDialog can put
            // the Activity back.
            if (mIsAllowedToChangeOrientation) {
                saveUserOriginalOrientation();
                mCallingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }


        }

    }


    public void closeDialog() {
        if (mCallingActivity != null && !mCallingActivity.isFinishing()) {

            // Restoring happens before dismiss, under the same check that the Activity is still
            // alive.
            if (mIsAllowedToChangeOrientation) {
                restoreUserOriginalOrientation();
            }

            dismiss();


        }
    }

    /*
     * For Internal Use
     * 
     * Don't use this method.
     */
    @Override
    public void show() {

        // Never shows the window; it only logs the DialogException message, and that log appears
        // only when SDKLogger.IS_DEBUG_MODE is true.
        try {
            throw new DialogException();
        } catch (Exception ex) {
            SDKLogger.printErrorLog(TAG, "Error when trying to open dialog: " + ex.getMessage());
        }
    }

    private class DialogException extends Exception {
        private static final long serialVersionUID = 1L;

        @Override
        public String getMessage() {

            return "Don't use the show() method" + "\nUse openDialog() instead!";
        }

    }

    public int getTotalDisplayDuration() {
        // Integer division truncates: opened at 10,000 ms and asked at 12,700 ms gives 2.
        int totalTimeInSeconds = (int) ((System.currentTimeMillis() - mDisplayDuration) / 1000);

        return totalTimeInSeconds;
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Only this overload installs the helper; a view that is not a ViewGroup gets no helper,
        // so the four hooks are never called.
        initConfigurationHelperView(view);
    }

    private void initConfigurationHelperView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) view;

            ConfigurationHelperView configurationHelperView = new ConfigurationHelperView(getContext());
            v.addView(configurationHelperView);

        }


    }


    /**
     * Called with true for portrait and for any orientation that is not landscape, including
     * undefined.
     */
    protected void onDialogOrientationChange(boolean isPortrait) {

    }

    protected void onDialogFocusChange(boolean hasFocus) {

    }

    protected void onDialogVisibilityChange(int visability) {

    }

    protected void onDialogWindowVisibilityChange(boolean visability) {

    }


    private class ConfigurationHelperView extends View {


        public ConfigurationHelperView(Context context) {
            super(context);

        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                onDialogOrientationChange(false);
            } else {
                onDialogOrientationChange(true);
            }
        }


        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            onDialogFocusChange(hasWindowFocus);
        }


        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            onDialogVisibilityChange(visibility);
        }


        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);

            if (visibility == View.VISIBLE) {
                onDialogWindowVisibilityChange(true);
            } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
                onDialogWindowVisibilityChange(false);
            }
        }
    }

    public void restoreUserOriginalOrientation() {
        if (mCallingActivity != null && !mCallingActivity.isFinishing()) {
            // Maps the saved Configuration orientation to a sensor-based request, so rotation
            // stays possible within the saved orientation; -1 matches no case and changes nothing.
            switch (mCurrentOrientationState) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    mCallingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;

                case Configuration.ORIENTATION_PORTRAIT:
                    mCallingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;

                case Configuration.ORIENTATION_UNDEFINED:
                    mCallingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;


            }
        }
    }


    public void saveUserOriginalOrientation() {
        if (mCallingActivity != null && !mCallingActivity.isFinishing()) {
            // Overwrites any earlier saved value, so a second openDialog before closing keeps
            // whatever orientation is current at that second call.
            mCurrentOrientationState = mCallingActivity.getResources().getConfiguration().orientation;
        }
    }


}
