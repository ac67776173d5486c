/*
 * Base listener for HTML web view callbacks, with empty default bodies, so subclasses such as
 * IntrstWrapper's override only the events they need.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

public class IOnHtmlWebViewInterface
{

	 public void onHtmlStartLoading()
	 {

	 }

	public void onHtmlFinishedLoading() 
	{

	}

	public void onOpenMaximized() 
	{

	}

	public void onClose()
	{

	}

	public void onDonePlayBack()
	{
		
	}

	public void onViewReady() 
	{

	}

	public void onErrorReceived()
	{

	}

	public void forwardToGooglePlay(String advertiserID, String appID, String googlePlayLink, String widjetType, String styleID)
	{

	}
}
