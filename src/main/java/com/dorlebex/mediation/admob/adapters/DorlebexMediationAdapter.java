/*
 * Takes all behaviour from DorlebexAdMobAdapter and only supplies its own class name from getTag.
 */
package com.dorlebex.mediation.admob.adapters;

/**
 * The adapter class the AdMob host creates for Dorlebex.
 */
public class DorlebexMediationAdapter extends DorlebexAdMobAdapter {

    @Override
    protected String getTag() {
        return "DorlebexMediationAdapter";
    }
}
