/*
 * Tests the AIR native extension layer, where DorlebexAirBridgeExtension creates an FREContext
 * whose function map sends ActionScript function names to bridge methods. Before each test a
 * context is created and given an activity. call wraps Java values in FREObjects and invokes the
 * named function as the runtime would. One test checks that initSdk reaches the server and
 * dispatches a status event back. Another replaces the static mAdobeAirUiManager with a recording
 * subclass to check every name's dispatch and argument handling. The last uses a real
 * AdobeAirUiManager to colour an actual panel.
 */
package com.dorlebex.sdk.api.platforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.testing.Await;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdobeAirBridgeTest {

    private Activity activity;
    private FREContext context;
    private Map<String, FREFunction> functions;

    @Before
    public void runtimeLoadsTheExtension() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new DorlebexAirBridgeExtension().createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();
    }

    private FREObject call(String name, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            // Only Integer, Boolean and String are handled; any other type falls through to the
            // String cast and throws ClassCastException.
            objects[i] = a instanceof Integer ? FREObject.newObject((Integer) a) : a instanceof Boolean ? FREObject.newObject((Boolean) a) : FREObject.newObject((String) a);
        }
        return functions.get(name).call(context, objects);
    }

    @Test
    public void initSdkInitialisesTheSdkAndActionScriptHearsTheResult() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        try {
            // The default EventBus lives for the whole JVM, so an earlier test's bridge may still
            // be registered. Unregistering it leaves this test's bridge as the only listener for
            // the init result.
            Object leftOver = ReflectionHelpers.getStaticField(DorlebexSDK.class, "sdkEventSign"); // an earlier test's bridge that heard no init
            if (leftOver != null && EventBus.getDefault().isRegistered(leftOver)) EventBus.getDefault().unregister(leftOver);
            // initSdk returns null at once; its result arrives later as a dispatched event.
            assertNull(call("initSdk", "7", "secret"));
            Await.until("status event", () -> !context.dispatchedEvents.isEmpty());
            assertEquals("[SDKInitSuccess(status)]", context.dispatchedEvents.toString());
            // The id and token reach the server unchanged as publisher_id and auth_token.
            assertEquals("7", server.received("/VALIDATE_SDK").get(0).params.get("publisher_id"));
            assertEquals("secret", server.received("/VALIDATE_SDK").get(0).params.get("auth_token"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void everyFunctionNameReachesItsBridgeMethodWithItsArguments() {
        // A TreeSet sorts the names, so the map's order does not matter; adding or removing a
        // function means updating this list.
        assertEquals("[addBannerView, addFeedButton, addFeedButtonWithSize, addFlexiView, addPanelView, changeBannerPosition, changeFeedButtonVisibility, "
                + "changePanelVisibility, collapsePanelView, dismissFeedView, expandPanelView, getIsFlexiViewVisible, hideBannerView, hideFlexiView, initSdk, "
                + "isPanelExpanded, printToastLog, setFlexiClosable, setFlexiDraggable, setPanelViewColor, showBannerView, showFeedView, showFlexiView, "
                + "showInterstitial]", new TreeSet<>(functions.keySet()).toString());
        List<String> calls = new ArrayList<>();
        // The field is static and stays set for later tests in the same JVM; the last test assigns
        // its own manager.
        DorlebexAirBridgeExtension.mAdobeAirUiManager = new AdobeAirUiManager(null) { // no activity: the base builds nothing
            @Override public void addFeedButton(int x, int y, int size) { calls.add("addFeedButton " + x + " " + y + " " + size); }
            @Override public void showFeedView() { calls.add("showFeedView"); }
            @Override public void dismissFeedView() { calls.add("dismissFeedView"); }
            @Override public void changeFeedButtonVisibility(boolean visible) { calls.add("changeFeedButtonVisibility " + visible); }
            @Override public void addPanelToView(int type, int handle) { calls.add("addPanelToView " + type + " " + handle); }
            @Override public void changePanelVisibility(boolean visible) { calls.add("changePanelVisibility " + visible); }
            @Override public void collapsePanelView() { calls.add("collapsePanelView"); }
            @Override public void expandPanelView() { calls.add("expandPanelView"); }
            @Override public void setPanelViewColor(String colour) { calls.add("setPanelViewColor " + colour); }
            // The fixed return values let the two query functions be checked as passed straight
            // through.
            @Override public boolean getIsPanelExpanded() { return true; }
            @Override public void addFlexiView(boolean autoShow, int position) { calls.add("addFlexiView " + autoShow + " " + position); }
            @Override public void showFlexiView() { calls.add("showFlexiView"); }
            @Override public void hideFlexiView() { calls.add("hideFlexiView"); }
            @Override public boolean getIsFlexiViewVisible() { return false; }
            @Override public void loadInterstitialAd(boolean autoShow) { calls.add("loadInterstitialAd " + autoShow); }
            @Override public void printToastLog(String text) { calls.add("printToastLog " + text); }
        };
        // The two-argument form reaches addFeedButton with size -1.
        call("addFeedButton", 10, 20);
        call("addFeedButton", 10); // a missing argument: logged, nothing called
        call("addFeedButtonWithSize", 10, 20, 64);
        call("showFeedView");
        call("dismissFeedView");
        call("changeFeedButtonVisibility", false);
        call("addPanelView", 2, 3);
        call("addPanelView", "LEFT", "END"); // wrong types: logged, nothing called
        call("changePanelVisibility", true);
        call("collapsePanelView");
        call("expandPanelView");
        call("setPanelViewColor", "#ff8800");
        call("addFlexiView", true, 8);
        call("showFlexiView");
        call("hideFlexiView");
        // showInterstitial becomes loadInterstitialAd(true).
        call("showInterstitial");
        call("printToastLog", "hello");
        // These names are registered but reach no bridge method, and each returns null.
        for (String none : new String[] {"addBannerView", "changeBannerPosition", "showBannerView", "hideBannerView", "setFlexiDraggable", "setFlexiClosable"}) {
            assertNull(call(none, 1));
        }
        // Only accepted calls appear, one entry each and in call order; the two rejected calls
        // left nothing.
        assertEquals("[addFeedButton 10 20 -1, addFeedButton 10 20 64, showFeedView, dismissFeedView, changeFeedButtonVisibility false, addPanelToView 2 3, "
                + "changePanelVisibility true, collapsePanelView, expandPanelView, setPanelViewColor #ff8800, addFlexiView true 8, showFlexiView, hideFlexiView, "
                + "loadInterstitialAd true, printToastLog hello]", calls.toString());
        // Query results come back as FREObjects and are read with getAsBool.
        assertEquals(true, call("isPanelExpanded").getAsBool());
        assertEquals(false, call("getIsFlexiViewVisible").getAsBool());
    }

    @Test
    public void setPanelViewColorColoursThePanelAndAWrongColourChangesNothing() {
        // The static context is set so the real UI manager has a context to work with.
        DorlebexAirBridgeExtension.extensionContext = context;
        DorlebexAirBridgeExtension.mAdobeAirUiManager = new AdobeAirUiManager(activity);
        call("addPanelView", 0, 0);
        // Two seconds of looper time let the panel be added and laid out before it is coloured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        call("setPanelViewColor", "#ff8800");
        // An unparseable colour; the assertion below shows the earlier colour is kept.
        call("setPanelViewColor", "orange-ish");
        shadowOf(Looper.getMainLooper()).idle();
        View slider = ReflectionHelpers.getField(ReflectionHelpers.getField(DorlebexAirBridgeExtension.mAdobeAirUiManager, "mPanelView"), "mPanelSliderView");
        // "#ff8800" parsed with full alpha gives 0xffff8800.
        assertEquals(0xffff8800, ((ColorDrawable) slider.getBackground()).getColor());
    }
}
