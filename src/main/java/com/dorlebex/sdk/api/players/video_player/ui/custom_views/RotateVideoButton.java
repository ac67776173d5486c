/*
 * Shows which way the screen would rotate and records it in a flag. In portrait the button shows
 * the landscape icon and marks the next action as going full screen; in any other orientation it
 * does the reverse. updateIcon reads the orientation at the moment it is called, so it must run
 * again after a rotation for the icon and the flag to match.
 */
package com.dorlebex.sdk.api.players.video_player.ui.custom_views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorlebex.sdk.api.R;

public class RotateVideoButton extends ImageView {

    private boolean openInFullScreen;

    public RotateVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // In the layout editor the portrait icon replaces whatever updateIcon chose.
        if (isInEditMode())
            setImageResource(R.drawable.rotate_to_portrait);
    }

    private void init() {
        updateIcon();
    }

    public void updateIcon() {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setImageResource(R.drawable.rotate_to_landscape);
            openInFullScreen = true;
        } else {
            setImageResource(R.drawable.rotate_to_portrait);
            openInFullScreen = false;
        }
    }

    public boolean getIsOpenInFullScreen() {
        return openInFullScreen;
    }
}
