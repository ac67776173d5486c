/*
 * Builds the panel's view tree in a fixed order from the constructor. Style properties are read
 * first, then the views are created, the layout rules and content loader are set up, the colour is
 * applied and a first-layout hook is armed. Expand and collapse are refused until that hook's
 * close animation ends; after that, mIsAnimationRunning allows only one animation at a time.
 * mPanelViewState, read through getIsPanelViewExpanded, decides what a handle click does and which
 * image the handle shows. The abstract hooks run inside the superclass constructor, so a
 * subclass's own fields still hold their default values when they run.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.ContentLogicLoader;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.ui_views.custom_drawables.ShadowView;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemView;

import org.json.JSONObject;

/**
 * A panel built from a style JSON: a container that slides in from the panel's side, holding the
 * inner container (the subclass's content, then a bottom bar with the about and parental lock
 * buttons) and the handle that opens and closes it. The subclass fills the content, lays out the
 * views and loads the content. The panel starts closed once it has been laid out.
 */
public abstract class AbstractPanelView extends RelativeLayout {

	/**
	 * Open or closed state of the panel; there is no intermediate animating state.
	 */
	public enum PanelViewState {
		/**
		 * The abstract panel view is opened
		 */
		OPEN,
		
		/**
		 * The abstract panel view is closed
		 */
		CLOSED
	}

	// Style keys every panel reads
	public static final String STYLE_ID = "style_id";
	/**
	 * Keys read by prepareProperties; unlike the style id, missing handle image URLs come back
	 * from optString as empty strings rather than null.
	 */
	public static final String PANEL_BG_COLOR = "panelBgClr";
	public static final String HANDLE_OPENED_URL = "btnOpenedUrl";
	public static final String HANDLE_CLOSED_URL = "btnClosedUrl";

	/**
	 * Never null after the constructor: a null argument is replaced by an empty JSONObject, so
	 * every opt call in prepareProperties falls back to its default.
	 */
	protected JSONObject mWidgetProperties;
	protected RelativeLayout mContainer;
	protected RelativeLayout mInnerContainer;
	protected RelativeLayout mBottomBarContainer;
	protected TextView mPoweredByTextView;
	protected PanelButton mAboutDorlebexButton;
	protected PanelButton mParentalLockButton;
	protected ShadowView mShadowView;
	protected PanelHandle mPanelHandle;
	protected OneItemView mOneItemView;
	protected ContentLogicLoader mContentLogicLoader;
	/**
	 * Passed to the handle and to both GenAnimator calls, so it sets the side the panel slides
	 * from; the two bottom buttons are always built with BOTTOM whatever this holds.
	 */
	protected PANEL_TYPE mPanelType = PANEL_TYPE.BOTTOM;
	protected HANDLE_POSITION mHandlePosition = HANDLE_POSITION.START;
	/**
	 * Holds the parsed style colour until initView applies it through setPanelColor, and
	 * afterwards the last colour set.
	 */
	protected int mPanelBgColor = Color.WHITE;
	protected String mStyleId;
	protected boolean mAllowClickHandling = true;

	protected String mHandleOpenedUrl;
	protected String mHandleClosedUrl;

	/**
	 * OPEN from the start of an expand to the end of a collapse. The panel counts as closed until
	 * its first layout has moved it out of sight.
	 */
	private PanelViewState mPanelViewState = PanelViewState.CLOSED;
	/**
	 * Starts true so expandPanelView and collapsePanelView refuse to act until the first-layout
	 * close in preparePanel has finished; after that it is true only while an open or close
	 * animation runs.
	 */
	private boolean mIsAnimationRunning = true;
	/**
	 * Set while a parental lock dialog is showing, so a second tap on the lock button cannot open
	 * another dialog on top; it is cleared in that dialog's dismiss listener.
	 */
	private boolean mIsClicksBlocked = false;
	/**
	 * May stay null; every callback checks for null before using it.
	 */
	private IOnPanelViewEventListener mPanelViewEventListener;

