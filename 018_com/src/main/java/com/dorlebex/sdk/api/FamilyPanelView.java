/*
 * Builds a sliding panel that docks to one edge of its parent and holds a pager of content items,
 * a title strip and two buttons, with a handle that opens and closes it. The constructors build
 * the view tree in a fixed order, and applyLayoutParams then arranges it for the current panel
 * type. setPanelConfiguration can change the edge and the handle position, or swap the handle for
 * a custom view, and reruns that layout. The expanded and animating flags decide whether
 * expandPanelView and collapsePanelView act, and each expansion asks ImpressionTracker for content
 * that fills the pager. Colors and handle images come from the cached config in ConfigDatabase,
 * and usage events go to EventTracker.
 */
package com.dorlebex.sdk.api;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.EventTracker;
import com.dorlebex.sdk.api.dialogs.AboutDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.animations.PanelAnimations;
import com.dorlebex.sdk.api.general.database.ConfigDatabase;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.CachedConfig;
import com.dorlebex.sdk.api.general.utils.IdGenerator;
import com.dorlebex.sdk.api.general.utils.Prefs;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.structure.ContentDetails;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.CustomDrawable;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemClickHandler;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemPagerView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelButton;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelButtonType;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelHandleView;

/**
 * Sliding panel view.
 */
public class FamilyPanelView extends RelativeLayout {

	private final String logTag = FamilyPanelView.class.getSimpleName();

	/**
	 * Edge the panel docks to. It is set by resolvePanelType and setPanelConfiguration, and the
	 * handle, the gradient, the layout rules and every animation read it.
	 */
	PANEL_TYPE panelType;
	/**
	 * Where the handle sits along the docked edge. It stays START unless setPanelConfiguration
	 * changes it.
	 */
	private HANDLE_POSITION handlePosition;

	// View containers
	private RelativeLayout backgroundLayout;
	/**
	 * panelLayout holds the content, shadow, handle and custom view container, and it is the view
	 * the panel animations move. contentLayout holds the pager, the title strip and both buttons.
	 */
	RelativeLayout panelLayout, contentLayout;
	PanelHandleView handleView;
	private View shadowView;
	private ItemPagerView itemPager;
	private RelativeLayout titleContainer;
	private TextView recommendedText;
	private PanelButton aboutButton;
	PanelButton parentalLockButton;
	private RelativeLayout customViewContainer;

	// Listeners
	private ImpressionTracker impressionTracker;
	/**
	 * Optional. It is null-checked before each collapsed or expanded callback.
	 */
	private IOnPanelViewEventListener eventListener;

	// View states
	boolean expanded, animating, lockDialogShowing;
	/**
	 * When true, the handle is hidden, and its animations, open/closed state, recoloring and style
	 * retries are all skipped.
	 */
	private boolean customViewSet = false;

	// Panel configuration
	private int panelColor = Color.WHITE;

	// Handlers
	private IdGenerator.SafeHandler myHandler;
	/**
	 * Used only for loadButtonStyle retries. onDetachedFromWindow clears it.
	 */
	private IdGenerator.SafeHandler uiHandler;
	/**
	 * Counts the delayed loadButtonStyle retries. It is never reset, so a view gets at most seven
	 * retries over its lifetime.
	 */
	private int retryCount = 0;
	/**
	 * Cleared for three seconds after a click on a click-limited item, and restored by the delayed
	 * runnable or by any window visibility change.
	 */
	boolean clickEnabled = true;

	// =============================================================================================
	// Ctors
	// =============================================================================================

	public FamilyPanelView(Context context) {
		super(context);
		initViews();
	}

	public FamilyPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FamilyPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	// =============================================================================================
	// Initialization
	// =============================================================================================

	/**
	 * Used to initiate all the panel view objects and configuration.
	 */
	private void initViews() {
		// The order matters. The panel type must be resolved before createHandle and applyGradient
		// read it, the buttons must exist before createRecommendedText reads their ids, and
		// applyLayoutParams needs every view in place.
		resolvePanelType();
		createBackground();
		createContentLayout();
		createShadowView();
		createHandle();
		createItemPager();
		createParentalLockButton();
		createAboutButton();

		createRecommendedText();
		applyLayoutParams();
		createImpressionTracker();
		// Runs last because it defers the first collapse until backgroundLayout has been laid out.
		initPanelState();
	}

