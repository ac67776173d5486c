/*
 * Adds nothing to PositionedDialog; it builds the same card centred on the given point.
 */
package com.dorlebex.sdk.api.dialogs;

import android.content.Context;

/**
 * The about dialog under the name the panels use.
 */
public class AboutDorlebexDialog extends PositionedDialog {

    public AboutDorlebexDialog(Context context, int[] center) {
        super(context, center);
    }
}
