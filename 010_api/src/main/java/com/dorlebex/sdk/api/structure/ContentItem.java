/*
 * Parses one content record out of a positional JSON array, using a map from field names to array
 * indexes, and exposes the result through getters. The constructor reads each field only when its
 * name is in the map. It cleans the thumbnail URL and derives its size and aspect ratio from the
 * file name. It also picks a palette background colour from the content type. Fields that are not
 * in the map keep their Java defaults, and the palette keeps its initial colours.
 */
package com.dorlebex.sdk.api.structure;

import android.graphics.Color;

import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;

public class ContentItem implements Serializable {
    /**
     * Names looked up in keysMap; the mapped integer is the index in the row array where that
     * field's value sits.
     */
    private final String ID_KEY = "id";
    private final String THUMB_KEY = "thumb";
    private final String SEC_THUMB_KEY = "sec_thumb";
    private final String CONTENT_TYPE_KEY = "type";
    private final String DATA_KEY = "data";
    private final String TITLE_KEY = "title";
    private final String LANG_KEY = "lang";
    private final String PROMOTED_KEY = "promoted";
    private final String ADVERTISER_KEY = "advertiser_id";


    private String mId;
    private String mThumb;
    private String mSecThumb;
    private ContentType mContentType;
    private String mData;
    private String mTiltle;
    private String mLang;
    private boolean mPromoted;
    private String mAdvertiserID;
    /**
     * Filled only when the thumbnail file name carries a size marker; index 0 and 1 are the two
     * numbers in the order they appear.
     */
    private int[] mMainThumbSize;
    /**
     * Second size value divided by the first, or 0 when no size could be parsed.
     */
    private float mMainThumbImageRation;

    /**
     * Kept for NONE, for types with no case in the switch, and when the type key is absent.
     */
    private int mPaliteBgColor = Color.WHITE;
    private int mPaliteTextColor = Color.parseColor("#484848"); // dark gray


