/*
 * Applies one style section per call and returns a success flag to AssetUtil.parseAssets, which
 * picks the method by the key it finds in the style JSON. Interstitial properties go straight into
 * the shared JsonCache. Banner properties are cached only after their "html_url" asset is on disk,
 * and the previously cached banner entry decides whether a download is needed. Global properties
 * can switch the parental lock on but never switch it off.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.database.JsonCache;

import org.json.JSONObject;

public final class AssetStyleApplier {

	/**
	 * Returns true only when the object is non-null and the cache write completes without an
	 * exception; a null object gives false.
	 */
	public static boolean applyInterstitialStyle(Context aContext, JSONObject aStylePropsObj) {

		boolean resultSuccess = false;

		if (aStylePropsObj != null){
            try {
                JsonCache.getInstance().getJson(DorlebexInterstitial.TAG);

                JsonCache.getInstance().putJson(DorlebexInterstitial.TAG, aStylePropsObj);

                resultSuccess = true;

            } catch (Exception ex) {
                DorlebexDebugSettings.logError("", "Error when trying to parse dorlebex interstitial view properties"+ ex.getMessage());
            }
		}

		return resultSuccess;
	}

	public static boolean applyBannerStyle(Context aContext, JSONObject aStylePropsObj) {

        boolean resultSuccess = false;


        if (aStylePropsObj != null){

            // The read and the write use this same key, so the previous banner properties are
            // compared with the new ones.
            final String bannerTag = "DorlebexBannerPresenter";

            try {

                JSONObject existingObj = JsonCache.getInstance().getJson(bannerTag);

                // Tries the candidate URLs for "html_url" and, on success, writes the chosen one
                // back into aStylePropsObj before it is cached.
                resultSuccess = AssetUtil.downloadFirstAvailable(aContext, existingObj, aStylePropsObj, "html_url");

                // A failed download leaves the earlier cache entry in place.
                if (resultSuccess) {
                    JsonCache.getInstance().putJson(bannerTag, aStylePropsObj);
                }
            } catch (Exception ex) {
                resultSuccess = false;
                DorlebexDebugSettings.logError(bannerTag, "Error when trying to parse banner properties: "+ ex.getMessage());
            }
        }

        return resultSuccess;
	}

	public static boolean applyGlobalStyle(Context aContext, JSONObject aStylePropsObj) {

		// Starts true and is never set to false, so null input or a parse error still reports
		// success.
		boolean resultSuccess = true;

		if (aStylePropsObj != null){

		    try {

		        if (aStylePropsObj.has("enableParentalLockByDefault")) {

                    // Check if need to change
                    boolean isParentalLockOn = ParentalLockDialog.isParentalLockActive(aContext);

                    if (!isParentalLockOn){

                        // Only exactly 1 enables the lock; a missing or non-numeric value falls
                        // back to 0, so "2" or "yes" both give false.
                        boolean newFlagValue = aStylePropsObj.optInt("enableParentalLockByDefault", 0) == 1;

                        ParentalLockDialog.setParentalLockActive(aContext, newFlagValue);
                    }
                }

            } catch (Exception ex) {
                DorlebexDebugSettings.logError("", "Error when trying to parse global style properties"+ ex.getMessage());
            }
		}

		return resultSuccess;
	}

}
