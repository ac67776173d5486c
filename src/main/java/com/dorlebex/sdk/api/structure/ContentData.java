/*
 * Holds the decoded reply of a content request: style colors and texts for the list, and item rows
 * built from a table-shaped JSON array. decodeResponse fills it from the server JSON. The first
 * row of content_items names the columns, keysMap records each name's column index, and each later
 * row becomes a ContentItem numbered by its place in the list. writeObject and readObject carry
 * the item array through Java serialization as text.
 */
package com.dorlebex.sdk.api.structure;

import android.graphics.Color;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentData implements Serializable {

	/**
	 * Colors are ARGB ints from Color.parseColor; they stay 0 until decodeResponse reads a
	 * successful reply.
	 */
	public int mHeaderViewBgColor;
	public int mContainerViewBgColor;
	public int mViewItemCorenrRadiusPx;
	public int mViewItemBgColor;
	public int mFooterViewBgColor;
	public String mHeaderTextStr = "";
	public String mPowerByUrl = "";
	public String mBackgroundURL = "";

	// Arrays
	private ArrayList<ContentItem> contentItems;
	// Not Serializable; writeObject stores it as its text.
	private transient JSONArray itemsJsonArray = new JSONArray();
	private HashMap<String, Integer> keysMap;

	private String widgetType = null;

	private String styleId = null;

	public ContentData() {
	}

	/**
	 * False before decoding, when the reply had no content_items, or when no row could be parsed.
	 */
	public boolean isHasContentToShow() {

		boolean isHasContentToShow = false;
		if (contentItems != null && !contentItems.isEmpty()) {
			isHasContentToShow = true;
		}

		return isHasContentToShow;
	}

	public ArrayList<ContentItem> getContentDataItems() {
		return contentItems;
	}

	/**
	 * Any exception, such as unparseable JSON or a color string that Color.parseColor rejects, is
	 * caught and logged, so fields set before the failure keep their new values and the rest keep
	 * their old ones.
	 */
	public void decodeResponse(String jsonStr) {

		try {

			JSONObject json = new JSONObject(jsonStr);

			// If not successful return immediately
			if (!json.optBoolean("success")) {
				// A missing or false "success" leaves every field as it was.
				return;
			}

			JSONObject itemData = json.optJSONObject("data");
			if (itemData == null) {
				return;
			}

			// ---------------------
			// Parse SDK Text & Color
			// Styles
			// ---------------------
			mViewItemBgColor = Color.parseColor(itemData.optString(
					"viewItemBgColor", "#ffffffff"));
			// The fallbacks apply only when a key is missing or null: opaque white for colors and
			// 20 for the radius.
			mViewItemCorenrRadiusPx = itemData.optInt(
					"viewItemCorenrRadiusPx", 20);

			mContainerViewBgColor = Color.parseColor(itemData.optString(
					"containerViewBgColor", "#ffffffff"));
			mHeaderViewBgColor = Color.parseColor(itemData.optString(
					"headerColor", "#ffffffff"));
			mFooterViewBgColor = Color.parseColor(itemData.optString(
					"footerColor", "#ffffffff"));

			mHeaderTextStr = itemData.optString("headerText",
					"More Cool Stuff");
			mPowerByUrl = itemData.optString("powerd_by_url", "");

			// -----------------------
			// Get items object
			// -----------------------
			if (itemData.has("content_items")) {

				// The list is created as soon as the key exists, so a present but empty or
				// malformed content_items gives an empty list rather than null.
				contentItems = new ArrayList<ContentItem>();

				JSONArray array = itemData.optJSONArray("content_items");
				// If content_items is not an array this is null, and getItemsJsonArray then
				// returns null.
				itemsJsonArray = array;

				if (array != null && array.length() > 0) {

					LinkedHashMap<String, Integer> orderMap = null;

					// The first row holds the key names of the item columns
					JSONArray receivedOrder = itemsJsonArray.getJSONArray(0);
					// getJSONArray throws when row 0 is not an array, which ends the decode in the
					// outer catch; a repeated key name keeps its first place in the order but maps
					// to its last column.
					if (receivedOrder != null && receivedOrder.length() > 0) {
						// Create Map to keep the order!
						orderMap = new LinkedHashMap<String, Integer>();
						for (int i = 0; i < receivedOrder.length(); i++) {
							String key = receivedOrder.getString(i);
							orderMap.put(key, i);
						}
					}

					if (orderMap != null && !orderMap.isEmpty()) {

						keysMap = orderMap;

						// Rows start at 1 because row 0 is the header: for
						// [["id","title"],["7","A"],["8","B"]], keysMap is {id=0, title=1}, and
						// two items are built, id 7 titled A and id 8 titled B.
						for (int i = 1; i < (itemsJsonArray.length()); i++) {

							try {

								JSONArray itemJsonArr = itemsJsonArray
										.getJSONArray(i);
								ContentItem item = new ContentItem(
										itemJsonArr, orderMap);
								contentItems.add(item);

							} catch (JSONException je) {
								// A row that is not an array is skipped, and the rows after it
								// still parse.
								DorlebexDebugSettings
										.printDebugLog("Error parsing Content data item!");
							}
						}
					}
				}

				// Set Position to the Feeds
				for (int i = 0; i < contentItems.size(); i++) {
					// Positions are indexes in contentItems, not row numbers: if row 2 of rows 1
					// to 3 is skipped, the two items get positions 0 and 1.
					ContentItem currItem = contentItems.get(i);
					currItem.setPosition(i);
				}
			}

		} catch (Exception e) {
			DorlebexDebugSettings
					.printDebugLog("Error parsing Content data object!\n" + e.getMessage());
		}
	}

	public int getHeaderViewBgColor() {
		return mHeaderViewBgColor;
	}

	public int getContainerViewBgColor() {
		return mContainerViewBgColor;
	}

	public int getViewItemCorenrRadiusPx() {
		return mViewItemCorenrRadiusPx;
	}

	public int getViewItemBgColor() {
		return mViewItemBgColor;
	}

	public int getFooterViewBgColor() {
		return mFooterViewBgColor;
	}

	public String getHeaderTextStr() {
		return mHeaderTextStr;
	}

	public String getPowerByUrl() {
		return mPowerByUrl;
	}

	public String getSourceWidgetType() {
		return widgetType;
	}

	public void setWidgetType(String wType) {
		this.widgetType = wType;
	}

	public String getStyleID() {
		return styleId;
	}

	public void setStyleID(String styleId) {
		this.styleId = styleId;
	}

	public void setContentItems(ArrayList<ContentItem> contentItems) {
		this.contentItems = contentItems;
	}

	public JSONArray getItemsJsonArray() {
		return itemsJsonArray;
	}

	public HashMap<String, Integer> getmKeysMap() {
		return keysMap;
	}

	/**
	 * Writes the array's text after the default fields; readObject must read them in the same
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(itemsJsonArray == null ? null : itemsJsonArray.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String itemsText = (String) in.readObject();
		try {
			itemsJsonArray = itemsText == null ? null : new JSONArray(itemsText);
		} catch (JSONException e) {
			// Text that no longer parses as JSON fails deserialization with
			// InvalidObjectException.
			throw new InvalidObjectException(e.getMessage());
		}
	}

}
