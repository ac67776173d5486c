/*
 * An ImageView used as an exit button with a fixed measured size. It shows a bitmap from the
 * supplied image file, or, when that file is null or missing, paints its own white shape with two
 * blue rounded bars in one of two styles picked by useAltStyle. init fixes the file, size, paints
 * and bar bounds once at construction; onMeasure and onDraw only read them. Clicks go to
 * ExitButtonClickListener, which reads listener and clickEnabled and plays a shake animation;
 * ExitButtonAnimatorListener then reports onClickEnd.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoProvider;

import java.io.File;

/**
 * Exit button used in Dorlebex UI
 */

public class ExitButton extends ImageView {

    /**
     * Read by ExitButtonClickListener and ExitButtonAnimatorListener; when null, clicks still
     * animate but report nothing.
     */
    ExitButtonListener listener;

    /**
     * Pixel size after scaling; fixed in loadImageSize and returned unchanged by onMeasure.
     */
    private int buttonWidth;

    private int buttonHeight;

    private Paint whitePaint = null;

    private Paint bluePaint = null;

    /**
     * The blue bar rectangle, built from fractions of the button size so the bars scale with the
     * button.
     */
    private RectF bounds;

    private boolean alternateStyle;

    private File imageFile;

    private File altImageFile;

    private File defaultImageFile;

    /**
     * Set to 1 in loadImageSize; the click listener plays the shake animation, and so reports
     * onClickEnd, only when it equals 1.
     */
    int clickEnabled;

    /**
     * Instantiates a new exit button.
     * 
     * @param context
     *            the context
     * @param altStyleImageFile
     *            the alt style image file
     * @param defaultStyleImageFile
     *            the default style image file
     * @param listener
     *            the listener
     * @param useAltStyle
     *            the use alt style
     */
    public ExitButton(Context context, File altStyleImageFile, File defaultStyleImageFile, ExitButtonListener listener, boolean useAltStyle) {
        super(context);
        this.listener = listener;
        this.alternateStyle = useAltStyle;
        this.altImageFile = altStyleImageFile;
        this.defaultImageFile = defaultStyleImageFile;
        this.setScaleType(ScaleType.FIT_XY);

        // Reads the fields set above, so it must run after them.
        init();

    }

    private void init() {
        // Order is required: the size depends on the selected file, and the bounds depend on the
        // size.
        selectImageFile();
        loadImageSize();
        initPaints();
        initBounds();
        setClickHandler();
    }

    private void setClickHandler() {

        this.setOnClickListener(new ExitButtonClickListener(this));

    }

    private void selectImageFile() {
        if (!alternateStyle)
            imageFile = defaultImageFile;
        else
            imageFile = altImageFile;

    }

    private void loadImage() {

        // Requests the image only while the view has no drawable, so repeated onDraw calls do not
        // load it again.
        if ((imageFile.exists()) && (this.getDrawable() == null) && (imageFile != null)) {
            PicassoProvider.getPicasso(this.getContext()).load(imageFile).into(this);
        }

    }

    private void loadImageSize() {
        float scaleFactor = DisplayUtils.getScaleFactor(this.getContext());

        // Setting default values for buttonWidth and buttonHeight
        buttonWidth = 178;
        buttonHeight = 128;

        clickEnabled = 1;

        // A readable file's own pixel size replaces the 178 by 128 default; inJustDecodeBounds
        // reads only the dimensions without decoding the pixels.
        if ((imageFile != null) && (imageFile.exists())) {

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);

            buttonWidth = bmOptions.outWidth;
            buttonHeight = bmOptions.outHeight;

        }

