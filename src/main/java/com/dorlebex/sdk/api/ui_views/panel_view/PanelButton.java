package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.AppAssetsUtils;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoProvider;

import java.io.File;

/**
 * A PanelButton object is a view which is a combination of an ImageView and a
 * custom drawn panel button.
 * It has the following features:
 * 1. Default sizing is 142X142
 * 2. Default Click animation type (Click animation)
 */
public class PanelButton extends ImageView {
	/**
	 * Tag passed to SDKLogger when stored sizes or animation type fail to parse.
	 */
	private final String TAG = PanelButton.class.getSimpleName();
	
	/**
	 * Interface definition for callbacks to be invoked when the click animation
	 * starts and ends.
	 */
	public interface PanelButtonListener {
		/**
		 * Called when the view is clicked and the click animation is started.
		 */
		public void onClickStarted();

		/**
		 * Called when the view is clicked and end up with the animation.
		 */		
		public void onClickEnd();
	};

	/** The listener that receive notifications when an event occurs in the view. */
	private PanelButtonListener mPanelButtonListener;
	/** The panel button type. */
	private PANEL_BUTTON_TYPE mButtonType;
	/** The side of the panel the button belongs to; it turns the closing handle's bar along that edge. */
	private PANEL_TYPE mPanelType;
	/** The colour of the button's disc when it draws itself. */
	private int mBaseColor = Color.WHITE;
	/** The side whose top corner is rounded when the button draws itself as a tab; none without it. */
	private RoundedCornerDirection mRoundedCornerDirection;

	/** The side of the tab a drawn button has its rounded top corner on. */
	public enum RoundedCornerDirection {
		LEFT, RIGHT
	}
	/** Represents the width of the view.  */
	private int mWidth;
	/** Represents the height of the view.  */
	private int mHeight;
	/** Represents the click animation type. */
	private int mAnimationType;
	/** Represents the file to be used for the bitmap. */
	private File mImageFile;
	/** A boolean represents whether the panel button is shown for parental lock button active or not. */
	private boolean mIsLockActive;
	/** PanelButton object paint for non existing images. */
	private Paint mPaint;
	/** PanelButton lock body width, height and position in case of parental lock button. */
	private RectF mLockBodyRectF;
	/** PanelButton lock icon width, height and position in case of parental lock button. */
	private RectF mLockIconRectF;

	/**
     * Constructor
     * @param context Application context
     * @param panelButtonType The type of panel buttons.
     * @param panelButtonListener Listener that receive notifications when an event occurs in the view.
     */
	public PanelButton(Context context, PANEL_BUTTON_TYPE panelButtonType, PanelButtonListener panelButtonListener) {
		super(context);

		mButtonType = panelButtonType;
		mPanelButtonListener = panelButtonListener;
		setScaleType(ScaleType.FIT_XY);
		initView();
	}

	/**
	 * Constructor
	 * @param context Application context
	 * @param panelType The side of the panel the button belongs to.
	 * @param panelButtonType The type of panel buttons.
	 * @param panelButtonListener Listener that receive notifications when an event occurs in the view.
	 */
	public PanelButton(Context context, PANEL_TYPE panelType, PANEL_BUTTON_TYPE panelButtonType, PanelButtonListener panelButtonListener) {
		this(context, panelButtonType, panelButtonListener);
		mPanelType = panelType;
	}

	/** Initialize the panel view button. */
	private void initView() {
		// Order matters. mImageFile must be resolved before sizing, which reads stored sizes only
		// if the file exists. Sizing must come before initRectF().
		initImageFile();
		initImageParameters();
		initPaints();
		initRectF();
		initOnClickAnimation();
	}

	/**
	 * Init the image file that is used for the panel view button bitmap.
	 * According to button type it sets the Image file that fits for this type.
	 * If no Image file exists it draws it instead.
	 */
	private void initImageFile() {
		// Any type not listed leaves mImageFile null.
		switch (mButtonType) {
			case HANDLE:
			case HANDLE_OPEN:
			case HANDLE_CLOSE:
				mImageFile = AppAssetsUtils.getAssetFile(this.getContext(), AppAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_HANDLE);
				break;

			case EXIT:
				mImageFile = AppAssetsUtils.getAssetFile(this.getContext(), AppAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_EXIT);
				break;

			case PARENTAL_LOCK:
				mImageFile = AppAssetsUtils.getAssetFile(this.getContext(), AppAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_PARENTAL_LOCK);
				break;

			case ABOUT_DORLEBEX:
				mImageFile = AppAssetsUtils.getAssetFile(this.getContext(), AppAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_ABOUT_DORLEBEX);
				break;

			default:
				break;
		}
	}

