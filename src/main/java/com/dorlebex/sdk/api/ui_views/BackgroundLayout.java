/*
 * Draws a filled white rectangle as a backdrop. Its height is three quarters of the value from
 * DisplayUtils.getDisplayDimension, recomputed on every configuration change, and its width comes
 * from the parent's width spec. It places two children that it does not create itself: the first
 * covers the whole backdrop and the second is a small square pinned near the top-right corner.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

public class BackgroundLayout extends RelativeLayout {
    private final String TAG = BackgroundLayout.class.getSimpleName();

    private Paint backgroundPaint;

    private int layoutHeight;
    private int layoutWidth;

    public BackgroundLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // ViewGroups skip onDraw by default, so clearing this flag is what lets the backdrop
        // rectangle be painted.
        setWillNotDraw(false);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setColor(Color.parseColor("#ffffff"));

        computeHeight();
    }

    /**
     * Compute Height
     */
    private void computeHeight() {
        int displayHeight = DisplayUtils.getDisplayDimension(getContext(), false);
        // For example, a display value of 1920 gives (int)(1920 * 0.75) = 1440.
        layoutHeight = (int) (displayHeight * 3 / 4f);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        computeHeight();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasurespec) {
        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so the view always reports the stored three-quarter height.
        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Expects at least two children, and a layout with fewer fails here.
        getChildAt(0).layout(0, 0, layoutWidth, layoutHeight);

        int offset = Utils.dpToPx(getContext(), 10.0f);
        // With offset o, the second child is a 2o square set o from the top and o from the right
        // edge; a width of 1080 and o = 30 puts it from (990, 30) to (1050, 90).
        getChildAt(1).layout(layoutWidth - offset * 3, offset, layoutWidth - offset * 3 + offset * 2, offset + offset * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, layoutWidth, layoutHeight, backgroundPaint);
    }
}
