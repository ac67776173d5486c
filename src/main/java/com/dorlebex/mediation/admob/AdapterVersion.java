/*
 * Supplies the adapter's fixed dotted version string, which the mediation adapter parses for
 * version reporting.
 */
package com.dorlebex.mediation.admob;

public class AdapterVersion {
    public static String getVersion() {
        return "1.8.1.1";
    }
}
