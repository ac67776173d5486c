/*
 * Runs as its own activity. It takes the placement id, back-button rule and ad type from the
 * launching intent, reclaims the matching preloaded view from HtmlManager and fills the window
 * with it. It listens on EventBus for the close event and finishes on it. finish posts the close
 * message once, and onDestroy drops the registration if finish never ran.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows a preloaded interstitial or rewarded ad full screen. It finishes when the page closes the
 * ad, and on finishing tells the placement (INTERSTITIAL_AD_CLOSE with the placement id).
 */
public class DorlebexAdActivity extends Activity {

    private String placementId;
    private boolean disableBack;
    private boolean closeSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these steps come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        placementId = getIntent().getStringExtra("unique_placement_id_key");
        disableBack = getIntent().getBooleanExtra("disableBack", false);
        DorlebexInterstitial.AD_TYPE adType = (DorlebexInterstitial.AD_TYPE) getIntent().getSerializableExtra("ad_type_key");

        // A missing ad type, or no view to reclaim, ends the activity at once; finish still posts
        // the close message, so the placement hears even when nothing was shown.
        HtmlViewWrapper adView = adType == null ? null : HtmlManager.reclaimView(this, adType);
        if (adView == null) {
            finish();
            return;
        }
        adView.setInFocusActivityContext(this);
        setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onHandleEvent(WidgetEventMessage message) {
        // Any INTERSTITIAL_AD_CLOSE widget event finishes the activity; the message's data is not
        // checked.
        if (message.getType() == EventMessage.MessageType.INTERSTITIAL_AD_CLOSE) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With disableBack set, back does nothing; otherwise the default handling calls finish,
        // which reports the close.
        if (!disableBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // closeSent makes the report happen only once even when finish runs twice, for example a
        // back press followed by the close event.
        if (!closeSent) {
            closeSent = true;
            EventBus.getDefault().unregister(this);
            EventMessage message = new EventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE);
            message.setData(placementId);
            EventBus.getDefault().post(message);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers a destroy without finish, such as the system tearing the activity down, so
        // EventBus keeps no reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
