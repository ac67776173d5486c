package com.dorlebex.sdk.api.ui_views.parental_lock;

/**
 * Reports that asset loading ended; success is false when the load failed.
 */
public interface AssetView$IOnAssetLoadedListener {
	void onAssetLoaded(boolean success);
}