	/**
	 * Creates the base background layout.
	 */
	private void createBackground() {

		// Fills this view. panelLayout is then pinned to one of its edges by the rules in
		// applyLayoutParams.
		backgroundLayout = new RelativeLayout(getContext());
		backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(backgroundLayout, params);
	}

	/**
	 * Creates the base panel type layout.
	 */
	private void createContentLayout() {
		panelLayout = new RelativeLayout(getContext());
		panelLayout.setBackgroundColor(Color.TRANSPARENT);
		// Each view gets a generated id so the RelativeLayout rules in applyLayoutParams can refer
		// to it.
		panelLayout.setId(IdGenerator.generateViewId());
		RelativeLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backgroundLayout.addView(panelLayout, params);

		contentLayout = new RelativeLayout(getContext());
		contentLayout.setId(IdGenerator.generateViewId());
		// White until setPanelColor replaces it with the configured color.
		contentLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams params1 = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		panelLayout.addView(contentLayout, params1);
	}

	/**
	 * Creates the panel handle view and a custom view container layout.
	 */
	private void createHandle() {
		// Tapping the handle toggles the panel. panelType is already resolved here, because
		// initViews calls resolvePanelType first.
		handleView = new PanelHandleView(getContext(), panelType,
				new PanelHandleView.Listener() {

					@Override
					public void onPressed() {// Not used
					}

					@Override
					public void onClicked() {
						togglePanel();
					}
				});
		handleView.setId(IdGenerator.generateViewId());
		RelativeLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		panelLayout.addView(handleView, params);

		customViewContainer = new RelativeLayout(getContext());
		customViewContainer.setId(IdGenerator.generateViewId());
		RelativeLayout.LayoutParams params1 = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		panelLayout.addView(customViewContainer, params1);

		// Stays hidden until setPanelConfiguration receives a custom view.
		customViewContainer.setVisibility(INVISIBLE);

		// Runs while customViewSet is still false, so the first style attempt or retry always
		// targets the handle.
		loadButtonStyle();
	}

	private void createRecommendedText() {
		titleContainer = new RelativeLayout(getContext());
		// panelColor is still white at this point, because loadPanelColor runs only later, in
		// initPanelState.
		titleContainer.setBackgroundColor(panelColor);
		titleContainer.setId(IdGenerator.generateViewId());
		RelativeLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(titleContainer, params);

		recommendedText = new TextView(getContext());
		recommendedText.setText("Recommended Content by ExampleCo");
		recommendedText.setTextColor(Color.WHITE);
		recommendedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		recommendedText.setLines(1);
		recommendedText.setEllipsize(TextUtils.TruncateAt.END);
		recommendedText.setGravity(Gravity.CENTER);
		LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.setMargins(IdGenerator.dpToPx(getContext(), 4),
				IdGenerator.dpToPx(getContext(), 5),
				IdGenerator.dpToPx(getContext(), 4),
				IdGenerator.dpToPx(getContext(), 5));
		// Both buttons must already exist. Otherwise getId would fail on a null reference, which
		// is why initViews creates them before this method.
		params1.addRule(RelativeLayout.LEFT_OF, parentalLockButton.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, aboutButton.getId());
		titleContainer.addView(recommendedText, params1);
	}

	/**
	 * Creates the parental lock button.
	 */
	private void createParentalLockButton() {
		// The button is always built with the BOTTOM type, whatever edge the panel uses.
		// setPanelConfiguration keeps it that way.
		parentalLockButton = new PanelButton(getContext(),
				PANEL_TYPE.BOTTOM, PanelButtonType.PARENTAL_LOCK,
				new PanelButton.Listener() {

					@Override
					public void onPressed() {// Not used
					}

					@Override
					public void onClicked() {
						// Stops repeated taps from stacking dialogs. The flag stays set until the
						// dialog is dismissed.
						if (!lockDialogShowing) {
							lockDialogShowing = true;
							if (ParentalLockDialog.canShow(getContext())) {
								// Each size is half of the screen dimension ScreenUtils reports.
								// For example, 1080 becomes (int) 540.0f = 540.
								int[] dialogSize = new int[] {
										(int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f),
										(int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f) };
								ParentalLockDialog dialog = new ParentalLockDialog(getContext(), false, dialogSize);
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										// The lock counts as active whenever the preference holds
										// any non-null value. The icon is refreshed on dismiss,
										// and the flag is released so the next tap can open a
										// dialog again.
										boolean parentalLockActive = Prefs.getValue(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null ? true : false;
										parentalLockButton.setIsLockActive(parentalLockActive);
										lockDialogShowing = false;
									}
								});
								dialog.setCallback(new ParentalLockDialog.Callback() {

									@Override
									public void onResult(boolean success) {
										// Updates the icon as soon as a result arrives, but leaves
										// lockDialogShowing for the dismiss listener to clear.
										boolean parentalLockActive = Prefs.getValue(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null ? true : false;
										parentalLockButton.setIsLockActive(parentalLockActive);
									}
								});
								dialog.show();
							} else {
								// Releases the flag when no dialog is shown. Otherwise every later
								// tap would be ignored.
								lockDialogShowing = false;
							}
						}
					}
				});
		parentalLockButton.setId(IdGenerator.generateViewId());
		RelativeLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		parentalLockButton.setRoundedCornerDirection(PanelButton.Corner.LEFT);
		contentLayout.addView(parentalLockButton, params);

