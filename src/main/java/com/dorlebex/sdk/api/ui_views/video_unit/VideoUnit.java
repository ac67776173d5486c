/*
 * The constructor wires the interstitial's events to the unit's own listener and then calls
 * createWebView. Only onReady, onOpened and onClosed are passed on; load failures and empty offers
 * reach no listener. getIsReady and show go straight to the interstitial.
 */
package com.dorlebex.sdk.api.ui_views.video_unit;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

/**
 * A full-screen video ad: a rewarded-video interstitial that starts loading when the unit is
 * built and tells its listener when it is ready, opened and closed.
 */
public class VideoUnit {

    public interface VideoUnitListener {
        void onReady();

        void onClose();

        void onOpen();
    }

    private final DorlebexInterstitial mVideoAd;
    /**
     * Set after construction, so events that arrive before setVideoUnitListener are not passed on;
     * each forward checks for null.
     */
    private VideoUnitListener mListener;

    public VideoUnit(Activity activity) {
        mVideoAd = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
        mVideoAd.setEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onNoOffers() {
            }

            @Override
            public void onReady() {
                if (mListener != null) mListener.onReady();
            }

            @Override
            public void onOpened() {
                if (mListener != null) mListener.onOpen();
            }

            @Override
            public void onClosed() {
                if (mListener != null) mListener.onClose();
            }
        });
        // Called after setEventListener, so the interstitial already has its listener when loading
        // begins.
        mVideoAd.createWebView();
    }

    public void setVideoUnitListener(VideoUnitListener listener) {
        mListener = listener;
    }

    public boolean getIsReady() {
        // Read from the interstitial each time; the unit keeps no state of its own.
        return mVideoAd.isReady();
    }

    public void show() {
        mVideoAd.show();
    }
}
