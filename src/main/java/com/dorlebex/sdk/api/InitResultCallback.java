/*
 * Handles the server's reply to the SDK init request made by DorlebexSDK.validateSdk. A successful
 * StyleConfig reply sets debug mode, the style version and the API hosts, caches the config and
 * starts an async style parse whose listener finishes initialization. Anything else posts
 * INIT_SDK_FAIL_NO_SERVER_RESULT.
 */
package com.dorlebex.sdk.api;

import android.content.Context;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.utils.SdkSettings;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;
import com.dorlebex.sdk.api.server_connect.ResultData;

import org.greenrobot.eventbus.EventBus;

/**
 * Carries the context, publisher id and start time on to StyleParseCallback, which reads these
 * package-private fields.
 */
class InitResultCallback implements ApiResultCallback<StyleConfig> {
    final Context context;
    final String publisherId;
    final long startTime;

    InitResultCallback(Context context, String publisherId, long startTime) {
        this.context = context;
        this.publisherId = publisherId;
        this.startTime = startTime;
    }

    @Override
    public void onServerResult(ResultData<?> resultData) {
        // Only a successful response carrying StyleConfig data goes further. Any other outcome
        // is reported as an init failure.
        if (resultData != null && resultData.getResponseStatus() != null &&
                resultData.getResponseStatus().getIsSuccessful()) {
            // A successful response whose data is null or not a StyleConfig falls through to the
            // failure path.
            if (resultData.getData() != null && resultData.getData() instanceof StyleConfig) {
                StyleConfig styleConfig = (StyleConfig) resultData.getData();

                SdkSettings.setDebugEnabled(styleConfig.isChromeDebugEnabled());
                EventManager.SDK_STYLE_VERSION_NUM = styleConfig.getStyleId();
                // Later connections use the feed and waterfall hosts given by the server.
                BaseConnectionClient.setHost(styleConfig.getFeedApiDomain());
                BaseConnectionClient.setWaterfallHost(styleConfig.getWaterfallApiDomain());

                // Cached so the next validateSdk can apply this style id before the server
                // answers.
                JsonCache.getInstance().setStore(styleConfig);

                //parse the new style
                AssetUtil.parseStylesAsync(context, new StyleParseCallback(this));
                return;
            }
        }
        onFailed();
    }

    @Override
    public void onFailed() {
        EventMessage em;
        em = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
        EventBus.getDefault().post(em);
    }
}
