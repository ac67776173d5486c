/*
 * Holds the JSON field names for view styles and turns server style templates into entries in
 * JsonCache. Each parse method takes a context and a template JSONObject and catches and logs any
 * exception; null input gives false, except in the global method, which always returns true. The
 * family panel and banner methods read the template cached under their key, pass it with the new
 * template to AssetUtil.downloadFirstAvailable for each asset key, and cache the new template only
 * when the required downloads return true. The interstitial method caches its template directly,
 * and the global method only sets the parental lock default.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;

import org.json.JSONObject;

/**
 * Util class for parsing style properties and loading the assets associated with a specific view.
 */
public final class StyleParser {

	/**
	 * Each constant is a JSON field name: lookups match the string, not the Java name, so renaming
	 * a constant changes nothing, but editing a string changes which field is read or downloaded.
	 */
	public static final String GLOBAL_STYLE_KEY = "globalStyleKey";

	public static final String STYLE_ID = "style_id";

	public static final String PROMOTED_INDICATOR_URL = "promotedIndicator";


	public static final String PROMOTED_INDICATOR_SIZE = "promotedIndicatorSize";
	public static final String PROMOTED_INDICATOR_RATIO = "promotedIndicatorRatio";
	public static final String HTML_MAXIMIZE_BTN = "htmlMaximizeBtn";

	public static final String LABEL_TEXT = "labelText";
	public static final String LABEL_TEXT_COLOR = "labelColor";
	public static final String LAUNCH_INTERSTITIAL_ON_OPEN = "lounchInterstitialOnOpen";

	public static final String LEGACY_BTN_OPEN_URL = "btnOpenedUrl";
	public static final String LEGACY_BTN_CLOSE_URL = "btnClosedUrl";
	public static final String LEGACY_DEFAULT_OPEN_BTN_SPOSORED_URL = "btnOpenDefaultSponsoredUrl";
	public static final String BTN_OPEN_BG_URL = "panelOpenButtonBgImageURL";
	public static final String BTN_OPEN_FRG_URL = "panelOpenButtonFrgImageURL";
	public static final String BTN_CLOSE_BG_URL = "panelCloseButtonBgImageURL";
	public static final String BTN_CLOSE_FRG_URL = "panelCloseButtonFrgImageURL";
	public static final String BTN_SCALE_SIZE = "btnScaleSize";
	public static final String PANEL_BG_COLOR = "panelBgClr";
	public static final String FIRST_LAUNCH_STAY_OPEN_PERIOD_SECONDS = "flOpenPeriodSec";
	public static final String FIRST_LAUNCH_OPEN_START_DELAY_SECONDS = "flOpenStartDelaySec";
	public static final String FIRST_LAUNCH_OPEN_PANEL_EVEY_X_HOURS = "flOpenEveryXhoursTF";
	/**
	 * BTN_LOCK_OPEN holds the unlock field name and BTN_LOCK_CLOSED the lock field name;
	 * parseFamilyPanelData needs both downloads to return true before it caches.
	 */
	public static final String BTN_LOCK_OPEN = "btnUnlockUrl";
	public static final String BTN_LOCK_CLOSED = "btnLockUrl";
	public static final String THUMBNAIL_BG_COLOR = "thumbBgColor";
	public static final String DORLEBEX_LOGO_ICON = "dorlebexIcon";

	public static final String CIH_SHOW_THUMB_IN_HANDLE = "contentItemHandleThumbShow";
	public static final String CIH_THUMB_SIZE = "contentItemHandleThumbSize";
	public static final String CIH_REFRESH_CYCLE_PERIOD_SECONDS = "contentItemHandleRefreshPeriodSec";
	public static final String CIH_BTN_OPEN_HANDLE_OVERLAY_URL = "contentItemHandleBtnOpenUrl";
	public static final String CIH_ROUND_CORNERS = "contentItemHandleRoundCornersPx";

    public static final String MAIN_ANIMATION_URL = "animUrl";
    public static final String MAIN_ANIMATION_URL_NEW = "animUrlNew";

    public static final String NEXT_BTN_URL = "nextBtnUrl";
    public static final String NEXT_BTN_RATIO = "nextBtnRatio";
    public static final String NEXT_BTN_ANIMATION_TYPE = "nextBtnAnimType";
    public static final String SWAP_CONTENT_REFRESH_RATE_SECONDS = "swapContentRefreshRateSec";

    public static final String FEED_BUTTON = "feedButton";
    public static final String FEED_BUTTON_SCALE = "feedButtonScale";

    public static final String ABOUT_DORLEBEX = "aboutDorlebex";
    public static final String ABOUT_DORLEBEX_ANIMATION = "aboutDorlebexAnimation";

