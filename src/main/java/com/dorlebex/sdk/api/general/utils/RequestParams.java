/*
 * Collects device, app and publisher values into one string-keyed map and serializes it as JSON.
 * Callers fill a RequestParamsBuilder through chained setters, and build copies each builder field
 * into a new RequestParams whose constructor then builds the map once. toString is the only
 * output: the map rendered as a JSON object, using the snake_case names set in buildParams.
 * Numeric inputs are turned into strings in the builder, so every value is a String or null.
 */
package com.dorlebex.sdk.api.general.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A class responsible to unify all params that should be sent to the server. <p/> Contains all
 * different type of server params which used in distinct cases.
 */
public class RequestParams {

  /**
   * Each field mirrors the builder field of the same name and feeds one map entry in buildParams.
   */
  private String publisherId;
  private String authToken;
  private String packageId;
  private String sdkVersion;
  private String actualSdkVersion;
  private String osVersion;
  private String osType;
  private String extensionType;
  private String appVersionCode;
  private String appVersionName;
  private String deviceType;
  private String deviceLang;
  private String webviewVersion;
  private String deviceHash;
  private String resolutionHeight;
  private String resolutionWidth;
  private String screenSize;
  private String dpi;
  private String screenCategory;
  private String manufacturer;
  private String model;
  private String wifiMode;
  private String carrierName;
  private String networkType;
  private String widgetType;
  private String callback;
  private String styleId;
  private String appSessionId;
  private String waterfallUrl;

  /**
   * Filled only by buildParams during construction; nothing here changes it afterwards, so the
   * JSON reflects the builder's state at build time.
   */
  private Map<String, String> params;

  /**
   * Copies every builder field before building the map; since the fields are Strings, a builder
   * changed or reused after build does not alter this instance.
   */
  private RequestParams(RequestParamsBuilder builder) {
    this.publisherId = builder.publisherId;
    this.authToken = builder.authToken;
    this.packageId = builder.packageId;
    this.sdkVersion = builder.sdkVersion;
    this.actualSdkVersion = builder.actualSdkVersion;
    this.osVersion = builder.osVersion;
    this.osType = builder.osType;
    this.extensionType = builder.extensionType;
    this.appVersionCode = builder.appVersionCode;
    this.appVersionName = builder.appVersionName;
    this.deviceType = builder.deviceType;
    this.deviceLang = builder.deviceLang;
    this.webviewVersion = builder.webviewVersion;
    this.deviceHash = builder.deviceHash;
    this.resolutionHeight = builder.resolutionHeight;
    this.resolutionWidth = builder.resolutionWidth;
    this.screenSize = builder.screenSize;
    this.dpi = builder.dpi;
    this.screenCategory = builder.screenCategory;
    this.manufacturer = builder.manufacturer;
    this.model = builder.model;
    this.wifiMode = builder.wifiMode;
    this.carrierName = builder.carrierName;
    this.networkType = builder.networkType;
    this.widgetType = builder.widgetType;
    callback = builder.callback;
    styleId = builder.styleId;
    appSessionId = builder.appSessionId;
    waterfallUrl = builder.waterfallUrl;
    // Must come after the field copies above, since the map reads the fields at this point.
    buildParams();
  }

  /**
   * Every key except waterfall_url is put even when its value is null, so the key set does not
   * depend on which setters were called.
   */
  private void buildParams() {
    params = new HashMap<String, String>();
    params.put("publisher_id", publisherId);
    params.put("auth_token", authToken);
    params.put("package_id", packageId);
    params.put("sdk_version", sdkVersion);
    params.put("actual_sdk_version", actualSdkVersion);
    params.put("os_version", osVersion);
    params.put("os_type", osType);
    params.put("extension_type", extensionType);
    params.put("app_version_code", appVersionCode);
    params.put("app_version_name", appVersionName);
    params.put("device_type", deviceType);
    params.put("device_lang", deviceLang);
    params.put("webview_version", webviewVersion);
    params.put("device_hash", deviceHash);
    params.put("resolution_height", resolutionHeight);
    params.put("resolution_width", resolutionWidth);
    params.put("screen_size", screenSize);
    params.put("dpi", dpi);
    params.put("screen_category", screenCategory);
    params.put("manufacturer", manufacturer);
    params.put("model", model);
    params.put("wifi_mode", wifiMode);
    params.put("carrier_name", carrierName);
    params.put("network_type", networkType);
    params.put("widget_type", widgetType);
    // The JSON name for callback is the short "cb", not its field name.
    params.put("cb", callback);
    params.put("style_id", styleId);
    // This key is camel case, unlike the others; renaming it changes the emitted JSON.
    params.put("appSessionID", appSessionId);

    // TextUtils.isEmpty treats null and "" alike, so in both cases the key is absent rather than
    // empty.
    if (!TextUtils.isEmpty(waterfallUrl)) {
      params.put("waterfall_url", waterfallUrl);
    }

  }

  /**
   * Key order follows HashMap iteration, so the text may list keys in any order.
   */
  @Override
  public String toString() {
    return new JSONObject(params).toString();
  }

