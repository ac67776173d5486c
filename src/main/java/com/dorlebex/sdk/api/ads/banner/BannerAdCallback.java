/*
 * Banner-specific callback type that adds nothing to the ad view callbacks.
 */
package com.dorlebex.sdk.api.ads.banner;

import com.dorlebex.sdk.api.ads.AdViewCallback;

public interface BannerAdCallback extends AdViewCallback {
}
