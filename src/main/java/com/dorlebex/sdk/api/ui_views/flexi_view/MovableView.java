/*
 * Builds a fixed-size framed bubble from a JSON style and fills it in two stages. loadMainAsset
 * fetches the thumb through Picasso and reshapes it with mImageTransformation; loadSecondaryAssets
 * reads the close button, then decodes the overlay on a worker thread. Shape and corner radius are
 * read once in the constructor and shared by the frame background and the transformation, so the
 * thumb is cut to the frame's outline. Each stage reports to its own listener, while the close
 * button reports to the action listener given at construction.
 */
package com.dorlebex.sdk.api.ui_views.flexi_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.FlexiView;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoProvider;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * The bubble that FlexiView moves about: the shown item's thumb in a frame of the style's colours
 * (a circle, or a square with rounded corners), the style's animation overlay at its bottom start
 * corner and its close button at the top end corner. It starts invisible; FlexiView shows it.
 */
public class MovableView extends FrameLayout {

    public interface IMovableActionListener {
		void onCloseClick();
	}

    public interface IMovableAssetReadyListener {
		void onAssetsReady();
	}

    /**
     * Side of the bubble in dp; the thumb, overlay and close button sizes are all derived from it.
     */
    private static final int SIZE_DP = 96;

    private IMovableActionListener mActionListener;
    private JSONObject mProperties;
    private ImageView mThumbView;
    private ImageView mOverlayView;
    private AssetView mCloseButton;
    /**
     * Read once in the constructor and used by both the frame and the thumb transformation;
     * changing one without the other would give the thumb and the frame different shapes.
     */
    private boolean mIsCircle;
    private float mCornerRadius;

    /**
     * Gives a thumb the frame's shape before it is shown.
     */
    public Transformation mImageTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // A new ARGB_8888 bitmap keeps transparency outside the oval or rounded rectangle,
            // where the source is not painted.
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
            if (mIsCircle) {
                new Canvas(result).drawOval(bounds, paint);
            } else {
                new Canvas(result).drawRoundRect(bounds, mCornerRadius, mCornerRadius, paint);
            }
            // Picasso expects a transformation that returns a new bitmap to recycle the source
            // itself.
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso caches transformed images by this key, so the key has to change with the
            // shape and radius; otherwise a circle cut could be reused for a rounded square.
            return "flexi" + mIsCircle + mCornerRadius;
        }
    };

    public MovableView(Context context, JSONObject properties, IMovableActionListener actionListener) {
        super(context);
        mProperties = properties;
        mActionListener = actionListener;
        mIsCircle = properties.optBoolean(FlexiView.IS_CIRCLE, false);
        // The style gives the radius in dp and it is kept in pixels; a missing value gives square
        // corners.
        mCornerRadius = Utils.dpToPx(context, properties.optInt(FlexiView.CORNER_ROUND_RADIUS, 0));
        int size = Utils.dpToPx(context, SIZE_DP);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setVisibility(View.INVISIBLE);

        GradientDrawable frame = new GradientDrawable();
        frame.setShape(mIsCircle ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        frame.setCornerRadius(mCornerRadius);
        // Color.parseColor throws IllegalArgumentException on a malformed colour string, so a bad
        // style value makes the constructor throw.
        frame.setColor(Color.parseColor(properties.optString(FlexiView.FILL_COLOR, "#ffffff")));
        frame.setStroke(Utils.dpToPx(context, properties.optInt(FlexiView.BORDER_WIDTH, 0)),
                Color.parseColor(properties.optString(FlexiView.BORDER_COLOR, "#000000")));
        setBackground(frame);

        // The thumb is a fraction of the bubble. At density 3 the bubble is 288 px, and a ratio of
        // 0.8 gives (int) 230.4 = 230 px; without a ratio the thumb fills the bubble.
        int thumbSize = (int) (size * properties.optDouble(FlexiView.CONTENT_THUMB_RATIO, 1));
        mThumbView = new ImageView(context);
        mThumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumbView, new LayoutParams(thumbSize, thumbSize, Gravity.CENTER));

        // The overlay is sized the same way from its own ratio and pinned to the bottom-left
        // corner.
        int overlaySize = (int) (size * properties.optDouble(FlexiView.ANIM_OVERLAY_RATIO, 1));
        mOverlayView = new ImageView(context);
        addView(mOverlayView, new LayoutParams(overlaySize, overlaySize, Gravity.BOTTOM | Gravity.LEFT));

        mCloseButton = new AssetView(context);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionListener.onCloseClick();
            }
        });
        // A quarter of the bubble: 288 / 4 = 72 px at density 3.
        addView(mCloseButton, new LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * Shows the style's close button and animation overlay from the asset cache; the listener
     * hears when both are read, whether or not they could be.
     */
    public void loadSecondaryAssets(final IMovableAssetReadyListener listener) {
        // The overlay path is resolved before the close button loads, so the callback can use it.
        final String overlayUrl = mProperties.optString(FlexiView.ANIMATION_OVERLAY);
        final File overlayFile = AssetUtil.getAssetFile(getContext(), overlayUrl);
        mCloseButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString(FlexiView.CLOSE_BTN)), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean success) {
                // A gif overlay is decoded as an animated image where the platform can (Android 9+).
                new AsyncTask<Void, Void, Drawable>() {
                    @Override
                    protected Drawable doInBackground(Void... params) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && overlayUrl.endsWith(".gif")) {
                                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(overlayFile));
                            }
                            // Drawable.createFromPath returns null when the file cannot be
                            // decoded, and the post step handles that like an error.
                            return Drawable.createFromPath(overlayFile.getPath());
                        } catch (IOException e) {
                            // A decoding failure leaves the overlay null. That clears the overlay
                            // view but still lets the listener hear.
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Drawable overlay) {
                        // Runs on the main thread. The drawable is set and its animation started
                        // if it has one, and only then does the listener hear, whatever the close
                        // button's load result was.
                        mOverlayView.setImageDrawable(overlay);
                        playOrStopTheGifAnimationIfExists(true);
                        listener.onAssetsReady();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Shows the thumb at the url in the frame's shape; the listener hears once it is shown (not
     * when it fails).
     */
    public void loadMainAsset(String url, final IMovableAssetReadyListener listener) {
        // The transformation runs before the bitmap reaches mThumbView, so the thumb is already
        // cut to the frame's shape when it appears.
        PicassoProvider.getPicasso(getContext()).load(url).transform(mImageTransformation).into(mThumbView, new Callback() {
            @Override
            public void onSuccess() {
                listener.onAssetsReady();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Starts or stops the overlay's animation, when the overlay is an animated image.
     */
    public void playOrStopTheGifAnimationIfExists(boolean play) {
        Drawable overlay = mOverlayView.getDrawable();
        // Only an Animatable drawable, such as a gif decoded by ImageDecoder, can play; a static
        // or missing overlay is left alone.
        if (overlay instanceof Animatable) {
            if (play) {
                ((Animatable) overlay).start();
            } else {
                ((Animatable) overlay).stop();
            }
        }
    }
}
