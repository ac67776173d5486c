/*
 * Shows a horizontally scrolling strip of related content items, sized from the screen's shorter
 * side, that slides in and out only in landscape. init inflates the layout, and setupRecyclerView
 * then computes the item and container sizes before it creates the ContentItemAdapter; setContent,
 * the listener setter and the count checks all rely on that adapter. Touches on the list go to the
 * LandscapeContainerListener without being consumed, and each slide request is followed by a
 * visibility callback. The slide-out distance comes from setTranslateDistance and is 0 until it is
 * set.
 */
package com.dorlebex.sdk.api.players.video_player.ui.custom_views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.video_player.util.AnimationsUtils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.AbstractContentPanel;
import com.dorlebex.sdk.api.ui_views.ContentItemAdapter;

import java.util.ArrayList;

public class RelatedContentLandscapeContainer extends RelativeLayout {

    public interface LandscapeContainerListener {
        void onRelatedVisibilityChanged(boolean isVisible);

        void onTouch();
    }

    private View contentView;

    private RelativeLayout recyclerContainer;

    private ContentItemAdapter adapter;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private TextView labelView;

    private Handler handler;

    private LandscapeContainerListener containerListener;

    /**
     * Pixel distance handed to the slide-out animation; it is 0 until setTranslateDistance is
     * called.
     */
    private int translateDistance;

    public RelatedContentLandscapeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handler = new Handler();
        // The layout is inflated with no parent, so its layout params must be set by hand before
        // addView.
        contentView = inflate(getContext(), R.layout.related_content_landscape, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);
        addView(contentView);

        labelView = (TextView) contentView.findViewById(R.id.LandscapeRelatedLabelTextView);

        setupRecyclerView();
    }

    private void setupRecyclerView() {

        // Phone defaults: three items per column of the shorter screen side, each item at 80% of
        // that share.
        int itemsInColumn = 3;

        float columnSizeRatio = 0.8f;

        if (Utils.getIsDeviceTablet(getContext())) {

            // if device is a tablet
            itemsInColumn = 2;
            columnSizeRatio = 0.65f;

        }

        // The smaller of the two display dimensions is used. Example: a 1080 px shorter side gives
        // 1080 / 3 = 360 px and an item of 360 * 0.8 = 288 px on a phone; a tablet gives 1080 / 2
        // = 540 px and an item of 540 * 0.65 = 351 px.
        int recyclerViewWidth = Math.min(DisplayUtils.getDisplayDimension(getContext(), true),
                DisplayUtils.getDisplayDimension(getContext(), false)) / itemsInColumn;

        // calc the internal item width
        int itemSize = (int) (recyclerViewWidth * columnSizeRatio);

        int padding = getResources().getDimensionPixelSize(R.dimen.VideoPlayerFragmentRelatedContentRecyclerViewPortraitPadding);

        // The height fits one row: the item, a card margin on each side, and the padding twice.
        // Example: 288 + 2 * 8 + 2 * 12 = 328 px.
        int recyclerViewHeight = itemSize + getResources().getDimensionPixelSize(R.dimen.RelatedItemCardMargin) * 2 + 2 * padding;

        // update the container height
        recyclerContainer = (RelativeLayout) contentView.findViewById(R.id.RecyclerViewContainer);
        recyclerContainer.getLayoutParams().height = recyclerViewHeight;

        recyclerView = (RecyclerView) contentView.findViewById(R.id.RelatedContentRecyclerViewLandscape);
        recyclerView.setPadding(padding, padding, padding, 0);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // This tells the RecyclerView that adapter changes do not alter its own size, which keeps
        // the height computed above.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ContentItemAdapter(getContext(), itemSize);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(containerListener != null) {
                    containerListener.onTouch();
                }

                // Returning false leaves the touch to the RecyclerView, so scrolling still works
                // while the listener hears every touch event of a gesture.
                return false;
            }
        });
    }

    public void setContent(ArrayList<ContentItem> items) {
        if (adapter != null)
            adapter.setContent(items, false);
    }

    public void setRelatedContentListener(AbstractContentPanel.ContentPanelListener relatedDelegate) {
        // Item clicks reach the given delegate through the adapter.
        adapter.setClickListener(relatedDelegate);
    }

    public void showRelatedContent() {
        // The strip slides in only in landscape and only when the list has at least one attached
        // item view. getChildCount counts laid-out children, not adapter items, so before the
        // first layout pass this does nothing and the listener is not told.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && recyclerView.getChildCount() > 0) {
            AnimationsUtils.animateRelatedContainerLandscapeSlideIn(this);

            if (containerListener != null)
                containerListener.onRelatedVisibilityChanged(true);

        }
    }

    public void hideRelatedContent() {
        // Unlike showRelatedContent there is no item check: any landscape call slides out by
        // translateDistance and reports false.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AnimationsUtils.animateRelatedContainerLandscapeSlideOut(this, translateDistance);

            if (containerListener != null)
                containerListener.onRelatedVisibilityChanged(false);
        }
    }

    public void notifyContentChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * True as soon as the adapter holds any item, even if none has been laid out yet.
     */
    public boolean getIsRelatedLoaded() {
        return adapter.getItemCount() > 0;
    }

    public void setTranslateDistance(int translateDistance) {
        this.translateDistance = translateDistance;
    }

    public void setRelatedContentLandscapeContainerListener(LandscapeContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A fresh horizontal manager replaces the old one on each configuration change, which
        // makes the RecyclerView lay out its items again.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }
}