    public static final String LOCK_ACTIVE = "parentalLockActive";
    public static final String LOCK_NOT_ACTIVE = "parentalLockNotActive";
    public static final String LOCK_ANIMATION = "parentalLockAnimation";

    public static final String BACKGROUND_IMAGE = "bgImage";

    public static final String NEXT_BUTTON = "nextBtn";
    public static final String NEXT_BUTTON_ANIMATION = "nextBtnAnimation";

    public static final String PREVIOUS_BUTTON = "previousBtn";
    public static final String PREVIOUS_BUTTON_ANIMATION = "previousBtnAnimation";

    public static final String PROMOTION_ANIMATION = "animationUrl";

    public static final String X_BUTTON = "xBtn";
    public static final String X_BUTTON_ANIMATION = "XBtnAnimation";

    public static final String BACKGROUND_ROOT_COLOR = "bgRootColor";

    // flexi
    public static final String ANIMATION_OVERLAY = "flexiAnimOverlay";
    public static final String LOCK_CLOSE_BUTTON = "flexiLockCloseBtn";
    public static final String LOCK_OPEN_BUTTON = "flexiLockOpenBtn";
    public static final String CLOSE_BTN = "flexiCloseBtn";
    public static final String CONTENT_THUMB_RATIO = "flexiThumbRatio";
    public static final String ANIM_OVERLAY_RATIO = "flexiAnimOverlayRatio";
    public static final String BORDER_COLOR = "flexiBorderClr";
    public static final String FILL_COLOR = "flexiFillClr";
    public static final String BORDER_WIDTH = "flexiBorderWidth";
    public static final String CORNER_ROUND_RADIUS = "flexiCornerRadius";
    public static final String IS_CIRCLE = "flexiIsCircle";
    public static final String NOTICE_ME_ANIMATION_TYPE = "flexiNoticeMeAnimType";
    public static final String NOTICE_ME_ANIMATION_RATE_MILLIS = "flexiNoticeMeAnimRateMillis";
    public static final String FLEXI_POP_VIEW_SOUND = "flexiPopSound";
    public static final String CONTENT_SWAP_SOUND = "flexiContentSwapSound";
    public static final String CONTENT_REFRESH_RATE_SECONDS = "flexiContentRefreshRateSec";
    public static final String IS_FLEXI_VIEW_DRUGGABLE = "flexiIsDraggable";
    public static final String IS_FLEXI_VIEW_CLOSABLE = "flexiIsClosable";

    // general
    public static final String IS_SOUND_ENABLED = "flexiEnableSound";

    // banner
    public static final String BANNER_HTML_URL = "html_url";

    // child lock
    public static final String CHILD_LOCK_DEFAULT_STATE = "enableParentalLockByDefault";

	/**
	 * Parse family panel view asset properties.
	 * 
	 * @return true if parsing and storing were successful
	 */
	public static boolean parseFamilyPanelData(final Context context, JSONObject templateData) {
		boolean ret = false;
		if (templateData != null) {
			try {

				// Writes into the caller's template before caching, so the stored JSON carries the
				// FamilyPanelView tag under the PanelView.TAG key; put replaces any value already
				// there.
				templateData.put(PanelView.TAG, FamilyPanelView.TAG);
				JSONObject assets;
				// load family panel view assets if exists
				assets = JsonCache.getInstance().getJson(PanelView.TAG);

				// The results of these eleven calls are ignored, so a false here does not stop
				// caching; only NEXT_BTN_URL and the four keys after it decide the result.
				AssetUtil.downloadFirstAvailable(context, assets, templateData, LEGACY_DEFAULT_OPEN_BTN_SPOSORED_URL);
				AssetUtil.downloadFirstAvailable(context, assets, templateData, LEGACY_BTN_OPEN_URL);
				AssetUtil.downloadFirstAvailable(context, assets, templateData, LEGACY_BTN_CLOSE_URL);
				AssetUtil.downloadFirstAvailable(context, assets, templateData, CIH_BTN_OPEN_HANDLE_OVERLAY_URL);

				AssetUtil.downloadFirstAvailable(context, assets, templateData, BTN_OPEN_BG_URL);
				AssetUtil.downloadFirstAvailable(context, assets, templateData, BTN_OPEN_FRG_URL);
				AssetUtil.downloadFirstAvailable(context, assets, templateData, BTN_CLOSE_BG_URL);
				AssetUtil.downloadFirstAvailable(context, assets, templateData, BTN_CLOSE_FRG_URL);

				AssetUtil.downloadFirstAvailable(context, assets, templateData, MAIN_ANIMATION_URL_NEW);
                AssetUtil.downloadFirstAvailable(context, assets, templateData, MAIN_ANIMATION_URL);
                AssetUtil.downloadFirstAvailable(context, assets, templateData, PROMOTED_INDICATOR_URL);
                // Starts a chain where each later download runs only if every earlier one returned
                // true. Example: if HTML_MAXIMIZE_BTN returns false, the lock and logo downloads
                // are skipped, nothing is cached and the method returns false.
                ret = AssetUtil.downloadFirstAvailable(context, assets, templateData, NEXT_BTN_URL);

                if (ret) {
                    ret = AssetUtil.downloadFirstAvailable(context, assets, templateData, HTML_MAXIMIZE_BTN);
                }

                if (ret) {
                    ret = AssetUtil.downloadFirstAvailable(context, assets, templateData, BTN_LOCK_OPEN);
                }

                if (ret) {
                    ret = AssetUtil.downloadFirstAvailable(context, assets, templateData, BTN_LOCK_CLOSED);
                }

                if (ret) {
                    ret = AssetUtil.downloadFirstAvailable(context, assets, templateData, DORLEBEX_LOGO_ICON);
                }

                if (ret) {
                    // The cache is written only after all five required downloads return true, so
                    // a failed parse leaves the previous entry in place.
                    JsonCache.getInstance().putJson(PanelView.TAG, templateData);
                }

            } catch (Exception e) {
                // Any exception thrown after the put at the top, including from a download or from
                // the cache, turns the result into false.
                ret = false;
                SDKLogger.printErrorLog(PanelView.TAG,
                        "Error when trying to parse dorlebex FamilyPanelView properties" + e.getMessage());
            }
        }
        // Null templateData returns false without logging or touching the cache.
        return ret;
    }