    /**
     * A null jsonArray leaves every field at its default; keysMap must be non-null whenever
     * jsonArray is not.
     */
    public ContentItem(JSONArray jsonArray, HashMap<String, Integer> keysMap) {

        if (jsonArray != null) {
            if (keysMap.containsKey(ID_KEY))
                mId = jsonArray.optString(keysMap.get(ID_KEY), "");
            if (keysMap.containsKey(THUMB_KEY)) {
                mThumb = jsonArray.optString(keysMap.get(THUMB_KEY), "");
                // The URL is normalised before getThumbSize parses it, so size extraction works on
                // the cleaned string.
                mThumb = Utils.fixUrlLink(mThumb);
                getThumbSize();
            }
            if (keysMap.containsKey(SEC_THUMB_KEY)) {
                mSecThumb = jsonArray.optString(keysMap.get(SEC_THUMB_KEY), "");
                mSecThumb = Utils.fixUrlLink(mSecThumb);
            }
            if (keysMap.containsKey(CONTENT_TYPE_KEY)) {
                try {
                    // A missing or non-numeric type cell reads as -1 and goes to getTypeByValue; a
                    // null result skips colour selection.
                    int val = jsonArray.optInt(keysMap.get(CONTENT_TYPE_KEY), -1);
                    mContentType = ContentType.getTypeByValue(val);
                    if (mContentType != null) {
                        switch (mContentType) {
                            case YOTUBE_VIDEO:
                            case STREAMING_VIDEO:
                                mPaliteBgColor = Color.parseColor("#f8de46");
                                break;

                            case GOOGLE_PLAY_APPLICATION:
                            case PROMOTED_PLAY_APPLICATION:
                                mPaliteBgColor = Color.parseColor("#4aaed3");
                                break;

                            case WEB_GAME_URL:
                                mPaliteBgColor = Color.parseColor("#b0d63a");
                                break;

                            case WEBSITE_URL:
                                mPaliteBgColor = Color.parseColor("#f8a850");

                                break;

                            case NONE:
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    SDKLogger.printErrorLog("Error parsing single content item Action : \n" + e.getMessage());
                    mContentType = ContentType.NONE;
                }
            }
            if (keysMap.containsKey(DATA_KEY))
                mData = jsonArray.optString(keysMap.get(DATA_KEY), "");
            if (keysMap.containsKey(TITLE_KEY))
                mTiltle = jsonArray.optString(keysMap.get(TITLE_KEY), "");
            if (keysMap.containsKey(LANG_KEY))
                mLang = jsonArray.optString(keysMap.get(LANG_KEY), "");

            // Unlike the other text fields, which default to an empty string, a missing advertiser
            // cell becomes "0".
            if (keysMap.containsKey(ADVERTISER_KEY))
                mAdvertiserID = jsonArray.optString(keysMap.get(ADVERTISER_KEY), "0");

            if (keysMap.containsKey(PROMOTED_KEY)) {
                // Only the exact value 1 marks the item as promoted; 0, other numbers or an
                // unreadable cell all give false.
                int val = jsonArray.optInt(keysMap.get(PROMOTED_KEY), 0);
                if (val == 1)
                    mPromoted = true;
                else
                    mPromoted = false;
            }
        }
    }

    /**
     * Takes the text before the last dot, reads what follows "ImageSize_", and splits it on "_".
     * For example, "pic_ImageSize_300_200.jpg" yields "300_200", so the size is [300, 200] and the
     * ratio is 200/300 ≈ 0.667.
     */
    private void getThumbSize() {
        String sizePrefix = "ImageSize_";
        if (mThumb.contains(sizePrefix)) {
            try {
                // With no dot in the URL the index below becomes -1 and throws, and the catch logs
                // it.
                String[] dotSplitArray = mThumb.split("\\.");
                String stripedExtensionString = dotSplitArray[dotSplitArray.length - 2];
                int start = stripedExtensionString.indexOf(sizePrefix);
                if (start != -1) {
                    String sizeString = stripedExtensionString.substring(start + sizePrefix.length(), stripedExtensionString.length());
                    String[] values = sizeString.split("_");
                    mMainThumbSize = new int[2];
                    mMainThumbSize[0] = Integer.parseInt(values[0]);
                    mMainThumbSize[1] = Integer.parseInt(values[1]);
                    mMainThumbImageRation = (float) mMainThumbSize[1] / mMainThumbSize[0];
                }
            } catch (Exception ex) {
                SDKLogger.printErrorLog("Error trying to extract image size from WEBSITE_URL: \n" + mThumb + "\n " + ex.getMessage());
            }
        }
    }

    public int getPaliteBgColor() {
        return mPaliteBgColor;
    }

    public void setPaliteBgColor(int paliteBgColor) {
    }

    public int getPaliteTextColor() {
        return mPaliteTextColor;
    }

    public void setPaliteTextColor(int paliteTextColor) {
        this.mPaliteTextColor = paliteTextColor;
    }

    public float getMainThumbImageRatio() {
        // Returns 0 for thumbnails without a parsable size, so callers should check before using
        // it for layout.
        return mMainThumbImageRation;
    }

    public int[] getMainThumbSize() {
        // May be null when the thumbnail had no size marker.
        return mMainThumbSize;
    }

    public String getId() {
        return mId;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String mThumb) {
        this.mThumb = mThumb;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public String getSecThumb() {
        return mSecThumb;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public String getName() {
        // Backed by the title field read under the "title" key.
        return mTiltle;
    }

    public void setName(String name) {
        this.mTiltle = name;
    }

    public String getLang() {
        return mLang;
    }

    public boolean isPromoted() {
        return mPromoted;
    }

    public String getAdvertiserID() {
        return mAdvertiserID;
    }

    /**
     * Only replaces the type; the background colour chosen at construction is not recomputed.
     */
    public void setContentType(ContentType contetnType) {
        this.mContentType = contetnType;
    }
}
