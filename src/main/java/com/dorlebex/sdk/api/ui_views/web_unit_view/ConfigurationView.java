/*
 * A plain View that turns window focus and detach events into a single visibility flag for a
 * listener, and logs configuration and visibility changes. Focus changes pass the new focus value
 * on, and detaching from the window always reports false. Configuration, view visibility and
 * window visibility changes are only logged. With a null listener, every callback only logs.
 */
package com.dorlebex.sdk.api.ui_views.web_unit_view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

public class ConfigurationView extends View {

	private final String tag = ConfigurationView.class.getSimpleName();
	/**
	 * Optional; every call on it is guarded by a null check, so passing null is allowed.
	 */
	private ConfigurationViewInterface listener;

	/**
	 * ConfigurationView is a View to be able to access the
	 * configurations states and apply appropriate action.
	 * 
	 * @param context
	 */
	public ConfigurationView(Context context,
			ConfigurationViewInterface listener) {
		super(context);

		this.listener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Detaching always reports false, so the listener hears the view is gone even if no
		// focus-loss event came first.
		if (listener != null)
			listener.onViewVisibilityChanged(false);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DorlebexDebugSettings.logDebug(tag, "*** onConfigurationChanged ***");
		// Any orientation other than landscape, including undefined or square, is logged as
		// PORTRAIT.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DorlebexDebugSettings.logDebug(tag, "New configuration: LANDSCAPE");
		} else {
			DorlebexDebugSettings.logDebug(tag, "New configuration: PORTRAIT");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		DorlebexDebugSettings.logDebug(tag, "*** onWindowFocusChanged ***");

		DorlebexDebugSettings.logDebug(tag,
				"Has window focus = " + Boolean.toString(hasWindowFocus));

		// The boolean is passed on unchanged, so gaining focus reports true and losing it reports
		// false.
		if (listener != null)
			listener.onViewVisibilityChanged(hasWindowFocus);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		DorlebexDebugSettings.logDebug(tag, "*** onVisibilityChanged ***");
		// Logged as the raw int constant, for example 0 for VISIBLE or 8 for GONE.
		DorlebexDebugSettings.logDebug(tag, "Visibility = " + String.valueOf(visibility));

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		DorlebexDebugSettings.logDebug(tag, "*** onWindowVisibilityChanged ***");
		DorlebexDebugSettings.logDebug(tag, "Visibility = " + String.valueOf(visibility));
	}

	/**
	 * Single callback receiving true when the view gains window focus, and false when it loses
	 * focus or is detached.
	 */
	public interface ConfigurationViewInterface {
		public void onViewVisibilityChanged(boolean newState);
	}
}
