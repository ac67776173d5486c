package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.FlexiView;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.feed_view.FeedFamilyViewDialog;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;
import com.dorlebex.sdk.api.ui_views.video_unit.VideoUnit;

import org.json.JSONObject;

/**
 * This class handles style parsing.
 */
public final class StyleParser {

    // Global Style Properties
    public static final String GLOBAL_STYLE_KEY = "globalStyleKey";
    public static final String STYLE_ID = "style_id";

    public static final String PROMOTED_INDICATOR_URL = "promotedIndicator";
    public static final String PROMOTED_INDICATOR_SIZE = "promotedIndicatorSize";
    public static final String PROMOTED_INDICATOR_RATIO = "promotedIndicatorRatio";

    public static final String HTML_MAXIMIZE_BTN = "htmlMaximizeBtn";
    public static final String LABEL_TEXT = "labelText";
    public static final String LABEL_TEXT_COLOR = "labelColor";
    /**
     * Each value here is used as a key into the style JSON, so it must match the key in the data
     * exactly, spelling included. Renaming a constant is harmless, but changing its string is not.
     */
    public static final String LAUNCH_INTERSTITIAL_ON_OPEN = "lounchInterstitialOnOpen";

    // Panel View Properties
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



    // FeedFamilyViewDialog properties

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

    // DorlebexFlexiView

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
    public static final String IS_FLEXI_VIEW_CLOSABLE= "flexiIsClosable";
    public static final String IS_SOUND_ENABLED = "flexiEnableSound";

    // Global

    public static final String CHILD_LOCK_DEFAULT_STATE = "enableParentalLockByDefault";

