package com.dorlebex.sdk.omid;

import com.iab.omid.library.kidoznet.adsession.AdSession;

/**
 * OMSessionAdapterImpl - manages an OMid session Adapter object.
 *
 */
public class OMSessionAdapterImpl implements OMSessionAdapter {

  public static final String TAG = "OMSessionAdapterImpl";

  /**
   * Has no state checks of its own; ordering of start and finish depends on the safe-state
   * decorator around it.
   */
  private AdSession adSession;

  /**
   * Constructor for the "real" OMSessionAdapter implementation.
   * @param adSession OMSDK adSession object created by the OMService.
   */
  OMSessionAdapterImpl(AdSession adSession) {
    this.adSession = adSession;
  }

  /**
   * Simple delegate start call.
   */
  @Override
  public void start() {
    adSession.start();
  }

  /**
   * Simple delegate finish call.
   */
  @Override
  public void finish() {
    adSession.finish();
  }
}
