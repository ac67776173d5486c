/*
 * Tests ContentExecutionHandler.handleClick for each ContentType: which intent it starts or which
 * dialog it opens, back handling in the web player, the parental lock, and the install record kept
 * for promoted apps. Before each test the server starts, the SDK is initialised through
 * Await.initialized, and ContentLogicLoader fills items, from which item picks the first of a
 * type. click sets lastClickTime back to 0 before every call, so each click counts as coming long
 * after the previous one. After each test the parental lock is switched off, so a test that turns
 * it on does not leave it on.
 */
package com.dorlebex.sdk.api.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.dialogs.ParentalGate;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.database.DatabaseHelper;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.players.web_player.WebPlayerDialog;
import com.dorlebex.sdk.api.players.web_player.WebPlayerView;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentExecutionHandlerTest {

    private AdServerStandIn server;
    private Activity activity;
    private final List<ContentItem> items = new ArrayList<ContentItem>();

    @Before
    public void loadItems() throws Exception {
        server = AdServerStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Await.initialized(activity);
        new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override public void onDataReady(ContentData contentData) { items.addAll(contentData.getContentDataItems()); }
            @Override public void onNoContentOffers() { }
            @Override public void onLoadContentFailed() { }
        }).loadContent(activity, "1", "13", "0");
        // Loading is asynchronous, so the tests start only once some items have arrived.
        Await.until("items", () -> !items.isEmpty());
    }

    @After
    public void stopServer() {
        ParentalLockDialog.setParentalLockActive(activity, false);
        server.stop();
    }

    private ContentItem item(ContentType type) {
        for (ContentItem item : items) {
            if (item.getType() == type) {
                return item;
            }
        }
        // Fails with the missing type as the message when the loaded items have none of that type.
        throw new AssertionError(type);
    }

    private void click(ContentType type) {
        ContentExecutionHandler.lastClickTime = 0;
        ContentExecutionHandler.handleClick(activity, item(type), "1", "13", 0, false, null);
        Await.until("click", () -> true);
    }

    @Test
    public void eachContentTypeOpensItsPlayerOrIntent() {
        click(ContentType.GOOGLE_PLAY_APPLICATION);
        // A Google Play item opens a market URI for its package.
        assertEquals("market://details?id=com.dorlebex.puzzle", shadowOf(activity).getNextStartedActivity().getDataString());

        click(ContentType.EXTERNAL_BROWSER_URL);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(item(ContentType.EXTERNAL_BROWSER_URL).getData(), browser.getDataString());

        // These four types open in WebPlayerDialog instead of starting an intent; the assertion
        // message names the type that failed.
        for (ContentType type : new ContentType[] {ContentType.WEB_GAME_URL, ContentType.WEBSITE_URL, ContentType.HTML, ContentType.ROVIO_ITEM}) {
            click(type);
            assertTrue(type.name(), ShadowDialog.getLatestDialog() instanceof WebPlayerDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ((WebPlayerDialog) ShadowDialog.getLatestDialog()).dismissDialog();
            // No intent was started for the in-app player types.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void oneBackPressInTheRovioPlayerGoesBackOnePage() {
        click(ContentType.ROVIO_ITEM);
        WebPlayerDialog player = (WebPlayerDialog) ShadowDialog.getLatestDialog();
        WebView webView = ((WebPlayerView) ReflectionHelpers.getField(player, "playerView")).getDorlebexWebView();
        // The shadow reports page history, so back should step back a page instead of closing the
        // dialog.
        shadowOf(webView).setCanGoBack(true);
        // Down and up are both sent, as for a real key press; exactly one goBack is expected, and
        // the dialog stays open.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(player.isShowing());
        player.dismissDialog();
    }

    @Test
    public void lockedContentOpensOnlyAfterTheRightAnswer() {
        ParentalLockDialog.setParentalLockActive(activity, true);
        click(ContentType.GOOGLE_PLAY_APPLICATION);
        assertTrue(ParentalGate.isShown());
        // A wrong answer starts nothing and leaves the dialog up for another try.
        ParentalGate.answer(false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ParentalGate.isShown());

        ParentalGate.answer(true);
        assertFalse(ParentalGate.isShown());
        assertEquals("market://details?id=com.dorlebex.puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
        // The lock stays active after the right answer: answering opens only this one item.
        assertTrue(ParentalLockDialog.isParentalLockActive(activity));
    }

    @Test
    public void promotedAppClickStoresItsInstallRecord() throws Exception {
        click(ContentType.PROMOTED_PLAY_APPLICATION);
        assertEquals("market://details?id=com.dorlebex.racer", shadowOf(activity).getNextStartedActivity().getDataString());
        // COLUMN_PARAMS in InstallEventTable holds a JSON object, looked up by the app's package
        // name.
        try (Cursor row = DatabaseHelper.getInstance(activity).getReadableDatabase().rawQuery(
                "SELECT COLUMN_PARAMS FROM InstallEventTable WHERE COLUMN_APP_ID = ?", new String[] {"com.dorlebex.racer"})) {
            assertTrue(row.moveToFirst());
            JSONObject record = new JSONObject(row.getString(0));
            assertEquals("41", record.getString("advertisingId"));
            // The widget type recorded is the "1" passed to handleClick.
            assertEquals("1", record.getString("widgetType"));
        }
    }
}
