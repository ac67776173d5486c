/*
 * Shows a two-column grid of related items under a header made of the video name and the kid
 * details, and the header scrolls away with the first row. After the first layout pass, a one-shot
 * layout listener measures both header parts and sets their summed height as the grid's top
 * padding, so the first row starts below them. On every scroll, updateHeaderVisibility shifts the
 * header up by how far the first row has moved. The name moves at half speed for the first part of
 * that shift. Both parts are hidden once the first row is no longer the top one. setContent resets
 * the scroll position and the header twice: at once and again 300 ms later.
 */
package com.dorlebex.sdk.api.players.video_player.ui.custom_views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.utils.FontManagerUtil;
import com.dorlebex.sdk.api.picasso_related.PicassoProvider;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.AbstractContentPanel;
import com.dorlebex.sdk.api.ui_views.RelatedContentPortraitAdapter;

import java.util.ArrayList;

public class RelatedContentPortraitContainer extends RelativeLayout {

    private View contentView;

    private RelatedContentPortraitAdapter adapter;

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    private TextView videoNameView;

    private TextView relatedLabel;

    private ImageView kidAvatar;

    private LinearLayout kidDetailsContainer;

    private LinearLayout videoNameContainer;

    /**
     * Measured header heights; both stay 0 until the first global layout callback runs.
     */
    private int detailsHeight;

    private int nameHeight;

    /**
     * Read once from the adapter during setup and added to every header shift.
     */
    private int itemOffset;

    private int recyclerPadding;

