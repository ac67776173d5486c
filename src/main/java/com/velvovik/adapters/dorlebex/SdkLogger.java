package com.velvovik.adapters.dorlebex;

/**
 * Another name of {@link DorlebexDebugSettings}, used by the utils classes.
 */
public class SdkLogger extends DorlebexDebugSettings {
}
