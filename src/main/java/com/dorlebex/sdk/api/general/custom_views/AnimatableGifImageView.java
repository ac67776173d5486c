package com.dorlebex.sdk.api.general.custom_views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.server_connect.DownloadManager;
import com.dorlebex.sdk.api.server_connect.GifLoadCallback;

import pl.droidsonroids.gif.GifDrawable;

/**
 * This class implements a gif image view, support background loading, Memory efficient methods, and support for animation control (on screen/off screen..)
 */
public class AnimatableGifImageView extends ImageView {

	private GifDrawable gifDrawable = null;

	private boolean resumeOnShow = false;

	public AnimatableGifImageView(Context context) {
		super(context);
	}

	public AnimatableGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatableGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Start decoding + loading image from the specified uri
	 *
	 * @param uri where image is located.
	 */

	public void loadGif(Uri uri, ImageLoadListener listener) {
		// Views without an id get a generated one, because the id string keys both the load
		// request and its cancellation.
		if (getId() == -1) {
			setId(Utils.nextId());
		}

		// Cancels the pending request and releases the old drawable through recycle() before starting a
		// new load.
		if (gifDrawable != null) {
			DownloadManager.getInstance(getContext()).cancelRequest(getId() + "");
			gifDrawable.recycle();
			gifDrawable = null;
			setImageDrawable(null);
		}

		fetchGif(uri, listener);
	}

	private void fetchGif(final Uri uri, final ImageLoadListener listener) {
		if (uri != null) {
			DownloadManager.getInstance(getContext()).loadGif(getContext(), uri, getId() + "", new GifLoadCallback() {
				@Override
				public void onGifLoaded(GifDrawable gifDrawable) {
					// Stored even when null or when isRecycled() is true; in those cases it is not shown
					// and the listener is not called.
					AnimatableGifImageView.this.gifDrawable = gifDrawable;
					if (gifDrawable != null && !gifDrawable.isRecycled()) {
						setImageDrawable(gifDrawable);
						gifDrawable.start();

						if (listener != null) {
							listener.onLoaded();
						}
					}
				}
			});
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		if (gifDrawable == null || gifDrawable.isRecycled()) {
			return;
		}


		// resumeOnShow marks a gif that was paused here, so only those restart. Gifs stopped
		// elsewhere stay stopped.
		if (visibility == VISIBLE) {
			if (resumeOnShow) {
				gifDrawable.start();
				resumeOnShow = false;
			}
		} else if (gifDrawable.isPlaying()) {
			resumeOnShow = true;
			gifDrawable.stop();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Released and dropped on detach. A later attach does not reload it; loadGif must be
		// called again.
		if (gifDrawable != null && !gifDrawable.isRecycled()) {
			gifDrawable.recycle();
			gifDrawable = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public interface ImageLoadListener {
		void onLoaded();
	}
}