    public RelatedContentPortraitContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        contentView = inflate(getContext(), R.layout.related_content_portrait, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        addView(contentView);

        videoNameView = (TextView) contentView.findViewById(R.id.videoNameTextView);
        videoNameView.setTypeface(
                FontManagerUtil.getFont(getContext(), FontManagerUtil.FONT_TYPE.BARIO_BOLD.getValue()));

        relatedLabel = (TextView) contentView.findViewById(R.id.RelatedLabelTextView);
        relatedLabel.setTypeface(
                FontManagerUtil.getFont(getContext(), FontManagerUtil.FONT_TYPE.BARIO_BOLD.getValue()));

        kidAvatar = (ImageView) contentView.findViewById(R.id.kidAvatarSimpleDraweeView);

        kidDetailsContainer = (LinearLayout) contentView.findViewById(R.id.kidDetailsContainerLayout);
        videoNameContainer = (LinearLayout) contentView.findViewById(R.id.videoNameContainerLayout);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.RelatedContentRecyclerViewPortrait);
        // The listener removes itself on its first call, so the header is measured only once,
        // after the first layout.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // removeOnGlobalLayoutListener exists from API 16; older versions only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Both header parts are measured with UNSPECIFIED specs, so each reports the
                // height its content asks for.
                int fullWidth = View.MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED);
                int fullHeight = View.MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);

                videoNameContainer.measure(fullWidth, fullHeight);
                kidDetailsContainer.measure(fullWidth, fullHeight);

                recyclerPadding = getResources().getDimensionPixelSize(R.dimen.VideoPlayerFragmentRelatedContentRecyclerViewPortraitPadding);

                nameHeight = videoNameContainer.getMeasuredHeight();
                detailsHeight = kidDetailsContainer.getMeasuredHeight();

                int headerHeight = detailsHeight + nameHeight;
                // The top padding equals the header height, so the first row sits below both
                // parts. Example: a 60 px name and 140 px of details give 200 px.
                recyclerView.setPadding(recyclerPadding, headerHeight, recyclerPadding, recyclerPadding);
            }
        });

        // Two spans here match the 2 columns and the 0.5 size ratio given to the adapter; change
        // them together.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RelatedContentPortraitAdapter(getContext(), 2);
        adapter.setSizeRatio(0.5f);
        itemOffset = adapter.getItemOffset();
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateHeaderVisibility();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });

        // The grid starts at the top with neither header part translated.
        recyclerView.scrollToPosition(0);
        kidDetailsContainer.setTranslationY(0);
        videoNameContainer.setTranslationY(0);

    }

    /**
     * Positions the header from the top edge of the first attached child. Example: with name 60,
     * details 140, padding 12 and offset 8, a child top of 170 gives a shift of 60 + 140 + 12 -
     * 170 + 8 = 50. The details then move up 50, and because 50 is at most 140 + 30, the name
     * moves up 25.
     */
    private void updateHeaderVisibility() {

        if (adapter.getItemCount() > 0) {

            View firstChild = recyclerView.getChildAt(0);
            if (firstChild != null) {

                int shiftSize = nameHeight + detailsHeight + recyclerPadding - firstChild.getTop()
                        + itemOffset;
                // A negative value means no item is visible, and then the header is left
                // untouched.
                if (layoutManager.findFirstVisibleItemPosition() >= 0) {

                    // The header shows only while the first child is in the first row (position
                    // below the span count of 2) and the shift lies between 0 and the header
                    // height. Otherwise both parts become INVISIBLE, which keeps their layout
                    // space.
                    if (layoutManager.getPosition(firstChild) < layoutManager.getSpanCount()
                            && shiftSize >= 0 && shiftSize <= (nameHeight + detailsHeight)) {

                        videoNameContainer.setVisibility(View.VISIBLE);
                        kidDetailsContainer.setVisibility(View.VISIBLE);
                        // Up to the details height plus half the name height, the name moves at
                        // half speed; past that it moves with the details. Example: with 140 and
                        // 60 the limit is 170, so a shift of 100 moves the name 50 and a shift of
                        // 180 moves it 180.
                        if (shiftSize <= detailsHeight + nameHeight / 2) {

                            videoNameContainer.setTranslationY((int) (0.5f * (-shiftSize)));

                        } else {

                            videoNameContainer.setTranslationY(-shiftSize);

                        }

                        kidDetailsContainer.setTranslationY(-shiftSize);

                    } else {

                        videoNameContainer.setVisibility(View.INVISIBLE);
                        kidDetailsContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The second reset runs 300 ms later on a Handler for the calling thread's looper. Each call
     * posts its own reset, and none of them is cancelled.
     */
    public void setContent(ArrayList<ContentItem> items) {
        if (adapter != null) {

            adapter.setContent(items, false);
            recyclerView.scrollToPosition(0);
            kidDetailsContainer.setTranslationY(0);
            videoNameContainer.setTranslationY(0);
            updateHeaderVisibility();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    recyclerView.scrollToPosition(0);
                    kidDetailsContainer.setTranslationY(0);
                    videoNameContainer.setTranslationY(0);
                    updateHeaderVisibility();
                }
            }, 300);
        }
    }

    /**
     * Picasso loads the image asynchronously into the avatar view, using the instance that
     * PicassoProvider returns.
     */
    public void setKidAvatarURL(String url) {

        int fullWidth = View.MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED);
        int fullHeight = View.MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED);
        kidAvatar.measure(fullWidth, fullHeight);

        PicassoProvider.getPicasso(getContext())
                .load(url)
                .into(kidAvatar);
    }

    /**
     * The text is cleared first, so a null name leaves the field empty. A name that starts with
     * "null" has every "null" removed, so "nullIntro" becomes "Intro".
     */
    public void setVideoName(String videoName) {

        this.videoNameView.setText("");
        if (videoName != null) {
            if (videoName.startsWith("null")) {
                videoName = videoName.replace("null", "");
            }
            this.videoNameView.setText(videoName);
        }
    }

    public void setRelatedContentListener(AbstractContentPanel.ContentPanelListener relatedDelegate) {
        adapter.setContentPanelListener(relatedDelegate);
    }

    public void notifyContentChanged() {
        adapter.notifyDataSetChanged();
    }

    public boolean getIsRelatedLoaded() {
        // True once the adapter holds any item, whether or not it has been laid out.
        return adapter.getItemCount() > 0;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter gets the new orientation with the same 2 columns, then a fresh two-span grid
        // manager replaces the old one.
        adapter.updateLayout(2, newConfig.orientation);
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
    }
}
