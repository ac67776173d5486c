/*
 * Lays out a bottom bar inflated from a layout, sizing its background from the display's longer
 * side and its logo from that background's height. Tapping the logo zooms in an about container
 * holding a web view, pivoting at the logo's bottom center. The container hides again through the
 * exit button's pulse, a touch on its parent while it is visible, or a delayed auto-hide after a
 * finger lifts from the web view. The canAutoHide flag is shared by the web view client, the touch
 * listener and the logo click, so scrolling or following a link cancels the pending auto-hide.
 * setup must inflate first and size the background before the about page reads that height.
 */
package com.dorlebex.sdk.api.general.custom_views;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.R;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.DisplayUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;

/**
 * A bar shown at the bottom of the screen.<br>
 * Clicking its logo opens an about page in a web view.
 */
public class DorlebexBottomBar extends LinearLayout {

    private ImageView backgroundView;
    RelativeLayout contentLayout;
    private Utils.ScrollState scrollState = new Utils.ScrollState();
	private DorlebexWebView aboutWebView;
	FrameLayout aboutContainer;
	/**
	 * Pivot in the logo's own pixels: x is its horizontal center and y is its bottom edge; both
	 * zoom animations use it.
	 */
	int[] logoPivot;
	/**
	 * Refreshed on each configuration change; it decides whether move events on the web view are
	 * consumed.
	 */
	boolean isPortrait;
	/**
	 * Set back to true after each delayed auto-hide check and on every logo click.
	 */
	boolean canAutoHide = true;

    public DorlebexBottomBar(Context context) {
        super(context);
        setup();

    }

    public DorlebexBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();

    }

    private void setup() {
        isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        inflateLayout();
        // Must run before setupAboutPage, which reads the background height.
        sizeBackground();
		setupAboutPage();
    }

    private void setupAboutPage() {
        ImageView logoImageview = (ImageView) contentLayout.findViewById(R.id.DorlebexLogoImageView);
        // A background 100 high gives a logo 169 high (169.49 truncated), then 169 / 1.2952380952
        // = 130.48 gives a width of 130.
        logoImageview.getLayoutParams().height = (int) (backgroundView.getLayoutParams().height * 1.6949152542f);
        logoImageview.getLayoutParams().width = (int) (logoImageview.getLayoutParams().height / 1.2952380952f);

        logoPivot = new int[2];
        logoPivot[0] = logoImageview.getLayoutParams().width / 2;
        logoPivot[1] = logoImageview.getLayoutParams().height;

        aboutWebView = (DorlebexWebView) contentLayout.findViewById(R.id.AboutDorlebexWebView);
        aboutWebView.getSettings().setUseWideViewPort(true);
        aboutWebView.getSettings().setLoadWithOverviewMode(true);
        aboutWebView.getSettings().setSupportZoom(false);
		aboutWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				/*
					in case we use it to click on mail for example
					we dont want it to autohide
				 */
				canAutoHide = false;
				// mailto links go to an email app through ACTION_SENDTO, and any other URL loads
				// in the same web view; returning true keeps the web view from loading the URL
				// itself.
				if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No email app is installed; the tap is ignored.
					}
				} else {
					view.loadUrl(url);
				}

				return true;
			}
		});

		aboutWebView.setOnTouchListener(new OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				/*
					this listener is acting as auto hide.
				 */
				if (event.getAction() == MotionEvent.ACTION_UP) {
					/*
						delayed hide after user leaves page
					 */
					contentLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
							if (canAutoHide && aboutContainer.getVisibility() == VISIBLE) {
								hideAboutPage();
                            }

							// Re-armed after every check so the next tap can auto-hide again.
							canAutoHide = true;
                        }
					}, 150);


					// Returning false lets the web view handle the up event as well.
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					/*
						only dont auto hide if something is touching
					 */
					canAutoHide = false;
				}

				// In portrait, move events are consumed so they never reach the web view; in
				// landscape every event passes through.
				return isPortrait ? event.getAction() == MotionEvent.ACTION_MOVE : false;
            }
        });

		aboutWebView.setLongClickable(true);
		// Returning true consumes long presses, so the web view's own long-press handling does not
		// run.
		aboutWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

		aboutWebView.loadUrl("http://policy.example/v3policy/");
        aboutContainer = (FrameLayout) contentLayout.findViewById(R.id.AboutDorlebexContainer);
		// INVISIBLE rather than GONE keeps the container in the layout while hidden.
		aboutContainer.setVisibility(View.INVISIBLE);

        contentLayout.findViewById(R.id.AboutDorlebexParentContainer).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the about page is visible, any touch on the parent hides it and is
                // consumed; otherwise the touch passes on.
                if (aboutContainer.getVisibility() == VISIBLE) {
					hideAboutPage();

                    return true;
                }

                return false;
            }
        });
		contentLayout.findViewById(R.id.DorlebexLogoImageView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				canAutoHide = true;
                // Made visible before the zoom starts, and onAnimationStart sets the same state
                // again.
                aboutContainer.setVisibility(VISIBLE);

				GenAnimator.playZoomInAnimation(aboutContainer, logoPivot, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        aboutContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

		});

        contentLayout.findViewById(R.id.ExitAboutDorlebexButtonImageView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				// The page hides only after the 100 ms pulse on the exit button ends.
				GenAnimator.playPulseAnimation(v, 100, new GenAnimator.ViewAnimationListener() {
					@Override
					public void onAnimationStart() {

					}

					@Override
					public void onAnimationEnd() {
						hideAboutPage();
					}
				});
            }
        });
    }

	public void hideAboutPage() {
		GenAnimator.playZoomOutAnimation(aboutContainer, logoPivot, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
				// After hiding, goBack returns the web view to its previous page, so a link
				// followed while open is undone.
				aboutContainer.setVisibility(View.INVISIBLE);

				aboutWebView.goBack();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
				// A cancelled zoom-out still hides the container but does not navigate back.
				aboutContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

	public boolean isAboutPageVisible() {
		if (aboutContainer.getVisibility() == VISIBLE) {
			return true;
		}

		return false;
	}

    private void inflateLayout() {
        contentLayout = (RelativeLayout) inflate(getContext(), R.layout.bottom_bar, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentLayout, layoutParams);

    }

    private void sizeBackground() {
        // The larger display dimension is used whatever the orientation; 1280 gives a height of 78
        // (78.66 truncated).
        int screenWidth = Math.max(DisplayUtils.getDisplayDimension(getContext(), true), DisplayUtils.getDisplayDimension(getContext(), false));
        backgroundView = (ImageView) contentLayout.findViewById(R.id.BottomBarBackground);
        backgroundView.getLayoutParams().width = screenWidth;
        backgroundView.getLayoutParams().height = (int) (screenWidth * 0.0614583333f);
    }

    public void setBottomBarBackgroundColor(int color) {
        // Does nothing
    }

    public void setImageUri(Uri barDownloadURI) {
        // Does nothing
    }

    public void reset() {
        // Does nothing
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Returns the about page to its top after rotation.
		aboutWebView.scrollTo(0, 0);
    }
}
