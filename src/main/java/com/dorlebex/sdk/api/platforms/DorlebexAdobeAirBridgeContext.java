/*
 * Bridges Adobe AIR native-extension calls into Java: the AIR runtime asks this context for its
 * function table, then routes each ActionScript call by its string key to the matching FREFunction
 * object. The keys are grouped by feature: SDK setup, feed button, panel, banner, flexi view,
 * interstitial and toast logging. No state is held between calls, and the table is rebuilt on
 * every request.
 */
package com.dorlebex.sdk.api.platforms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.util.HashMap;
import java.util.Map;

class DorlebexAdobeAirBridgeContext extends FREContext {

    /**
     * Log tag used when reporting context lifecycle events.
     */
    public static final String TAG = "VolumeExtensionContext";

    /**
     * Each FK_ value is the exact name ActionScript passes when calling into this extension.
     * Changing one without changing the ActionScript side leaves that call with no function to
     * run.
     */
    private static final String FK_INIT_SDK = "initSdk";

    private static final String FK_ADD_FEED_BUTTON = "addFeedButton";
    private static final String FK_ADD_FEED_BUTTON_WITH_SIZE = "addFeedButtonWithSize";
    private static final String FK_SHOW_FEED_VIEW = "showFeedView";
    private static final String FK_DISMISS_FEED_VIEW = "dismissFeedView";

    private static final String FK_ADD_PANEL = "addPanelView";
    private static final String FK_CHANGE_FEED_VISIBILITY = "changeFeedButtonVisibility";
    private static final String FK_CHANGE_PANEL_VISIBILITY = "changePanelVisibility";
    private static final String FK_COLLAPSE_PANEL = "collapsePanelView";
    private static final String FK_EXPAND_PANEL = "expandPanelView";
    private static final String FK_SET_PANEL_VIEW_COLOR = "setPanelViewColor";
    private static final String FK_IS_PANEL_EXPANDED = "isPanelExpanded";

    private static final String FK_ADD_BANNER_VIEW = "addBannerView";
    private static final String FK_CHANGE_BANNER_POSITION = "changeBannerPosition";
    private static final String FK_SHOW_BANNER_VIEW = "showBannerView";
    private static final String FK_HIDE_BANNER_VIEW = "hideBannerView";

    private static final String FK_ADD_FLEXI_VIEW = "addFlexiView";
    private static final String FK_SHOW_FLEXI_VIEW = "showFlexiView";
    private static final String FK_HIDE_FLEXI_VIEW = "hideFlexiView";
    private static final String FK_GET_IS_FLEXI_VIEW_VISIBLE = "getIsFlexiViewVisible";
    private static final String FK_SET_FLEXI_DRAGGABLE = "setFlexiDraggable";
    private static final String FK_SET_FLEXI_CLOSABLE = "setFlexiClosable";

    private static final String FK_SHOW_INTERSTITIAL = "showInterstitial";
    private static final String FK_PRINT_TOAST_LOG = "printToastLog";

    @Override
    public void dispose() {
        SDKLogger.printDebbugLog(TAG, "Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Each call builds a fresh map with fresh function objects, so nothing is shared between
        // contexts. Because every key is distinct, no put overwrites an earlier entry.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        functions.put(FK_INIT_SDK, new initSdk());

        functions.put(FK_ADD_FEED_BUTTON, new addFeedButton());
        functions.put(FK_ADD_FEED_BUTTON_WITH_SIZE, new addFeedButtonWithSize());
        functions.put(FK_SHOW_FEED_VIEW, new showFeedView());
        functions.put(FK_DISMISS_FEED_VIEW, new dismissFeedView());

        functions.put(FK_ADD_PANEL, new addPanelView());
        functions.put(FK_CHANGE_FEED_VISIBILITY, new changeFeedButtonVisibility());
        functions.put(FK_CHANGE_PANEL_VISIBILITY, new changePanelVisibility());
        functions.put(FK_COLLAPSE_PANEL, new collapsePanelView());
        functions.put(FK_EXPAND_PANEL, new expandPanelView());
        functions.put(FK_SET_PANEL_VIEW_COLOR, new setPanelViewColor());
        // The key isPanelExpanded is served by a getPanelState instance, so the key and class name
        // differ; keep this pairing when renaming either one.
        functions.put(FK_IS_PANEL_EXPANDED, new getPanelState());

        functions.put(FK_ADD_BANNER_VIEW, new addBannerView());
        functions.put(FK_CHANGE_BANNER_POSITION, new changeBannerViewPosition());
        functions.put(FK_SHOW_BANNER_VIEW, new showBannerView());
        functions.put(FK_HIDE_BANNER_VIEW, new hideBannerView());

        functions.put(FK_ADD_FLEXI_VIEW, new addFlexiView());
        functions.put(FK_SHOW_FLEXI_VIEW, new showFlexiView());
        functions.put(FK_HIDE_FLEXI_VIEW, new hideFlexiView());
        functions.put(FK_GET_IS_FLEXI_VIEW_VISIBLE, new getIsFlexiViewVisible());
        functions.put(FK_SET_FLEXI_DRAGGABLE, new setFlexiDraggable());
        functions.put(FK_SET_FLEXI_CLOSABLE, new setFlexiClosable());

        functions.put(FK_SHOW_INTERSTITIAL, new showInterstitial());
        functions.put(FK_PRINT_TOAST_LOG, new printToastLog());

        // The runtime uses this map to look up each function by its key.
        return functions;
    }
}
