/*
 * Covers both ends of SDK init. One test runs a full initialize against AdServerStandIn, which
 * must report success, send the publisher id and token to /VALIDATE_SDK, and leave style JSON in
 * JsonCache. The other feeds InitResultCallback an unsuccessful reply directly, and that reply
 * must reach the listener as an init error. The listener is static on DorlebexSDK and is set
 * before initialize, so the result is heard.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.server_connect.ResponseStatus;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorlebexSDKInitTest {

    @Test
    public void initializeValidatesWithTheServerAndStoresTheStyles() throws Exception {
        // try/finally stops the server even when an assertion fails, so later tests can start
        // their own.
        AdServerStandIn server = AdServerStandIn.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final List<String> heard = new ArrayList<String>();
            DorlebexSDK.setSDKListener(new SDKEventListener() {
                @Override
                public void onInitSuccess() {
                    heard.add("success");
                }

                @Override
                public void onInitError(String error) {
                    heard.add(error);
                }
            });
            DorlebexSDK.initialize(activity, "7", "secret");
            // Waits for either callback; the assertion that follows tells which one arrived.
            Await.until("init", () -> !heard.isEmpty());

            assertEquals("[success]", heard.toString());
            assertTrue(DorlebexSDK.isInitialised());
            assertEquals("7", server.received("/VALIDATE_SDK").get(0).params.get("publisher_id"));
            assertEquals("secret", server.received("/VALIDATE_SDK").get(0).params.get("auth_token"));
            // The interstitial style is stored under DorlebexInterstitial.TAG, and its style_id
            // must be "11".
            assertEquals("11", JsonCache.getInstance().getJson(DorlebexInterstitial.TAG).optString("style_id"));
            // A second style must be stored under the literal key "DorlebexBannerPresenter".
            assertNotNull(JsonCache.getInstance().getJson("DorlebexBannerPresenter"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anUnsuccessfulInitReplyIsHeardAsAnInitError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<String>();
        DorlebexSDK.setSDKListener(new SDKEventListener() {
            @Override
            public void onInitSuccess() {
                heard.add("success");
            }

            @Override
            public void onInitError(String error) {
                heard.add(error);
            }
        });
        // No server is involved: the reply is built by hand, with a status but no result data.
        ResultData<StyleConfig> reply = new ResultData<StyleConfig>();
        reply.setResponseStatus(new ResponseStatus("{\"success\": false, \"messageCode\": \"401\"}"));
        // Calling onServerResult directly skips the network; the expected text names the missing
        // result rather than the 401 code in the status.
        new InitResultCallback(activity, "7", System.currentTimeMillis()).onServerResult(reply);

        assertEquals("[SDK init failed: No server result.]", heard.toString());
    }
}
