package com.dorlebex.sdk.omid;

/**
 * OMSessionAdapter - enables access to the OMSDK session.
 *  This object has start and finish methods.
 *
 */
public interface OMSessionAdapter {

  /**
   * Start creating this objects related OMSDK session.
   */
  void start();

  /**
   * Destroy this objects related session.
   */
  void finish();
}
