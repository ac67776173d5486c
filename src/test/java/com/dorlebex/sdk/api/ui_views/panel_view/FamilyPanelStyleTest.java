/*
 * Checks the two family panel style parsers against the AdServerStandIn's asset files.
 * FamilyPanelView.parseFamilyPanelData stores into the database config table, and
 * StyleParser.parseFamilyPanelData stores into the JsonCache store. Both must return false and
 * store nothing when any image of the style cannot be fetched. A later failure must also leave an
 * earlier stored style in place. Each test starts with a fresh database manager and server.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.assets_handling.StyleParser;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.utils.StyleConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The family panel's style: its images fetched from the stand-in, the style stored tagged as a family panel. */
@RunWith(RobolectricTestRunner.class)
public class FamilyPanelStyleTest {

    private AdServerStandIn server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDatabaseManager", null);
        server = AdServerStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private String asset(String name) {
        return server.baseUrl() + "assets/" + name;
    }

    /**
     * Only the next button's file name varies, so passing a name the server lacks makes exactly
     * one of the four images fail.
     */
    private JSONObject style(String nextButton) throws Exception {
        return new JSONObject().put("style_id", "14")
                .put("btnOpenedUrl", asset("panel_handle_open.png")).put("btnClosedUrl", asset("panel_handle_close.png"))
                .put("animUrl", asset("panel_animation.png")).put("nextBtnUrl", asset(nextButton));
    }

    /**
     * Returns null while no style has been stored under PanelView.TAG, as the failure test
     * asserts.
     */
    private JSONObject stored() {
        return DatabaseManager.getInstance(activity).getConfigTable().loadProperties(PanelView.TAG);
    }

    @Test
    public void theStyleIsStoredTaggedOnceItsImagesAreFetched() throws Exception {
        assertTrue(FamilyPanelView.parseFamilyPanelData(activity, style("panel_next.png")));
        // The stored style gains a PanelView.TAG entry whose value is "FamilyPanelView". Every
        // image must be in the asset cache at the path that AssetUtil.getAssetFile gives for its
        // URL.
        assertEquals("FamilyPanelView", stored().getString(PanelView.TAG));
        for (String name : new String[]{"panel_handle_open.png", "panel_handle_close.png", "panel_animation.png", "panel_next.png"}) {
            assertTrue(name, AssetUtil.getAssetFile(activity, asset(name)).exists());
        }

        // the same style again: its images are here, nothing is fetched
        int requests = server.received().size();
        assertTrue(FamilyPanelView.parseFamilyPanelData(activity, style("panel_next.png")));
        assertEquals(requests, server.received().size());
    }

    @Test
    public void aStyleWhoseImageIsMissingIsNotStored() throws Exception {
        assertFalse(FamilyPanelView.parseFamilyPanelData(activity, style("no_such_button.png")));
        assertNull(stored());

        // over a stored style, the stored one stays
        assertTrue(FamilyPanelView.parseFamilyPanelData(activity, style("panel_next.png")));
        // The failing parse returns false without overwriting, so nextBtnUrl still holds the good
        // image's address.
        assertFalse(FamilyPanelView.parseFamilyPanelData(activity, style("no_such_button.png")));
        assertEquals(asset("panel_next.png"), stored().getString("nextBtnUrl"));
    }

    @Test
    public void theNewerParserStoresTheStyleOnlyWhenItsWholeChainLoads() throws Exception {
        StyleConfig initialStore = JsonCache.getInstance().getStore();
        // The cache's store is swapped for an empty StyleConfig so earlier contents cannot answer
        // getJson. The original is put back at the end for later tests.
        JsonCache.getInstance().setStore(new StyleConfig(new JSONObject()));
        JSONObject missingMaximize = style("panel_next.png").put("htmlMaximizeBtn", asset("no_such_button.png"));
        // The four panel images load, but the missing maximize button image fails the whole parse
        // and nothing reaches the cache.
        assertFalse(StyleParser.parseFamilyPanelData(activity, missingMaximize));
        assertNull(JsonCache.getInstance().getJson(PanelView.TAG));

        assertTrue(StyleParser.parseFamilyPanelData(activity, style("panel_next.png").put("htmlMaximizeBtn", asset("feed_x.png"))));
        assertEquals("FamilyPanelView", JsonCache.getInstance().getJson(PanelView.TAG).getString(PanelView.TAG));
        JsonCache.getInstance().setStore(initialStore);
    }
}
