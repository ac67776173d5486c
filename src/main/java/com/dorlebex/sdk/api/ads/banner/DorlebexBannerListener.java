package com.dorlebex.sdk.api.ads.banner;

import com.dorlebex.sdk.api.general.DorlebexError;

/**
 * What the banner presenter tells its view of a banner's load, show and close (the view passes it
 * on to the app's BannerAdCallback). Failures carry a DorlebexError.
 */
public interface DorlebexBannerListener {

    void onBannerShowSuccess();

    void onBannerShowFailed(DorlebexError error);

    void onBannerReady();

    void onBannerError(DorlebexError error);

    void onBannerClose();

    void onBannerImpression();
}
