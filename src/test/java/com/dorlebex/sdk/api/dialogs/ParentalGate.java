/*
 * Test helper that reads the equation on the latest ParentalLockDialog and clicks one of its four
 * digit choices, either one equal to the sum or one that is not. The text at bigTextId is split on
 * spaces and tokens 0 and 2 are added, so it expects a form like "3 + 4", which gives 7.
 */
package com.dorlebex.sdk.api.dialogs;

import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * Answers the parental lock dialog on screen the way a user would: by solving its equation, or not.
 */
public final class ParentalGate {

    private ParentalGate() {
    }

    public static boolean isShown() {
        // Both checks are needed because the latest dialog may be of another type, or may already
        // be dismissed.
        return ShadowDialog.getLatestDialog() instanceof ParentalLockDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    public static void answer(boolean right) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String[] equation = ((TextView) root.findViewById(DialogViewBuilder.bigTextId)).getText().toString().split(" ");
        int sum = Integer.parseInt(equation[0]) + Integer.parseInt(equation[2]);
        for (int id : new int[] {DialogViewBuilder.digit1Id, DialogViewBuilder.digit2Id, DialogViewBuilder.digit3Id, DialogViewBuilder.digit4Id}) {
            TextView choice = root.findViewById(id);
            // The click happens where "equals the sum" matches right. With choices 5, 7, 2, 9 and
            // sum 7, answer(true) clicks 7 and answer(false) clicks 5. If no choice qualifies,
            // nothing is clicked.
            if ((Integer.parseInt(choice.getText().toString()) == sum) == right) {
                choice.performClick();
                return;
            }
        }
    }
}
