/*
 * Top bar of the player that shows a title, with slide animations that run only in landscape. Both
 * constructors inflate the layout straight into this view and set the background height from the
 * screen's longer side. When the resources report portrait after a configuration change, the bar's
 * Handler queue is emptied.
 */
package com.dorlebex.sdk.api.players.video_player.ui.custom_views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.players.video_player.util.AnimationsUtils;

public class VideoPlayerTopBar extends RelativeLayout {

    public interface VideoPlayerTopBarListener {
    }

    private View contentView;

    private TextView titleView;

    private TextView likesView;

    private ImageView likeIcon;

    private VideoPlayerTopBarListener listener;

    private Handler handler;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation is read from the current resources rather than from newConfig.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public VideoPlayerTopBar(Context context) {
        super(context);
        init();
    }

    public VideoPlayerTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated layout directly, and the call returns the
        // root, so contentView is this view itself.
        contentView = inflate(getContext(), R.layout.video_player_top_bar, this);
        titleView = contentView.findViewById(R.id.TopBarTitleTextView);
        handler = new Handler();
        updateHeight();
    }

    private void updateHeight() {

        // The larger of the two display dimensions is used, so the height does not depend on the
        // current orientation. Example: a longer side of 2000 px gives (int) (2000 * 0.061458334)
        // = 122 px.
        int maxScreenDimension = Math.max(DisplayUtils.getDisplayDimension(getContext(), true),
                DisplayUtils.getDisplayDimension(getContext(), false));

        contentView.findViewById(R.id.MainBackground).getLayoutParams().height = (int) (maxScreenDimension
                * 0.061458334f);
    }

    public void setVideoPlayerTopBarListener(VideoPlayerTopBarListener listener) {
        this.listener = listener;
    }

    public void setTopBarTitle(String topBarTitle) {
        // The text and icon setters do nothing while their view is null. The layout has a title
        // but no likes count or like icon.
        if (titleView != null) {
            titleView.setText(topBarTitle);
        }
    }

    public void setNumberOfLikesTextView(String text) {
        if (likesView != null) {
            likesView.setText(text);
        }
    }

    public void setLikeIndicationStatus(boolean isSelected) {
        if (likeIcon != null) {
            likeIcon.setSelected(isSelected);
        }
    }

    public void show() {
        // In portrait, show and hide leave the bar as it is.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AnimationsUtils.animateTopBarSlideIn(this);
        }
    }

    public void hide() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AnimationsUtils.animateTopBarSlideOut(this);
        }
    }
}
