/*
 * Asks SdkAPIManager for the waterfall of the widget type that a UiStyleType names, and passes the
 * result to the LoaderCallback given at construction. Each load ends in exactly one
 * onContentLoaded call. That call carries either the content stamped with the widget type, or null
 * on failure or an empty result.
 */
package com.dorlebex.sdk.api;

import android.content.Context;

import com.dorlebex.sdk.api.general.enums.UiStyleType;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;

/**
 * Loads the content an InterstitialView shows: the waterfall of the widget its style of view names. The
 * callback hears the content on the main thread, or null when the server gave none.
 */
public class InterstitialLoader {

    private final LoaderCallback callback;

    public InterstitialLoader(LoaderCallback callback) {
        this.callback = callback;
    }

    public void load(Context context, UiStyleType viewStyle) {
        final String widgetType = viewStyle.getWidgetType().getStringValue();
        SdkAPIManager.getInstance(context).loadWaterfall(context, null, widgetType, "0", new ApiResultCallback<ContentData>() {
            @Override
            public void onServerResult(ResultData<?> result) {
                // A null result and null data both end as null content for the callback.
                ContentData contentData = result != null ? (ContentData) result.getData() : null;
                if (contentData != null) {
                    // The returned content carries the widget type it was loaded for.
                    contentData.setWidgetType(widgetType);
                }
                callback.onContentLoaded(contentData);
            }

            @Override
            public void onFailed() {
                callback.onContentLoaded(null);
            }
        });
    }

    public interface LoaderCallback {

        void onContentLoaded(ContentData contentList);
    }
}
