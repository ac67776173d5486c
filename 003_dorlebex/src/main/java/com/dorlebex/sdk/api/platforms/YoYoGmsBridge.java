/*
 * Binds a BasePlatformsBridge to an Activity and gives every feed, panel, banner, flexi-view and
 * player callback it overrides an empty body, so none of these events triggers any action here.
 * Any other behaviour comes from BasePlatformsBridge, which receives the Activity through the
 * constructor.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;


public class YoYoGmsBridge extends BasePlatformsBridge {

    /**
     * Passes the Activity to the base constructor; nothing is stored in this class.
     */
    public YoYoGmsBridge(Activity currentContext) {
        super(currentContext);
    }


    @Override
    public void onClbkFeedDismissView() {
    }

    @Override
    public void onClbkFeedReadyToShow() {
    }


    @Override
    public void onClbkFeedViewReady() {
    }


    @Override
    public void onClbkPanelViewCollapsed() {
    }


    @Override
    public void onClbkPanelViewReady() {
    }


    @Override
    public void onClbkPanelViewExpanded() {
    }


    @Override
    public void onClbkBannerViewReady() {

    }


    @Override
    public void onClbkBannerViewShow() {

    }


    @Override
    public void onClbkBannerViewHide() {

    }


    @Override
    public void onClbkBannerContentLoaded() {
    }


    @Override
    public void onClbkBannerContentLoadFailed() {
    }


    @Override
    public void onClbkFlexiViewReady() {
    }


    @Override
    public void onClbkFlexiViewHidden() {
    }


    @Override
    public void onClbkFlexiViewVisible() {
    }


    @Override
    public void onClbkPlayerOpened() {
    }


    @Override
    public void onClbkPlayerClosed() {
    }

}
