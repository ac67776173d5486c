/*
 * Represents one entry of a content list, built from a single row of the server's item table by
 * looking up each known key in a map of column indexes. The constructor fills the fields from the
 * row. It picks a background color from bg_color or else from the content type, and keeps the raw
 * row and its optional ext object. The getters read display flags and HTML settings from ext when
 * called. Custom serialization stores the JSON parts as text so the item can pass through Java
 * serialization.
 */
package com.dorlebex.sdk.api.structure;

import android.graphics.Color;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.HtmlType;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem implements Serializable {

    private String id;

    private ContentType type = ContentType.NONE;

    private String thumb;

	public String secondaryThumb;

    private String data;

    private String title;

    private String lang;

    private boolean promoted;

    private String advertiserId;

    private String impUrl = null;

    /**
     * ContentData sets this after parsing to the item's index in its list; getRealViewIndex
     * returns it.
     */
    private int position;

    // JSON values are not Serializable; writeObject stores them as their text.
    private transient JSONArray rawItems = new JSONArray();

    private transient JSONObject ext = new JSONObject();

    /**
     * Stays 0.5 when the row has no img_ratio column.
     */
    public float imgRatio = 0.5f;

    // -1 means no background color has been set
    private int bgColor = -1;

    private int defaultColor = Color.parseColor("#484848");

    /**
     * Constructor
     */
    public ContentItem() {
    }

    /**
     * Constructor
     */
    public ContentItem(JSONArray itemsArray, HashMap<String, Integer> keysMap) {

        // With a null row every field keeps its default; with a non-null row keysMap must not be
        // null, since containsKey is called on it. A key absent from keysMap leaves its field at
        // the default, and an index past the row's end gives the optString fallback.
        if (itemsArray != null) {

            rawItems = itemsArray;

            if (keysMap.containsKey("id")) {
                id = itemsArray.optString(keysMap.get("id"), "");
            }

            if (keysMap.containsKey("thumb")) {
                thumb = itemsArray.optString(keysMap.get("thumb"), "");
                // The raw value, or "" when the column is empty or missing, passes through
                // Utils.normalizeUrl before it is kept.
                thumb = Utils.normalizeUrl(thumb);
            }

            if (keysMap.containsKey("sec_thumb")) {
            	secondaryThumb = itemsArray.optString(keysMap.get("sec_thumb"), "");
            	secondaryThumb = Utils.normalizeUrl(secondaryThumb);
            }
            
            if (keysMap.containsKey("type")) {
                try {
                    // A missing or non-numeric type column passes -1 to getTypeByValue; an
                    // exception there leaves the type NONE.
                    type = ContentType.getTypeByValue(itemsArray.optInt(
                            keysMap.get("type"), -1));
                } catch (Exception e) {
                    DorlebexDebugSettings
                            .printErrorLog("Error parsing single content item Action : "
                                    + "\n" + e.getMessage());
                    type = ContentType.NONE;
                }
            }

            if (keysMap.containsKey("data")) {
                data = itemsArray.optString(keysMap.get("data"), "");
            }

            if (keysMap.containsKey("title")) {
                title = itemsArray.optString(keysMap.get("title"), "");
            }

            if (keysMap.containsKey("lang")) {
                lang = itemsArray.optString(keysMap.get("lang"), "");
            }

            if (keysMap.containsKey("advertiser_id")) {
                // The fallback "0" is used when the column holds null or lies past the row's end.
                advertiserId = itemsArray.optString(keysMap.get("advertiser_id"), "0");
            }

            if (keysMap.containsKey("promoted")) {
                int temp = itemsArray.optInt(keysMap.get("promoted"), 0);
                // Only exactly 1 means promoted; 0, 2 or a non-numeric value mean not promoted.
                promoted = temp == 1 ? true : false;
            }

            if (keysMap.containsKey("bg_color")) {
                String bgColorStr = itemsArray.optString(
                        keysMap.get("bg_color"), "#ffffff");
                if (bgColorStr != null) {
                    try {
                        // Opaque white, such as the "#ffffff" fallback, parses to 0xFFFFFFFF,
                        // which is -1 as an int, so it reads as no color and the type colors below
                        // may replace it; a string that parseColor rejects also leaves -1.
                        bgColor = Color.parseColor(bgColorStr);
                    } catch (Exception e) {
                        // Ignore Error
                    }
                }
            }

            // Try to set background color by type if not setted yet
            if (bgColor == -1 && type != null) {
                try {
                    // Types not listed here keep -1, so callers see -1 when no color applies.
                    if (type == ContentType.EXTERNAL_BROWSER_URL
                            || type == ContentType.WEB_GAME_URL) {
                        bgColor = Color.parseColor("#b0d63a"); // green
                    } else if (type == ContentType.WEBSITE_URL) {
                        bgColor = Color.parseColor("#f8a850"); // orange
                    } else if (type == ContentType.GOOGLE_PLAY_APPLICATION
                            || type == ContentType.PROMOTED_PLAY_APPLICATION) {
                        bgColor = Color.parseColor("#4aaed3"); // blue
                    }
                } catch (Exception e) {
                    // Ignore Error
                }
            }

            if (keysMap.containsKey("img_ratio")) {
                // optDouble without a fallback gives NaN for a missing or non-numeric value, so
                // imgRatio can become NaN instead of keeping 0.5.
                imgRatio = (float)itemsArray.optDouble(keysMap.get("img_ratio"));
            }

            if (keysMap.containsKey("ext")) {
                // A column that is not a JSON object makes ext null, which the ext getters below
                // check for.
                ext = itemsArray.optJSONObject(keysMap.get("ext"));
            }

            /** Add Support to IMP URL */
            if (keysMap.containsKey("impUrl")) {
                // A missing or null column leaves impUrl null.
                impUrl = itemsArray.optString(keysMap.get("impUrl"), null);
            }

        }
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String cid) {
        this.id = cid;
    }

    public ContentType getType() {
        return type;
    }

    public void setData(String details) {
        this.data = details;
    }

    public String getData() {
        return data;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public void setPromoted(boolean isPromoted) {
        this.promoted = isPromoted;
    }

    public JSONArray getRawItems() {
        return rawItems;
    }

    public JSONObject getExt() {
        return ext;
    }

    public boolean isNativeTopBar() {
        // True when ext exists but lacks useNativeTopBar, and false when there is no ext at all.
        boolean useNative = false;
        if (ext != null) {
            useNative = ext.optBoolean("useNativeTopBar", true);
        }
        return useNative;
    }

    public HtmlType getHtmlType() {
        HtmlType typeData = HtmlType.NONE;
        if (ext != null) {
            // Without html_type the fallback is NONE's own value, so the result is NONE; the
            // number is mapped back to a type by HtmlType.getTypeByValue.
            int value = ext.optInt("html_type", HtmlType.getValueFromType(typeData));
            typeData = HtmlType.getTypeByValue(value);
        }
        return typeData;
    }

    public String getHtmlUrl() {
        String urlStr = null;
        if (ext != null) {
            urlStr = ext.optString("html_url", null);
        }
        return urlStr;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getThumb() {
        return thumb;
    }

    // Older versions' names of the getters above.

    public String getName() {
        return getTitle();
    }

    public ContentType getContentType() {
        return getType();
    }

    public String getAdvertiserID() {
        return getAdvertiserId();
    }

    /** The item's place in the server's list. */
    public int getRealViewIndex() {
        return position;
    }

    /** An HTML item with a page of its own (an html_type other than NONE), not the SDK's default page. */
    public boolean getIsNonDefaultHtml() {
        return getHtmlType() != HtmlType.NONE;
    }

    /** Whether ext asks for the maximize button ("showMaximize"). */
    public boolean getShouldDisplayMaximizeButton() {
        return ext != null && ext.optBoolean("showMaximize", false);
    }

    /** Whether ext says the page logs its own impression ("avoidAutoImpression"). */
    public boolean getIsAvoidAutoImpression() {
        return ext != null && ext.optBoolean("avoidAutoImpression", false);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // rawItems is never null here: it starts as an empty array, the constructor replaces it
        // only with a non-null row, and readObject always builds a new array.
        out.writeObject(rawItems.toString());
        out.writeObject(ext == null ? null : ext.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads the two strings in the order writeObject wrote them; a null ext text restores ext
        // as null, and text that fails to parse raises InvalidObjectException.
        in.defaultReadObject();
        String rawText = (String) in.readObject();
        String extText = (String) in.readObject();
        try {
            rawItems = new JSONArray(rawText);
            ext = extText == null ? null : new JSONObject(extText);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
