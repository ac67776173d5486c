/*
 * A WebChromeClient for banners that logs each loading progress step with the current URL and
 * supplies a tiny blank poster for video elements.
 */
package com.dorlebex.sdk.api.ui_views.web_view_clients;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

public class BannerWebChromeClient extends WebChromeClient {

	public BannerWebChromeClient() {
		super();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress); 

		// getUrl() can return null before a page is committed; the concatenation then prints
		// "null".
		DorlebexDebugSettings.logDebugMessage("DorlebexBannerPresenter | onProgressChanged | newProgress = "
				+ newProgress + " url = " + view.getUrl());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebChromeClient#getDefaultVideoPoster()
	 */
	@Override
	public Bitmap getDefaultVideoPoster() {
		// A new ARGB_8888 bitmap starts fully transparent, so videos show an empty 10x10 poster.
		Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

		if (bmp != null)
			return bmp;

		return super.getDefaultVideoPoster();
	}

}