    /**
     * Handles parsing of the FamilyPanelView style's properties and saves them in the DB.
     */
    public static boolean parseFamilyPanelData(Context context, JSONObject resultData) {

        // Returns false for null data, for any exception, or when a chained asset fails. The DB is
        // written only when the result is true.
        boolean isParsingSuccess = false;

        if (resultData != null) {

            try {

                // Tags the incoming data before it is saved, so the stored panel record carries
                // the FamilyPanelView tag under the PanelView key.
                resultData.put(PanelView.TAG, FamilyPanelView.TAG);

                // Load saved properties data
                JSONObject localData = DatabaseManager.getInstance(context).getConfigTable().loadProperties(PanelView.TAG);

                // Each of these loads runs whatever the one before returned and overwrites the
                // flag. Only the NEXT_BTN_URL result decides whether the chained loads below run.
                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.LEGACY_DEFAULT_OPEN_BTN_SPOSORED_URL);

                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.LEGACY_BTN_OPEN_URL);

                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.LEGACY_BTN_CLOSE_URL);

                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.CIH_BTN_OPEN_HANDLE_OVERLAY_URL);

                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.BTN_OPEN_BG_URL);
                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.BTN_OPEN_FRG_URL);
                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.BTN_CLOSE_BG_URL);
                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.BTN_CLOSE_FRG_URL);

                // Both the new and the older animation keys are loaded, so either may be present
                // in the data.
                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.MAIN_ANIMATION_URL_NEW);
                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.MAIN_ANIMATION_URL);

                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.PROMOTED_INDICATOR_URL);

                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.NEXT_BTN_URL);

                // From here each load runs only if everything so far succeeded. The first failure
                // skips the remaining assets and the save.
                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.HTML_MAXIMIZE_BTN);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.BTN_LOCK_OPEN);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.BTN_LOCK_CLOSED);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.DORLEBEX_LOGO_ICON);
                }

                // Save the new data to the ConfigTable
                if (isParsingSuccess) {
                    // Reached only when every chained asset loaded. Otherwise this method writes
                    // nothing, and the stored properties are left as they were.
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(PanelView.TAG, resultData);
                }

            } catch (Exception e) {
                // Any exception, whether from put, loading or the DB, reports failure. A save that
                // had not yet happened is skipped.
                isParsingSuccess = false;
                SDKLogger.printErrorLog(PanelView.TAG, "Error when trying to parse dorlebex FamilyPanelView properties" + e.getMessage());
            }
        }

        return isParsingSuccess;
    }

    /**
     * Handles parsing of the FeedFamilyViewDialog style's properties and saves them in the DB.
     */
    public static boolean parseFamilyFeed(Context context, JSONObject resultData) {
        boolean isParsingSuccess = false;

        if (resultData != null) {

            try {

                // Marks the data with the dialog's simple class name under the FeedView key, so it
                // is stored with the rest.
                resultData.put(FeedView.TAG, FeedFamilyViewDialog.class.getSimpleName());

                // Load saved properties data
                JSONObject localData = DatabaseManager.getInstance(context).getConfigTable()
                        .loadProperties(FeedView.TAG);

                // Strict chain. Assets load in this order, and the first failure stops the rest,
                // so a later asset is never attempted once an earlier one fails. Reordering these
                // calls changes which assets get loaded before a failure.
                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData,
                        StyleParser.FEED_BUTTON);

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData,
                            StyleParser.ABOUT_DORLEBEX);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData,
                            StyleParser.LOCK_ACTIVE);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData,
                            StyleParser.LOCK_NOT_ACTIVE);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData,
                            StyleParser.BACKGROUND_IMAGE);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData,
                            StyleParser.NEXT_BUTTON);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil
                            .loadAsset(context, localData, resultData, StyleParser.PREVIOUS_BUTTON);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil
                            .loadAsset(context, localData, resultData, StyleParser.PROMOTION_ANIMATION);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData,
                            StyleParser.X_BUTTON);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData,
                            StyleParser.HTML_MAXIMIZE_BTN);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData,
                            StyleParser.PROMOTED_INDICATOR_URL);
                }

                // Save the new data to the ConfigTable
                if (isParsingSuccess) {
                    // Written only when all eleven assets loaded. A single failure leaves the
                    // stored feed properties untouched by this method.
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(FeedView.TAG,
                            resultData);
                }

            } catch (Exception e) {
                isParsingSuccess = false;
                SDKLogger.printErrorLog(FeedView.TAG, "Error when trying to parse family feed properties: " + e.getMessage());
            }
        }

        return isParsingSuccess;
    }

    /**
     * Handles parsing of the Dorlebex Interstitial style's properties and saves them in the DB.
     */
    public static boolean parseInterstitialData(Context context, JSONObject resultData) {
        boolean isParsingSuccess = false;

        if (resultData != null) {

            try {

                // Load saved properties data
                DatabaseManager.getInstance(context).getConfigTable().loadProperties(DorlebexInterstitial.TAG);

                // No assets are loaded for the interstitial, so any non-null data is stored as
                // received.
                isParsingSuccess = true;

                // Save the new data to the ConfigTable
                if (isParsingSuccess) {
                    // Failure here can only come from the DB call throwing.
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(DorlebexInterstitial.TAG, resultData);
                }

            } catch (Exception e) {
                isParsingSuccess = false;
                SDKLogger.printErrorLog(FlexiView.TAG, "Error when trying to parse dorlebex interstitial view properties" + e.getMessage());
            }
        }

        return isParsingSuccess;
    }

    /**
     * Handles parsing of the Dorlebex Flexi View style's properties and saves them in the DB.
     */
    public static boolean parseFlexiViewData(Context context, JSONObject resultData) {
        boolean isParsingSuccess = false;

        if (resultData != null) {

            try {

                // Load saved properties data
                JSONObject localData = DatabaseManager.getInstance(context).getConfigTable().loadProperties(FlexiView.TAG);

                // The four image assets are required, in this order. The first failure skips the
                // remaining images and the save.
                isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.ANIMATION_OVERLAY);

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.LOCK_CLOSE_BUTTON);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.LOCK_OPEN_BUTTON);
                }

                if (isParsingSuccess) {
                    isParsingSuccess = AssetUtil.loadAsset(context, localData, resultData, StyleParser.CLOSE_BTN);
                }

                // Sound results are ignored, so a missing sound never blocks saving. Both sounds
                // are attempted even after an image failed.
                AssetUtil.loadAsset(context, localData, resultData, StyleParser.FLEXI_POP_VIEW_SOUND);

                AssetUtil.loadAsset(context, localData, resultData, StyleParser.CONTENT_SWAP_SOUND);

                // Save the new data to the ConfigTable
                if (isParsingSuccess) {
                    // Saved only when all four image assets loaded, whatever happened with the
                    // sounds.
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(FlexiView.TAG, resultData);
                }

            } catch (Exception e) {
                isParsingSuccess = false;
                SDKLogger.printErrorLog(FlexiView.TAG, "Error when trying to parse dorlebex flexi view properties" + e.getMessage());
            }
        }

        return isParsingSuccess;
    }


    public static boolean parseVideoUnit (Context context, JSONObject resultData) {
        boolean isParsingSuccess = false;

        if (resultData != null) {
            try {

                // No assets are loaded here. Success only means the insert did not throw, and null
                // data returns false without writing.
                DatabaseManager.getInstance(context).getConfigTable().insertProperties(VideoUnit.TAG, resultData);

                isParsingSuccess = true;

            } catch (Exception e) {
                isParsingSuccess = false;
                SDKLogger.printErrorLog(FlexiView.TAG, "Error when trying to parse dorlebex video unit view properties" + e.getMessage());
            }

        }

        return isParsingSuccess;
    }

    /**
     * Handles parsing of the Global style's properties.
     */
    public static boolean parseGlobalStyleData(Context context, JSONObject resultData) {
        // Starts true and is never cleared, so this returns true for null data and even when the
        // lock handling throws.
        boolean isParsingSuccess = true;

        if (resultData != null) {

            try {
                // Parental lock values parsing
                // The default state from "enableParentalLockByDefault" is applied only if
                // the lock state has not been changed before
                if (resultData.has(CHILD_LOCK_DEFAULT_STATE) && !ParentalLockDialog.isLockStateChanged(context)) {

                    // Only the value 1 enables the lock. 0, any other number or a non-numeric
                    // value gives false; for example, 2 saves the lock as off.
                    ParentalLockDialog.saveParentalLockState(context, resultData.optInt(CHILD_LOCK_DEFAULT_STATE, 0) == 1);

                }


            } catch (Exception e) {
                SDKLogger.printErrorLog(FlexiView.TAG, "Error when trying to parse global style properties" + e.getMessage());
            }
        }

        return isParsingSuccess;
    }
}
