package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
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
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

/**
 * A ParentalLockButton object is a view which is a combination of an ImageView and a
 * custom view with the parental lock button.
 * It has the following features:
 * 1. Default sizing 178x128
 * 2. FIT_XY image scale type
 * 3. Default Click animation type (Stand up animation)
 */
public class ParentalLockButton extends ImageView {
	/**
	 * Tag passed to SDKLogger when stored sizes or animation type fail to parse.
	 */
	private final String TAG = ParentalLockButton.class.getSimpleName();
	
	/**
	 * Interface definition for callbacks to be invoked when the click animation
	 * starts and ends.
	 */
	public interface ParentalLockButtonListener {
		/**
		 * Called when the view is clicked and the animation is started.
		 */
		public void onClickStarted();

		/**
		 * Called when the view is clicked and end up with the animation.
		 */		
		public void onClickEnd();
	};
	
	/** The listener that receive notifications when an event occurs in the view. */
	private ParentalLockButtonListener mParentalLockButtonListener;
	/** Represents the ratio for images (width and height) which depends on the target screen width and height. */
	private float mScaleFactor;
	/** Represents the width of the view. */
	private int mWidth;
	/** Represents the height of the view. */
	private int mHeight;
	/** Represents the click animation type. */
	private int mAnimationType;
	/** A boolean represents whether both lock button image files exist in the device or not. */
	private boolean mIsImageFilesExist = false;
	/** The ParentalLockButton object paint for non existing images. */
	private Paint mWhitePaint;
	/** The ParentalLockButton object paint for non existing images. */
	private Paint mBluePaint;
	/** The ParentalLockButton object paint for non existing images. */
	private Paint mOrangePaint;
	/** The ParentalLockButton width, height and position for non existing images. */
	private RectF mRectF;
	/** The ParentalLockButton lock open icon width, height and position for non existing images. */
	private RectF mLockOpenRectF;
	/** The file representing the image for locked parental lock button. */
	private File mLockActiveImageFile;
	/** The file representing the image for unlocked parental lock button. */
	private File mLockUnActiveImageFile;
	/** A boolean represents whether the state of the parental lock button is active or not (state of controlled boxes). */
	private boolean mIsLockActive;
	/** A boolean represents whether the state of the parental lock button is changed or not */
	private boolean mIsLockStateChanged;

	/**
	 * Constructor 
	 @param context Application context
	 @param parentalLockButtonListener Listener that receive notifications when an event occurs in the view.
	 */
	public ParentalLockButton(Context context, ParentalLockButtonListener parentalLockButtonListener) {
		// The listener is stored before initView() so the click handler set there can reach it.
		super(context);
		mParentalLockButtonListener = parentalLockButtonListener;
		setScaleType(ScaleType.FIT_XY);
		initView();
	}

	/**
	 * Initialize the ParentalLockButton.
	 */
	private void initView() {
		// Order matters. The image check must run before initImageParameters(), because stored
		// sizes are read only when both files exist. Sizing must run before initRectF(), which
		// scales by mWidth and mHeight.
		initImageFile();
		initImageParameters();
		initPaints();
		initRectF();
		initOnClickAnimation();
	}
	
	/**
	 * Handle the click on the parental lock button.
	 */
	private void initOnClickAnimation() {
		// onClickStarted() fires at once on every click. onClickEnd() fires when the animation of
		// type 1 ends, and at once for any other stored type. A cancelled animation does not fire
		// it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mParentalLockButtonListener != null) {
					mParentalLockButtonListener.onClickStarted();
				}

