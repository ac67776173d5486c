/*
 * Turns cached style JSON into applied settings and local asset files. parseStylesAsync starts
 * ParserAsyncTask, which reads the stored style strings from JsonCache and passes each one to
 * parseAssets. parseAssets routes the string to AssetStyleApplier or to the feed or flexi parsers.
 * For banners, downloadFirstAvailable builds candidate URLs with buildCandidateUrls, then uses
 * downloadAssetIfMissing and deleteAsset to keep one file per asset in SdkHelper's temp directory.
 * Every local file is named by the last path segment of its URL, so two URLs that end in the same
 * name share one file.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.FeedFamilyViewDialog;
import com.dorlebex.sdk.api.FlexiView;
import com.dorlebex.sdk.api.general.database.JsonCache;
import com.dorlebex.sdk.api.general.utils.SdkHelper;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetUtil {

    private static final String logTag = AssetUtil.class.getSimpleName();

    /**
     * Parses a style JSON and applies the global, interstitial, banner, feed or flexi section it
     * contains.
     *
     * @return Whether the contained section was applied successfully.
     */
    public static boolean parseAssets(Context aContext, String aJsonStyle) {

        boolean result = false;

        if (aContext == null || aJsonStyle == null) {
            return false;
        }

        try {
            JSONObject style = new JSONObject(aJsonStyle);

            // Only the first key present is applied, in this order; a JSON holding both
            // "globalStyleParams" and "banner" applies just the global section.
            if (style.has("globalStyleParams")) {
                result = AssetStyleApplier.applyGlobalStyle(aContext, style.getJSONObject("globalStyleParams"));
            } else if (style.has("interstitial")) {
                result = AssetStyleApplier.applyInterstitialStyle(aContext, style.getJSONObject("interstitial"));
            } else if (style.has("banner")) {
                result = AssetStyleApplier.applyBannerStyle(aContext, style.getJSONObject("banner"));
            } else if (style.has("feed")) {
                result = FeedFamilyViewDialog.parseFamilyFeed(aContext, style.getJSONObject("feed"));
            } else if (style.has("flexi")) {
                result = FlexiView.parseFlexiViewData(aContext, style.getJSONObject("flexi"));
            }

        } catch (Exception ex) {
            // Malformed JSON, or a non-object value under the chosen key, lands here and the
            // method returns false.
            DorlebexDebugSettings.logError(logTag, "Error when trying to parse assets: "+ ex.getMessage());
        }

        return result;
    }

    /**
     * Takes the text after the last "/"; "a/b/ad.html" gives "ad.html", and a string with no slash
     * is returned whole because lastIndexOf gives -1.
     */
    private static String getFileName(String aUrl) {

        String result = null;

        if (aUrl != null) {

            result = aUrl.substring(aUrl.lastIndexOf("/") + 1, aUrl.length());
        }

        return result;
    }

    public static boolean downloadAssetIfMissing(Context aContext, String aUrl) {

        boolean result = true;

        if (aUrl == null || aUrl.equals("")) {
            return result;
        }

        if (aUrl.startsWith("http://")) {
            //Make sure we support only https urls
            return false;
        }

        String filename = getFileName(aUrl);

        File localFile = new File(SdkHelper.getTempDir(aContext), filename);

        if (!localFile.exists()) {

            // Success here is whatever BaseConnectionClient.downloadFile reports.
            result = BaseConnectionClient.downloadFile(aUrl, localFile);
        }

        return result;

    }

    /**
     * Removes the temp-directory file that the URL maps to, if that file is there.
     */
    public static void deleteAsset(Context aContext, String aUrl) {

        if (aUrl == null ) {
            return;
        }

        String filename = getFileName(aUrl);

        File localFile = new File(SdkHelper.getTempDir(aContext), filename);

        if (localFile.exists()) {
            localFile.delete();
        }

    }

    // Older versions' names, used by their views.

    /**
     * The cache file of the URL, whether or not it is there yet (callers ask exists()); null for
     * no URL, as getCachedAssetFile gives.
     */
    public static File getAssetFile(Context aContext, String aUrl) {
        return aUrl == null ? null : new File(SdkHelper.getTempDir(aContext), getFileName(aUrl));
    }

    /**
     * Delegates to downloadAssetIfMissing and returns its result unchanged.
     */
    public static boolean createAssetFile(Context aContext, String aUrl) {
        return downloadAssetIfMissing(aContext, aUrl);
    }

    /**
     * Delegates to deleteAsset.
     */
    public static void deleteAssetFile(Context aContext, String aUrl) {
        deleteAsset(aContext, aUrl);
    }

    public static File getCachedAssetFile(Context aContext, String aUrl) {

        if (aUrl == null) {
            return null;
        }

        File result = null;

        try {

            //Make sure we support only https urls
            if (aUrl.startsWith("http://")) {
                return result;
            }

            String filename = getFileName(aUrl);

            File localFile = new File(SdkHelper.getTempDir(aContext), filename);

            if (!aUrl.equals("")){
                result = localFile;
            }
            else {
                return result;
            }

            // Return the file only if it exists on the device.
            if (!localFile.exists()) {
               return null;
            } else {
                result = localFile;
            }

        } catch (Exception ex){
            DorlebexDebugSettings.logError(ex.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Walks the candidates in order and stops at the first that is ready, writing that URL into
     * aNewObj under aPropKey so the cached properties name the file actually on disk. For example,
     * with candidates "ad.webp" then "ad.png", a failed webp download moves on to png.
     */
    public static boolean downloadFirstAvailable(Context aContext, JSONObject aExistingObj, JSONObject aNewObj, String aPropKey) throws JSONException {

        boolean result = false;

        ArrayList<String> candidates = buildCandidateUrls(aNewObj, aPropKey);

        if (candidates.isEmpty()) {
            return result;
        }

        for (int i = 0; i < candidates.size(); i++) {

            if (aExistingObj != null) {

                // Assumes the old asset can be reused; this stays true only when the check below
                // finds the cached URL equal to this candidate and its file present with non-zero
                // length.
                result = true;

                String existingUrl = aExistingObj.optString(aPropKey);
                File existingFile = getCachedAssetFile(aContext, existingUrl);

                if (existingUrl == null || !existingUrl.equals(candidates.get(i)) || existingFile == null || !existingFile.exists() || existingFile.length() == 0) {

                    // Deleting the old file first matters when it is zero-length or shares the
                    // candidate's file name: downloadAssetIfMissing skips any existing file and
                    // would otherwise keep it.
                    if (existingUrl != null && !existingUrl.equals("") && existingFile != null && existingFile.exists()) {
                        deleteAsset(aContext, existingUrl);
                    }

                    result = downloadAssetIfMissing(aContext, candidates.get(i));
                }
            } else {

                result = downloadAssetIfMissing(aContext, candidates.get(i));
            }

            if (result) {
                aNewObj.put(aPropKey, candidates.get(i));
                break;
            }
        }

        return result;
    }

    /**
     * Swaps the file extension for each entry of the "<key>Arr" array. For example, "a/b/ad.png"
     * with ["webp","png"] gives base "a/b/ad." and candidates "a/b/ad.webp" and "a/b/ad.png". A
     * webp entry is added only when Utils.isChromeSupported() is true.
     */
    public static ArrayList<String> buildCandidateUrls(JSONObject aStylePropsObj, String aImgKey) {

        ArrayList<String> result = new ArrayList<String>();

        String filename = aStylePropsObj.optString(aImgKey);

        // get all extensions variations
        if (aStylePropsObj.has(aImgKey + "Arr")) {

            JSONArray exts = aStylePropsObj.optJSONArray(aImgKey + "Arr");

            if (exts != null && exts.length() > 0 && filename != null) {

                String base = filename.substring(0, filename.lastIndexOf(".") + 1);

                for (int i = 0; i < exts.length(); i++) {

                    String ext = exts.optString(i, "");

                    // build base name with extension
                    // check if supported
                    if (ext.equals("webp") || ext.equals("webP") || ext.equals("WEBP")){
                        if (Utils.isChromeSupported()) {
                            result.add(base + ext);
                        }
                    }
                    else{
                        result.add(base + ext);
                    }
                }
            }
        }

        // With no array or no usable extension, the single value itself is the only candidate; a
        // missing key makes that value "".
        if (result.isEmpty()) {
            result.add(filename);
        }

        return result;
    }

    /**
     * Runs the parse off the UI thread; the listener is called back with the global result.
     */
    public static void parseStylesAsync(Context aContext, ParserAsyncTask.IOnStyleParseListener aListener) {

        AsyncTask<Void, Void, Boolean> asyncTask = new ParserAsyncTask(aContext, aListener);

        if (Build.VERSION.SDK_INT < 11) {
            asyncTask.execute();
        }
        else {
            // From API 11 on, execute() runs tasks one at a time, so the thread pool is requested
            // explicitly to let this run alongside other AsyncTasks.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Parses the cached global, interstitial, banner and feed styles off the UI thread, but reports
     * only the global outcome.
     */
    public static class ParserAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;

        private IOnStyleParseListener listener;

        public ParserAsyncTask(Context aContext, IOnStyleParseListener aListener){
            context = aContext;
            listener = aListener;
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Boolean doInBackground(final Void... params) {

            boolean isGlobalParsed = false;
            // With no stored config nothing is parsed and the task reports false.
            StyleConfig config = JsonCache.getInstance().getStore();

            if (config != null){

                String globalStyle = config.getGlobalStyle();
                // Only this result is kept; the interstitial, banner and feed results below are
                // discarded. Each string still goes through parseAssets, which applies just the
                // first section key it finds.
                isGlobalParsed = AssetUtil.parseAssets(context, globalStyle);

                String interstitialStyle = config.getInterstitialStyle();
                AssetUtil.parseAssets(context, interstitialStyle);

                String bannerStyle = config.getBannerStyle();
                AssetUtil.parseAssets(context, bannerStyle);

                String feedStyle = config.getFeedStyle();
                AssetUtil.parseAssets(context, feedStyle);
            }

            return isGlobalParsed;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // onPostExecute runs on the UI thread, so the listener is called there; a null
            // listener simply gets no callback.
            if (listener != null){
                listener.onParseFinished(success);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * The flag reflects only the global style, not the other three sections.
         */
        public interface IOnStyleParseListener{
            void onParseFinished(boolean aIsGlobalStyleParsedSuccessfully);
        }

    }

}
