/*
 * Holds optional column-count overrides for a grid in four layouts, tablet or phone by landscape
 * or portrait. It resolves the count for the device's current state on each call. Overrides are
 * set through setNumberOfColumns. getNumberOfColumns checks orientation and tablet status and
 * returns the override for that layout, or a built-in default if none has been set.
 */
package com.dorlebex.sdk.api.structure;

import android.content.Context;
import android.content.res.Configuration;

import com.dorlebex.sdk.api.general.utils.Utils;

public class CreativeToolsData {
    public enum NUMBER_OF_COLUMNS_CONFIGURATION {
        TABLET_LANDSCAPE, TABLET_PORTRAIT, PHONE_LANDSCAPE, PHONE_PORTRAIT
    }

    /**
     * Integer.MIN_VALUE marks "not set"; any other value, including zero or negatives, is returned
     * unchecked.
     */
    private int mNumberOfColumnsInPortraitPhone = Integer.MIN_VALUE;
    private int mNumberOfColumnsInLandscapePhone = Integer.MIN_VALUE;
    private int mNumberOfColumnsInPortraitTablet = Integer.MIN_VALUE;
    private int mNumberOfColumnsInLandscapeTablet = Integer.MIN_VALUE;

    /**
     * Defaults are 3 for a landscape tablet and 2 for every other case. For example, a phone in
     * landscape with PHONE_LANDSCAPE set to 4 gets 4, while an unconfigured landscape tablet gets
     * 3.
     */
    public int getNumberOfColumns(Context context) {
        int result = 2;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.getIsDeviceTablet(context)) {
                result = 3;
                if (mNumberOfColumnsInLandscapeTablet != Integer.MIN_VALUE) {
                    result = mNumberOfColumnsInLandscapeTablet;
                }
            } else {
                result = 2;
                if (mNumberOfColumnsInLandscapePhone != Integer.MIN_VALUE) {
                    result = mNumberOfColumnsInLandscapePhone;
                }
            }
        } else if (Utils.getIsDeviceTablet(context)) {
            result = 2;
            if (mNumberOfColumnsInPortraitTablet != Integer.MIN_VALUE) {
                result = mNumberOfColumnsInPortraitTablet;
            }
        } else {
            result = 2;
            if (mNumberOfColumnsInPortraitPhone != Integer.MIN_VALUE) {
                result = mNumberOfColumnsInPortraitPhone;
            }
        }

        return result;
    }

    /**
     * A null configuration is ignored; passing Integer.MIN_VALUE clears that override so its
     * default applies again.
     */
    public void setNumberOfColumns(NUMBER_OF_COLUMNS_CONFIGURATION numberOfColumnsConfiguration, int numberOfColumns) {
        if (numberOfColumnsConfiguration != null) {
            switch (numberOfColumnsConfiguration) {
                case TABLET_LANDSCAPE:
                    mNumberOfColumnsInLandscapeTablet = numberOfColumns;
                    break;
                case TABLET_PORTRAIT:
                    mNumberOfColumnsInPortraitTablet = numberOfColumns;
                    break;
                case PHONE_LANDSCAPE:
                    mNumberOfColumnsInLandscapePhone = numberOfColumns;
                    break;
                case PHONE_PORTRAIT:
                    mNumberOfColumnsInPortraitPhone = numberOfColumns;
                    break;
            }
        }
    }
}
