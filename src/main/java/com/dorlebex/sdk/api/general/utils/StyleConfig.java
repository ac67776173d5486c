/*
 * Reads settings from a style JSON object. Most getters look first in globalStyleParams, found by
 * taking the globalStyle entry as text, parsing it and reading its globalStyleParams object; that
 * parse repeats on every call. Several getters fall back to a same-named top-level key, and every
 * getter except getJson returns a fixed default when the held object is null.
 */
package com.dorlebex.sdk.api.general.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleConfig {

  /**
   * The constructor replaces this empty object and may store null, which the getters check for.
   */
  JSONObject json = new JSONObject();

  public StyleConfig(JSONObject json) {
    this.json = json;
  }

  /**
   * Returns null when globalStyle is missing, is not valid JSON or has no globalStyleParams
   * object; optString turns a nested object into its text, so both a JSON string and a nested
   * object parse here.
   */
  private JSONObject findGlobalStyleParams() {
    JSONObject globalStyleParams = null;

    if (json.has("globalStyle")) {
      String tryJson = json.optString("globalStyle");
      if (tryJson != null) {
        try {
          JSONObject jsonObject = new JSONObject(tryJson);
          if (jsonObject.has("globalStyleParams")) {
            globalStyleParams = jsonObject.optJSONObject("globalStyleParams");
          }
        } catch (JSONException e) {
        }
      }
    }

    return globalStyleParams;
  }

  public JSONObject getJson() {
    return json;
  }

  /**
   * Defaults to 30, e.g. globalStyleParams {"maxThrottleTime":60} gives 60; there is no top-level
   * fallback.
   */
  public int getMaxThrottleTime(){
    int throttleTime = 30;

    if (json != null) {
      JSONObject globalStyle = findGlobalStyleParams();
      if (globalStyle != null) {
        throttleTime = globalStyle.optInt("maxThrottleTime", throttleTime);
      }
    }

    return throttleTime;
  }

  /**
   * Gives -1 only when json is null; style_id in globalStyleParams wins, else the top-level style
   * key, else 0.
   */
  public int getStyleId() {
    int styleId = -1;

    if (json != null) {
      JSONObject globalStyle = findGlobalStyleParams();
      if (globalStyle != null && globalStyle.has("style_id")) {
        styleId = globalStyle.optInt("style_id", 0);
      } else {
        styleId = json.optInt("style", 0);
      }
    }

    return styleId;
  }

  public boolean isChromeDebugEnabled() {
    boolean enableChromeDebug = false;

    if (json != null) {
      JSONObject globalStyleParams = findGlobalStyleParams();
      if (globalStyleParams != null) {
        enableChromeDebug = globalStyleParams.optBoolean("enableChromeDebug", false);
      }
    }

    return enableChromeDebug;
  }

  /**
   * Defaults to "" rather than null, unlike the domain getters below.
   */
  public String getInterstitialHtmlUrl() {
    String htmlUrl = "";

    if (json != null) {
      JSONObject globalStyleParams = findGlobalStyleParams();
      if (globalStyleParams != null && globalStyleParams.has("interstitialHTMLURL")) {
        htmlUrl = globalStyleParams.optString("interstitialHTMLURL", "");
      } else {
        htmlUrl = json.optString("interstitialHTMLURL", htmlUrl);
      }
    }

    return htmlUrl;
  }

  public String getGlobalStyle() {
    String globalStyle = null;

    if (json != null) {
      globalStyle = json.optString("globalStyle", null);
    }

    return globalStyle;
  }

  public String getInterstitialStyle() {
    String interstitialStyle = null;

    if (json != null) {
      interstitialStyle = json.optString("interstitialStyle", null);
    }

    return interstitialStyle;
  }

  public String getBannerStyle() {
    String bannerStyle = null;

    if (json != null) {
      bannerStyle = json.optString("bannerStyle", null);
    }

    return bannerStyle;
  }

  public String getFeedStyle() {
    String feedStyle = null;

    if (json != null) {
      feedStyle = json.optString("feedStyle", null);
    }

    return feedStyle;
  }

  /**
   * DorlebexInterstitial is read as text and parsed on each call; when it is missing optString
   * gives "", which fails to parse, so the result is null, as it is for a missing key.
   */
  public String getInterstitialValue(String key) {
    String value = null;

    if (json != null) {
      String tryJson = json.optString("DorlebexInterstitial");
      if (tryJson != null) {
        try {
          JSONObject jsonObject = new JSONObject(tryJson);
          value = jsonObject.optString(key, value);
        } catch (Exception ex) {
        }
      }
    }

    return value;
  }

  /**
   * A key present in globalStyleParams wins even if empty; otherwise the top-level key is used,
   * and null means neither has it.
   */
  public String getFeedApiDomain() {
    String feedApiDomain = null;

    if (json != null) {
      JSONObject globalStyleParams = findGlobalStyleParams();
      if (globalStyleParams != null && globalStyleParams.has("feedApiDomain")) {
        feedApiDomain = globalStyleParams.optString("feedApiDomain", "");
      } else {
        feedApiDomain = json.optString("feedApiDomain", feedApiDomain);
      }
    }

    return feedApiDomain;
  }

  public String getWaterfallApiDomain() {
    String waterfallApiDomain = null;

    if (json != null) {
      JSONObject globalStyleParams = findGlobalStyleParams();
      if (globalStyleParams != null && globalStyleParams.has("waterfallApiDomain")) {
        waterfallApiDomain = globalStyleParams.optString("waterfallApiDomain", "");
      } else {
        waterfallApiDomain = json.optString("waterfallApiDomain", waterfallApiDomain);
      }
    }

    return waterfallApiDomain;
  }
}
