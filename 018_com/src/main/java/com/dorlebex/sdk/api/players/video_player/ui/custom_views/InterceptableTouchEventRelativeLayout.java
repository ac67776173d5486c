/*
 * A RelativeLayout whose touch interception is switched by a boolean flag set from outside; while
 * the flag is true, the layout takes touch gestures away from its children.
 */
package com.dorlebex.sdk.api.players.video_player.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptableTouchEventRelativeLayout extends RelativeLayout {

    private boolean interceptTouchEvent;

    // Constructors ----------------------------------------------------------------------------------------

    public InterceptableTouchEventRelativeLayout(Context context) {
        super(context);
    }

    public InterceptableTouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Override methods ------------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Returning true makes Android send the rest of the gesture to this layout's onTouchEvent
        // and cancel it for the child; the flag starts false, so children get touches by default.
        return interceptTouchEvent;
    }

    // Public methods --------------------------------------------------------------------------------------

    public void setIsInterceptTouchEvent(boolean value) {

        interceptTouchEvent = value;
    }

    public boolean getIsInterceptTouchEvent() {

        return interceptTouchEvent;
    }

}
