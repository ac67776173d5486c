/*
 * Builds a DorlebexWebView inside an inner container. The container's top margin leaves room for a
 * native top bar. For EXTERNAL_LINK the page is made fully transparent and a progress circle, 35%
 * of the shorter screen side, is shown. The owner wires the view through
 * setFullScreenWebChromeClient, loadContent, setContentItem and setOnRemoveViewRequestListener. A
 * redirect that launches an external app becomes a remove request, and release and
 * onDetachedFromWindow stop and clean up the web view.
 */
package com.dorlebex.sdk.api.players.web_player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.web_view_clients.FullscreenWebChromeClient;

/**
 * Hosts a DorlebexWebView inside an inner container. For EXTERNAL_LINK it also lays a centred
 * progress circle over the page.
 */
public class WebPlayerView extends RelativeLayout {

	private ContentItem contentItem;
	private DorlebexWebView webView;
	private RelativeLayout container;
	private LoadingProgressView loadingView;
	private WebPlayerType playerType;
	private boolean showTopMargin;
	private IOnRemoveViewRequestListener removeViewListener;
	/**
	 * Passed on to the full-screen chrome client.
	 */
	private Window window;

	/**
	 * A listener that is called once the View needs to be removed from Parent
	 * view
	 *
	 */
	public interface IOnRemoveViewRequestListener {

		void onRemoveView();
	}

	/**
	 * The fields are set before initLoadingIndicator because initViews reads playerType and
	 * showTopMargin.
	 */
	public WebPlayerView(Window window, Context context, WebPlayerType type, boolean nativeTopBarShown) {
		super(context);

		this.window = window;
		this.playerType = type;
		this.showTopMargin = nativeTopBarShown;
		
		initLoadingIndicator();
	}

	private void initLoadingIndicator() {
		initViews();

		if (playerType != null && playerType == WebPlayerType.EXTERNAL_LINK) {
			// Alpha 0 hides the page behind the spinner. Example: a 1080x1920 screen gives a
			// circle 1080 * 0.35 = 378 px square.
			webView.setAlpha(0f);
			loadingView = new LoadingProgressView(this.getContext());
			Point screenSize = Utils.getRealScreenSize(this.getContext());
			int loadingWidth = (int) (Math.min(screenSize.x, screenSize.y) * 0.350f);
			RelativeLayout.LayoutParams loadingViewLayoutParams = new RelativeLayout.LayoutParams(loadingWidth, loadingWidth);
			loadingView.setCircleWidthRelativeToSize(loadingWidth);
			loadingViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(loadingView, loadingViewLayoutParams);
			loadingView.showProgress();
		}
	}

	private void initViews() {
		container = new RelativeLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Java precedence makes this (non-null type that is not ROVIO) OR (native bar shown).
		// Example: a longer side of 1920 gives a 118 px top margin.
		if (playerType != null && playerType != WebPlayerType.ROVIO || showTopMargin) {
			Point screenSize = Utils.getRealScreenSize(this.getContext());
			int loadingWidth = (int) (Math.max(screenSize.x, screenSize.y) * 0.061458333333f);
			layoutParams.topMargin = loadingWidth;
		}
		container.setId(Utils.nextId());
		addView(container, layoutParams);

		LayoutParams webLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView = new DorlebexWebView(getContext(), playerType);
		webView.setId(Utils.nextId());
		container.addView(webView, webLayoutParams);
		// removeViewListener is read when the redirect happens, so a listener set after
		// construction still takes effect.
		webView.setOnLounchExternalAppFromRedirect(new DorlebexWebView.IOnLounchExternalAppFromRedirectListener() {
			@Override
			public void onLounch() {
				if (removeViewListener != null) {
					removeViewListener.onRemoveView();
				}
			}
		});
	}

	public void setFullScreenWebChromeClient(final ViewGroup parent) {
		// Hands the container, the full-screen parent layer and the window to the chrome client.
		// It needs a parent, so the dialog calls it after adding its chrome layer.
		FullscreenWebChromeClient chromeClient = new FullscreenWebChromeClient(container, parent, null, webView, window);
		webView.setWebChromeClient(chromeClient);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A method for setting the webapp content
	 *
	 * @param url
	 *            , represents the main url that should be loaded.
	 * @param allowedDomains
	 *            , represent the allowed domains for the web client
	 */
	public void loadContent(String[] allowedDomains, String url, String orientationType) {
		webView.loadWithAllowedUrls(allowedDomains, url, orientationType);
	}

	@Override
	// Called when the window has been detached from the parent
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (webView != null) {
			webView.stopLoading();
		}
	}

	public void setOnRemoveViewRequestListener(IOnRemoveViewRequestListener listener) {
		removeViewListener = listener;
	}

	/**
	 * The dialog calls this on detach; it cleans up the web view and hides any spinner.
	 */
	public void release() {
		if (webView != null) {
			webView.cleanUp();
		}
		if(loadingView != null){
			loadingView.hideProgress();
		}
	}
	
	public DorlebexWebView getDorlebexWebView() {
		return webView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the spinner at 35% of the new shorter side, for example 720x1280 gives 252 px.
		int loadingWidth = (int) (Math.min(w, h) * 0.350f);

		if (loadingView != null) {
			loadingView.getLayoutParams().height = loadingWidth;
			loadingView.getLayoutParams().width = loadingWidth;
			loadingView.setCircleWidthRelativeToSize(loadingWidth);
		}
	}

	/**
	 * Stores the item and forwards it to the web view, which the constructor always creates.
	 */
	public void setContentItem(ContentItem contentItem) {
		this.contentItem = contentItem;
		if (this.webView != null) {
			this.webView.setContentItem(contentItem);
		}
	}
}
