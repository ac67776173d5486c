/*
 * Draws a 270-degree arc that advances 12 degrees every frame while visible, so it turns once
 * every 30 frames. showProgress makes the view visible and starts the redraw loop. hideProgress
 * sets it GONE, and since a GONE view is not drawn, the loop stops. The stroke setters only
 * restyle the shared paint and redraw.
 */
package com.dorlebex.sdk.api.ui_views.loading_progress_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A spinning arc shown while content loads. Hidden until showProgress().
 */
public class LoadingProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startAngle;

    public LoadingProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);
        setVisibility(View.GONE);
    }

    /** The stroke is a tenth of the view's size. */
    public void setCircleWidthRelativeToSize(int size) {
        // For size 48 the stroke is 4.8 px; below size 10 it stays at 1 px.
        paint.setStrokeWidth(Math.max(1, size / 10f));
        invalidate();
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setCircleWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    // Older names of showProgress and hideProgress.

    public void startLoadingAnimation() {
        showProgress();
    }

    public void stopLoadingAnimation() {
        hideProgress();
    }

    public void showProgress() {
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void hideProgress() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the line inside the view: a 10 px stroke in a 100 px
        // view draws on the square from 5 to 95.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, startAngle, 270, false, paint);
        // The modulo keeps the angle below 360.
        startAngle = (startAngle + 12) % 360;
        // Only a visible view asks for another frame, so hiding the view ends the animation.
        if (getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
