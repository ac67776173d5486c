/*
 * Keeps a deprecated banner view usable in layouts. The constructors only pass through to
 * RelativeLayout, and every method, the event handler included, has an empty body, so nothing is
 * loaded or shown.
 */
package com.dorlebex.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

import org.greenrobot.eventbus.Subscribe;

/**
 *
 * This class is deprecated; all of its API calls do nothing.
 *
 */
@Deprecated
public class DorlebexBanner extends RelativeLayout {

	public static final String TAG = DorlebexBanner.class.getSimpleName();

	public DorlebexBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DorlebexBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DorlebexBanner(Context context) {
		super(context);
	}

	@Deprecated
	public void setDorlebexPlayerListener(DorlebexPlayerListener playerListener) {

	}

	@Deprecated
	public void setIsSmartBanner(boolean isSmartBanner) {

	}

	@Deprecated
	public synchronized void showBanner() {
	}

	@Deprecated
	public void hideBanner() {
	}

	/**
	 * Annotated for EventBus but empty, and nothing in this class registers it.
	 */
	@Subscribe
	public void onHandleEvent(EventMessage eventMsg) {
	}

	@Deprecated
	public void setDorlebexBannerListener(DorlebexBannerListener bannerListener) {
	}

	/**
	 * Both lifecycle overrides only call super, so attaching and detaching behave exactly as for a
	 * plain RelativeLayout.
	 */
	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
	}

}
