/*
 * Shows an image file stretched to this layout's size with a one-line bold title laid over it.
 * When the file is absent it draws a row of white circles hanging from the top edge as a
 * placeholder. The size is the file's pixel dimensions, or a default, times the display scale
 * factor, and the title's text size and position are fractions of that size. The image view is
 * added before the title so that layout finds them as children 0 and 1, and the file is loaded
 * into the image on the first draw.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoProvider;

import java.io.File;

public class TitledImageLayout extends RelativeLayout {

    private ImageView image;
    private TextView title;

    private int imageWidth;
    private int imageHeight;

    private Paint placeholderPaint;

    private File imageFile;

    public TitledImageLayout(Context context, File file) {
        super(context);

        imageFile = file;

        init();
    }

    private void init() {
        setWillNotDraw(false);

        computeSize();
        initPaint();
        initImage();
        initTitle();
    }

    private void initTitle() {
        title = new TextView(this.getContext());
        title.setSingleLine(true);
        title.setTextColor(Color.parseColor("#04a0e1"));
        // Text size follows the image height in pixels; a height of 210 gives (int)(210 *
        // 0.35714287) = 75 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (imageHeight * 0.35714287f));
        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setShadowLayer(2.0f, 1.0f, 1.0f, Color.parseColor("#666666"));
        title.setTypeface(null, Typeface.BOLD);

        // WRAP_CONTENT plays no part in placement, since onLayout sets the title's bounds
        // directly.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(title, params);
    }

    private void initImage() {
        image = new ImageView(this.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        // Must run before initTitle because onLayout relies on the image being child 0.
        LayoutParams params = new LayoutParams(imageWidth, imageHeight);
        addView(image, params);
    }

    /**
     * Compute layout dimension
     */
    private void computeSize() {
        float scaleByDensity = DisplayUtils.getScaleFactor(getContext());

        imageWidth = (int) (710);
        imageHeight = (int) (140);

        // With no file the default 710 x 140 stays; otherwise the header-only decode takes the
        // size from the file. Scaling the default by 1.5 gives 1065 x 210.
        if (imageFile != null && imageFile.exists()) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bitmapOptions);

            imageWidth = bitmapOptions.outWidth;
            imageHeight = bitmapOptions.outHeight;
        }

        imageWidth *= scaleByDensity;
        imageHeight *= scaleByDensity;
    }

    /**
     * Initialize paint objects
     */
    private void initPaint() {

        placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        placeholderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        placeholderPaint.setColor(Color.parseColor("#ffffff"));

        setLayerType(View.LAYER_TYPE_SOFTWARE, placeholderPaint);
    }

    /**
     * Load the image file into the image view
     */
    private void loadImage() {
        // The drawable check stops a new request on later draws once Picasso has set the image.
        if (imageFile != null && imageFile.exists() && image.getDrawable() == null) {
            PicassoProvider.getPicasso(this.getContext())
                    .load(imageFile)
                    .into(image);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasurespec) {
        // Both specs are ignored, so the layout always takes the computed size.
        setMeasuredDimension(imageWidth, imageHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The title box starts about 3.9% in from the left and 14.3% down, and ends at 73.8% of
        // the width and at the bottom edge; at 710 x 140 it spans (28, 20) to (524, 140).
        getChildAt(1).layout((int) (imageWidth * 0.03943662f), (int) (imageHeight * 0.14285715f),
                (int) (imageWidth * 0.73802817f), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (imageFile != null && imageFile.exists()) {
            loadImage();
        } else {
            // With centres near or above the top edge, these circles show only as arcs hanging
            // into the view, cut off at its bounds.
            canvas.drawCircle(imageWidth * 0.11971831f, imageHeight * 0.10714286f, imageWidth * 0.15492958f,
                    placeholderPaint);
            canvas.drawCircle(imageWidth * 0.34029576f, imageHeight * -0.19571428f, imageWidth * 0.2352676f,
                    placeholderPaint);
            canvas.drawCircle(imageWidth * 0.5924084f, imageHeight * -0.19321428f, imageWidth * 0.23528169f,
                    placeholderPaint);
            canvas.drawCircle(imageWidth * 0.8690141f, imageHeight * -0.16428572f, imageWidth * 0.13098592f,
                    placeholderPaint);
        }
    }


    /**
     * Set Title Text
     */
    public void setTitle(String title) {
        // The title view is created in the constructor, so both setters can be called at any time
        // after construction.
        this.title.setText(title);
    }

    /**
     * Set Title Text Color
     */
    public void setTitleColor(int color) {
        this.title.setTextColor(color);
    }
}
