/*
 * A RelativeLayout bar made of a blue background strip, an exit button pinned to the right, a
 * parental lock button to its left and a title view. Package-private listener classes read and
 * write this bar's package-private fields. exitInProgress is shared by the exit path and the lock
 * path, so exit clicks are ignored while the parental dialog is open. TopBarLayoutListener uses
 * lockEnabled and both button fields to drop the buttons in after layout. An exit click ends in
 * DorlebexTopBarListener.onExitClicked.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import org.json.JSONObject;

/**
 * Back navigation bar
 */

public class DorlebexTopBar extends RelativeLayout {

    /**
     * Created in addExitButton; its id anchors the lock button's LEFT_OF rule.
     */
    ExitButton exitButton;

    ParentalLockButton lockButton;

    private DorlebexTopBarListener topBarListener;

    /**
     * True while an exit click is being handled or the parental dialog is open; button clicks and
     * touches on the bar itself are ignored meanwhile. The exit handler clears it itself, and
     * ParentalDialogCloseListener.onCloseDialog clears it for the lock path.
     */
    boolean exitInProgress;

    private TitledImageLayout titleView;

    private JSONObject styleConfig;

    /**
     * Passed unchanged as the log id of the events this bar and LockButtonClickListener send to
     * EventManager.
     */
    String logId;

    /**
     * Taken from the optional style_id key; stays null when config is null or the key is absent.
     */
    String styleId = null;

    /**
     * Read by TopBarLayoutListener after layout: the lock button is animated back into view only
     * when this is true.
     */
    boolean lockEnabled;

    /**
     * Instantiates a new dorlebex top bar.
     *
     * @param context   the context
     * @param alternate Set alternative UI
     * @param logId     the log id
     * @param config    style config to determine ui
     */
    public DorlebexTopBar(Context context, boolean alternate, String logId, JSONObject config) {
        super(context);
        this.logId = logId;
        styleConfig = config;

        if (config != null) {
            styleId = config.optString("style_id", null);
        }

        setupLayout(alternate);
    }

    private void setupLayout(boolean alternate) {

        // Registers the layout callback before the buttons exist; it reads exitButton and
        // lockButton only when it fires after layout, by which time the calls below have set them.
        setupTouchBlocking();
        // Added first so the later children draw on top of it; its height is 118 scaled units,
        // e.g. 236 px with a scale factor of 2.
        addBackground();
        // The exit button must be added and given an id before the lock button, whose LEFT_OF rule
        // uses that id.
        addExitButton(alternate);
        addLockButton();
        addTitleView();
    }

    private void setupTouchBlocking() {

        this.setOnTouchListener(new OnTouchListener() {

            // Swallow touches while an exit or lock action is in progress
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the touch events delivered to the bar while
                // exitInProgress is set.
                return exitInProgress;
            }
        });

        // After the first layout, TopBarLayoutListener hides both buttons and drops them back in
        // with a delay.
        Utils.whenLayoutFinished(this, new TopBarLayoutListener(this));

    }

    private void addBackground() {
        float scaleFactor = DisplayUtils.getScaleFactor(this.getContext());
        View background = new View(this.getContext());
        background.setBackgroundColor(Color.parseColor("#04a0e1"));
        this.addView(background, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (118 * scaleFactor)));
    }

    private void addTitleView() {

        titleView = new TitledImageLayout(this.getContext(), null);

        RelativeLayout.LayoutParams tLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, tLayout);

        // The title colour is set only when a style config was given, but the colour itself is not
        // read from the config.
        if (styleConfig != null) {

            int textColor = Color.parseColor("#04a0e1");

            titleView.setTitleColor(textColor);
        }
    }

    private void addLockButton() {
        // Enabled by default; setLockVisible can turn it off.
        lockEnabled = true;

        lockButton = new ParentalLockButton(this.getContext(), null, null, new LockButtonClickListener(this));

        lockButton.setId(Utils.nextId());

        // The button starts in the lock state currently stored for this context.
        boolean lockState = ParentalLockDialog.isParentalLockActive(this.getContext());

        lockButton.setIsLockActive(lockState);

        LayoutParams lockParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lockParams.addRule(LEFT_OF, exitButton.getId());
        float scaleFactor = DisplayUtils.getScaleFactor(this.getContext());
        lockParams.rightMargin = (int) (5 * scaleFactor);

        this.addView(lockButton, lockParams);
    }

    private void addExitButton(boolean alternate) {
        exitButton = new ExitButton(this.getContext(), null, null, new ExitButton.ExitButtonListener() {

            @Override
            public void onClickStarted() {

            }

            @Override
            public void onClickEnd() {
                // Ignored while the parental dialog is open or another exit click is being
                // handled.
                if (exitInProgress == false) {

                    exitInProgress = true;
                    // Logged before the listener is notified, so the event is sent even when no
                    // listener is set.
                    EventManager.getInstance(DorlebexTopBar.this.getContext()).logEvent(DorlebexTopBar.this.getContext(), logId, styleId, EventManager.LOG_NORMAL_LEVEL, null, "SDK",
                            "Click", "Exit");

                    // onExitClicked receives null, not the button view.
                    if (topBarListener != null)
                        topBarListener.onExitClicked(null);
                    // Cleared as soon as the listener returns, so the guard only blocks re-entry
                    // during the listener call.
                    exitInProgress = false;
                }

            }
        }, alternate);
        exitButton.setId(Utils.nextId());

        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        float scaleFactor = DisplayUtils.getScaleFactor(this.getContext());
        buttonParams.rightMargin = (int) (5 * scaleFactor);

        this.addView(exitButton, buttonParams);
    }

    /**
     * Sets the dorlebex top bar listener.
     * 
     * @param listener
     *            the new dorlebex top bar listener
     */
    public void setDorlebexTopBarListener(DorlebexTopBarListener listener) {
        this.topBarListener = listener;
    }

    /**
     * Sets the title.
     * 
     * @param text
     *            the new title
     */
    public void setTitle(String text) {
        if (titleView != null) {
            titleView.setTitle(text);
            invalidate();

        }
    }

    /**
     * set background of top bar
     * 
     * @param color
     *            the new top bar background color
     */
    public void setTopBarBackgroundColor(int color) {
    }

    /**
     * show/hide parental lock button
     * 
     * @param shouldEnable
     *            whether the lock button is visible
     */
    public void setLockVisible(boolean shouldEnable) {
        // Called before the first layout finishes, false also stops TopBarLayoutListener from
        // animating the lock button back in.
        lockEnabled = shouldEnable;

        // INVISIBLE keeps the lock button's space in the layout.
        if (shouldEnable)
            lockButton.setVisibility(VISIBLE);
        else
            lockButton.setVisibility(INVISIBLE);

    }

    /**
     * The listener interface for receiving dorlebexTopBar events.
     */
    public interface DorlebexTopBarListener {

        /**
         * On exit button click.
         * 
         * @param exitButton
         *            the exit button
         */
        public void onExitClicked(View exitButton);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In portrait, any running animation is cleared and the vertical offset reset, returning
        // the bar to its laid-out position.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.clearAnimation();
            this.setTranslationY(0);
        }

    }
}
