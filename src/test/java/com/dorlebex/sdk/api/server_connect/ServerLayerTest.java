/*
 * Unit tests for the server layer. They cover how ResponseStatus reads success and error codes,
 * how StyleConfig ranks the nested globalStyle over top-level values, and how SdkAPIManager
 * retries and then fails against AdServerStandIn. The last test checks that setHost ignores empty
 * hosts.
 */
package com.dorlebex.sdk.api.server_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.testing.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {

    @Test
    public void responseStatusReadsObjectOrFirstArrayElement() throws Exception {
        ResponseStatus ok = new ResponseStatus("{\"success\":true,\"messageCode\":\"1000\",\"errorMessage\":\"x\"}");
        assertTrue(ok.getIsSuccessful());
        // When messageCode is present it is returned as the error code, even though errorMessage
        // is also set.
        assertEquals("1000", ok.getErrorCode());

        ResponseStatus failed = new ResponseStatus("[{\"success\":false,\"errorMessage\":\"bad token\"},{\"success\":true}]");
        assertFalse(failed.getIsSuccessful());
        // Given an array, only the first element is read, so the later success:true is ignored.
        // With no messageCode, errorMessage becomes the error code.
        assertEquals("bad token", failed.getErrorCode());

        // With neither field present the error code is null.
        assertNull(new ResponseStatus("{}").getErrorCode());
    }

    @Test
    public void styleConfigPrefersGlobalStyleParamsOverTopLevelValues() throws Exception {
        StyleConfig fromGlobal = new StyleConfig(new JSONObject("{\"style\":3,\"feedApiDomain\":\"https://top/\","
                + "\"globalStyle\":\"{\\\"globalStyleParams\\\":{\\\"style_id\\\":8,\\\"feedApiDomain\\\":\\\"https://global/\\\",\\\"maxThrottleTime\\\":5}}\"}"));
        assertEquals(8, fromGlobal.getStyleId());
        assertEquals("https://global/", fromGlobal.getFeedApiDomain());
        assertEquals(5, fromGlobal.getMaxThrottleTime());

        // When globalStyle does not parse, the top-level style 3 is used, the missing waterfall
        // domain is null and the throttle time falls back to 30.
        StyleConfig topLevel = new StyleConfig(new JSONObject("{\"style\":3,\"globalStyle\":\"not json\"}"));
        assertEquals(3, topLevel.getStyleId());
        assertNull(topLevel.getWaterfallApiDomain());
        assertEquals(30, topLevel.getMaxThrottleTime());
    }

    @Test
    public void requestWithoutAnAnswerIsRetriedThenFails() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            final List<String> outcome = new ArrayList<String>();
            // The path is one the server has no answer for. The retry count passed here is 2, so
            // the request is expected to be sent three times.
            new SdkAPIManager().executeRequest(context, server.baseUrl() + "NO_SUCH_REQUEST", BaseConnectionClient.CONNECTION_TYPE.POST,
                    SdkRequestType.LOAD_WATERFALL, new ContentValues(), 2, new ApiResultCallback<Object>() {
                        @Override
                        public void onServerResult(ResultData<?> resultData) {
                            outcome.add("result");
                        }

                        @Override
                        public void onFailed() {
                            outcome.add("failed");
                        }
                    }, true, false);
            // The callback may come later, so the test waits until either outcome has been
            // recorded.
            Await.until("request outcome", () -> !outcome.isEmpty());

            assertEquals("[failed]", outcome.toString());
            // 1 first attempt plus 2 retries gives 3 requests seen by the server, and only
            // onFailed is called, once.
            assertEquals(3, server.received("/NO_SUCH_REQUEST").size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void hostSettingIgnoresEmptyHosts() {
        String before = BaseConnectionClient.MAIN_SERVER_URL;
        // Both null and "" must leave MAIN_SERVER_URL as it was.
        BaseConnectionClient.setHost(null);
        BaseConnectionClient.setHost("");
        assertEquals(before, BaseConnectionClient.MAIN_SERVER_URL);
    }
}