	public AbstractPanelView(Context context, JSONObject properties) {
		super(context);
		// Substituting an empty object means the opt calls in prepareProperties need no null
		// checks.
		mWidgetProperties = properties != null ? properties : new JSONObject();
		// Must run before initView, which reads mPanelBgColor and the handle image URLs that this
		// sets.
		prepareProperties();
		initView();
	}

	/**
	 * The order matters: the shadow lies under the inner container, the buttons exist before the
	 * bottom bar's text is placed between them, and the rules come when every view exists.
	 */
	private void initView() {
		mContainer = new RelativeLayout(getContext());
		// RelativeLayout rules refer to views by id, so each view created here gets a generated id
		// for initPanelViewsRules to use.
		mContainer.setId(Utils.generateViewId());
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		initShadowView();
		mInnerContainer = new RelativeLayout(getContext());
		mInnerContainer.setId(Utils.generateViewId());
		mContainer.addView(mInnerContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The handle goes into mContainer after the inner container, so it draws above it.
		initPanelHandle();
		initInnerPanelContentView();
		initBottomButtons();
		initBottomTitleBar();
		initPanelViewsRules();
		initContentLogicLoader();
		// setPanelColor touches the bottom bar, both buttons and the handle, so it can only run
		// once all of them exist; called earlier, it would hit null fields.
		setPanelColor(mPanelBgColor);
		// Last step: arms the first-layout close, which is what finally clears
		// mIsAnimationRunning.
		preparePanel();
	}

	/**
	 * Reads the style keys every panel uses. A colour that does not parse keeps white.
	 */
	protected void prepareProperties() {
		// The explicit null default keeps a missing style id null; it is passed as is to the event
		// log in onExpandPanelAnimationStarted.
		mStyleId = mWidgetProperties.optString(STYLE_ID, null);
		mHandleOpenedUrl = mWidgetProperties.optString(HANDLE_OPENED_URL);
		mHandleClosedUrl = mWidgetProperties.optString(HANDLE_CLOSED_URL);
		try {
			// Color.parseColor accepts forms such as "#rrggbb", "#aarrggbb" or a colour name; a
			// value like "#fff" throws, and the catch turns it into white.
			mPanelBgColor = Color.parseColor(mWidgetProperties.optString(PANEL_BG_COLOR, "#ffffff"));
		} catch (Exception e) {
			mPanelBgColor = Color.WHITE;
		}
	}

	/** Adds the panel's content to mInnerContainer. */
	protected abstract void initInnerPanelContentView();

	/** Lays out the containers, the content, the bottom bar, the shadow and the handle. */
	protected abstract void initPanelViewsRules();

	/** Creates mContentLogicLoader, which brings the panel's items. */
	protected abstract void initContentLogicLoader();

	/** Creates mShadowView in mContainer. */
	protected abstract void initShadowView();

	/**
	 * The handle shows the style's stored handle images, or draws itself where there are none.
	 */
	private void initPanelHandle() {
		mPanelHandle = new PanelHandle(getContext(), mPanelType, 1, 0, 0.5f, new PanelHandle.IOnPanelHandleClickListener() {
			@Override
			public void onHandleClick() {
				// Toggles on the current state: OPEN asks for a collapse and CLOSED for an expand,
				// and either request is ignored while an animation runs.
				if (getIsPanelViewExpanded()) {
					collapsePanelView();
				} else {
					expandPanelView();
				}
			}
		});
		mPanelHandle.setId(Utils.generateViewId());
		mContainer.addView(mPanelHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPanelHandle.loadAssets(AssetUtil.getAssetFile(getContext(), mHandleOpenedUrl), AssetUtil.getAssetFile(getContext(), mHandleClosedUrl), new PanelHandle.IonPanelHandlePreparedListener() {
			@Override
			public void onPanelPrepared() {
				// The state is read when loading ends, not when it starts, so if the panel was
				// expanded in the meantime the handle still shows the matching image.
				mPanelHandle.setPanelButtonState(getIsPanelViewExpanded() ? PanelHandle.PANEL_HANDLE_VIEW_STATE.OPENED : PanelHandle.PANEL_HANDLE_VIEW_STATE.CLOSED);
			}
		});
	}

	private void initBottomButtons() {
		// Only onClickEnd acts, after the button's own click handling has finished; onClickStarted
		// is left empty for both buttons.
		mParentalLockButton = new PanelButton(getContext(), PANEL_TYPE.BOTTOM, PANEL_BUTTON_TYPE.PARENTAL_LOCK, new PanelButton.PanelButtonListener() {
			@Override
			public void onClickStarted() {
			}

			@Override
			public void onClickEnd() {
				// One dialog at a time: the flag is cleared when it is dismissed.
				if (!mIsClicksBlocked && ParentalLockDialog.getIsCanShowDialog(getContext())) {
					// Reached only when no lock dialog is open and getIsCanShowDialog agrees;
					// otherwise the tap does nothing and the flag stays clear.
					mIsClicksBlocked = true;
					ParentalLockDialog parentalLockDialog = new ParentalLockDialog(getContext(), false, getScreenCenter());
					parentalLockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The lock state is read again on dismissal because the dialog may
							// have changed it; the flag is cleared after that, which lets the next
							// tap through.
							mParentalLockButton.setIsLockActive(ParentalLockDialog.isParentalLockActive(getContext()));
							mIsClicksBlocked = false;
						}
					});
					parentalLockDialog.show();
				}
			}
		});
		mParentalLockButton.setId(Utils.generateViewId());
		// Sets the first icon from the stored lock state before the button is ever shown.
		mParentalLockButton.setIsLockActive(ParentalLockDialog.isParentalLockActive(getContext()));
		mInnerContainer.addView(mParentalLockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mAboutDorlebexButton = new PanelButton(getContext(), PANEL_TYPE.BOTTOM, PANEL_BUTTON_TYPE.ABOUT_DORLEBEX, new PanelButton.PanelButtonListener() {
			@Override
			public void onClickStarted() {
			}

			@Override
			public void onClickEnd() {
				// Each completed tap builds a new AboutDorlebexDialog, centred with
				// getScreenCenter.
				new AboutDorlebexDialog(getContext(), getScreenCenter()).openDialog();
			}
		});
		mAboutDorlebexButton.setId(Utils.generateViewId());
		mInnerContainer.addView(mAboutDorlebexButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private int[] getScreenCenter() {
		// Halves each of the two sizes ScreenUtils reports and truncates the results: sizes 1080
		// and 1921 give {540, 960}.
		return new int[]{(int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f), (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f)};
	}

	/**
	 * The bottom bar, with its "powered by" text between the about and parental lock buttons.
	 * Hidden until a subclass shows it.
	 */
	protected void initBottomTitleBar() {
		mBottomBarContainer = new RelativeLayout(getContext());
		mBottomBarContainer.setId(Utils.generateViewId());
		// Added to the inner container, so it slides with the content; MATCH_PARENT makes it as
		// wide as that container.
		mInnerContainer.addView(mBottomBarContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mPoweredByTextView = new TextView(getContext());
		mPoweredByTextView.setText("Recommended Content by DORLEBEX");
		mPoweredByTextView.setTextColor(Color.GRAY);
		mPoweredByTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mPoweredByTextView.setLines(1);
		// INVISIBLE rather than GONE keeps the text's space in the layout, so the bar keeps its
		// height while the text is hidden.
		mPoweredByTextView.setVisibility(INVISIBLE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 4 dp at the sides and 5 dp above and below, converted for this screen; at a density of 2
		// that is 8 px and 10 px.
		params.setMargins(Utils.dpTOpx(getContext(), 4), Utils.dpTOpx(getContext(), 5), Utils.dpTOpx(getContext(), 4), Utils.dpTOpx(getContext(), 5));
		mBottomBarContainer.addView(mPoweredByTextView, params);
	}

	/**
	 * Sets the colour of the bottom bar, its buttons and the handle.
	 */
	public void setPanelColor(int backgroundColor) {
		// Only the bottom bar, the buttons and the handle are recoloured; mContainer and
		// mInnerContainer keep their own backgrounds.
		mPanelBgColor = backgroundColor;
		mBottomBarContainer.setBackgroundColor(backgroundColor);
		mParentalLockButton.setBaseColor(backgroundColor);
		mAboutDorlebexButton.setBaseColor(backgroundColor);
		mPanelHandle.setBaseColor(backgroundColor);
	}

	public void setOnPanelViewEventListener(IOnPanelViewEventListener listener) {
		mPanelViewEventListener = listener;
	}

	/**
	 * True from the start of an expand animation until the end of a collapse animation. A handle
	 * click while the panel is opening therefore becomes a collapse request, which the animation
	 * flag then refuses.
	 */
	public boolean getIsPanelViewExpanded() {
		return mPanelViewState == PanelViewState.OPEN;
	}

	/**
	 * Once laid out, the panel moves out of sight at once; it then answers expand and collapse.
	 */
	private void preparePanel() {
		// Only when this first close has ended do expand and collapse start to work, and only then
		// does the listener hear onPanelReady.
		Utils.setOnGlobalLayoutFinishListener(this, new Utils.OnGlobalLayoutFinishedListener() {
			@Override
			public void onLayoutFinished() {
				GenAnimator.closePanelView(mContainer, 0, mInnerContainer, mPanelType, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Clears the flag set in the field initialiser; the state is already
						// CLOSED, so the first accepted call is an expand.
						mIsAnimationRunning = false;
						if (mPanelViewEventListener != null) {
							mPanelViewEventListener.onPanelReady();
						}
					}
				});
			}
		});
	}

	/** Opens the panel; nothing while it is open or moving. */
	public void expandPanelView() {
		// A call during any animation, or while the panel is already OPEN, does nothing, and no
		// listener is called.
		if (!mIsAnimationRunning && !getIsPanelViewExpanded()) {
			// Set before the animation is started, so a second call made in between is refused.
			mIsAnimationRunning = true;
			GenAnimator.openPanelView(mContainer, mInnerContainer, mPanelType, new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The state flips at the start rather than the end, so the handle image and
					// the lock icon change as the panel begins to move.
					mPanelViewState = PanelViewState.OPEN;
					onExpandPanelAnimationStarted();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The listener hears onPanelViewExpanded only once the panel is fully open.
					mIsAnimationRunning = false;
					if (mPanelViewEventListener != null) {
						mPanelViewEventListener.onPanelViewExpanded();
					}
				}
			});
		}
	}

