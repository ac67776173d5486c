/*
 * Holds a fetched body together with its URL; CacheWebViewFactory counts it as cached only when
 * hasContent is true.
 */
package com.dorlebex.sdk.api.general.cache;

public class CacheEntry {

    private String content;
    private String url;

    public CacheEntry(String key, String content) {
        this.url = key;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasContent() {
        return (this.content != null && !this.content.equals(""));
    }

}
