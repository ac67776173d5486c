/*
 * Wraps each HTTP GET response body in a CacheEntry tagged with the requested URL.
 */
package com.dorlebex.sdk.api.general.cache;

public class CacheEntryLoader extends HttpDataLoader<CacheEntry> {

    public CacheEntryLoader(String aUrl) {
        super(aUrl);
    }

    @Override
    protected CacheEntry parseResult(String data) {
        return new CacheEntry(getUrl(), data);
    }
}
