/*
 * Holds per-layout column counts for a grid and resolves which one applies from the current
 * orientation and whether the device is a tablet. Each of the four slots starts at
 * Integer.MIN_VALUE, meaning unset, and getNumberOfColumns then falls back to 3 for landscape
 * tablets and 2 for every other case. setNumberOfColumns fills one slot per enum value.
 */
package com.dorlebex.sdk.api.structure;

import android.content.Context;
import android.content.res.Configuration;

import com.dorlebex.sdk.api.general.utils.Utils;

public class CreativeToolsData {

	/*
	 * Enums
	 */
	public enum NUMBER_OF_COLUMNS_CONFIGURATION {
		TABLET_LANDSCAPE, TABLET_PORTRAIT, PHONE_LANDSCAPE, PHONE_PORTRAIT
	}

	/*
	 * Members
	 */
	private int mNumberOfColumnsInPortraitPhone = Integer.MIN_VALUE;
	/**
	 * Integer.MIN_VALUE is the unset marker, so storing it restores the default; any other int,
	 * including 0 or a negative, is returned as is.
	 */
	private int mNumberOfColumnsInLandscapePhone = Integer.MIN_VALUE;
	private int mNumberOfColumnsInPortraitTablet = Integer.MIN_VALUE;
	private int mNumberOfColumnsInLandscapeTablet = Integer.MIN_VALUE;

	/*
	 * Public function implementation
	 */
	public int getNumberOfColumns(final Context pContext) {

		int numberOfColumns;

		// Any orientation other than landscape, including undefined or square, takes the portrait
		// branch.
		if (pContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(Utils.getIsDeviceTablet(pContext))
			{
				numberOfColumns = 3;
				if (mNumberOfColumnsInLandscapeTablet != Integer.MIN_VALUE)
					numberOfColumns = mNumberOfColumnsInLandscapeTablet;
			}
			else
			{
				numberOfColumns = 2;
				if (mNumberOfColumnsInLandscapePhone != Integer.MIN_VALUE)
					numberOfColumns = mNumberOfColumnsInLandscapePhone;
			}

		} else {
			
			if(Utils.getIsDeviceTablet(pContext))
			{
				numberOfColumns = 2;
				if (mNumberOfColumnsInPortraitTablet != Integer.MIN_VALUE)
					numberOfColumns = mNumberOfColumnsInPortraitTablet;
			}	
			else
			{
				numberOfColumns = 2;
				if (mNumberOfColumnsInPortraitPhone != Integer.MIN_VALUE)
					numberOfColumns = mNumberOfColumnsInPortraitPhone;
			}
		}

		return numberOfColumns;
	}

	public void setNumberOfColumns(
			final NUMBER_OF_COLUMNS_CONFIGURATION pConfiguration,
			final int pNumberOfColumns) {
		// A null configuration is ignored, since switching on a null enum would throw
		// NullPointerException.
		if (pConfiguration == null)
			return;

		switch (pConfiguration) {
		case PHONE_LANDSCAPE:
			mNumberOfColumnsInLandscapePhone = pNumberOfColumns;

			break;

		case PHONE_PORTRAIT:
			mNumberOfColumnsInPortraitPhone = pNumberOfColumns;

			break;

		case TABLET_LANDSCAPE:
			mNumberOfColumnsInLandscapeTablet = pNumberOfColumns;

			break;

		case TABLET_PORTRAIT:
			mNumberOfColumnsInPortraitTablet = pNumberOfColumns;

			break;

		default:
			break;

		}
	}

}
