/*
 * A RelativeLayout whose interception of touches meant for its children is a switch set at run
 * time. The flag starts false, so children receive touches until setIsInterceptTouchEvent(true) is
 * called.
 */
package com.dorlebex.sdk.api.players.video_player.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptableTouchEventRelativeLayout extends RelativeLayout {

	private boolean mIsInterceptTouchEvent;

	public InterceptableTouchEventRelativeLayout(Context context) {
		super(context);
	}

	public InterceptableTouchEventRelativeLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	private void initView() {
		mIsInterceptTouchEvent = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true diverts the rest of the gesture from the child to this layout's own
		// onTouchEvent.
		return mIsInterceptTouchEvent;
	}

	public void setIsInterceptTouchEvent(boolean isInterceptTouchEvent) {
		mIsInterceptTouchEvent = isInterceptTouchEvent;
	}

	public boolean getIsInterceptTouchEvent() {
		return mIsInterceptTouchEvent;
	}

}