		// The initial icon state comes from the same preference check used after dialogs and on
		// expand.
		boolean parentalLockActive = Prefs.getValue(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null ? true : false;
		parentalLockButton.setIsLockActive(parentalLockActive);
	}

	/**
	 * Creates the about button.
	 */
	private void createAboutButton() {
		aboutButton = new PanelButton(getContext(), PANEL_TYPE.BOTTOM, PanelButtonType.ABOUT_DORLEBEX, new PanelButton.Listener() {

			@Override
			public void onPressed() {// Not used
			}

			@Override
			public void onClicked() {
				// There is no showing flag here, unlike the lock button, so each tap builds and
				// opens a new AboutDialog at half the screen size.
				int[] dialogSize = new int[] {
						(int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f),
						(int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f) };
				new AboutDialog(getContext(), dialogSize)
						.openDialog();
			}
		});
		aboutButton.setId(IdGenerator.generateViewId());
		aboutButton.setRoundedCornerDirection(PanelButton.Corner.RIGHT);
		RelativeLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(aboutButton, params);
	}

	/**
	 * Creates the shadow view.
	 */
	private void createShadowView() {
		shadowView = new View(getContext());
		// Partly transparent overlay. applyGradient gives it its background, and the collapse and
		// expand animations hide and show it.
		shadowView.setAlpha(0.8f);
		RelativeLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				IdGenerator.dpToPx(getContext(), 10));
		panelLayout.addView(shadowView, params);
	}

	/**
	 * Applies the shadow gradient, depending on the panel type.
	 */
	private void applyGradient() {
		GradientDrawable gradient = null;
		// Each gradient runs from dark to transparent, starting at the side the shadow meets the
		// content. For BOTTOM, the shadow sits above the content, so it is darkest at its bottom
		// edge.
		switch (panelType) {

		case BOTTOM:
			gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.parseColor("#dd000000"), Color.TRANSPARENT });
			break;

		case TOP:
			gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#dd000000"), Color.TRANSPARENT });
			break;

		case LEFT:
			gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.parseColor("#dd000000"),
					Color.TRANSPARENT });
			break;

		case RIGHT:
			gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { Color.parseColor("#dd000000"),
					Color.TRANSPARENT });
			break;
		}

		// setBackground exists only from API 16. Older versions use the older
		// setBackgroundDrawable call.
		if (Build.VERSION.SDK_INT >= 16) {
			shadowView.setBackground(gradient);
		} else {
			shadowView.setBackgroundDrawable(gradient);
		}
	}

	/**
	 * Creates the item pager view.
	 */
	private void createItemPager() {
		itemPager = new ItemPagerView(getContext());
		itemPager.setId(IdGenerator.generateViewId());
		RelativeLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(itemPager, params);
		itemPager
				.setViewPagerItemClickListener(new ItemClickHandler.Listener() {

					@Override
					public void onItemClick(ContentDetails contentDetails, int itemIndex) {
						// A click-limited item launches with the last flag true only while clicks
						// are enabled, and this disables further limited launches for 3000 ms.
						if (contentDetails.isClickLimited() && clickEnabled) {
							ItemLauncher.launch(getContext(), contentDetails,
									WidgetType.WIDGET_TYPE_FAMILY_PANEL,
									itemIndex, true, true);
							clickEnabled = false;
							// Clears any earlier re-enable runnable, so the three-second window is
							// counted from the latest limited click.
							getMyHandlerInstance().removeCallbacksAndMessages(null);
							getMyHandlerInstance().postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										// Re-enables clicks and flushes queued events. Exceptions
										// are swallowed so the re-enable cannot crash the main
										// thread.
										clickEnabled = true;
										EventTracker
												.getInstance(getContext()).flushEvents();
									} catch (Exception e) {// Ignore
									}
								}
							}, 3000l);

						} else {
							// Reached both by items that are not click-limited and by limited
							// items clicked during the three-second window. In both cases the item
							// launches with the last flag false.
							ItemLauncher.launch(getContext(),
									contentDetails,
									WidgetType.WIDGET_TYPE_FAMILY_PANEL,
									itemIndex, true, false);
						}
					}
				});
	}

	/**
	 * Initializes the panel state.
	 */
	private void initPanelState() {
		// Starts as expanded and animating, so collapsePanelView and expandPanelView both return
		// without acting until the flag is cleared. The zero-duration collapse then runs after the
		// first layout and is handed a PanelResetListener for this view.
		expanded = true;
		animating = true;
		IdGenerator.runOnLayout(backgroundLayout, new IdGenerator.Callback() {

			@Override
			public void onLayoutReady() {
				PanelAnimations.animateHandle(handleView, 0L, null);
				PanelAnimations.collapsePanel(panelLayout, 0L, contentLayout, panelType,
						new PanelResetListener(FamilyPanelView.this));
			}
		});
		// Called before the first layout, so the configured color is applied as soon as the config
		// is available.
		loadPanelColor();
	}

	// =============================================================================================
	// Updates
	// =============================================================================================
	private void resolvePanelType() {
		// BOTTOM and START are the defaults whenever the gravity does not match.
		panelType = PANEL_TYPE.BOTTOM;
		handlePosition = HANDLE_POSITION.START;
		if (Build.VERSION.SDK_INT >= 16) {
			// getGravity on RelativeLayout needs API 16. Only exact single-edge values match, so
			// Gravity.TOP | Gravity.LEFT falls to the default and keeps BOTTOM.
			int edge = getGravity();
			switch (edge) {

			case Gravity.BOTTOM:
				panelType = PANEL_TYPE.BOTTOM;
				break;

			case Gravity.TOP:
				panelType = PANEL_TYPE.TOP;
				break;

			case Gravity.LEFT:
				panelType = PANEL_TYPE.LEFT;
				break;

			case Gravity.RIGHT:
				panelType = PANEL_TYPE.RIGHT;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Applies different layout params, depending on the panel type.
	 */
	private void applyLayoutParams() {

		// The gradient direction depends on panelType, so it is reapplied whenever the layout is
		// rebuilt for a new type.
		applyGradient();

		// Panel view layout
		RelativeLayout.LayoutParams panelParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Fresh params objects are built on every call, so rules from an earlier panel type never
		// carry over. The switch below adds rules to these same attached objects.
		panelLayout.setLayoutParams(panelParams);

		RelativeLayout.LayoutParams contentParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentParams);

		// Item pager layout
		RelativeLayout.LayoutParams adViewParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The title strip fills the content width by default. LEFT and RIGHT shrink it to wrap its
		// content.
		RelativeLayout.LayoutParams infoParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleContainer.setLayoutParams(infoParams);

		// Handle view layout
		RelativeLayout.LayoutParams handleParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		handleView.setLayoutParams(handleParams);

		RelativeLayout.LayoutParams customContainerParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		customViewContainer.setLayoutParams(customContainerParams);

		// Shadow view layout
		RelativeLayout.LayoutParams shadowParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				IdGenerator.dpToPx(getContext(), 10));
		shadowView.setLayoutParams(shadowParams);

		// Parental lock and about button layouts
		RelativeLayout.LayoutParams btnLockParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		parentalLockButton.setLayoutParams(btnLockParams);

		RelativeLayout.LayoutParams btnAboutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		aboutButton.setLayoutParams(btnAboutParams);

		// 6 dp gap between the handle and the content edge, used by the START and END positions.
		int handleMargin = IdGenerator.dpToPx(getContext(), 6);
		switch (panelType) {

		case BOTTOM:

			// Adjust for bottom panel type
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The pager aligns to the right of the content.
			itemPager.setLayoutParams(adViewParams);
			itemPager.applyPanelType(PANEL_TYPE.BOTTOM);

			// Bottom panel: the handle sits on top, and the content is stacked directly below it.
			contentParams.addRule(RelativeLayout.BELOW, handleView.getId());
			contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			customContainerParams.addRule(RelativeLayout.ALIGN_BOTTOM, handleView.getId());

			// The shadow sits just above the content, so it appears at the panel's open edge.
			shadowParams.addRule(RelativeLayout.ABOVE, contentLayout.getId());
			shadowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			shadowParams.height = IdGenerator.dpToPx(getContext(), 10);

			// The title strip sits under the pager, between the about button on its left and the
			// lock button on its right.
			infoParams.addRule(RelativeLayout.BELOW, itemPager.getId());
			infoParams.addRule(RelativeLayout.RIGHT_OF, aboutButton.getId());
			infoParams.addRule(RelativeLayout.LEFT_OF, parentalLockButton.getId());

			btnAboutParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleContainer.getId());
			btnLockParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleContainer.getId());
			btnLockParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			recommendedText.setVisibility(VISIBLE);

			// On a horizontal edge, START means the left side, and END lines the handle up with
			// the content's right edge. The custom view container follows the handle in each case.
			switch (handlePosition) {
				case START:
					handleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					customContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					handleParams.leftMargin = handleMargin;
					break;
				case CENTER:
					handleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					customContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				case END:
					handleParams.addRule(RelativeLayout.ALIGN_RIGHT, contentLayout.getId());
					customContainerParams.addRule(RelativeLayout.ALIGN_RIGHT, contentLayout.getId());
					handleParams.rightMargin = handleMargin;
					break;
				default:
					break;
			}

			// Pins the whole panel to the parent's bottom.
			panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			break;

		case TOP:

			// Adjust for top panel type
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			itemPager.setLayoutParams(adViewParams);
			itemPager.applyPanelType(PANEL_TYPE.TOP);

			// Top panel: the content is at the top, with the handle and the shadow hanging below
			// it.
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			infoParams.addRule(RelativeLayout.BELOW, itemPager.getId());
			infoParams.addRule(RelativeLayout.RIGHT_OF, aboutButton.getId());
			infoParams.addRule(RelativeLayout.LEFT_OF, parentalLockButton.getId());

			btnAboutParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleContainer.getId());
			btnLockParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleContainer.getId());
			btnLockParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, titleContainer.getId());

			// The handle sits below the content, at the panel's open edge.
			handleParams.addRule(RelativeLayout.BELOW, contentLayout.getId());

			customContainerParams.addRule(RelativeLayout.BELOW, contentLayout.getId());

			shadowParams.addRule(RelativeLayout.BELOW, contentLayout.getId());
			shadowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			shadowParams.height = IdGenerator.dpToPx(getContext(), 10);

			recommendedText.setVisibility(VISIBLE);

			switch (handlePosition) {
				case START:
					handleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					customContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					handleParams.leftMargin = handleMargin;
					break;
				case CENTER:
					handleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					customContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				case END:
					handleParams.addRule(RelativeLayout.ALIGN_RIGHT, contentLayout.getId());
					customContainerParams.addRule(RelativeLayout.ALIGN_RIGHT, contentLayout.getId());
					handleParams.rightMargin = handleMargin;
					break;
				default:
					break;
			}

			// Pins the whole panel to the parent's top.
			panelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			break;

		case LEFT:

			// Adjust for left panel type
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			itemPager.setLayoutParams(adViewParams);
			itemPager.applyPanelType(PANEL_TYPE.LEFT);

			// Left panel: the content is as wide as its children and fills the height, and the
			// handle sits to its right.
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			contentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

			handleParams.addRule(RelativeLayout.RIGHT_OF, contentLayout.getId());
			customContainerParams.addRule(RelativeLayout.RIGHT_OF, contentLayout.getId());

			btnAboutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btnLockParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btnLockParams.addRule(RelativeLayout.ALIGN_RIGHT, itemPager.getId());

			// Vertical panels shrink the title strip and pin it, with both buttons, to the bottom
			// of the content.
			infoParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			infoParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			infoParams.addRule(RelativeLayout.RIGHT_OF, aboutButton.getId());
			infoParams.addRule(RelativeLayout.LEFT_OF, parentalLockButton.getId());

			// The pager is stacked above the title strip instead of below it.
			adViewParams.addRule(RelativeLayout.ABOVE, titleContainer.getId());

			shadowParams.addRule(RelativeLayout.RIGHT_OF, contentLayout.getId());
			shadowParams.width = IdGenerator.dpToPx(getContext(), 10);
			shadowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

			// INVISIBLE rather than GONE, so the text still takes up its space in the strip.
			recommendedText.setVisibility(INVISIBLE);

			// On a vertical edge, START means the top, and END lines the handle up with the
			// content's bottom edge.
			switch (handlePosition) {
				case START:
					handleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					customContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					handleParams.topMargin = handleMargin;
					break;
				case CENTER:
					handleParams.addRule(RelativeLayout.CENTER_VERTICAL);
					customContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
					break;
				case END:
					handleParams.addRule(RelativeLayout.ALIGN_BOTTOM, contentLayout.getId());
					customContainerParams.addRule(RelativeLayout.ALIGN_BOTTOM, contentLayout.getId());
					handleParams.bottomMargin = handleMargin;
					break;
				default:
					break;
			}

			panelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			break;

		case RIGHT:

			// Adjust for right panel type
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			itemPager.setLayoutParams(adViewParams);
			itemPager.applyPanelType(PANEL_TYPE.RIGHT);

			// Right panel: this mirrors LEFT, with the content against the right edge and the
			// handle and shadow to its left.
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

			btnAboutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btnLockParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btnLockParams.addRule(RelativeLayout.ALIGN_RIGHT, itemPager.getId());

			infoParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			infoParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			infoParams.addRule(RelativeLayout.RIGHT_OF, aboutButton.getId());
			infoParams.addRule(RelativeLayout.LEFT_OF, parentalLockButton.getId());

			adViewParams.addRule(RelativeLayout.ABOVE, titleContainer.getId());

			shadowParams.addRule(RelativeLayout.LEFT_OF, contentLayout.getId());
			shadowParams.width = IdGenerator.dpToPx(getContext(), 10);
			shadowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

			handleParams.addRule(RelativeLayout.LEFT_OF, contentLayout.getId());
			customContainerParams.addRule(RelativeLayout.LEFT_OF, contentLayout.getId());

			recommendedText.setVisibility(INVISIBLE);

			switch (handlePosition) {
				case START:
					handleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					customContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					handleParams.topMargin = handleMargin;
					break;
				case CENTER:
					handleParams.addRule(RelativeLayout.CENTER_VERTICAL);
					customContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
					break;
				case END:
					handleParams.addRule(RelativeLayout.ALIGN_BOTTOM, contentLayout.getId());
					customContainerParams.addRule(RelativeLayout.ALIGN_BOTTOM, contentLayout.getId());
					handleParams.bottomMargin = handleMargin;
					break;
				default:
					break;
			}

			panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			break;
		}
	}

	/**
	 * Creates the impression tracker and listener.
	 */
	private void createImpressionTracker() {
		// Create the impression tracker with a callback
		impressionTracker = new ImpressionTracker(
				new ImpressionTracker.Listener() {

					@Override
					public void onContentLoaded(ContentItem item) {
						// A null result leaves the pager's current content unchanged.
						if (item != null) {
							itemPager.setContent(item.getContentList(), panelType);
						}
					}
				});
	}

	/**
	 * Handles the opened/closed state for the panel.
	 */
	private void togglePanel() {
		if (expanded) {
			collapsePanelView();
		} else {
			// Reloads the color before every expansion, so a config that arrived later is picked
			// up the next time the panel opens.
			loadPanelColor();
			expandPanelView();
		}
	}

	// =============================================================================================
	// Animations
	// =============================================================================================

	/**
	 * Closes the panel.
	 */
	public void collapsePanelView() {
		// Runs only when the panel is idle and open. animating is set as the animation starts;
		// expanded is updated and animating cleared when it ends, and the listener is told after that.
		if (!animating && expanded) {
			animating = true;
			PanelAnimations.collapsePanel(panelLayout, 200L, contentLayout, panelType, new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
					// With a custom view in place, the handle is hidden, so its collapse animation
					// is skipped.
					if (!customViewSet) {
						PanelAnimations.animateHandleCollapse(handleView, null);
					}
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// The shadow is hidden only after the collapse finishes. expandPanelView shows
					// it again when the next expansion starts.
					shadowView.setVisibility(INVISIBLE);
					if (!customViewSet) {
						handleView.setPanelButtonState(PanelHandleView.ButtonState.CLOSED);
					}
					expanded = false;
					animating = false;
					if (eventListener != null) {
						eventListener.onPanelViewCollapsed();
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {// Not used
				}

				@Override
				public void onAnimationRepeat(Animator animator) {// Not used
				}
			});
		}
	}

	/**
	 * Opens the panel.
	 */
	public void expandPanelView() {
		// Acts only when the panel is idle and closed. Taps during an animation are dropped, not
		// queued.
		if (!animating && !expanded) {
			animating = true;

			// Each expansion logs one view event.
			EventTracker.getInstance(getContext())
					.logEvent(getContext(),
							WidgetType.WIDGET_TYPE_FAMILY_PANEL,
							EventTracker.WIDGET_SOURCE, "Sponsored Content",
							"Widget View", "Panel View", false);

			// The lock icon is refreshed from preferences on each opening, in case the lock
			// changed elsewhere.
			boolean parentalLockActive = Prefs.getValue(getContext(), "PARENTAL_LOCK_ACTIVE_KEY") != null ? true : false;
			parentalLockButton.setIsLockActive(parentalLockActive);

			PanelAnimations.expandPanel(panelLayout, panelLayout, panelType, new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
					shadowView.setVisibility(VISIBLE);
					if (!customViewSet) {
						PanelAnimations.animateHandleExpand(handleView, null);
					}
					// Content is requested at the start of every expansion. The ImpressionTracker
					// callback then fills the pager.
					impressionTracker.loadContent(getContext(),
							WidgetType.WIDGET_TYPE_FAMILY_PANEL);
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					if (!customViewSet) {
						handleView.setPanelButtonState(PanelHandleView.ButtonState.OPENED);
					}
					// The flags change only here, so a toggle during the animation is ignored.
					expanded = true;
					animating = false;
					if (eventListener != null) {
						eventListener.onPanelViewExpanded();
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {// Not used
				}

				@Override
				public void onAnimationRepeat(Animator animator) {// Not used
				}
			});
		}
	}

	// =================================================================================================================
	// Public API
	// =================================================================================================================

	/**
	 * Configures the panel view
	 * 
	 * @param panelType
	 *            - is being set in {@link PANEL_TYPE}.
	 */
	public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {
		// A null custom view means the handle is shown and any earlier custom view is removed.
		setPanelConfiguration(panelType, handlePosition, null);
	}

	/**
	 * Configures the panel view
	 * 
	 * @param panelType
	 *            - is being set in {@link PANEL_TYPE}.
	 */
	public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition, View customView) {
		this.panelType = panelType;
		this.handlePosition = handlePosition;

		handleView.setPanelType(panelType);
		// Both buttons keep the BOTTOM style on every edge, matching how they were first built.
		parentalLockButton.setPanelType(PANEL_TYPE.BOTTOM);
		aboutButton.setPanelType(PANEL_TYPE.BOTTOM);

		// A custom view takes the handle's place. The handle is hidden, and customViewSet stops
		// handle animations, state changes and recoloring. A new view replaces the earlier one.
		if (customView != null) {
			LayoutParams buttonParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			customViewContainer.setVisibility(VISIBLE);
			// Removes any earlier custom view first, so the container holds at most one.
			customViewContainer.removeAllViews();
			customViewContainer.addView(customView, buttonParams);
			customViewSet = true;
			handleView.setVisibility(INVISIBLE);

		} else {
			// Clears the custom view and brings the handle back. GONE, unlike the INVISIBLE used
			// at startup, also removes the container from layout.
			customViewContainer.removeAllViews();
			customViewContainer.setVisibility(View.GONE);
			customViewSet = false;
			handleView.setVisibility(VISIBLE);
		}

		// Rebuilds every layout rule for the new type and handle position, using fresh params
		// objects.
		applyLayoutParams();
	}

	/**
	 * Sets the {@link IOnPanelViewEventListener} listener for the panel.
	 * 
	 * @param panelViewExpandedListener
	 *            - is being set in {@link IOnPanelViewEventListener}.
	 */
	public void setOnPanelViewEventListener(IOnPanelViewEventListener panelViewExpandedListener) {
		eventListener = panelViewExpandedListener;
	}

	/**
	 * Informs if the panel state.
	 * 
	 * @return true if the panel state is open or false if closed.
	 */
	public boolean getIsPanelViewExpanded() {
		// Changes only when an animation ends, so during an expand or collapse this still reports
		// the state from before it began.
		return expanded;
	}

	// =============================================================================================
	// Overrides
	// =============================================================================================
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Skipped inside a layout editor preview, where no tracking should run.
		if (!isInEditMode()) {
			EventTracker.getInstance(getContext())
					.logEvent(getContext(),
							WidgetType.WIDGET_TYPE_FAMILY_PANEL,
							EventTracker.WIDGET_SOURCE, "SDK", "Button View",
							"Panel Button View", false);

			// Each attach logs a view event and then asks EventTracker to send its events, passing
			// 1500.
			EventTracker.getInstance(getContext()).sendEvents(getContext(), 1500);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops any pending loadButtonStyle retry, so none runs against a detached view.
		getUiHandlerInstance().removeCallbacksAndMessages(null);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// Any visibility change cancels the pending click re-enable, and both branches below
		// enable clicks immediately instead.
		getMyHandlerInstance().removeCallbacksAndMessages(null);

		if (visibility == VISIBLE) {
			clickEnabled = true;
		} else if (visibility == GONE || visibility == INVISIBLE) {

			// When the window is hidden, queued events are sent, passing 1000, but only if any are
			// pending.
			if (EventTracker.getInstance(getContext())
					.hasPendingEvents(getContext())) {
				EventTracker.getInstance(getContext()).sendEvents(getContext(), 1000);
			}

			clickEnabled = true;
		}
	}

	// =============================================================================================
	// Setters and getters
	// =============================================================================================

	/**
	 * Loads the handle button style from the stored configuration.
	 */
	private void loadButtonStyle() {

		CachedConfig config = ConfigDatabase
				.getInstance(getContext()).getConfigTable().getConfig();
		// A missing config schedules a retry. A config that is present but arrives after a custom
		// view was set leaves the handle style untouched.
		if (config != null) {
			if (handleView != null && !customViewSet) {
				handleView.setButtonStyle(
						config.getClosedHandleImage(),
						new CustomDrawable(getContext(), panelType, CustomDrawable.ViewState.CLOSED_VIEW),
						config.getOpenedHandleImage(),
						new CustomDrawable(getContext(), panelType, CustomDrawable.ViewState.OPENED_VIEW));
			}
		} else {
			// Retry later while the configuration isn't available yet.
			if (retryCount < 7 && !customViewSet) {
				// Retries every 1200 ms. Starting from 0, each run increments the count and calls
				// again, and once the count reaches 7 no more are posted, so there are eight
				// attempts over about 8.4 s at most.
				getUiHandlerInstance().postDelayed(new Runnable() {

					@Override
					public void run() {
						retryCount++;
						loadButtonStyle();
					}
				}, 1200);

			}
		}

	}

	private void loadPanelColor() {
		// White serves as "not yet configured". Once a config color parses, later calls keep it
		// and skip the database, and setting the color to white re-enables the lookup.
		if (panelColor == Color.WHITE) {
			CachedConfig config = ConfigDatabase.getInstance(
					getContext()).getConfigTable()
					.getConfig();
			if (config != null && config.getPanelColor() != null) {
				try {
					// An unparsable color string leaves panelColor white.
					panelColor = Color.parseColor(config.getPanelColor());
				} catch (Exception e) {// Ignore
				}
			}
		}

		// Applied whether or not the config supplied a color.
		setPanelColor(panelColor);
	}

	/**
	 * Sets the color of the panel and its inner elements. Also called when the panel is expanded
	 * and when it's first initialized.
	 * 
	 * @param color
	 *            - is being set in {@link Color}
	 */
	public void setPanelColor(int color) {
		// Stored so a later loadPanelColor can tell whether a color has already been set.
		panelColor = color;

		if (parentalLockButton != null) {
			parentalLockButton.setBaseColor(panelColor);
		}

		if (aboutButton != null) {
			aboutButton.setBaseColor(panelColor);
		}

		if (titleContainer != null) {
			titleContainer.setBackgroundColor(panelColor);
		}

		if (contentLayout != null) {
			contentLayout.setBackgroundColor(panelColor);
		}

		// The handle keeps its own colors while a custom view replaces it.
		if (handleView != null && !customViewSet) {
			handleView.setBaseColor(panelColor);
		}
	}

	/**
	 * Created on first use on the main looper. Its handleMessage does nothing, so it serves only
	 * for posted runnables such as the click re-enable.
	 */
	final IdGenerator.SafeHandler getMyHandlerInstance() {
		if (myHandler == null) {
			myHandler = new IdGenerator.SafeHandler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {// Not used
				}
			};
		}

		return myHandler;
	}

	/**
	 * Kept separate from myHandler, so a visibility change cancels only the click re-enable, and
	 * detaching cancels only the style retries.
	 */
	private IdGenerator.SafeHandler getUiHandlerInstance() {
		if (uiHandler == null) {
			uiHandler = new IdGenerator.SafeHandler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {// Not used
				}
			};
		}

		return uiHandler;
	}
}
