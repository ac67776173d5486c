/* Stand-in for the Adobe AIR runtime's extension interface (com.adobe.fre.FREExtension, shipped with the AIR SDK, not by a registry): the class the runtime creates first and asks for its context. */
package com.adobe.fre;

public interface FREExtension {

    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
