/*
 * Turns a JSON payload sent by the page into a ContentItem and executes it as a click at the given
 * position on the main thread. It shares the owner's clickAllowed flag with ClickRestoreListener.
 * The flag is cleared before the click and set back only when the click handler calls
 * onRestoreClick, so further simulated clicks are dropped until then.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.text.TextUtils;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

class SimulatedClickTask implements Runnable {

    final HtmlViewWrapper owner;
    final String itemsJson;
    final int positionIndex;

    SimulatedClickTask(HtmlViewWrapper owner, String itemsJson, int positionIndex) {
        this.owner = owner;
        this.itemsJson = itemsJson;
        this.positionIndex = positionIndex;
    }

    @Override
    public void run() {
        ContentItem contentItem = null;
        try {
            JSONArray fullItemsJSONArray = new JSONArray(itemsJson);
            // The payload must be an array whose first element lists field names and whose second
            // holds the item's values; an array with fewer than two elements yields no item. For
            // example, a first element of ["id","title"] builds the map {id=0, title=1}, in
            // insertion order, and a repeated name keeps its last index.
            if (fullItemsJSONArray.length() > 1) {
                JSONArray itemsDetailsJSONArray = fullItemsJSONArray.getJSONArray(0);
                HashMap<String, Integer> itemsDetailsMap = new LinkedHashMap<String, Integer>();
                if (itemsDetailsJSONArray != null && itemsDetailsJSONArray.length() > 0) {
                    for (int i = 0; i < itemsDetailsJSONArray.length(); i++) {
                        String key = itemsDetailsJSONArray.getString(i);
                        itemsDetailsMap.put(key, i);
                    }
                }
                // An empty name list yields no item, so nothing is clicked.
                if (!itemsDetailsMap.isEmpty()) {
                    JSONArray itemsJSONArray = fullItemsJSONArray.getJSONArray(1);
                    if (itemsJSONArray != null) {
                        contentItem = new ContentItem(itemsJSONArray, itemsDetailsMap);
                    }
                }
            }
        } catch (JSONException e) {
            String errorMessage = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                DorlebexDebugSettings.logError(errorMessage);
            }
        }
        // The click runs only with a parsed item and when no earlier simulated click is still
        // pending. The handler gets a ClickRestoreListener tied to this task to re-enable clicks
        // when it finishes.
        if (contentItem != null && owner.clickAllowed) {
            owner.clickAllowed = false;
            if (owner.contextRef != null && owner.contextRef.get() != null) {
                ContentExecutionHandler.handleClick(owner.contextRef.get(), contentItem,
                        owner.widgetType, owner.styleId, positionIndex, true, new ClickRestoreListener(this));
            }
        }
    }

}
