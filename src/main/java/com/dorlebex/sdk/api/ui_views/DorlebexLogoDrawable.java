/*
 * Draws a logo as a drawable: a white rounded background that fills the bounds, then six equal
 * circles placed at fixed fractions of the width and height and mirrored about the vertical centre
 * line. onBoundsChange stores the size, corner radius and background rectangle that draw reads, so
 * the drawable draws at zero size until bounds are set.
 */
package com.dorlebex.sdk.api.ui_views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DorlebexLogoDrawable extends Drawable {

    /**
     * All circles share a radius of 0.16 x width; with 200 x 200 bounds the radius is 32 and the
     * top circle sits at (100, 70).
     */
    private static final float CIRCLE_RADIUS_SIZE_RATIO = 0.16F;
    private static final float CIRCLE_FIRST_LEVEL_VERTICAL_RATIO = 0.35F;
    private static final float CIRCLE_SECOND_LEVEL_VERTICAL_RATIO = 0.45F;
    private static final float CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO = 0.3F;
    private static final float CIRCLE_THIRD_LEVEL_VERTICAL_RATIO = 0.62F;
    private static final float CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO = 0.31F;
    private static final float CIRCLE_FOURTH_LEVEL_VETICAL_RATIO = 0.58F;

    /**
     * One paint is reused for every shape; draw resets its colour before each shape, and setAlpha
     * and setColorFilter act on this paint.
     */
    private Paint mLogoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mWidth;
    private int mHeight;

    /**
     * Replaced on every bounds change and read only by the pre-Lollipop branch.
     */
    private RectF mRectF = new RectF();

    private float mDefaultBgRadius;
    private int mDefaultBgColor = Color.WHITE;

    public DorlebexLogoDrawable() {
        initRectF();
    }

    private void initRectF() {

    }

    @Override
    public void draw(Canvas canvas) {

        mLogoPaint.setDither(true);
        mLogoPaint.setColor(Color.parseColor("#ffffff"));

        // The float-coordinate drawRoundRect overload exists from API 21; older versions use the
        // stored RectF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0, mWidth, mHeight, mDefaultBgRadius, mDefaultBgRadius, mLogoPaint);
        } else {
            canvas.drawRoundRect(mRectF, mDefaultBgRadius, mDefaultBgRadius, mLogoPaint);
        }

        float radius = CIRCLE_RADIUS_SIZE_RATIO * mWidth;

        mLogoPaint.setColor(Color.parseColor("#f8de46"));
        // mWidth / 2 is integer division, so an odd width of 201 gives 100.
        canvas.drawCircle((mWidth / 2), CIRCLE_FIRST_LEVEL_VERTICAL_RATIO * mHeight, radius, mLogoPaint);

        // Color.parseColor reads eight-digit strings as #AARRGGBB, so these two circles are drawn
        // slightly translucent.
        mLogoPaint.setColor(Color.parseColor("#f5f8a850"));
        canvas.drawCircle(CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO * mWidth, CIRCLE_THIRD_LEVEL_VERTICAL_RATIO * mHeight, radius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#f5b0d63a"));
        // Subtracting the fraction from mWidth mirrors the left circle's x about the centre line.
        canvas.drawCircle(mWidth - CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO * mWidth, CIRCLE_THIRD_LEVEL_VERTICAL_RATIO * mHeight, radius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#e13333"));
        canvas.drawCircle(CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO * mWidth, CIRCLE_SECOND_LEVEL_VERTICAL_RATIO * mHeight, radius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#4aaed3"));
        canvas.drawCircle(mWidth - CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO * mWidth, CIRCLE_SECOND_LEVEL_VERTICAL_RATIO * mHeight, radius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#ffffff"));
        canvas.drawCircle((mWidth / 2), CIRCLE_FOURTH_LEVEL_VETICAL_RATIO * mHeight, radius, mLogoPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mLogoPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mLogoPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mWidth = bounds.width();
        mHeight = bounds.height();
        mRectF = new RectF(0, 0, mWidth, mHeight);
        // The corner radius follows the width: bounds 200 wide give 20.
        mDefaultBgRadius = 0.1F * mWidth;
    }
}
