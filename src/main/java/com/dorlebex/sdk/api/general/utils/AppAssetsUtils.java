/*
 * Gives each panel button image a fixed path: the SDK temp directory, with the enum constant's
 * name as the file name.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;

import java.io.File;

/**
 * The files of the SDK's own button images, in the SDK's asset folder. A file that was never
 * stored does not exist, and the button draws itself instead.
 */
public class AppAssetsUtils {

    public enum APP_ASSET_TYPE {
        PANEL_BUTTON_HANDLE,
        PANEL_BUTTON_EXIT,
        PANEL_BUTTON_PARENTAL_LOCK,
        PANEL_BUTTON_ABOUT_DORLEBEX
    }

    public static File getAssetFile(Context context, APP_ASSET_TYPE assetType) {
        // Only builds the File; it does not check whether the file exists.
        return new File(SdkHelper.getTempDir(context), assetType.name());
    }
}
