/*
 * Builds the about card in code: a vertical column inside a CardLayout, holding a close button and
 * two white texts from string resources. The card sits in a FrameLayout that centres it. centerOn
 * then shifts the window so that its centre sits on the requested point. ParentalLockDialog uses
 * the same static helper.
 */
package com.dorlebex.sdk.api.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.DrawableLayout;

/**
 * The about dialog: a card centred on the given screen point, closed by its cross or a tap
 * outside. Open it with openDialog().
 */
public class PositionedDialog extends BaseDialog {

    public PositionedDialog(Context context, int[] center) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setCanceledOnTouchOutside(true);

        CustomCardView.CardLayout card = new CustomCardView.CardLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        card.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DrawableLayout closeButton = new DrawableLayout(context, -1, -1, Color.WHITE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity END puts the close button at the trailing edge of the column, which is the right
        // edge in left-to-right layouts.
        closeParams.gravity = Gravity.END;
        column.addView(closeButton, closeParams);
        column.addView(text(context, R.string.dorlebex_about_title, 22));
        column.addView(text(context, R.string.dorlebex_about_text, 16));

        FrameLayout root = new FrameLayout(context);
        // The card keeps its own size and is centred within the root.
        root.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        centerOn(this, center);
    }

    /** Moves the dialog's window so that its centre is the given screen point. */
    static void centerOn(Dialog dialog, int[] center) {
        // A null point, or a dialog without a window, leaves the position unchanged.
        if (center != null && dialog.getWindow() != null) {
            Point screenSize = Utils.getScreenSize(dialog.getContext(), true);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            // With gravity CENTER, x and y are offsets from the screen's centre. For example, the
            // point (540, 480) on a 1080 x 1920 screen gives x 0 and y -480, moving the window 480
            // px up.
            params.x = center[0] - screenSize.x / 2;
            params.y = center[1] - screenSize.y / 2;
            dialog.getWindow().setAttributes(params);
        }
    }

    private static TextView text(Context context, int textId, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(textId);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        int padding = Utils.dpToPx(context, 10);
        // Padding is 10 dp at the sides and below, with none above.
        view.setPadding(padding, 0, padding, padding);
        return view;
    }
}