    /**
     * Parse interstitial view asset properties.
     *
     * @return true if parsing and storing were successful
     */
    public static boolean parseInterstitialData(final Context context, JSONObject templateData) {
        boolean ret = false;
        if (templateData != null) {
            try {

                // load interstitial view assets if exists
                JsonCache.getInstance().getJson(DorlebexInterstitial.TAG);

                // Set unconditionally, so any non-null template is cached as given with no asset
                // download, and the method returns true unless the cache throws.
                ret = true;
                if (ret) {
                    JsonCache.getInstance().putJson(DorlebexInterstitial.TAG, templateData);
                }

            } catch (Exception e) {
                ret = false;
                // Logged with an empty tag, unlike the other parse methods.
                SDKLogger.printErrorLog("",
                        "Error when trying to parse dorlebex interstitial view properties" + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Parse banner asset properties.
     *
     * @return true if parsing and storing were successful
     */
    public static boolean parseBannerData(final Context context, JSONObject templateData) {
        boolean ret = false;
        if (templateData != null) {
            try {

                JSONObject assets;
                // load banner assets if exists
                final String DORLEBEX_BANNER_PRESENTER = "DorlebexBannerPresenter";
                assets = JsonCache.getInstance().getJson(DORLEBEX_BANNER_PRESENTER);

                // Reads BANNER_HTML_URL with the previously cached banner template; a false result
                // leaves the cache unchanged.
                ret = AssetUtil.downloadFirstAvailable(context, assets, templateData, BANNER_HTML_URL);
                if (ret) {
                    JsonCache.getInstance().putJson(DORLEBEX_BANNER_PRESENTER, templateData);
                }

            } catch (Exception e) {
                ret = false;
                SDKLogger.printErrorLog("DorlebexBannerPresenter", "Error when trying to parse banner properties: " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Parse global style properties.
     *
     * @return always true
     */
    public static boolean parseGlobalStyleData(final Context context, JSONObject templateData) {
        // Never set to false, so callers cannot detect a failure here, and null templateData also
        // yields true.
        boolean ret = true;
        if (templateData != null) {
            try {

                // The default is applied only when the key is present and
                // ParentalLockDialog.isLockStateChanged returns false for this context; otherwise
                // the lock state is left as it is.
                if (templateData.has(CHILD_LOCK_DEFAULT_STATE) && !ParentalLockDialog.isLockStateChanged(context)) {
                    // optInt returns the default 0 when the value cannot be read as a number; it
                    // also accepts the string "1". Only 1 enables the lock, so 0, 2 or true all
                    // set it inactive.
                    int isParentalLockEnabled = templateData.optInt(CHILD_LOCK_DEFAULT_STATE, 0);
                    ParentalLockDialog.setParentalLockActive(context, isParentalLockEnabled == 1);
                }

            } catch (Exception e) {
                // An exception is logged and the method still returns true.
                SDKLogger.printErrorLog("", "Error when trying to parse global style properties" + e.getMessage());
            }
        }

        return ret;
    }
}
