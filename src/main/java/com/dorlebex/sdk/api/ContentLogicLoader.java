package com.dorlebex.sdk.api;

import android.content.Context;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.enums.UiStyleType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

public class ContentLogicLoader
{

	// callback notified about the loaded content, set in the constructor
	IOnContentDataReadyCallback mDataReadyCallback;
	/**
	 * Guards against overlapping requests. It is set before the request and cleared in both result
	 * handlers, so calls made in the meantime are dropped.
	 */
	private boolean	mIsLoadContentIsInProgress;

	public ContentLogicLoader(IOnContentDataReadyCallback IDataReadyCallbackImplementer )
	{
		mDataReadyCallback =IDataReadyCallbackImplementer;
	}

	/**
	 * Load the new content from the server 
	 * @param widgetType the widget type representation
	 * @param styleId the style id representation
	 */
	public void loadContent(Context context, String widgetType, String styleId)
	{		
		// A call made while a load is running returns without starting a request and without
		// calling any callback.
		if(!mIsLoadContentIsInProgress)
		{
			mIsLoadContentIsInProgress = true;
			//Get api manager instance and loadContent
			SdkAPIManager.getInstance(context)
			.loadWaterfall(context, styleId, widgetType, "0", new ApiResultCallback<ContentData>() {

				@Override
				public void onServerResult(ResultData<?> result) {
					//Check if load successful and has data
					if(result != null && result.getData() != null)
					{
						//Get the resultData of type ContentData
						ContentData resultData = (ContentData) result.getData();
						resultData.setWidgetType(widgetType);
						resultData.setStyleID(styleId);
						
						// Counts promoted items, for example three promoted out of ten gives 3.
						// The count is logged even when it is zero and before deciding whether
						// content is shown.
						int servedCounter = 0;
						if(resultData != null){
							ArrayList<ContentItem> contentItems = resultData.getContentDataItems();
							if(contentItems != null && !contentItems.isEmpty()){
								for(ContentItem nextContentItem : contentItems){
									if(nextContentItem.isPromoted()){
										servedCounter++;
									}
								}
							}
							EventManager.getInstance(context).LogEventWithIntField(context,
									widgetType, styleId, EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content",
									"Impression Served", null, servedCounter);							
						}
						

						//Check if has content
						if(resultData.isHasContentToShow())
						{
							//load new content
							if(mDataReadyCallback!=null){
								mDataReadyCallback.onDataReady(resultData);	
							}
						}else
						{
							//Notify not presenting
							if(mDataReadyCallback!=null){
								mDataReadyCallback.onLoadContentFailed();
							}
						}
					}
					else
					{
						//Notify not successful or no data
						if(mDataReadyCallback!=null){
							mDataReadyCallback.onLoadContentFailed();	
						}
					}

					// Cleared only after the caller was notified, so a loadContent call made from
					// inside onDataReady or onLoadContentFailed is ignored.
					mIsLoadContentIsInProgress = false;

				}

				@Override
				public void onFailed() {
					//Notify not successful or no data
					if(mDataReadyCallback!=null){
						mDataReadyCallback.onLoadContentFailed();
					}

					mIsLoadContentIsInProgress = false;
				}
			});
		}
	}

	/**
	 * Load the new content of a widget from the server (no style id)
	 * @param widgetType the widget type
	 */
	public void loadContent(Context context, WidgetType widgetType)
	{
		loadContent(context, widgetType.getStringValue(), null);
	}

	/**
	 * Load the new content for a style of view: the content of the widget the style names
	 * @param uiStyleType the style of view
	 */
	public void loadContent(Context context, UiStyleType uiStyleType)
	{
		loadContent(context, uiStyleType.getWidgetType());
	}

	/**
	 * Placeholder for loading refreshable content, currently does nothing
	 * @param view_style the widget type representation
	 */
	protected void loadRefreshebleContent(WidgetType view_style) 
	{
	}

	
	/**
	 * The interface which should be implemented by the data loader caller<br>
	 * in order to update and reflect the loaded changes.
	 */
	public interface IOnContentDataReadyCallback
	{
		/**
		 * Each path in the result handlers calls exactly one of these two methods.
		 */
		public void onDataReady(ContentData resultData);

		public default void onLoadContentFailed() {
		}
	}


}