	/** Closes the panel; nothing while it is closed or moving. */
	public void collapsePanelView() {
		if (!mIsAnimationRunning && getIsPanelViewExpanded()) {
			// Set before the animation starts, for the same reason as in expandPanelView.
			mIsAnimationRunning = true;
			GenAnimator.closePanelView(mContainer, 0, mInnerContainer, mPanelType, new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The state stays OPEN for the whole close animation. It becomes CLOSED here,
					// before the subclass hook and the listener run, so both of them see the
					// closed state.
					mPanelViewState = PanelViewState.CLOSED;
					mIsAnimationRunning = false;
					onCollapsePanelAnimationEnded();
					if (mPanelViewEventListener != null) {
						mPanelViewEventListener.onPanelViewCollapsed();
					}
				}
			});
		}
	}

	/**
	 * The panel starts opening: the handle turns to closing, the lock button shows the stored
	 * lock state, and the view is logged.
	 */
	protected void onExpandPanelAnimationStarted() {
		mPanelHandle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.OPENED);
		mParentalLockButton.setIsLockActive(ParentalLockDialog.isParentalLockActive(getContext()));
		// The log carries the panel widget type and the style id, which is null when the style has
		// none.
		EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId, EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content", "Widget View", "Panel View");
	}

	/** The panel has closed: the handle turns to opening. */
	protected void onCollapsePanelAnimationEnded() {
		mPanelHandle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.CLOSED);
	}
}