  /**
   * Fields start null; each setter returns this so calls can be chained, and a setter called twice
   * keeps the last value.
   */
  public static class RequestParamsBuilder {

    private String publisherId;
    private String authToken;
    private String packageId;
    private String sdkVersion;
    private String actualSdkVersion;
    private String osVersion;
    private String osType;
    private String extensionType;
    private String appVersionCode;
    private String appVersionName;
    private String deviceType;
    private String deviceLang;
    private String webviewVersion;
    private String deviceHash;
    private String resolutionHeight;
    private String resolutionWidth;
    private String screenSize;
    private String dpi;
    private String screenCategory;
    private String manufacturer;
    private String model;
    private String wifiMode;
    private String carrierName;
    private String networkType;
    private String widgetType;
    private String callback;
    private String styleId;
    private String appSessionId;
    private String waterfallUrl;

    public RequestParamsBuilder setPublisherId(String publisherId) {
      this.publisherId = publisherId;
      return this;
    }

    public RequestParamsBuilder setAuthToken(String authToken) {
      this.authToken = authToken;
      return this;
    }

    public RequestParamsBuilder setPackageId(String packageId) {
      this.packageId = packageId;
      return this;
    }

    public RequestParamsBuilder setSdkVersion(String sdkVersion) {
      this.sdkVersion = sdkVersion;
      return this;
    }

    public RequestParamsBuilder setActualSdkVersion(String actualSdkVersion) {
      this.actualSdkVersion = actualSdkVersion;
      return this;
    }

    /**
     * Stores the int as decimal text, e.g. 29 becomes "29".
     */
    public RequestParamsBuilder setOsVersion(int osVersion) {
      this.osVersion = String.valueOf(osVersion);
      return this;
    }

    public RequestParamsBuilder setOsType(String osType) {
      this.osType = osType;
      return this;
    }

    /**
     * extensionType is also passed as an int and kept as text, e.g. 3 becomes "3".
     */
    public RequestParamsBuilder setExtensionType(int extensionType) {
      this.extensionType = String.valueOf(extensionType);
      return this;
    }

    public RequestParamsBuilder setAppVersionCode(String appVersionCode) {
      this.appVersionCode = appVersionCode;
      return this;
    }

    public RequestParamsBuilder setAppVersionName(String appVersionName) {
      this.appVersionName = appVersionName;
      return this;
    }

    public RequestParamsBuilder setDeviceType(String deviceType) {
      this.deviceType = deviceType;
      return this;
    }

    public RequestParamsBuilder setDeviceLang(String deviceLang) {
      this.deviceLang = deviceLang;
      return this;
    }

    public RequestParamsBuilder setWebviewVersion(String webviewVersion) {
      this.webviewVersion = webviewVersion;
      return this;
    }

    public RequestParamsBuilder setDeviceHash(String deviceHash) {
      this.deviceHash = deviceHash;
      return this;
    }

    /**
     * Takes pixels as an int and stores text, e.g. 1920 becomes "1920".
     */
    public RequestParamsBuilder setResolutionHeight(int resolutionHeight) {
      this.resolutionHeight = String.valueOf(resolutionHeight);
      return this;
    }

    public RequestParamsBuilder setResolutionWidth(int resolutionWidth) {
      this.resolutionWidth = String.valueOf(resolutionWidth);
      return this;
    }

    /**
     * A double keeps its decimal part in text, e.g. 6.0 becomes "6.0", not "6".
     */
    public RequestParamsBuilder setScreenSize(double screenSize) {
      this.screenSize = String.valueOf(screenSize);
      return this;
    }

    /**
     * Float text likewise, e.g. 480f becomes "480.0".
     */
    public RequestParamsBuilder setDpi(float dpi) {
      this.dpi = String.valueOf(dpi);
      return this;
    }

    /**
     * The int is stored as decimal text, as with the other numeric setters.
     */
    public RequestParamsBuilder setScreenCategory(int screenCategory
    ) {
      this.screenCategory = String.valueOf(screenCategory);
      return this;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged.
     */
    public RequestParamsBuilder setManufacturer(String manufactures) {
      this.manufacturer = manufactures;
      return this;
    }

    public RequestParamsBuilder setModel(String model) {
      this.model = model;
      return this;
    }

    public RequestParamsBuilder setWifiMode(String wifiMode) {
      this.wifiMode = wifiMode;
      return this;
    }

    public RequestParamsBuilder setCarrierName(String carrierName) {
      this.carrierName = carrierName;
      return this;
    }

    public RequestParamsBuilder setNetworkType(String networkType) {
      this.networkType = networkType;
      return this;
    }

    public RequestParamsBuilder setWidgetType(String widgetType) {
      this.widgetType = widgetType;
      return this;
    }

    public RequestParamsBuilder setCallback(String callback) {
      this.callback = callback;
      return this;
    }

    /**
     * Each call makes a new instance from the current field values, so one builder can produce
     * several snapshots.
     */
    public RequestParams build() {
      return new RequestParams(this);
    }
  }
}
