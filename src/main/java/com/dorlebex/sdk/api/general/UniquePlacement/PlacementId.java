/*
 * Holds a random UUID string made at construction, replacing the initial "-1".
 */
package com.dorlebex.sdk.api.general.UniquePlacement;

import java.util.UUID;

public class PlacementId {

    private String placementId = "-1";

    public PlacementId(){
        placementId = UUID.randomUUID().toString();
    }

    public String getValue(){
        return placementId;
    }
}
