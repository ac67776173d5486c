/*
 * Interstitial whose show() displays the wrapper built by the base class, passing false, and does
 * nothing when that wrapper is null.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.content.Context;

public class LocalIntrst extends BaseInterstitial
{

    public LocalIntrst( Context context )
    {
        super( context );
    }

    public void show()
    {
        if( mInterstitialView != null )
        {
            mInterstitialView.show( false );
        }
    }




}
