/*
 * Draws fading shadow strips along chosen edges of its own bounds. The panel type picks the main
 * strip, and the handle position adds strips along the panel's edge. setConfiguration stores the
 * pair and redraws, and onDraw reads both fields on every pass. Every strip goes through
 * drawStrip, which puts a fresh gradient on the one shared paint before filling the rectangle.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * The shadow around a panel's inner container. The view lies under the container and reaches
 * past it on the sides that face into the screen; on those sides it fades from dark to clear,
 * 10 dp wide. The sides facing into the screen are the one opposite the panel's edge and, along
 * that edge, the side away from the handle's end (both for a centred handle).
 */
public class ShadowView extends View {

    private static final int SHADOW_COLOR = Color.parseColor("#66000000");

    private final Paint mPaint = new Paint();
    /**
     * Strip width in pixels, fixed at construction from 10 dp; at a density of 3 it is 30 px.
     */
    private final int mShadowSize;
    private PANEL_TYPE mPanelType = PANEL_TYPE.BOTTOM;
    private HANDLE_POSITION mHandlePosition = HANDLE_POSITION.START;

    public ShadowView(Context context) {
        super(context);
        mShadowSize = Utils.dpToPx(context, 10);
    }

    public void setConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {
        mPanelType = panelType;
        mHandlePosition = handlePosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        boolean sidePanel = mPanelType == PANEL_TYPE.LEFT || mPanelType == PANEL_TYPE.RIGHT;
        // Any handle position other than END or CENTER counts as the start. CENTER therefore
        // leaves both flags false, and strips are drawn on both sides along the edge.
        boolean atStart = mHandlePosition != HANDLE_POSITION.END && mHandlePosition != HANDLE_POSITION.CENTER;
        boolean atEnd = mHandlePosition == HANDLE_POSITION.END;
        // Each strip runs from the container's edge (dark) outwards (clear).
        if (mPanelType == PANEL_TYPE.TOP) {
            // For w = 300, h = 200 and 30 px strips, a TOP panel fills y from 170 to 200, darkest
            // at 170 and clear at 200.
            drawStrip(canvas, 0, h - mShadowSize, w, h, 0, h - mShadowSize, 0, h);
        } else if (mPanelType == PANEL_TYPE.BOTTOM) {
            drawStrip(canvas, 0, 0, w, mShadowSize, 0, mShadowSize, 0, 0);
        } else if (mPanelType == PANEL_TYPE.LEFT) {
            drawStrip(canvas, w - mShadowSize, 0, w, h, w - mShadowSize, 0, w, 0);
        } else {
            drawStrip(canvas, 0, 0, mShadowSize, h, mShadowSize, 0, 0, 0);
        }
        // A side panel's edge runs vertically, so its extra strips lie at the top (handle not at
        // the start) and at the bottom (handle not at the end). A top or bottom panel's extra
        // strips lie at the left and right instead.
        if (sidePanel) {
            if (!atStart) {
                drawStrip(canvas, 0, 0, w, mShadowSize, 0, mShadowSize, 0, 0);
            }
            if (!atEnd) {
                drawStrip(canvas, 0, h - mShadowSize, w, h, 0, h - mShadowSize, 0, h);
            }
        } else {
            if (!atStart) {
                drawStrip(canvas, 0, 0, mShadowSize, h, mShadowSize, 0, 0, 0);
            }
            if (!atEnd) {
                drawStrip(canvas, w - mShadowSize, 0, w, h, w - mShadowSize, 0, w, 0);
            }
        }
    }

    /**
     * The gradient runs from (darkX, darkY) to (clearX, clearY) in view coordinates. A new shader
     * is set on every call, so one strip's gradient never carries over into the next.
     */
    private void drawStrip(Canvas canvas, float left, float top, float right, float bottom,
                           float darkX, float darkY, float clearX, float clearY) {
        mPaint.setShader(new LinearGradient(darkX, darkY, clearX, clearY, SHADOW_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}
