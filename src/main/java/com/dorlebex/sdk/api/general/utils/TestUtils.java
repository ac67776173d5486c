/*
 * Keeps test-app environment settings in one private SharedPreferences file: an API url, a test
 * waterfall url template and an override waterfall url. The Environments enum supplies preset
 * urls, and setEnvironment copies a preset's API url and template into preferences. setCampaignIds
 * then fills the template's offer id placeholder and stores the result as the override. Getters
 * return the caller's default when a key is absent, and isMultiEnv and isTestApp report flags
 * taken from ConstantDef.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils methods for test apps
 */
public class TestUtils {

    public static final String MULTI_ENV_PREFS = "MULTI_ENV_SHARED_PREFS_NAME";
    public static final String API_URL_KEY = "API_URL_KEY";
    public static final String WATERFALL_URL_KEY = "WATERFALL_URL_KEY";
    public static final String TEST_WATERFALL_URL_KEY = "TEST_WATERFALL_URL_KEY";
    /**
     * Token inside each test waterfall template that setCampaignIds replaces with the given ids.
     */
    public static final String OFFER_IDS_PLACEHOLDER = "{offer_id_placeholder}";

    /**
     * Enum class to define test environments.
     */
    public enum Environments {

        /**
         * Each constant holds a display label, an API url, a waterfall url and a test waterfall
         * template whose offer_id value is the placeholder.
         */
        production("Prod", "https://sdk-api.adsdk.example", "https://vast.adsdk.example", "https://prebid-adapter.adsdk.example/api/test-waterfall?offer_id="+TestUtils.OFFER_IDS_PLACEHOLDER+"&"),
        qa("QA", "https://sdk-api-test.adsdk.example", "https://vast-test.adsdk.example", "https://prebid-adapter-test.adsdk.example/api/test-waterfall?offer_id="+TestUtils.OFFER_IDS_PLACEHOLDER+"&"),
        ext_qa("Ext. QA", "https://sdk-api-utest.adsdk.example", "https://vast-utest.adsdk.example", "https://prebid-adapter-utest.adsdk.example/api/test-waterfall?offer_id="+TestUtils.OFFER_IDS_PLACEHOLDER+"&"),
        dev("Dev", "https://sdk-api.devenv.adsdk.example", "https://devenv.adsdk.example/", "https://prebid-adapter.devenv.adsdk.example/api/test-waterfall?offer_id="+TestUtils.OFFER_IDS_PLACEHOLDER+"&");

        String label;
        String envUrl;
        String waterfallUrl;
        String testWaterfallUrl;


        Environments(String label, String envUrl, String waterfallUrl, String testWaterfallUrl) {
            this.label = label;
            this.envUrl = envUrl;
            this.waterfallUrl = waterfallUrl;
            this.testWaterfallUrl = testWaterfallUrl;
        }

        public String getLabel() {
            return label;
        }

        public String getEnvUrl() {
            return envUrl;
        }


        public String getTestWaterfallUrl() { return testWaterfallUrl;}

        /**
         * Returns the labels in declaration order: Prod, QA, Ext. QA, Dev.
         */
        public static List<String> getEnvLabels() {
            List<String> result = new ArrayList<>();
            for (Environments value : Environments.values()) {
                result.add(value.getLabel());
            }
            return result;
        }

        /**
         * Matches constant names, not labels: "qa" gives qa, but "QA" or "Prod" makes valueOf
         * throw and falls back to production, as does null.
         */
        public static Environments fromString(String val) {
            try {
                return valueOf(val);
            } catch (Exception ex) {
                return production;
            }
        }

    }


    /**
     * Getting environment api url
     * @param context Context
     * @param defaultValue String
     * @return the stored api url, or defaultValue if none is stored
     */
    public static String getEnvApiUrl(Context context, String defaultValue){
        // Falls back to defaultValue when the key was never set or has been removed.
        return getSharedPreference(context).getString(API_URL_KEY, defaultValue);
    }

    /**
     * Setting environment api url
     * @param context
     * @param waterfallUrl String
     */
    public static void setEnvApiUrl(Context context,String waterfallUrl){
           // commit writes to disk synchronously on the calling thread, and its boolean result is
           // ignored.
           getSharedPreference(context).edit().putString(API_URL_KEY, waterfallUrl).commit();
    }


    public static String getOverrideWaterfallUrl(Context context, String defaultValue){
        return getSharedPreference(context).getString(WATERFALL_URL_KEY, defaultValue);
    }

    /**
     * Passing null removes the key, so getOverrideWaterfallUrl then returns its default.
     */
    public static void setOverrideWaterfallUrl(Context context,String waterfallUrl){
        getSharedPreference(context).edit().putString(WATERFALL_URL_KEY, waterfallUrl).commit();
    }

    public static String getTestWaterfallUrl(Context context, String defaultValue){
        return getSharedPreference(context).getString(TEST_WATERFALL_URL_KEY, defaultValue);
    }

    public static void setTestWaterfallUrl(Context context,String waterfallUrl){
        getSharedPreference(context).edit().putString(TEST_WATERFALL_URL_KEY, waterfallUrl).commit();
    }

    /**
     * Setting environment with relevant values
     * @param context
     * @param env
     */
    public static void setEnvironment(Context context, String env) {
        setEnvironment(context, Environments.fromString(env));

    }

    /**
     * Setting environment with relevant values
     * @param context
     * @param env
     */
    public static void setEnvironment(Context context, Environments env) {
        // Only the API url and the test waterfall template are written, and any stored override
        // waterfall url is left as it was, so setCampaignIds must be called again after switching
        // to rebuild the override from the new template.
        setEnvApiUrl(context, env.envUrl);
        setTestWaterfallUrl(context, env.testWaterfallUrl);
    }

    /**
     * Set campaign ids to test
     * @param context
     * @param campaignIds value put in place of the offer id placeholder; empty clears the override
     */
    public static void setCampaignIds(Context context, String campaignIds) {
        // Null or empty ids remove the override instead of writing a url with an empty offer_id.
        if( TextUtils.isEmpty(campaignIds) ) {
            setOverrideWaterfallUrl(context, null);
        } else {
            String testWaterfallUrl = getTestWaterfallUrl(context, Environments.production.testWaterfallUrl);
            // replace substitutes every occurrence of the placeholder, and a template without it
            // is stored unchanged.
            testWaterfallUrl = testWaterfallUrl.replace(OFFER_IDS_PLACEHOLDER, campaignIds);
            setOverrideWaterfallUrl(context, testWaterfallUrl);
        }
    }

    private static SharedPreferences getSharedPreference(Context context){
        // MODE_PRIVATE keeps the file readable only by this app, and every getter and setter here
        // goes through this one file.
        return context.getSharedPreferences(MULTI_ENV_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Test methods
     */
    public static boolean isMultiEnv(){
        return ConstantDef.isMultiEnv();
    }

    public static boolean isTestApp() {
        // True when either multi-environment mode or the test app flag is set.
        return isMultiEnv() || ConstantDef.isTestApp();
    }

}