	/**
	 * Init the paint that is used for panel view button.
	 * This initialized paint is used in case there is no Image File to use.
	 */
	private void initPaints() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(Color.parseColor("#ffffff"));
		// The shared paint is passed when the layer is set. Its color is changed later in
		// onDraw().
		setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint); //Draw in a software layer
	}

	/**
	 * Init the RectF that is used for panel view button in case of Parental Lock Button.
	 * This initialized RectF is used in onDraw method of panel view button.
	 */
	private void initRectF() {
		float left, top, right, bottom;

		// Fractions of the view size, computed once. At 142 wide the left edge is 142 x 0.26056337
		// = 37.
		left = mWidth * 0.26056337f;
		top = mHeight * 0.4084507f;
		right = mWidth * 0.73239434f;
		bottom = mHeight * 0.7605634f;
		mLockBodyRectF = new RectF(left, top, right, bottom);

		left = mWidth * 0.47887325f;
		top = mHeight * 0.5492958f;
		right = mWidth * 0.52112675f;
		bottom = mHeight * 0.6830986f;
		mLockIconRectF = new RectF(left, top, right, bottom);
	}

	/**
	 * Initialize the panel view button dimensions and click animation type.
	 */
	private void initImageParameters() {
		float scaleFactor = ScreenUtils.getScaleFactor(getContext());

		// Set defaults sizing
		mWidth = 142;
		mHeight = 142;
		mAnimationType = 1;

		// Try to get sizing from SharedPreferences
		if (mImageFile != null && mImageFile.exists()) {
			String width = SharedPreferencesUtils.loadSharedPreferencesData(this.getContext(), "PANEL_BUTTON_WIDTH", "142", 0);
			String height = SharedPreferencesUtils.loadSharedPreferencesData(this.getContext(), "PANEL_BUTTON_HEIGHT", "142", 0);
			String animationType = SharedPreferencesUtils.loadSharedPreferencesData(this.getContext(), "PANEL_BUTTON_ANIMATION", "1", 0);
			
			try {
			
				// Values are applied one by one. A bad height leaves the parsed width with the 142
				// default height.
				mWidth = Integer.parseInt(width);
				mHeight = Integer.parseInt(height);
				mAnimationType = Integer.parseInt(animationType);
			} catch (Exception ex) {
			    SDKLogger.printErrorLog(TAG, "Error when trying to init image parameters: " + ex.getMessage());
			}
		}

		// Convert sizing in pixels size
		mWidth = (int) (mWidth * scaleFactor);
		// With a scale factor of 2, 142 becomes 284. The int cast truncates.
		mHeight = (int) (mHeight * scaleFactor);
	}

	/**
	 * Sets the click animation for the panel button.
	 */
	private void initOnClickAnimation() {
		// onClickStarted() fires on every click. onClickEnd() fires when the animation of type 1
		// ends, and at once for any other type.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPanelButtonListener != null) {
					mPanelButtonListener.onClickStarted();
				}

				switch (mAnimationType) {
					case 1:
						GenAnimator.playClickAnimation(view, new GenAnimator.IOnClickAnimFinishListener() {

							@Override
							public void onClickFinished() {

								if (mPanelButtonListener != null) {
									mPanelButtonListener.onClickEnd();
								}
							}
						});

						break;

					default:
						if (mPanelButtonListener != null) {
							mPanelButtonListener.onClickEnd();
						}
						break;
				}
			}
		});
	}

	/** Sets the image to display for the panel button. */
	private void loadImage() {
		// Loads only once. The image depends on the button type, not on the lock state.
		if (mImageFile.exists() && getDrawable() == null) {
			PicassoProvider.getPicasso(this.getContext()).load(mImageFile).into(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The view always takes the size computed at construction.
		setMeasuredDimension(mWidth, mHeight);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float radius, centerX, centerY;


		if (!mImageFile.exists()) {
			// The radius comes from the width while the center uses the height. The circle fills
			// the view only when the view is square.
			radius = mWidth * 0.5f;
			centerX = mWidth * 0.5f;
			centerY = mHeight * 0.5f;
			if (mRoundedCornerDirection != null) {
				// A tab in the disc's colour behind it: square but for the one top corner.
				mPaint.setColor(mBaseColor);
				canvas.drawRect(0, centerY, mWidth, mHeight, mPaint);
				canvas.drawRect(mRoundedCornerDirection == RoundedCornerDirection.LEFT ? centerX : 0, 0,
						mRoundedCornerDirection == RoundedCornerDirection.LEFT ? mWidth : centerX, mHeight, mPaint);
			}
			switch (mButtonType) {
				case HANDLE:
				case HANDLE_OPEN:
				{
                    // mPaint is shared, so each shape sets its color first. The last color stays
                    // on the paint.
                    mPaint.setColor(mBaseColor);
                    canvas.drawCircle(centerX, centerY, radius, mPaint);

                    mPaint.setColor(Color.parseColor("#39b0c5"));
                    float left = mWidth * 0.43661973f;
                    float top = mHeight * 0.1971831f;
                    float right = mWidth * 0.5633803f;
                    float bottom = mHeight * 0.8028169f;
                    canvas.drawRect(left, top, right, bottom, mPaint);

                    canvas.save();
                    // The bar is centered (0.4366 + 0.5634 = 1), so rotating it 90 degrees about
                    // the center adds the crossbar of a plus.
                    canvas.rotate(90f, centerX, centerY);
                    canvas.drawRect(left, top, right, bottom, mPaint);
                    canvas.restore();
                }
				break;

				case HANDLE_CLOSE:
				{
                    // One bar of the plus: along the panel's edge, so across for a TOP or BOTTOM panel.
                    mPaint.setColor(mBaseColor);
                    canvas.drawCircle(centerX, centerY, radius, mPaint);

                    mPaint.setColor(Color.parseColor("#39b0c5"));
                    canvas.save();
                    if (mPanelType != PANEL_TYPE.LEFT && mPanelType != PANEL_TYPE.RIGHT) {
                        canvas.rotate(90f, centerX, centerY);
                    }
                    canvas.drawRect(mWidth * 0.43661973f, mHeight * 0.1971831f, mWidth * 0.5633803f, mHeight * 0.8028169f, mPaint);
                    canvas.restore();
                }
				break;

				case EXIT:

					mPaint.setColor(Color.parseColor("#c23e85"));
					canvas.drawCircle(centerX, centerY, radius, mPaint);
					break;

				case PARENTAL_LOCK:
					float left, top, right, bottom; //Rectangle parameters

					mPaint.setColor(mBaseColor);
					canvas.drawCircle(centerX, centerY, radius, mPaint);

					if (mIsLockActive) {
						mPaint.setColor(Color.parseColor("#39b0c5"));
						radius = mWidth * 0.20422535f;
						centerX = mWidth * 0.5f;
						centerY = mHeight * 0.35915494f;
						canvas.drawCircle(centerX, centerY, radius, mPaint);

						mPaint.setColor(mBaseColor);
						radius = mWidth * 0.11971831f;
						centerX = mWidth * 0.5f;
						centerY = mHeight * 0.35915494f;
						canvas.drawCircle(centerX, centerY, radius, mPaint);
					} else {
						// The orange disc is drawn first. The rotated white rect then wipes part
						// of it, and the white inner disc is redrawn over both.
						mPaint.setColor(Color.parseColor("#fe9400"));
						radius = mWidth * 0.20422535f;
						centerX = mWidth * 0.5f;
						centerY = mHeight * 0.35915494f;
						canvas.drawCircle(centerX, centerY, radius, mPaint);

						centerX = mWidth * 0.69014084f;
						centerY = mHeight * 0.3697183f;
						canvas.save();
						canvas.rotate(-45f, centerX, centerY);

						left = mWidth * 0.5070422f;
						top = mHeight * 0.2535211f;
						right = mWidth * 0.87323946f;
						bottom = mHeight * 0.48591548f;
						mPaint.setColor(mBaseColor);
						canvas.drawRect(left, top, right, bottom, mPaint);
						canvas.restore();

						mPaint.setColor(mBaseColor);
						radius = mWidth * 0.11971831f;
						centerX = mWidth * 0.5f;
						centerY = mHeight * 0.35915494f;
						canvas.drawCircle(centerX, centerY, radius, mPaint);
					}

					mPaint.setColor(Color.parseColor("#39b0c5"));
					radius = mWidth * 0.07042254f;
					// The body is drawn last so it covers the lower half of the ring.
					canvas.drawRoundRect(mLockBodyRectF, radius, radius, mPaint);

					mPaint.setColor(Color.parseColor("#ffffff"));
					canvas.drawRect(mLockIconRectF, mPaint);

					radius = mWidth * 0.056338027f;
					centerX = mWidth * 0.5f;
					// The keyhole circle's center sits on the top edge of mLockIconRectF, at
					// 0.5492958 x height.
					centerY = mHeight * 0.5492958f;
					canvas.drawCircle(centerX, centerY, radius, mPaint);

					break;

				case ABOUT_DORLEBEX:

					mPaint.setColor(mBaseColor);
					canvas.drawCircle(centerX, centerY, radius, mPaint);

					//Red small ball
					mPaint.setColor(Color.parseColor("#d90000"));
					radius = mWidth * 0.15845071f;
					centerX = mWidth * 0.29929578f;
					centerY = mHeight * 0.5809859f;
					canvas.drawCircle(centerX, centerY, radius, mPaint);

					//Blue small ball
					mPaint.setColor(Color.parseColor("#4aaed3"));
					radius = mWidth * 0.15845071f;
					centerX = mWidth * 0.7007042f;
					centerY = mHeight * 0.5809859f;
					canvas.drawCircle(centerX, centerY, radius, mPaint);

					//Yellow small ball
					mPaint.setColor(Color.parseColor("#f7da32"));
					radius = mWidth * 0.17605634f;
					centerX = mWidth * 0.50352114f;
					centerY = mHeight * 0.32042253f;
					canvas.drawCircle(centerX, centerY, radius, mPaint);

					//Orange middle ball
					mPaint.setColor(Color.parseColor("#f79e3d"));
					radius = mWidth * 0.15845071f;
					centerX = mWidth * 0.30633804f;
					centerY = mHeight * 0.41197184f;
					canvas.drawCircle(centerX, centerY, radius, mPaint);

					//Green middle ball
					mPaint.setColor(Color.parseColor("#a7d125"));
					radius = mWidth * 0.15845071f;
					centerX = mWidth * 0.693662f;
					centerY = mHeight * 0.41197184f;
					canvas.drawCircle(centerX, centerY, radius, mPaint);

					//Big white ball
					mPaint.setColor(Color.parseColor("#ffffff"));
					radius = mWidth * 0.17605634f;
					centerX = mWidth * 0.5f;
					centerY = mHeight * 0.52112675f;
					canvas.drawCircle(centerX, centerY, radius, mPaint);

					break;

				default:
					break;
			}
		} else {
			loadImage();
		}
	}

	/**
	 * Updates the parental lock button icon by state.
	 * @param isLockActive The state of the parental lock button (locked or not locked).
	 */
	public void setIsLockActive(boolean isLockActive) {
		// This changes only the hand-drawn PARENTAL_LOCK icon. A loaded image file is not swapped.
		mIsLockActive = isLockActive;
		invalidate();
	}

	/** Switches the button to another type (the handle's open and close states). */
	public void setPanelButtonType(PANEL_BUTTON_TYPE panelButtonType) {
		mButtonType = panelButtonType;
		invalidate();
	}

	/** Sets the colour of the button's disc when it draws itself. */
	public void setBaseColor(int baseColor) {
		mBaseColor = baseColor;
		invalidate();
	}

	public void setRoundedCornerDirection(RoundedCornerDirection direction) {
		mRoundedCornerDirection = direction;
		invalidate();
	}

	public void setPanelType(PANEL_TYPE panelType) {
		mPanelType = panelType;
		invalidate();
	}
}
