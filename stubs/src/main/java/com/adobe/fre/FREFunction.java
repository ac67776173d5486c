/* Stand-in for the Adobe AIR runtime's native function interface (com.adobe.fre.FREFunction, shipped with the AIR SDK, not by a registry). */
package com.adobe.fre;

public interface FREFunction {

    /** Called when ActionScript calls this function by its name on the context. */
    FREObject call(FREContext context, FREObject[] args);
}
