/*
 * Checks that OMSessionAdapterSafeStateDecorator passes only a first start and then a first finish
 * to the session it wraps. It also checks that OMServiceImpl hands out sessions wrapped in it.
 */
package com.dorlebex.sdk.omid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OMSessionTest {

    @Test
    public void sessionStartsOnceAndFinishesOnlyAfterStart() {
        final List<String> calls = new ArrayList<String>();
        OMSessionAdapter inner = new OMSessionAdapter() {
            @Override public void start() { calls.add("start"); }
            @Override public void finish() { calls.add("finish"); }
        };
        OMSessionAdapterSafeStateDecorator session = new OMSessionAdapterSafeStateDecorator(inner);
        // A finish before any start is dropped, a repeated start or finish is dropped, and a start
        // after finish is dropped. That leaves exactly one start and then one finish.
        session.finish();
        session.start();
        session.start();
        session.finish();
        session.finish();
        session.start();
        assertEquals("[start, finish]", calls.toString());
    }

    @Test
    public void serviceGivesASafeSessionOverTheMeasurementSdk() {
        // A WebView built on a set-up activity is all that createSession is given.
        WebView webView = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(OMServiceImpl.instance.createSession(webView) instanceof OMSessionAdapterSafeStateDecorator);
    }
}