				switch (mAnimationType) {
					case 1:
						GenAnimator.playStandUpAnimation(view, new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (mParentalLockButtonListener != null) {
									mParentalLockButtonListener.onClickEnd();
								}
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}
						});

						break;

					default:
						if (mParentalLockButtonListener != null) {
							mParentalLockButtonListener.onClickEnd();
						}
						break;
				}
			}
		});
	}

	/**
	 * Get from ApplicationAssets the image files of the parental lock button in different states.
	 */
	private void initImageFile() {
		mLockActiveImageFile = AppAssetsUtils.getAssetFile(this.getContext(), AppAssetsUtils.APP_ASSET_TYPE.LOCK_ACTIVE_BUTTON);
		mLockUnActiveImageFile = AppAssetsUtils.getAssetFile(this.getContext(), AppAssetsUtils.APP_ASSET_TYPE.LOCK_NOT_ACTIVE_BUTTON);
		// Both state images must be present, or the whole button is drawn by hand in onDraw().
		// Having just one of them does not count.
		mIsImageFilesExist = mLockActiveImageFile.exists() && mLockUnActiveImageFile.exists();
	}

	/**
	 * Load the images for the parental lock button by PicassoOk in different states.
	 */
	private void loadImage() {
		// Loads only when nothing is shown yet or the lock state has changed. Loading calls
		// into(this), which sets a drawable and redraws; this check keeps that redraw from loading
		// again.
		if (getDrawable() == null || mIsLockStateChanged) {
			// The flag is cleared even if the file for the new state is missing. In that case the
			// previous image stays on screen.
			mIsLockStateChanged = false;

			if (mIsLockActive) {
				if (mLockActiveImageFile.exists()) {
					PicassoOk.getPicasso(getContext()).load(mLockActiveImageFile).into(this);
				}
			} else {
				if (mLockUnActiveImageFile.exists()) {
					PicassoOk.getPicasso(getContext()).load(mLockUnActiveImageFile).into(this);
				}
			}
		}
	}

	/**
	 * Initialize the view dimensions and the click animation type.
	 */
	private void initImageParameters() {
		mScaleFactor = ScreenUtils.getScaleFactor(getContext());

		// Set defaults sizing
		mWidth = 178;
		// Used when the images are missing. When they exist, the stored height falls back to 136,
		// not 128.
		mHeight = 128;
		mAnimationType = 1;

		// Try to get sizing from SharedPreferences
		if (mIsImageFilesExist) {
			String width = SharedPreferencesUtils.loadSharedPreferencesData(this.getContext(), "LOCK_ACTIVE_BUTTON_WIDTH", "178", 0);
			String height = SharedPreferencesUtils.loadSharedPreferencesData(this.getContext(), "LOCK_ACTIVE_BUTTON_HEIGHT", "136", 0);
			String animationType = SharedPreferencesUtils.loadSharedPreferencesData(this.getContext(), "LOCK_ACTIVE_BUTTON_ANIMATION_TYPE", "1", 0);
			
			try {
			
				// Values are applied one by one. If the height fails to parse, the stored width is
				// kept, the height stays 128 and the animation type stays 1.
				mWidth = Integer.parseInt(width);
				mHeight = Integer.parseInt(height);
				mAnimationType = Integer.parseInt(animationType);
			} catch (Exception ex) {
			    SDKLogger.printErrorLog(TAG, "Error when trying to init image parameters: " + ex.getMessage());
			}
		}

		// Convert sizing in pixels size
		mWidth = (int) (mWidth * mScaleFactor);
		// With a scale factor of 1.5, 178 x 128 becomes 267 x 192. The int cast truncates, so 0.75
		// gives 133, not 134.
		mHeight = (int) (mHeight * mScaleFactor);
	}

	/**
	 * Init the paint that is used for parental lock button in case it
	 * is needed to draw the parental lock button parts in onDraw method.
	 */
	private void initPaints() {
		//White paint
		mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mWhitePaint.setColor(Color.parseColor("#ffffff"));

		//Blue paint
		mBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mBluePaint.setColor(Color.parseColor("#04a0e1"));

		//Orange paint
		mOrangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOrangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mOrangePaint.setColor(Color.parseColor("#e59024"));

		// mWhitePaint is shared with the drawing code, and the shadow set on it in onDraw() is the
		// reason for the software layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, mWhitePaint); //Disable hardware acceleration just for shadow work
	}

	/**
	 * Init the RectF that is used for parental lock button in case it 
	 * is needed to draw the parental lock button parts in onDraw method.
	 */
	private void initRectF() {
		float left, top, right, bottom;

		//Lock body RectF
		left = mWidth * 0.3539326f;
		top = mHeight * 0.47058824f;
		right = mWidth * 0.5730337f;
		bottom = mHeight * 0.6838235f;
		mRectF = new RectF(left, top, right, bottom);

		//Lock open RectF
		left = mWidth * 0.5168539f;
		top = mHeight * 0.3897059f;
		right = mWidth * 0.6011236f;
		bottom = mHeight * 0.5f;
		mLockOpenRectF = new RectF(left, top, right, bottom);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The view always takes the size from
		// initImageParameters(), whatever the parent allows.
		setMeasuredDimension(mWidth, mHeight);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws any image already loaded. The shapes below are drawn only when the image files are
		// missing.
		super.onDraw(canvas);

		if (!mIsImageFilesExist) {
			float left, top, right, bottom; //Rectangle positions
			float radius, centerX, centerY; //Circle parameters

			//Left rectangle
			left = mWidth * 0.10674157f;
			top = mHeight * 0f;
			right = mWidth * 0.11797753f;
			bottom = mHeight * 0.6397059f;
			canvas.drawRect(left, top, right, bottom, mWhitePaint);

			//Right rectangle
			left = mWidth * 0.83707863f;
			top = mHeight * 0f;
			right = mWidth * 0.8483146f;
			bottom = mHeight * 0.45588234f;
			canvas.drawRect(left, top, right, bottom, mWhitePaint);

			//Big circle
			radius = mHeight * 0.30882353f;
			centerX = mWidth * 0.76404494f;
			centerY = mHeight * 0.6911765f;
			canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

			//Little circle
			radius = mHeight * 0.19117647f;
			centerX = mWidth * 0.14606741f;
			centerY = mHeight * 0.8088235f;
			canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

			//Mid circle
			radius = mHeight * 0.3632353f;
			centerX = mWidth * 0.4241573f;
			centerY = mHeight * 0.5477941f;
			canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

			//Bottom rectangle
			left = mWidth * 0.16292135f;
			top = mHeight * 0.8014706f;
			right = mWidth * 0.78651685f;
			bottom = mHeight * 1f;
			canvas.drawRect(left, top, right, bottom, mWhitePaint);

			//Shadowed circle
			mWhitePaint.setShadowLayer(2.0f, 0.0f, 3.0f, 0xff7c7c7c);
			radius = mHeight * 0.30882353f;
			centerX = mWidth * 0.46067417f;
			centerY = mHeight * 0.5294118f;
			// save() and restore() keep the -45 degree rotation to this circle only.
			canvas.save();
			canvas.rotate(-45f, centerX, centerY);
			canvas.drawCircle(centerX, centerY, radius, mWhitePaint);
			mWhitePaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0x00000000);
			canvas.restore();

			if (mIsLockActive) {
				//Check-circle (Blue circle)
				radius = mHeight * 0.121323526f;
				centerX = mWidth * 0.46348315f;
				centerY = mHeight * 0.44485295f;
				canvas.drawCircle(centerX, centerY, radius, mBluePaint);

				//Check-circle Inner
				radius = mHeight * 0.067647055f;
				centerX = mWidth * 0.46348315f;
				centerY = mHeight * 0.44485295f;
				canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

				//Lock latch
				left = mWidth * 0.41011235f;
				top = mHeight * 0.45588234f;
				right = mWidth * 0.51123595f;
				bottom = mHeight * 0.5882353f;
				canvas.drawRect(left, top, right, bottom, mWhitePaint);

			} else {
				//Alert-circle (Orange circle)
				radius = mHeight * 0.121323526f;
				centerX = mWidth * 0.46348315f;
				centerY = mHeight * 0.44485295f;
				canvas.drawCircle(centerX, centerY, radius, mOrangePaint);

				//Alert-circle Inner
				radius = mHeight * 0.067647055f;
				centerX = mWidth * 0.46348315f;
				centerY = mHeight * 0.44485295f;
				canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

				//Lock latch
				left = mWidth * 0.41011235f;
				top = mHeight * 0.45588234f;
				right = mWidth * 0.51123595f;
				bottom = mHeight * 0.5882353f;
				canvas.drawRect(left, top, right, bottom, mWhitePaint);

				//Up-right latch (hide the down line of latch by rotate)
				centerX = mWidth * 0.55898875f;
				centerY = mHeight * 0.44485295f;
				canvas.save();
				canvas.rotate(-45f, centerX, centerY);
				// Drawn rotated with the canvas. mLockOpenRectF is computed in initRectF() but
				// used only here.
				canvas.drawRect(mLockOpenRectF, mWhitePaint);
				canvas.restore();
			}

			//Lock body corner radius
			radius = mWidth * 0.02247191f;

			//Lock body
			canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);
			//Lock keyhole circle
			radius = mHeight * 0.033088237f;
			centerX = mWidth * 0.46348315f;
			centerY = mHeight * 0.55514705f;
			canvas.drawCircle(centerX, centerY, radius, mWhitePaint);
			//Lock keyhole pin
			left = mWidth * 0.4550562f;
			top = mHeight * 0.5735294f;
			right = mWidth * 0.47191012f;
			bottom = mHeight * 0.6397059f;
			canvas.drawRect(left, top, right, bottom, mWhitePaint);
		} else {
			// The image is set asynchronously, so super.onDraw() shows it on a later frame.
			loadImage();
		}
	}

	/**
	 * Updates the parental lock button view icon.
	 * @param isLockActive The state of the parental lock button (blue or orange).
	 */
	public void setIsLockActive(boolean isLockActive) {
		// The flag is set before invalidate() so the next onDraw() loads the other image. Setting
		// the same value again still triggers a reload.
		mIsLockStateChanged = true;
		mIsLockActive = isLockActive;
		invalidate();
	}
}
