/* Stand-in for the Adobe AIR runtime's ActionScript value (com.adobe.fre.FREObject, shipped with the AIR SDK, not by a registry): only the members called. It holds a String, int or boolean. The runtime's getters and newObject throw checked exceptions (wrong type, wrong thread); callers catch Exception, as initSdk does. */
package com.adobe.fre;

public class FREObject {

    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public String getAsString() {
        // A value of another type throws ClassCastException here, not the runtime's
        // FRETypeMismatchException.
        return (String) value;
    }

    public int getAsInt() {
        return (Integer) value;
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }
}
