/*
 * Loads one batch of content for a widget type through the shared server API manager and passes
 * the parsed result to a callback given at construction. A single in-progress flag stops
 * overlapping loads: it is set before the request starts and cleared in both the success and
 * failure paths. Each successful response also logs an impression event with the number of
 * promoted items. A failed request shows a toast.
 */
package com.dorlebex.sdk.api;

import android.content.Context;
import android.widget.Toast;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

public class ContentLogicLoader {

    /**
     * Set before the server request starts and cleared when the request finishes, whether it
     * succeeds or fails. While it is set, later loadContent calls return without doing anything.
     */
    private boolean mIsLoadContentIsInProgress;

    public interface IOnContentDataReadyCallback {
        void onDataReady(ContentData contentData);
    }

    IOnContentDataReadyCallback mDataReadyCallback;

    public ContentLogicLoader(IOnContentDataReadyCallback dataReadyCallback) {
        super();
        mDataReadyCallback = dataReadyCallback;

    }

    /**
     * Starts an asynchronous load unless one is already running. A call made while a load is in
     * progress is dropped, not queued, so its widget type is never requested.
     */
    public void loadContent(final Context context, final WidgetType widgetType) {

        if (!mIsLoadContentIsInProgress) {
            mIsLoadContentIsInProgress = true;
            SDKLogger.printDebbugLog(">>>>loadContent");

            SdkAPIManager.getSdkApiInstance(context).loadContent(context, widgetType,
                    new ApiResultCallback<ContentData>() {

                        @Override
                        public void onServerResult(ResultData<?> result) {

                            // A null result or a null payload skips both the impression log and
                            // the data callback, but the in-progress flag is still cleared below.
                            if (result != null && result.getData() != null) {

                                final ContentData contentData = (ContentData) result.getData();
                                contentData.setWidgetType(widgetType);

                                if (contentData != null) {

                                    ArrayList<ContentItem> contentItems = contentData
                                            .getContentDataItems();

                                    // Counts promoted items for the impression event. Example: for
                                    // items [promoted, plain, promoted] the count is 2. A null or
                                    // empty item list logs 0.
                                    int servedCounter = 0;
                                    if (contentItems != null && !contentItems.isEmpty()) {

                                        for (ContentItem nextContentItem : contentItems) {
                                            if (nextContentItem.isPromoted()) {
                                                servedCounter++;
                                            }
                                        }

                                    }

                                    // The impression event is logged on every non-null payload,
                                    // even when the data callback below is not called.
                                    EventManager.getInstance(context).LogEventWithIntField(
                                            context, widgetType,
                                            EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content",
                                            "Impression Served", null, servedCounter,
                                            false);

                                }
                                // The callback runs only when the content reports something to
                                // show and a callback was supplied. Otherwise the loaded data is
                                // discarded.
                                if (contentData.isHasContentToShow() && mDataReadyCallback != null) {

                                    mDataReadyCallback.onDataReady(contentData);
                                }

                            }
                            // Cleared after the callback has returned, so a loadContent call made
                            // from inside onDataReady is still ignored.
                            mIsLoadContentIsInProgress = false;
                        }

                        @Override
                        public void onFailed() {
                            // Clearing the flag lets the next loadContent call retry.
                            mIsLoadContentIsInProgress = false;

                            Toast.makeText(context, "No internet connection",
                                    Toast.LENGTH_LONG).show();
                        }
                    });

        }

    }

    // Empty implementation Iterface for Subclass
    protected void loadRefreshebleContent(WidgetType view_style) {
    }
}
