/*
 * Base for interstitials: it builds the wrapper view from the given context at construction and
 * holds one open/close listener for subclasses to use.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.content.Context;

public class BaseInterstitial
{
    protected IOnInterstitialEventListener eventLinstener;
    public IntrstWrapper mInterstitialView;

    public BaseInterstitial( Context context )
    {
        mInterstitialView = IntrstWrapper.initInstance( context );
    }

    public interface IOnInterstitialEventListener
    {
        void onOpened();

        void onClosed();
    }

    public void setOnInterstitialEventListener( IOnInterstitialEventListener listener )
    {
        eventLinstener = listener;
    }
}
