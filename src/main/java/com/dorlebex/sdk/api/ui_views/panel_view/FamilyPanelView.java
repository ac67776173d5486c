/*
 * Builds the family-style sliding panel. It reads extra asset settings from the widget properties
 * and puts a single OneItemView carousel in the inner container. It then lays out the bottom bar,
 * buttons, shadow and handle with RelativeLayout rules chosen by panel type (top or bottom) and
 * handle position. Expanding shows the shadow and a loading state, asks the ContentLogicLoader for
 * content and starts auto-scroll. Collapsing, or losing window focus or visibility, stops
 * auto-scroll. The static parseFamilyPanelData fetches or refreshes the panel's assets and stores
 * its configuration.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.ContentLogicLoader;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.ShadowView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemView;

import org.json.JSONObject;

public class FamilyPanelView extends AbstractPanelView {


    public static final String TAG = FamilyPanelView.class.getSimpleName();

    /**
     * Value in dp, converted to pixels in setFamilyColorAndShape and applied only to the corners
     * of the inner container that face away from the screen edges.
     */
    private static final int DEFAULT_CORNER_RADIUS = 4;

    //-----------------------------------------------------------------

    // FamilyPanel specific params
    protected String mBtnNextUrl = null;
    /**
     * Both URLs stay null when their keys are absent, and are passed to OneItemView as they are.
     */
    protected String mMainAnimationUrl = null;
    protected float mBtnNextRatio = 1;
    protected int mBtnAnimType = 1;

    // FamilyPanel specific keys
    public static final String MAIN_ANIMATION_URL = "animUrl";
    /**
     * The values of MAIN_ANIMATION_URL and NEXT_BTN_URL match the literal keys read in
     * parseFamilyPanelData, so stored configuration and widget properties share names.
     */
    public static final String NEXT_BTN_URL = "nextBtnUrl";
    public static final String NEXT_BTN_RATIO = "nextBtnRatio";
    public static final String NEXT_BTN_ANIMATION_TYPE = "nextBtnAnimType";

    //-----------------------------------------------------------------

    public FamilyPanelView(Context context, JSONObject properties) {

        super(context, properties);
    }

    @Override
    protected void prepareProperties() {

        // The parent is called first so the shared properties are ready before the family-specific
        // ones are read; missing keys fall back to null, 1.0 and 1.
        super.prepareProperties();
        mBtnNextUrl = mWidgetProperties.optString(NEXT_BTN_URL, null);
        mMainAnimationUrl = mWidgetProperties.optString(MAIN_ANIMATION_URL, null);
        mBtnNextRatio = (float) mWidgetProperties.optDouble(NEXT_BTN_RATIO, 1.);
        mBtnAnimType = mWidgetProperties.optInt(NEXT_BTN_ANIMATION_TYPE, 1);
    }

    @Override
    protected void initInnerPanelContentView() {

        // A generated id is needed because initPanelViewsRules places the bottom bar BELOW this
        // view by its id.
        mOneItemView = new OneItemView(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId, mBtnNextUrl, mMainAnimationUrl);
        mOneItemView.setId(Utils.generateViewId());

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mInnerContainer.addView(mOneItemView, lp);

        mOneItemView.setViewPagerItemClickListener(new ItemViewPagerAdapter.ViewPagerItemClickListener() {
            @Override
            public void onClickEnd(ContentItem contentItem, int currentPosition) {

                // The flag is cleared before dispatching, so taps that arrive while a click is
                // being handled are ignored. Only onRestoreClick sets it back, so clicks stay
                // blocked until the handler calls it.
                if (mAllowClickHandling) {

                    mAllowClickHandling = false;

                    ContentExecutionHandler.handleClick(getContext(), contentItem, WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId, currentPosition, true, new ContentExecutionHandler.IOnHandleClickListener() {
                        @Override
                        public void onRestoreClick() {

                            mAllowClickHandling = true;
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initPanelViewsRules() {

        // mContainer fix
        LayoutParams lpContainer = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mContainer.setLayoutParams(lpContainer);

        // MInner container fix
        int widthReference = (int) (517.0F * ScreenUtils.getScaleFactor(getContext()));
        int innerPadding = Utils.dpTOpx(getContext(), 6);
        int arrowBtnWidth = Utils.dpTOpx(getContext(), 30);
        // Example: with a scale factor of 0.5, widthReference is 258 (the cast truncates 258.5).
        // If the 30 dp arrow comes out as 60 px, the inner container and bottom bar are both
        // 2*258+60 = 576 px wide.
        int innerContainerMinWidth = 2 * widthReference + arrowBtnWidth;

        LayoutParams lpInnerContainer = new LayoutParams(innerContainerMinWidth, LayoutParams.WRAP_CONTENT);
        mInnerContainer.setLayoutParams(lpInnerContainer);

        // Content Elements fixes
        mOneItemView.fixParams();

        // Bottom bar fixes
        LayoutParams lpBottomBar = new LayoutParams(innerContainerMinWidth, LayoutParams.WRAP_CONTENT);
        mBottomBarContainer.setLayoutParams(lpBottomBar);

        // About dorlebex button fixes
        LayoutParams lpAboutDorlebex = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mAboutDorlebexButton.setLayoutParams(lpAboutDorlebex);


        // Parental lock button fixes
        LayoutParams lpParentalLock = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mParentalLockButton.setLayoutParams(lpParentalLock);


        lpBottomBar.addRule(RelativeLayout.BELOW, mOneItemView.getId());        // Bottom bar is sticking to inner container  from below
        lpBottomBar.addRule(RelativeLayout.RIGHT_OF, mAboutDorlebexButton.getId()); // Bottom bar has all remaining space to right of about dorlebex button
        lpBottomBar.addRule(RelativeLayout.LEFT_OF, mParentalLockButton.getId()); // Bottom bar has all remaining space to left of parental lock button
        lpAboutDorlebex.addRule(RelativeLayout.ALIGN_BOTTOM, mBottomBarContainer.getId()); // About dorlebex button is aligned to bottom of bottom bar
        lpParentalLock.addRule(RelativeLayout.ALIGN_BOTTOM, mBottomBarContainer.getId()); // Parental lock button is aligned to bottom of bottom bar
        lpParentalLock.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // Parental lock button is aligned to parent right

        // mShadowView fixes
        LayoutParams lpShadow = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mShadowView.setLayoutParams(lpShadow);

        // Tying the shadow to all four edges of the inner container makes it follow that
        // container's size. The negative margins set below then push it out by shadowSize on the
        // sides not touching a screen edge.
        lpShadow.addRule(RelativeLayout.ALIGN_LEFT, mInnerContainer.getId());
        lpShadow.addRule(RelativeLayout.ALIGN_RIGHT, mInnerContainer.getId());
        lpShadow.addRule(RelativeLayout.ALIGN_TOP, mInnerContainer.getId());
        lpShadow.addRule(RelativeLayout.ALIGN_BOTTOM, mInnerContainer.getId());


        // Handle view fixes
        LayoutParams lpHandle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPanelHandle.setLayoutParams(lpHandle);

        // Show widgets which in family style are different
        mPoweredByTextView.setVisibility(VISIBLE);

        // Shadow stays hidden until the panel expands
        mShadowView.setVisibility(INVISIBLE);

        // Vertical placement: a TOP panel pins the inner container to the parent top, with the
        // handle below it and the shadow reaching 10 dp further down. BOTTOM mirrors this; any
        // other type adds no vertical rule.
        int shadowSize = Utils.dpTOpx(getContext(), 10);
        switch (mPanelType) {

            case TOP:

                lpInnerContainer.addRule(ALIGN_PARENT_TOP);
                lpHandle.addRule(BELOW, mInnerContainer.getId());

                lpShadow.bottomMargin = -shadowSize;

                break;

            case BOTTOM:

                lpInnerContainer.addRule(ALIGN_PARENT_BOTTOM);
                lpHandle.addRule(ABOVE, mInnerContainer.getId());

                lpShadow.topMargin = -shadowSize;

                break;

            default:
                break;
        }

        // END pins the container right, with the handle on its right edge inset 6 dp and the
        // shadow reaching left. CENTER centres both, with the shadow reaching out on both sides.
        // START and any unknown value pin left, with the shadow reaching right.
        switch (mHandlePosition) {

            case END:

                lpHandle.addRule(ALIGN_RIGHT, mInnerContainer.getId());
                lpHandle.rightMargin = Utils.dpTOpx(getContext(), 6);
                lpInnerContainer.addRule(ALIGN_PARENT_RIGHT);

                lpShadow.leftMargin = -shadowSize;

                break;

            case CENTER:

                lpHandle.addRule(CENTER_HORIZONTAL);
                lpInnerContainer.addRule(CENTER_HORIZONTAL);

                lpShadow.leftMargin = -shadowSize;
                lpShadow.rightMargin = -shadowSize;

                break;

            case START:
            default:

                lpHandle.addRule(ALIGN_PARENT_LEFT);
                lpHandle.leftMargin = Utils.dpTOpx(getContext(), 6);
                lpInnerContainer.addRule(ALIGN_PARENT_LEFT);

                lpShadow.rightMargin = -shadowSize;

                break;
        }

        // The shadow view gets the same panel type and handle position that chose the margins
        // above.
        mShadowView.setConfiguration(mPanelType, mHandlePosition);
    }

    @Override
    protected void initContentLogicLoader() {

        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {

            @Override
            public void onDataReady(ContentData contentData) {

                // The progress view is hidden on success and on failure; null data leaves whatever
                // content the carousel already had.
                mOneItemView.showLoadingProgressView(false);
                if (contentData != null)

                    mOneItemView.setContent(contentData.getContentDataItems(), mPanelType);
            }

            @Override
            public void onLoadContentFailed() {
                mOneItemView.showLoadingProgressView(false);
            }
        });
    }

    @Override
    protected void initShadowView() {

        mShadowView = new ShadowView(getContext());
        LayoutParams lpShadow = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These match-parent params are temporary: initPanelViewsRules replaces them with params
        // aligned to the inner container.
        mContainer.addView(mShadowView, lpShadow);
    }

    @Override
    protected void initBottomTitleBar() {

        super.initBottomTitleBar();
        // Centres the powered-by text, which initPanelViewsRules later makes visible.
        mPoweredByTextView.setGravity(Gravity.CENTER);
    }

    @Override
    public void setPanelColor(int backgroundColor) {
        super.setPanelColor(backgroundColor);
        // The shape is rebuilt only once the inner container exists, and it takes its color from
        // mPanelBgColor rather than the argument directly.
        if (mInnerContainer != null)
            setFamilyColorAndShape(mPanelType, mHandlePosition, mPanelBgColor);
    }

    /***
     * Set family panel style
     * This style include background color and rounded corners according to its position (start/end/center)
     *
     * @param panelType Panel type
     * @param handlePosition Panel handle position
     * @param bgColor Inner container background color
     */
    private void setFamilyColorAndShape(PANEL_TYPE panelType, HANDLE_POSITION handlePosition, int bgColor) {

        // Creating the shape - rounded corners by position
        GradientDrawable shape = new GradientDrawable();
        // The radii array holds x,y pairs for top-left, top-right, bottom-right and bottom-left,
        // in that order.
        shape.setColor(bgColor);

        float roundedCorner = Utils.dpTOpx(getContext(), DEFAULT_CORNER_RADIUS);

        // Example: a TOP panel with an END handle sits in the top-right corner, so only the
        // bottom-left corner (last pair) is rounded. A BOTTOM panel with a CENTER handle rounds
        // both top corners.
        switch (panelType) {

            case TOP:

                switch (handlePosition) {

                    case END: {
                        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, roundedCorner, roundedCorner});
                        break;
                    }
                    case CENTER: {
                        shape.setCornerRadii(new float[]{0, 0, 0, 0, roundedCorner, roundedCorner, roundedCorner, roundedCorner});
                        break;
                    }
                    case START:
                    default: {
                        shape.setCornerRadii(new float[]{0, 0, 0, 0, roundedCorner, roundedCorner, 0, 0});
                        break;
                    }
                }

                break;

            case BOTTOM:
            default:


                switch (handlePosition) {
                    case END: {
                        shape.setCornerRadii(new float[]{roundedCorner, roundedCorner, 0, 0, 0, 0, 0, 0});
                        break;
                    }
                    case CENTER: {
                        shape.setCornerRadii(new float[]{roundedCorner, roundedCorner, roundedCorner, roundedCorner, 0, 0, 0, 0});
                        break;
                    }
                    case START:
                    default: {
                        shape.setCornerRadii(new float[]{0, 0, roundedCorner, roundedCorner, 0, 0, 0, 0});
                        break;
                    }
                }

                break;
        }

        // View.setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            mInnerContainer.setBackground(shape);
        } else {

            mInnerContainer.setBackgroundDrawable(shape);
        }
    }

    @Override
    protected void onExpandPanelAnimationStarted() {

        super.onExpandPanelAnimationStarted();

        mShadowView.setVisibility(VISIBLE);
        // Content is reloaded on every expand; the loading view stays up until the loader callback
        // hides it.
        mOneItemView.showLoadingProgressView(true);

        mContentLogicLoader.loadContent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId);

        // Auto-scroll starts only if getIsPanelViewExpanded already reports true at this point.
        startHandlers();
    }

    @Override
    protected void onCollapsePanelAnimationEnded() {

        super.onCollapsePanelAnimationEnded();
        // Hiding the shadow after the collapse animation ends keeps it visible while the panel
        // slides away.
        mShadowView.setVisibility(INVISIBLE);

        stopHandlers();
    }

    /**
     * Returns true only when the panel's assets are in place and the JSON has been stored under
     * PanelView.TAG. A null input or any exception returns false, and nothing is stored.
     */
    public static boolean parseFamilyPanelData(Context context, JSONObject jsonData) {

        boolean success = false;

        if (jsonData != null) {

            try {

                // Writes a marker entry into the caller's own JSON object, so the stored copy
                // records which panel class it belongs to.
                jsonData.put(PanelView.TAG, TAG);

                // Without a fallback, optString returns an empty string for a missing key.
                String handleTypeOpenedUrl = jsonData.optString("btnOpenedUrl");
                String handleTypeClosedUrl = jsonData.optString("btnClosedUrl");
                String animUrl = jsonData.optString("animUrl");
                String nextBtnUrl = jsonData.optString("nextBtnUrl");

                // Reads the configuration saved by an earlier successful call, so assets can be
                // compared by name.
                JSONObject oldData = DatabaseManager.getInstance(context).getConfigTable().loadProperties(PanelView.TAG);

                // check if there is old profile
                if (oldData != null) {

                    // For an existing profile, success starts true. The open and closed handle
                    // assets are replaced without affecting it.
                    success = true;

                    String oldName = oldData.optString("btnOpenedUrl");

                    // An asset is replaced when its name has changed or its old file is no longer
                    // on disk: the old file is deleted and the new one created.
                    if (oldName == null || !oldName.equals(handleTypeOpenedUrl) || !AssetUtil.getAssetFile(context, oldName).exists()) {
                        // Asset changed or missing, replace it
                        AssetUtil.deleteAssetFile(context, oldName);
                        AssetUtil.createAssetFile(context, handleTypeOpenedUrl);
                    }

                    oldName = oldData.optString("btnClosedUrl");

                    if (success && (oldName == null || !oldName.equals(handleTypeClosedUrl)) || !AssetUtil.getAssetFile(context, oldName).exists()) {
                        // Asset changed or missing, replace it
                        AssetUtil.deleteAssetFile(context, oldName);
                        AssetUtil.createAssetFile(context, handleTypeClosedUrl);
                    }
                    AssetUtil.createAssetFile(context, handleTypeClosedUrl);

                    // The animation asset's creation result decides success. If it fails, the
                    // next-button check below is skipped because it first tests success.
                    oldName = oldData.optString("animUrl");

                    if (success && (oldName == null || !oldName.equals(animUrl)) || !AssetUtil.getAssetFile(context, oldName).exists()) {
                        // Asset changed or missing, replace it
                        AssetUtil.deleteAssetFile(context, oldName);
                        success = AssetUtil.createAssetFile(context, animUrl);
                    }

                    oldName = oldData.optString("nextBtnUrl");

                    // Example: unchanged name with the file present skips this step and success
                    // stays as it was. A changed name deletes the old file, and success becomes
                    // the result of creating the new one.
                    if (success && (oldName == null || !oldName.equals(nextBtnUrl) || !AssetUtil.getAssetFile(context, oldName).exists())) {
                        // Asset changed or missing, replace it
                        AssetUtil.deleteAssetFile(context, oldName);
                        success = AssetUtil.createAssetFile(context, nextBtnUrl);
                    }

                } else {

                    // First-time profile: both handle assets are created with results ignored. The
                    // next-button asset is attempted only if the animation asset succeeded.
                    AssetUtil.createAssetFile(context, handleTypeOpenedUrl);
                    AssetUtil.createAssetFile(context, handleTypeClosedUrl);

                    success = AssetUtil.createAssetFile(context, animUrl);
                    if (success)
                        success = AssetUtil.createAssetFile(context, nextBtnUrl);
                }

                // Saving only on success means a failed asset download leaves the previous
                // configuration in the database.
                if (success)
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(PanelView.TAG, jsonData);

            } catch (Exception ex) {
                // Any exception, including a JSONException from put, ends with false and an error
                // log.
                success = false;

                SDKLogger.printErrorLog(PanelView.TAG, "Error when trying to parse dorlebex FamilyPanelView properties" + ex.getMessage());
            }

        }

        return success;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Auto-scroll follows window focus; startHandlers still checks that the panel is expanded.
        if (hasWindowFocus) {

            startHandlers();

        } else {

            stopHandlers();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Nothing is started or stopped when the carousel has no content.
        if (mOneItemView != null && !mOneItemView.isEmpty()) {
            if (visibility == VISIBLE) {

                startHandlers();

            } else {

                stopHandlers();
            }
        }
    }

    /**
     * Single point for stopping the carousel's auto-scroll, used on collapse and on focus or
     * visibility loss.
     */
    private void stopHandlers() {

        mOneItemView.stopAutoScroll();
    }

    private void startHandlers() {

        // Stopping first means each start begins from a stopped state. The expanded check keeps a
        // collapsed panel from scrolling.
        stopHandlers();
        if (getIsPanelViewExpanded())
            mOneItemView.startAutoScroll();
    }
}