        // Example: the default 178 by 128 with a scale factor of 1.5 gives 267 by 192 pixels; the
        // int cast drops any fraction.
        buttonWidth = (int) (buttonWidth * scaleFactor);
        buttonHeight = (int) (buttonHeight * scaleFactor);

    }

    private void initPaints() {
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whitePaint.setColor(Color.parseColor("#ffffff"));

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bluePaint.setColor(Color.parseColor("#04a0e1"));

        // Renders this view in a software layer; onDraw sets a shadow layer on whitePaint for a
        // circle, and hardware-accelerated drawing on older Android versions applies paint shadows
        // to text only.
        this.setLayerType(LAYER_TYPE_SOFTWARE, whitePaint);
    }

    private void initBounds() {

        float left = buttonWidth * 0.36516853932584269662921348314607f;
        float top = buttonHeight * 0.4375f;
        float right = buttonWidth * 0.69662921348314606741573033707865f;
        float bottom = buttonHeight * .5625f;

        // alternate style bounds
        if (alternateStyle) {

            // The alternate style uses a narrower and thinner bar than the default.
            left = buttonWidth * 0.41011235955056179775280898876404f;
            top = buttonHeight * 0.4609375f;
            right = buttonWidth * 0.64044943820224719101123595505618f;
            bottom = buttonHeight * .5390625f;
        }

        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and takes the size fixed in loadImageSize.
        this.setMeasuredDimension(buttonWidth, buttonHeight);
    }



    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // An existing image file takes priority; the shapes below are drawn only when the file is
        // null or missing.
        if ((imageFile != null) && (imageFile.exists()))
            loadImage();
        else {

            float x = 0;
            float y = 0;
            float cornerRadius = 0;

            // small rect

            canvas.drawRect(buttonWidth * 0.18539325842696629213483146067416f, buttonHeight * 0, buttonWidth * 0.19662921348314606741573033707865f,
                    buttonHeight * .3828125f, whitePaint);

            // big rect

            canvas.drawRect(buttonWidth * 0.91011235955056179775280898876404f, buttonHeight * 0, buttonWidth * 0.92134831460674157303370786516854f,
                    buttonHeight * .640625f, whitePaint);

            // circles
            canvas.drawCircle(buttonWidth * 0.23595505617977528089887640449438f, buttonHeight * .671875f, buttonHeight * .328125f, whitePaint);

            canvas.drawCircle(buttonWidth * 0.85393258426966292134831460674157f, buttonHeight * .796875f, buttonHeight * .203125f, whitePaint);

            canvas.drawCircle(buttonWidth * 0.56971914f, buttonHeight * .520625f, buttonHeight * .3859375f, whitePaint);

            // big rect
            canvas.drawRect(buttonWidth * 0.23595505617977528089887640449438f, buttonHeight * .7890625f, buttonWidth * 0.85955056179775280898876404494382f,
                    buttonHeight * 1, whitePaint);

            // circle
            whitePaint.setShadowLayer(2, 0, 3, 0xff7c7c7c);

            // Only this rotated circle gets the shadow; it is removed right after, so the white
            // shapes of the next draw start without it.
            float circleRadius = buttonHeight * .328125f;
            float circleExitCenterX = buttonWidth * 0.52247191011235955056179775280899f;
            float circleExitCenterY = buttonHeight * .5f;

            // Each save and restoreToCount pair keeps a rotation limited to the shape drawn
            // between them.
            int saveCount = canvas.save();

            canvas.rotate(45, circleExitCenterX, circleExitCenterY);
            canvas.drawCircle(circleExitCenterX, circleExitCenterY, circleRadius, whitePaint);
            whitePaint.setShadowLayer(0, 0, 0, 0x0);
            canvas.restoreToCount(saveCount);

            // Default style: the same bar rotated by plus and minus 45 degrees about one point
            // forms an X.
            if (!alternateStyle) {

                // rounded rect blue

                cornerRadius = buttonWidth * 0.03932584269662921348314606741573f;
                x = buttonWidth * 0.53101123595505617977528089887641f;
                y = buttonHeight * .50015625f;

                saveCount = canvas.save();

                canvas.rotate(45, x, y);

                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bluePaint);

                canvas.restoreToCount(saveCount);

                saveCount = canvas.save();

                canvas.rotate(-45, x, y);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bluePaint);

                canvas.restoreToCount(saveCount);
            } else {
                // Alternate style: the bars turn only 30 degrees each way, and a small blue circle
                // is drawn near their pivot.
                cornerRadius = buttonWidth * 0.02808988764044943820224719101124f;

                x = buttonWidth * 0.41011235955056179775280898876404f;
                y = buttonHeight * .5f;

                saveCount = canvas.save();

                canvas.rotate(30, x, y);

                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bluePaint);

                canvas.restoreToCount(saveCount);

                saveCount = canvas.save();

                canvas.rotate(-30, x, y);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bluePaint);

                canvas.restoreToCount(saveCount);

                canvas.drawCircle(buttonWidth * 0.42696629213483146067415730337079f, buttonHeight * 0.5f, buttonHeight * 0.0390625f, bluePaint);

            }

        }
    }

    /**
     * The listener interface for receiving exit button click events.
     */
    public interface ExitButtonListener {

        /**
         * On click started.
         */
        public void onClickStarted();

        /**
         * On click end.
         */
        public void onClickEnd();
    }

}
