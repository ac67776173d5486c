/*
 * Holds each setter's value in a field and also pushes it to the views when they exist.
 * onCreateView finds the views, reapplies the stored title, listener and items, sizes the layout
 * for the orientation and starts a YouTube player fragment. That fragment's init callback stores
 * the player and plays any id already set. After that, setVideoId plays at once, and togglePlay
 * keeps the button's status and the player in step, telling the PlayerListener, if any, of each
 * change.
 */
package com.dorlebex.sdk.api.players.video_player.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.players.video_player.logics.PlayerListener;
import com.dorlebex.sdk.api.players.video_player.ui.custom_views.PlayAndPauseButton;
import com.dorlebex.sdk.api.players.video_player.ui.custom_views.RelatedContentLandscapeContainer;
import com.dorlebex.sdk.api.players.video_player.ui.custom_views.RelatedContentPortraitContainer;
import com.dorlebex.sdk.api.players.video_player.ui.custom_views.SeekBarController;
import com.dorlebex.sdk.api.players.video_player.ui.custom_views.VideoPlayerTopBar;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.AbstractContentPanel;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.ArrayList;

/**
 * The YouTube player screen of YouTubePlayerActivity: the player with its top bar, play/pause button and seek bar,
 * and the related videos, as a grid under the player in portrait and as a row over its bottom in landscape.
 * Values set before the fragment's views exist are shown once they do.
 */
public class VideoFragment extends Fragment implements YouTubePlayer.OnInitializedListener {

	public static final String TAG = VideoFragment.class.getSimpleName();

	private String videoId;
	private String videoTitle;
	private ArrayList<ContentItem> contentItems;
	private PlayerListener playerListener;
	private AbstractContentPanel.ContentPanelListener contentPanelListener;

	/**
	 * Null until onInitializationSuccess; togglePlay and setVideoId leave the player alone until
	 * then.
	 */
	private YouTubePlayer player;
	private View playerContainer;
	private VideoPlayerTopBar topBar;
	private PlayAndPauseButton playAndPauseButton;
	private RelatedContentPortraitContainer relatedPortrait;
	private RelatedContentLandscapeContainer relatedLandscape;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_fragment, container, false);
		playerContainer = view.findViewById(R.id.YouTubePlayerContainer);
		topBar = view.findViewById(R.id.VideoPlayerTopBar);
		playAndPauseButton = view.findViewById(R.id.PlayAndPauseButton);
		relatedPortrait = view.findViewById(R.id.RelatedContentPortraitContainer);
		relatedLandscape = view.findViewById(R.id.RelatedContentLandscapeContainer);
		((SeekBarController) view.findViewById(R.id.VideoSeekBarController)).setActivity(getActivity());

		playAndPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
		// Reruns the setters on the stored values; they come after the lookups above because they
		// write to those views.
		setVideoTitle(videoTitle);
		setContentPanelListener(contentPanelListener);
		// Null items are skipped here, while a null title or listener is still passed on.
		if (contentItems != null) {
			setContentItems(contentItems);
		}
		showForOrientation(getResources().getConfiguration().orientation);

		// A child fragment, so it goes with this one; initialize answers asynchronously through
		// the two callbacks below.
		YouTubePlayerSupportFragment youTubePlayer = YouTubePlayerSupportFragment.newInstance();
		youTubePlayer.initialize("YOUR_YOUTUBE_API_KEY", this);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.YouTubePlayerContainer, youTubePlayer, PlayerFragmentConstants.FRAGMENT_TAG).commit();
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only reached when the host activity handles rotation itself; otherwise onCreateView
		// sizes the new layout.
		showForOrientation(newConfig.orientation);
	}

	/**
	 * Portrait: the player is 16:9 at the top with the related grid under it. Landscape: the player fills the
	 * screen and the related row lies over its bottom.
	 */
	private void showForOrientation(int orientation) {
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		// A 1080-pixel-wide portrait screen gives 1080 * 9 / 16 = 607 pixels, since the integer
		// division drops the half.
		playerContainer.getLayoutParams().height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT
				: getResources().getDisplayMetrics().widthPixels * 9 / 16;
		// Changing the height field of the params alone does not re-measure the view.
		playerContainer.requestLayout();
		relatedPortrait.setVisibility(landscape ? View.GONE : View.VISIBLE);
		relatedLandscape.setVisibility(landscape ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
		player = youTubePlayer;
		if (playerListener != null) {
			playerListener.onReadyChanged(true);
		}
		// A restored player keeps its own state, so the video is loaded only on a fresh init and
		// only if setVideoId has already run.
		if (!wasRestored && videoId != null) {
			playVideo();
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		// player stays null, so the button keeps showing ERROR and togglePlay does nothing.
		playAndPauseButton.setStatus(PlayAndPauseButton.PlayAndPauseStatus.ERROR);
		if (playerListener != null) {
			playerListener.onError(String.valueOf(result));
		}
	}

	/** Loads the video and plays it. */
	private void playVideo() {
		// Callers check player first. loadVideo also starts playback, so the button goes straight
		// to PLAYING.
		player.loadVideo(videoId);
		playAndPauseButton.setStatus(PlayAndPauseButton.PlayAndPauseStatus.PLAYING);
		if (playerListener != null) {
			playerListener.onPlayStarted();
		}
	}

	/** The play/pause button: a playing video pauses, any other plays. Nothing before the player is ready. */
	private void togglePlay() {
		if (player == null) {
			return;
		}
		// Decided by the button's status, not the player's; any status other than PLAYING, ERROR
		// included, leads to play.
		if (playAndPauseButton.getPlayAndPauseStatus() == PlayAndPauseButton.PlayAndPauseStatus.PLAYING) {
			player.pause();
			playAndPauseButton.setStatus(PlayAndPauseButton.PlayAndPauseStatus.PAUSING);
			if (playerListener != null) {
				playerListener.onPlayPaused();
			}
		} else {
			player.play();
			playAndPauseButton.setStatus(PlayAndPauseButton.PlayAndPauseStatus.PLAYING);
			if (playerListener != null) {
				playerListener.onPlayStarted();
			}
		}
	}

	/** The video to play; a new one replaces the one playing. */
	public void setVideoId(String videoId) {
		this.videoId = videoId;
		// Before the player is ready, only the field changes and onInitializationSuccess plays it;
		// a null id is stored but not played.
		if (player != null && videoId != null) {
			if (playerListener != null) {
				// Called here so the listener hears onVideoChanged before playVideo sends
				// onPlayStarted.
				playerListener.onVideoChanged();
			}
			playVideo();
		}
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
		// A set topBar means onCreateView has run, so relatedPortrait is used without its own
		// check.
		if (topBar != null) {
			topBar.setTopBarTitle(videoTitle);
			relatedPortrait.setVideoName(videoTitle);
		}
	}

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	/** Hears a click on a related video. */
	public void setContentPanelListener(AbstractContentPanel.ContentPanelListener contentPanelListener) {
		this.contentPanelListener = contentPanelListener;
		if (relatedPortrait != null) {
			relatedPortrait.setRelatedContentListener(contentPanelListener);
			relatedLandscape.setRelatedContentListener(contentPanelListener);
		}
	}

	/** The related videos. */
	public void setContentItems(ArrayList<ContentItem> contentItems) {
		// Both containers get the same list; the field lets onCreateView hand the list over if the
		// containers are not built yet.
		this.contentItems = contentItems;
		if (relatedPortrait != null) {
			relatedPortrait.setContent(contentItems);
			relatedLandscape.setContent(contentItems);
		}
	}
}
