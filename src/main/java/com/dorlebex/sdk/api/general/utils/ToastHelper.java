/*
 * Keeps one app-wide Toast with a custom bold text view on a rounded, stroked background and
 * reuses it for every message. getInstance builds it from the first context it receives; show then
 * only swaps the text and duration before showing the same toast.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Created lazily by getInstance; once set, later contexts passed there are ignored.
     */
    private static ToastHelper instance;
    private Context context;
    private TextView textView;
    private Toast toast;

    public static ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }
        return instance;
    }

    private ToastHelper(Context context2) {
        this.context = context2;
        setupToast(context2);
    }

    private void setupToast(Context context2) {
        this.toast = new Toast(context2);
        this.toast.setView(createView(context2));
    }

    private View createView(Context context2) {
        LinearLayout layout = new LinearLayout(context2);
        layout.setGravity(17);
        // Kept in a field so show can change the text without rebuilding the view.
        this.textView = new TextView(context2);
        this.textView.setGravity(17);
        this.textView.setTypeface(Typeface.DEFAULT_BOLD);
        this.textView.setEllipsize(TextUtils.TruncateAt.END);
        this.textView.setTextColor(-1);
        this.textView.setTextSize(2, 17.0f);
        // Keeps the toast at least two lines tall even for one-line text.
        this.textView.setMinLines(2);
        int padding = Utils.dpToPx(this.context, 12.0f);
        this.textView.setPadding(padding, padding, padding, padding);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#ee39b0c6"));
        drawable.setStroke(Utils.spToPx(this.context, 1.0f), Color.parseColor("#ffffff"));
        drawable.setCornerRadius(Utils.dpToPx(this.context, 15.0f));
        // setBackground needs API 16; older versions use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= 16) {
            this.textView.setBackground(drawable);
        } else {
            this.textView.setBackgroundDrawable(drawable);
        }
        layout.addView(this.textView, new LinearLayout.LayoutParams(-1, -2));
        return layout;
    }

    /**
     * duration is passed straight to Toast.setDuration, which takes Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG; a new call replaces the text of the shared view.
     */
    public void show(String text, int duration) {
        this.textView.setText(text);
        this.toast.setDuration(duration);
        this.toast.show();
    }
}
