/*
 * Drawable that paints the handle with one Paint: a disc filling the smaller side of its bounds in
 * the base colour, then one or two bars in a fixed colour. The drawable type and the panel type
 * choose the bars; setBaseColor and setPanelType repaint through invalidateSelf.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * The panel handle drawn in code, for when no handle image is stored: a disc in the panel's
 * colour with a plus while the panel is closed (CLOSE_VIEW, the handle opens it) or a bar along
 * the panel's edge while it is open (OPEN_VIEW). It is as large as the panel buttons (142 scaled
 * to the screen).
 */
public class DefaultPanelDrawable extends Drawable {

    /**
    * Panel Drawable type.
    * In order to decide how to draw the PanelDrawable (Opened - closed)
    */
    public enum PanelDrawableType {
    OPEN_VIEW, CLOSE_VIEW
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private final PanelDrawableType mDrawableType;
    private PANEL_TYPE mPanelType;
    private int mBaseColor = Color.WHITE;

    public DefaultPanelDrawable(Context context, PANEL_TYPE panelType, PanelDrawableType drawableType) {
        // Sets the intrinsic size only; draw scales to whatever bounds it is given.
        mSize = (int) (142 * ScreenUtils.getScaleFactor(context));
        mPanelType = panelType;
        mDrawableType = drawableType;
    }

    public void setBaseColor(int baseColor) {
        mBaseColor = baseColor;
        invalidateSelf();
    }

    public void setPanelType(PANEL_TYPE panelType) {
        mPanelType = panelType;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        // Example: 142 x 142 bounds give a radius of 71, and bars 2 * 42.6 long and 2 * 9.23
        // thick.
        float radius = Math.min(bounds.width(), bounds.height()) * 0.5f;
        mPaint.setColor(mBaseColor);
        canvas.drawCircle(centerX, centerY, radius, mPaint);

        mPaint.setColor(Color.parseColor("#39b0c5"));
        float halfLength = radius * 0.6f;
        float halfThickness = radius * 0.13f;
        boolean sidePanel = mPanelType == PANEL_TYPE.LEFT || mPanelType == PANEL_TYPE.RIGHT;
        // The open panel's bar runs along the panel's edge; the plus adds the bar across it.
        if (mDrawableType == PanelDrawableType.CLOSE_VIEW || sidePanel) {
            canvas.drawRect(centerX - halfThickness, centerY - halfLength, centerX + halfThickness, centerY + halfLength, mPaint);
        }
        if (mDrawableType == PanelDrawableType.CLOSE_VIEW || !sidePanel) {
            canvas.drawRect(centerX - halfLength, centerY - halfThickness, centerX + halfLength, centerY + halfThickness, mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter go to the one Paint, so they apply to the disc and the bars
        // alike.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since the corners outside the disc are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
