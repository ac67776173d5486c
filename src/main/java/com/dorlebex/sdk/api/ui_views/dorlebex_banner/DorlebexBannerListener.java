package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

/**
 * Defines the callback methods for the banner view
 */
public interface DorlebexBannerListener
{
    /**
     * Called when the banner web view has been added to the banner layout
     */
    void onBannerViewAdded();

    /**
     * Called once the banner has been loaded and is ready to be shown
     */
    void onBannerReady();

    /**
     * Called whenever any unexpected error has occured
     */
    void onBannerError(String errorMsg);

    /**
     * Called when the banner loaded but the server had no offers to show
     */
    void onBannerNoOffers();

    /**
     * Called when the banner closes, either through a hide requested by the app or a close sent
     * from the web content.
     */
    void onBannerClose();
}
