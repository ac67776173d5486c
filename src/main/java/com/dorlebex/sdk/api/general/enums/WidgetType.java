/*
 * Gives each widget kind a fixed integer and converts between that integer, as text, and the
 * constant.
 */
package com.dorlebex.sdk.api.general.enums;

import java.io.Serializable;

/**
 * Widget type
 */
public enum WidgetType implements Serializable {
    WIDGET_TYPE_NONE(0),
    WIDGET_TYPE_FEED(1),
    WIDGET_TYPE_PANEL(2),
    WIDGET_TYPE_BANNER(3),
    WIDGET_TYPE_FLEXI_VIEW(4),
    WIDGET_TYPE_INTERSTITIAL(5),
    WIDGET_TYPE_VIDEO_UNIT(6),
    WIDGET_TYPE_INTERSTITIAL_REWARDED(7),
    WIDGET_TYPE_TOONS_TV(8),
    WIDGET_TYPE_FAMILY_PANEL(9);


    /**
     * The code given in each constant's declaration; getValue and getStringValue expose it.
     */
    private final int value;

    WidgetType (final int newValue) {
        value = newValue;
    }

    /**
     * Creates the enum instance from string.
     *
     * @param strVal the enum value String
     * @return the corresponding enum value
     */
    public static WidgetType createFromString(String strVal) {
        // Starts from WIDGET_TYPE_NONE, which is also the result for null, for text that does not
        // parse as an int (such as " 5" or "abc"), and for 0 or any number outside 1 to 9.
        WidgetType res = WIDGET_TYPE_NONE;
        if (strVal == null) {
            return res;
        }

        try {
            // The cases repeat the constructor values, so a new constant needs a case here as
            // well; for example, "5" becomes WIDGET_TYPE_INTERSTITIAL.
            switch (Integer.parseInt(strVal)) {
                case 1:
                    res = WIDGET_TYPE_FEED;
                    break;
                case 2:
                    res = WIDGET_TYPE_PANEL;
                    break;
                case 3:
                    res = WIDGET_TYPE_BANNER;
                    break;
                case 4:
                    res = WIDGET_TYPE_FLEXI_VIEW;
                    break;
                case 5:
                    res = WIDGET_TYPE_INTERSTITIAL;
                    break;
                case 6:
                    res = WIDGET_TYPE_VIDEO_UNIT;
                    break;
                case 7:
                    res = WIDGET_TYPE_INTERSTITIAL_REWARDED;
                    break;
                case 8:
                    res = WIDGET_TYPE_TOONS_TV;
                    break;
                case 9:
                    res = WIDGET_TYPE_FAMILY_PANEL;
                    break;

                default:
                    break;
            }
        } catch (Exception ignored) {

        }

        return res;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the String value of the enum
     *
     * @return the corresponding enum value as a String
     */
    public String getStringValue() {
        // Gives the number as decimal text, e.g. "7" for WIDGET_TYPE_INTERSTITIAL_REWARDED, which
        // createFromString turns back into the same constant.
        return value + "";
    }


}
