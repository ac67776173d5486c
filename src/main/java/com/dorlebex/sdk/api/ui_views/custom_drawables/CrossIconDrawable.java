/*
 * Draws an X-shaped cross as two diagonal lines spanning the drawable's bounds. The color is given
 * at construction, and the stroke is rounded with a width set by the device's screen-size class.
 * The constructor prepares the paint once, and onBoundsChange records the size that draw later
 * uses, so the cross appears only after bounds are set.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

@SuppressWarnings("ALL")
public class CrossIconDrawable extends Drawable {

	private Paint paint;
	private int color;
	/**
	 * Width and height come from onBoundsChange and stay 0 until bounds are set, so draw produces
	 * zero-length lines before that.
	 */
	private int width;
	private int height;

	public CrossIconDrawable(Context context, int color) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.color = color;
		configurePaint(context);
	}

	@SuppressWarnings("deprecation")
	private void configurePaint(Context ctx) {
		paint.setDither(true);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		int strokeWidth = getStrokeWidthForScreen(ctx);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
	}

	/**
	 * Picks the stroke width in pixels from the screen-size class: normal gives 8; small, large
	 * and xlarge give 5; any other value, such as undefined, keeps 9.
	 */
	private static int getStrokeWidthForScreen(Context ctx) {
		int strokeWidth = 9;

		int screenSize = (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			strokeWidth = 8;
			break;

		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			strokeWidth = 5;
			break;

		default:
			break;
		}

		return strokeWidth;
	}

	/**
	 * Line coordinates start at 0,0 rather than at the bounds' left and top, and reach the
	 * recorded width and height.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Draw XX
		canvas.drawLine(0, height, width, 0, paint);
		canvas.drawLine(0, 0, width, height, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because only the line pixels are painted and the rest of the
		// bounds stays clear.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		width = bounds.width();
		height = bounds.height();
	}

}
