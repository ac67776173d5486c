/*
 * Dialog base class tied to the Activity behind its context. It must be opened with openDialog,
 * because show() only logs an error. openDialog shows the window without focus first and copies
 * the activity's system UI flags. When orientation locking was asked for, it also saves the
 * activity's requested orientation and switches it to sensor, and that saved value is put back on
 * dismiss, on detach or on demand. setContentView adds an extra DialogEventView to ViewGroup
 * content so that configuration, focus and visibility events reach overridable hooks.
 */
package com.dorlebex.sdk.api.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

public class BaseDialog extends Dialog {

    private final String tag = BaseDialog.class.getSimpleName();
    /**
     * Stays UNSPECIFIED until saveOrientation runs, so a restore before any open requests
     * unspecified orientation.
     */
    protected int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    protected Activity activity;
    private long showTimeMillis;
    /**
     * Set once in setup; when false, the dialog never touches the activity's orientation.
     */
    private boolean lockOrientation = false;


    public BaseDialog(Context context, int theme) {
        super(context, theme);
        setup(context, false);
    }

    public BaseDialog(Context context, int theme, boolean blockOrientation) {
        super(context, theme);
        setup(context, blockOrientation);
    }

    private void setup(Context context, boolean blockOrientation) {
        try {
            if (context != null) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else if (context instanceof ContextWrapper) {
                    // getBaseContext is cast to Activity; if it is not one, the ClassCastException
                    // is caught below and activity stays null, which makes openDialog and
                    // dismissDialog do nothing.
                    activity = (Activity) ((ContextWrapper) context).getBaseContext();
                }

            }
        } catch (Exception ignored) {
        }

        lockOrientation = blockOrientation;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // No restore happens when the activity is already finishing.
                if (activity != null && !activity.isFinishing()) {
                    if (lockOrientation) {
                        restoreOrientation();
                    }
                }
            }
        });

    }

    private class DialogException extends Exception {
        private final BaseDialog dialog;


        private DialogException() {
            dialog = BaseDialog.this;
        }


        @Override
        public String getMessage() {
            return "Don't use the show() method\n" +
                    "Use openDialog() instead!";
        }
    }

    public class DialogEventView extends View {
        private final BaseDialog dialog;

        public DialogEventView(Context context) {
            super(context);
            dialog = BaseDialog.this;
        }


        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Only landscape counts as landscape; portrait, square or undefined orientations all
            // report true.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                dialog.onPortraitChanged(false);
            else
                dialog.onPortraitChanged(true);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            dialog.onFocusChanged(hasWindowFocus);
        }

        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            dialog.onViewVisibilityChanged(visibility);
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            // VISIBLE maps to shown and GONE or INVISIBLE to hidden; no other value reaches the
            // hook.
            if (visibility == View.VISIBLE) {
                dialog.onWindowShownChanged(true);
            } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
                dialog.onWindowShownChanged(false);
            }
        }


    }

    private void addWatcherView(View view) {
        //Global event watcher
        if (view instanceof ViewGroup) {
            // Content that is not a ViewGroup gets no watcher, so the event hooks never fire for
            // it.
            ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.addView(new DialogEventView(getContext()));
        }
    }


    /**
     * Open Dialog
     */
    public void openDialog() {
        // Does nothing when the dialog is already showing, when no activity was resolved, or when
        // the activity is finishing.
        if (activity != null && !activity.isFinishing() && !isShowing()) {
            if (getWindow() != null) {
                // The window is made non-focusable before show and given the activity's system UI
                // visibility, so it first appears with the same UI flags without taking focus.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            }
            showTimeMillis = System.currentTimeMillis();
            super.show();
            if (getWindow() != null) {
                // Clearing the flag lets the dialog take input focus; updateViewLayout below
                // pushes the changed attributes to the window that is already added.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
            if (lockOrientation) {
                // Saved before the change, so the stored value is the activity's earlier request
                // and not SENSOR.
                saveOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * Close the dialog.
     */
    public void dismissDialog() {
        if (activity != null && !activity.isFinishing()) {
            this.dismiss();
        }
    }

    @Override
    public void show() {
        //don't use this, use openDialog() instead!
        try {
            // The exception is thrown only to be caught at once; its message is logged and the
            // dialog is not shown.
            throw new DialogException();
        } catch (Exception e) {
            DorlebexDebugSettings.log(tag, "Error when trying to open dialog: " + e.getMessage());
        }
    }

    /**
     * Called when the screen orientation changes.
     */
    protected void onPortraitChanged(boolean isPortrait) {
        // Passes on to onDialogOrientationChange, so a subclass that overrides only that older
        // hook still hears the change.
        onDialogOrientationChange(isPortrait);
    }

    protected void onFocusChanged(boolean hasFocus) {

    }

    protected void onViewVisibilityChanged(int v) {

    }

    protected void onWindowShownChanged(boolean visible) {
        onDialogWindowVisibilityChange(visible);
    }

    // Older versions' names, used by their dialogs.

    protected void onDialogOrientationChange(boolean isPortrait) {
    }

    protected void onDialogWindowVisibilityChange(boolean isVisible) {
    }

    public void closeDialog() {
        dismissDialog();
    }

    /** Puts back the orientation that openDialog changed; nothing when it changed none. */
    public void restoreUserOriginalOrientation() {
        if (lockOrientation) {
            restoreOrientation();
        }
    }

    /** Whether the dialog is ready to show; a dialog that waits for its assets says no until then. */
    public boolean getIsCanOpen() {
        return true;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        addWatcherView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        addWatcherView(view);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both this and the dismiss listener may restore, and each sets the same saved value.
        if (lockOrientation) {
            restoreOrientation();
        }
    }

    public void restoreOrientation() {
        activity.setRequestedOrientation(savedOrientation);
    }

    public void saveOrientation() {
        if (activity != null && !activity.isFinishing()) {
            // Left unchanged when the activity is missing or finishing, so the earlier saved value
            // is kept.
            savedOrientation = activity.getRequestedOrientation();
        }
    }
}
