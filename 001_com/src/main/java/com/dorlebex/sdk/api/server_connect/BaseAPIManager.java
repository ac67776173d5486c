/*
 * Runs the SDK's server requests and GIF image loads as Android AsyncTasks, tracking at most one
 * task per request type or per caller tag. startServerConnection cancels any unfinished task of
 * the same type and registers a new RequestAsyncTask. That task retries a POST or GET through the
 * base connection client, reads the body and parses it per request type in
 * parseWerServiceResponce. It then hands the result to the ApiResultCallback on the main thread
 * and drops its own map entry. loadGifImage follows the same replace-by-key pattern with
 * GifAsyncTaskLoader, which turns network, asset, resource or file URIs into a GifDrawable and
 * caches network GIFs in an external folder. Both maps are unsynchronized HashMaps that the task
 * callbacks also modify on the main thread.
 */
package com.dorlebex.sdk.api.server_connect;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.assets_handling.SoundAssetsUtils;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.UriUtil;
import com.dorlebex.sdk.api.structure.ContentData;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Subclass of BaseConnectionClient, whose makePostConnection, makeGetConnection, getImageStream
 * and MAIN_SERVER_URL the inner tasks call directly. The lint suppression covers the
 * executeOnExecutor calls, which run only behind SDK_INT checks.
 */
@SuppressLint("NewApi")
class BaseAPIManager extends BaseConnectionClient {

    private static final String TAG = BaseAPIManager.class.getSimpleName();

    /**
     * Holds at most one tracked task per SdkRequestType. A new start for the same type overwrites
     * the entry. A task removes its entry on finish or cancel only while it is still the one
     * stored.
     */
    private HashMap<SdkRequestType, RequestAsyncTask> runningTaskList = new HashMap<SdkRequestType, RequestAsyncTask>();
    /**
     * Keyed by the caller's tag. Unlike runningTaskList, the GIF task callbacks never remove
     * entries. A finished task stays here until loadGifImage is called again with the same tag.
     */
    private HashMap<String, GifAsyncTaskLoader> mGifLoadingTasks = new HashMap<String, GifAsyncTaskLoader>();

    /**
     * Initiates a Request async task
     *
     * @param context               - Context
     * @param connectionType        - GET/POST CONNECTION_TYPE
     * @param sdkRequestType        - SdkRequestType
     * @param contentValues         - key value request params container, in case of GET connection that don't have request
     *                              params. The ContentValues should be initialized non the less.
     * @param numOfReconnecsOnFail- Number of reconnection on fail
     * @param resultCallback        -the ApiResultCallback listener.
     * @param devLog                -set "true"  if want dev level logging
     */
    @TargetApi(11)
    protected void startServerConnection(Context context,
                                         CONNECTION_TYPE connectionType, SdkRequestType sdkRequestType,
                                         ContentValues contentValues, int numOfReconnecsOnFail,
                                         ApiResultCallback<?> resultCallback, boolean devLog) {
        // Failures while stopping the previous task are only logged, so the new request below is
        // still created and started.
        try {
            if (runningTaskList.containsKey(sdkRequestType) && runningTaskList.get(sdkRequestType) != null) {
                RequestAsyncTask asyncTask = runningTaskList.get(sdkRequestType);
                // PENDING or RUNNING counts as unfinished. cancel(true) interrupts the worker's
                // sleep, and closeCurrentConnection cancels the OkHttp call so a blocked execute
                // or body read fails at once. The old task's onCancelled later finds the new task
                // in the map and leaves it in place.
                if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    asyncTask.cancel(true);
                    asyncTask.closeCurrentConnection();
                } else {
                    // A finished task's entry is dropped here, although the put below would
                    // overwrite it anyway.
                    runningTaskList.remove(sdkRequestType);
                }
            }

        } catch (Exception e) {
            SDKLogger.printErrorLog(
                    TAG,
                    new StringBuilder().append(" \n ")
                            .append("Unable to finish Running Request asyncTask !").append(" \n\n ").append(e.getMessage())
                            .toString()
            );
        }

        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(context,
                connectionType, sdkRequestType, contentValues, numOfReconnecsOnFail, resultCallback, devLog);

        // Registering before execution lets a cancelRequest made right after this call find and
        // stop the task.
        runningTaskList.put(sdkRequestType, requestAsyncTask);

        // From Honeycomb on, plain execute() runs AsyncTasks one at a time on a single thread. The
        // thread-pool executor lets requests of different types and GIF loads run side by side
        // instead of queueing behind a slow retry loop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // < 3.0;
            requestAsyncTask.execute();
        } else
            // >=3.0 - execute in thread pool
            requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
/**
 * Cancel all running requests
 */
    public void cancelAllRunningRequests() {
        // FINISHED tasks are skipped. Cancelled tasks deliver no callback, since AsyncTask calls
        // onCancelled instead of onPostExecute.
        for (Map.Entry<SdkRequestType, RequestAsyncTask> entry : runningTaskList.entrySet()) {
            RequestAsyncTask asyncTask = entry.getValue();
            if (asyncTask != null && (asyncTask.getStatus() == AsyncTask.Status.RUNNING || asyncTask.getStatus() == AsyncTask.Status.PENDING)) {
                asyncTask.cancel(true);
                asyncTask.closeCurrentConnection();
            }
        }
        // Clearing after the loop means each cancelled task's onCancelled later finds no matching
        // entry and removes nothing.
        runningTaskList.clear();
    }

    /**
     * Parse server result data , using data Parsers.
     *
     * @param context        - Context
     * @param sdkRequestType - SdkRequestType
     * @param dataResponce   - server data responce to parse.
     * @param devLog         -set "true"  if want dev level logging.
     * @return ResultData <?> or null if not parsed.
     */
    private ResultData<?> parseWerServiceResponce(final Context context, SdkRequestType sdkRequestType, String dataResponce, boolean devLog) {
        // The result stays null for request types without a case, and when the VALIDATE_SDK or
        // GET_SDK_RESOURCES parsing throws. doInBackground passes that null on, so the caller gets
        // onFailed.
        ResultData<?> webServiceResult = null;
        boolean isSuccessful = false;
        switch (sdkRequestType) {
            case LOAD_SDK_CONTENT: {

                // Unlike the other two cases, this one sets no ResponseStatus and has no try
                // block. The result always carries the decoded ContentData, even when it holds no
                // items; devLog only adds the checks and logging below.
                ContentData contentData = new ContentData();
                contentData.decodeResponse(dataResponce);
                ResultData<ContentData> resultData = new ResultData<ContentData>();
                resultData.setData(contentData);
                webServiceResult = resultData;

                if (devLog) {
                    if (contentData.getContentDataItems() == null) {
                        Log.d("[:Dorlebex SDK:]", "Error : Unable to get FeedView data!");
                    } else {
                        if (contentData.getContentDataItems().isEmpty()) {
                            Log.d("[:Dorlebex SDK:]", "Error : FeedView data list is Empty !");
                        } else {
                            Log.d("[:Dorlebex SDK:]", "Success : Recieved " + contentData.getContentDataItems() + "FeedView data items!");
                        }
                    }
                }
            }
            break;

            case VALIDATE_SDK:
                try {
                    // Success is decided by ResponseStatus built from the raw body. A failed
                    // validation still returns a ResultData with that status and null data, not a
                    // null result, so the callback gets onServerResult rather than onFailed.
                    ResponseStatus responseStatus = new ResponseStatus(dataResponce);
                    ResultData<PropertiesObj> rndId_validateSdkResult = new ResultData<PropertiesObj>();
                    rndId_validateSdkResult.setResponseStatus(responseStatus);

                    if (responseStatus.getIsSuccessful()) {
                        JSONObject jSONObject = new JSONObject(dataResponce);
                        // optJSONObject yields null when "data" is missing or is not an object,
                        // and that null is what PropertiesObj receives.
                        PropertiesObj propertiesObj = new PropertiesObj(jSONObject.optJSONObject("data"));
                        rndId_validateSdkResult.setData(propertiesObj);
                    }
                    webServiceResult = rndId_validateSdkResult;
                } catch (Exception e) {
                    SDKLogger.printErrorLog(
                            TAG,
                            new StringBuilder().append("Error when trying to parse validate SDK: ").append(e.getMessage()).toString()
                    );
                }
                break;
            case GET_SDK_RESOURCES:
                try {
                    SDKLogger.printDebbugLog(TAG,
                            new StringBuilder().append(">>>>dataResponce = \n").append(dataResponce).toString()
                    );
                    // Three asset groups (images, parental lock icons, sounds) are each gated by
                    // their own stored flag. A group whose flag exists is skipped and counts as
                    // successful. A flag is written only after its group fully succeeds, so a
                    // partly failed group is downloaded again on the next GET_SDK_RESOURCES
                    // response.
                    ResponseStatus responseStatus = new ResponseStatus(dataResponce);
                    ResultData<Boolean> getSdkResourcesResult = new ResultData<Boolean>();
                    getSdkResourcesResult.setResponseStatus(responseStatus);
                    if (responseStatus.getIsSuccessful()) {
                        SDKLogger.printDebbugLog(TAG, ">>>>Get SDK assets");

                        // parse and download SDK images
                        isSuccessful = true;
                        // The flag's stored value is just its own key; only whether it is present
                        // matters, and null means the group was never fully synced.
                        String result = SharedPreferencesUtils
                                .loadSharedPreferencesData(context, "IMAGE_ASSETS_SYNCED_FLAG");

                        if (result == null) {
                            SDKLogger.printDebbugLog(TAG, ">>>>Downloading image assets");
                            isSuccessful = ImageAssetsUtils.parseAssets(context, dataResponce);
                            if (isSuccessful) {
                                SDKLogger.printDebbugLog(TAG, ">>>>All image assets downloaded");

                                // Save success SDK resource assets loaded
                                SharedPreferencesUtils.saveSharedPreferencesData(context,
                                        "IMAGE_ASSETS_SYNCED_FLAG",
                                        "IMAGE_ASSETS_SYNCED_FLAG");
                            } else {
                                SDKLogger.printDebbugLog(TAG, ">>>>Not all image assets downloaded");
                            }
                        } else {
                            SDKLogger.printDebbugLog(TAG, ">>>>Image assets already downloaded");
                        }

                        // parse and download SDK parental lock assets
                        boolean isParentalLockAssetsSuccessful = true;
                        String isParentalLockAssetsSynced = SharedPreferencesUtils
                                .loadSharedPreferencesData(context, "PARENTAL_LOCK_ASSETS_SYNCED_FLAG");

                        if (isParentalLockAssetsSynced == null) {
                            SDKLogger.printDebbugLog(TAG, ">>>>Downloading parental lock assets");
                            isParentalLockAssetsSuccessful = ImageAssetsUtils.parseLockIcons(context, dataResponce);
                            if (isParentalLockAssetsSuccessful) {
                                SDKLogger.printDebbugLog(TAG, ">>>>All parental lock assets downloaded");

                                // Save success parental lock assets loaded
                                SharedPreferencesUtils.saveSharedPreferencesData(context,
                                        "PARENTAL_LOCK_ASSETS_SYNCED_FLAG",
                                        "PARENTAL_LOCK_ASSETS_SYNCED_FLAG");
                            } else {
                                SDKLogger.printDebbugLog(TAG, ">>>>Not all parental lock assets downloaded");
                            }
                        } else {
                            SDKLogger.printDebbugLog(TAG, ">>>>Parental lock assets already downloaded");
                        }

                        // parse and download SDK sounds
                        boolean isSoundsAssetsSuccessful = true;
                        String soundsAssetsIsSynced = SharedPreferencesUtils
                                .loadSharedPreferencesData(context, "SOUND_ASSETS_SYNCED_FLAG");

                        if (soundsAssetsIsSynced == null) {
                            SDKLogger.printDebbugLog(TAG, ">>>>Downloading sound assets");
                            isSoundsAssetsSuccessful = SoundAssetsUtils.parseSounds(context, dataResponce);
                            if (isSoundsAssetsSuccessful) {
                                SDKLogger.printDebbugLog(TAG, ">>>>All sound assets downloaded");

                                // Save success sound assets loaded
                                SharedPreferencesUtils.saveSharedPreferencesData(context,
                                        "SOUND_ASSETS_SYNCED_FLAG",
                                        "SOUND_ASSETS_SYNCED_FLAG");
                            } else {
                                SDKLogger.printDebbugLog(TAG, ">>>>Not all sound assets downloaded");
                            }
                        } else {
                            SDKLogger.printDebbugLog(TAG, ">>>>Sound assets already downloaded");
                        }

                        // set all downloaded resources flag
                        getSdkResourcesResult.setData(
                                isSuccessful
                                        && isParentalLockAssetsSuccessful
                                        && isSoundsAssetsSuccessful
                        );
                    }
                    // Assigned only after all downloads finish. An exception part way through
                    // leaves the result null, although flags saved before the failure stay saved.
                    webServiceResult = getSdkResourcesResult;
                } catch (Exception e) {
                    SDKLogger.printErrorLog(
                            TAG,
                            new StringBuilder().append("Error when trying to parse get SDK resources: ").append(e.getMessage()).toString()
                    );
                }
                break;

            default:
                break;
        }
        return webServiceResult;
    }

    /**
     * Cancel specific Task if is running.
     *
     * @param sdkRequestType - SdkRequestType
     */
    public void cancelRequest(SdkRequestType sdkRequestType) {

        // Only unfinished tasks are cancelled. The map entry is left here for the task's
        // onCancelled to remove.
        if (runningTaskList.containsKey(sdkRequestType) && runningTaskList.get(sdkRequestType) != null && runningTaskList.get(sdkRequestType).getStatus() != AsyncTask.Status.FINISHED) {
            runningTaskList.get(sdkRequestType).cancel(true);
            runningTaskList.get(sdkRequestType).closeCurrentConnection();
        }
    }

    /**
     * Extends from base Connection, and defines a Request Asynctask
     *
     * @see CONNECTION_TYPE #POST CONNECTION_TYPE #GET
     */
    class RequestAsyncTask extends AsyncTask<Void, Void, ResultData<?>> {

        private CONNECTION_TYPE restRequestType = CONNECTION_TYPE.POST;
        private SdkRequestType sdkRequestType;
        private Context mContext;
        private ApiResultCallback<?> mResultCallback;
        private ContentValues mContentValues;
        /**
         * Total attempts are this value plus one: 0 gives a single try, 2 gives three. A negative
         * value makes no attempt at all, so the callback gets onFailed.
         */
        private int numOfReconnectionsOnFail = 0;
        /**
         * Replaced on every attempt. closeCurrentConnection cancels whichever call is current when
         * it is invoked.
         */
        private Call mCall;
        private boolean mDeveloperLogging = false;

        /**
         * Extends from base Connection, and defines a Request Asynctask
         *
         * @param context               - Context
         * @param connectionType        - GET/POST CONNECTION_TYPE
         * @param sdkRequestType        - SdkRequestType
         * @param contentValues         - key value request params container, in case of GET connection that don't have request
         *                              params. The ContentValues should be initialized non the less.
         * @param numOfReconnecsOnFail  - Number of reconnection on fail
         * @param resultCallback        -the ApiResultCallback listener.
         * @param devLog                -set "true"  if want dev level logging.
         */
        public RequestAsyncTask(Context context,
                                CONNECTION_TYPE connectionType, SdkRequestType sdkRequestType,
                                ContentValues contentValues, int numOfReconnecsOnFail,
                                ApiResultCallback<?> resultCallback, boolean devLog) {
            this.mContext = context;
            this.restRequestType = connectionType;
            this.sdkRequestType = sdkRequestType;
            this.mContentValues = contentValues;
            this.mResultCallback = resultCallback;
            this.restRequestType = connectionType;
            this.numOfReconnectionsOnFail = numOfReconnecsOnFail;
            this.mDeveloperLogging = devLog;
        }

        @Override
        protected ResultData<?> doInBackground(Void... params) {
            String dataResponce = null;
            ResultData<?> webServiceResult = null;
            Response response = null;
            int mReconnectionTries = 0;

            if (!isCancelled()) {
                // The loop ends on the first readable successful body, on cancellation, on an
                // interrupted sleep, or once the attempts are used up.
                while (mReconnectionTries <= numOfReconnectionsOnFail && !isCancelled()) {
                    mReconnectionTries++;
                    if (isCancelled())
                        break;
                    try {

                        if (restRequestType == CONNECTION_TYPE.POST) {// POST
                            SDKLogger.printPostRequestDebugLog(MAIN_SERVER_URL, mContentValues,
                                    sdkRequestType.name());
                            // The request type's name is passed both to the debug log and to the
                            // connection builder. Execution happens only when a Call was built.
                            mCall = makePostConnection(MAIN_SERVER_URL,
                                    mContentValues, sdkRequestType.name());
                            if (mCall != null)
                                response = mCall.execute();
                        } else {// GET
                            SDKLogger.printGetRequestDebugLog(MAIN_SERVER_URL, mContentValues,
                                    sdkRequestType.name());
                            mCall = makeGetConnection(MAIN_SERVER_URL, mContentValues,
                                    sdkRequestType.name());
                            if (mCall != null)
                                response = mCall.execute();
                        }

                    } catch (IOException e) {
                        SDKLogger.printErrorLog(
                                new StringBuilder().append(" \n ")
                                        .append("IO Exception On [").append(sdkRequestType.name()).append("] request! \n")
                                        .append(e.getMessage())
                                        .toString()
                        );
                    }

                    if (response != null) {
                        if (isCancelled())
                            break;
                        // OkHttp's isSuccessful means a 2xx code. Only then is the body read; any
                        // other code is logged and retried.
                        if (response.isSuccessful()) {
                            try {
                                SDKLogger.printDebbugLog(
                                        new StringBuilder().append(" \n ")
                                                .append("Succesfull connection ! ,")
                                                .append(" Code :  ")
                                                .append(response.code())
                                                .toString()
                                );

                                BufferedInputStream br = new BufferedInputStream(response.body().byteStream());
                                // The whole body becomes one string, and break skips the retry
                                // delay. A read failure is logged and falls through to the delay
                                // and another attempt.
                                dataResponce = StreamToStringConverter.readStream(br, this, true);
                                break;
                            } catch (IOException e) {
                                SDKLogger.printErrorLog(
                                        new StringBuilder().append(" \n ")
                                                .append("Unable to convertByte Stream to String! :").append(" \n\n")
                                                .append(e.getMessage())
                                                .toString()
                                );
                            }
                        } else {
                            SDKLogger.printErrorLog(
                                    new StringBuilder().append(" \n ")
                                            .append("Server connectivity Error! ").append(" Code : ")
                                            .append(response.code())
                                            .toString()
                            );
                        }
                    }
                    // Wait before the next reconnection attempt, growing with each try.
                    try {
                        if (!isCancelled()) {
                            // The delay is 600 ms times the attempt number. With two reconnections
                            // the waits are 600, 1200 and 1800 ms, 3.6 s in all. The delay also
                            // runs after the last failed attempt, before the loop condition ends
                            // it. cancel(true) interrupts the sleep and ends the loop.
                            Thread.sleep(300 * mReconnectionTries * 2);
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // Logged even when no body was read and dataResponce is null.
            SDKLogger.printResponse(dataResponce, sdkRequestType.name());
            // Parsing happens only with a body, no cancellation and a non-null context. A null
            // context leaves the result null, which the caller reports through onFailed.
            if (!isCancelled() && dataResponce != null) {
                if (!isCancelled() && mContext != null) {
                    webServiceResult = parseWerServiceResponce(mContext, sdkRequestType, dataResponce, mDeveloperLogging);
                }
            } else {
                // No body, or cancelled: onPostExecute turns this null into onFailed, unless the
                // task was cancelled, in which case onPostExecute is not run.
                return null;
            }
            /**
             * Handle Data..
             */
            return webServiceResult;
        }

        @Override
        protected void onPostExecute(ResultData<?> result) {
            // A cancelled task never calls back. Its map entry is removed if it is still the tracked task.
            if (!isCancelled()) {
                if (result == null) {
                    if (mResultCallback != null) {
                        mResultCallback.onFailed();
                    }
                } else {
                    if (mResultCallback != null) {
                        mResultCallback.onServerResult(result);
                    }
                }
            }
            // The identity check keeps the map entry of a newer task of the same type that
            // startServerConnection may have stored after this one.
            if (runningTaskList.get(sdkRequestType) == this) {
                runningTaskList.remove(sdkRequestType);
            }
        }

        /**
         * Runs on the main thread in place of onPostExecute once the task is cancelled. The same
         * identity check protects a replacement task's entry.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (sdkRequestType != null && runningTaskList != null && runningTaskList.get(sdkRequestType) == this) {
                runningTaskList.remove(sdkRequestType);
            }
        }

        // Used for forced close on Connection (for minimized cases pause/resume)
        public void closeCurrentConnection() {
            // Cancelling the OkHttp call makes a blocking execute or body read in doInBackground
            // fail with IOException, so the worker stops waiting on the network. An already
            // cancelled call is left alone.
            if (mCall != null && !mCall.isCanceled()) {
                mCall.cancel();
            }
        }

        /**
         * Returns the same type name that doInBackground passes as the last argument to the
         * connection builders.
         */
        public String getRequestTag() {
            return sdkRequestType.name();
        }
    }


    // ***************************************************************************************************************

    /**
     * Loads Gif Drawable- if image file exist loads directly from storage, downloads to storage first time otherwise.
      */
    @TargetApi(11)
    public void loadGifImage(Context context, Uri imageUri, String tag, GifDrawableCallback drawadbleCb) {

        // Same replace-by-key steps as startServerConnection, keyed by the caller's tag instead of
        // the request type. A failure while stopping the old task is logged and the new load still
        // starts.
        try {
            if (mGifLoadingTasks.containsKey(tag) && mGifLoadingTasks.get(tag) != null) {
                GifAsyncTaskLoader asyncTask = mGifLoadingTasks.get(tag);
                if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    asyncTask.cancel(true);
                    asyncTask.closeCurrentConnection();
                } else {
                    mGifLoadingTasks.remove(tag);
                }
            }

        } catch (Exception e) {
            SDKLogger.printErrorLog(
                    TAG,
                    new StringBuilder().append(" \n ")
                            .append("Unable to finish gif image loading task asyncTask !")
                            .append(" \n\n ").append(e.getMessage())
                            .toString()
            );
        }

        GifAsyncTaskLoader requestAsyncTask = new GifAsyncTaskLoader(context,
                imageUri, tag, drawadbleCb);

        // Stored before execution so cancelGifLoadingRequest can reach the task at once.
        mGifLoadingTasks.put(tag, requestAsyncTask);

        // Runs on the thread pool from Honeycomb on, so GIF loads do not queue behind request
        // tasks on the serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // < 3.0;
            requestAsyncTask.execute();
        } else { // >=3.0 - execute in thread pool
            requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Cancel Specific Gif image loading AsyncTask if is running.
     */
    public void cancelGifLoadingRequest(String tag) {

        // Stops an unfinished load, and its connection, without removing the entry. The entry is
        // replaced or removed only by a later loadGifImage with the same tag.
        if (mGifLoadingTasks.containsKey(tag) && mGifLoadingTasks.get(tag) != null && mGifLoadingTasks.get(tag).getStatus() != AsyncTask.Status.FINISHED) {
            mGifLoadingTasks.get(tag).cancel(true);
            mGifLoadingTasks.get(tag).closeCurrentConnection();
        }
    }

    /**
     * Extends from base Connection, and defines a gif  loading Asynctask
     *
     */
    class GifAsyncTaskLoader extends AsyncTask<Void, Void, GifDrawable> {

        /**
         * A pending update is kept as "<cached file name>_" plus this name in the same folder, and
         * is swapped in on the next load of that GIF.
         */
        private static final String NEW_ANIMATION_TEMP_NAME = "temp_GifAnim.gif";
        private GifDrawableCallback mGifDrawableCallback;
        private Uri mUri;
        private Context mContext;

        // Used for forced close on Connection (for minimized cases pause/resume)
        private Call mCall;

        /**
         * Set in the network and local-file branches, and read by the background refresh thread
         * after doInBackground returns.
         */
        private File myAnimFile; // the saved gif in file system
        private String mTag;
        /**
         * Extends from base Connection, and defines the gif load Asynctask
         *
         */
        public GifAsyncTaskLoader(Context context, Uri imageUri, String tag,GifDrawableCallback drawadbleCb) {
            this.mUri = imageUri;
            this.mGifDrawableCallback = drawadbleCb;
            this.mContext = context;
            this.mTag = tag;
        }

        @Override
        protected GifDrawable doInBackground(Void... params) {
            GifDrawable mGifDrawable = null;
            // A null URI, an early cancel or an unhandled URI kind leaves the drawable null.
            // onPostExecute still passes that null to the callback.
            if (!isCancelled() && mUri != null) {

                if (UriUtil.isNetworkUri(mUri)) {
                    final String url = mUri.toString();
                    // Only URLs containing ".gif" or ".GIF" anywhere in the text are handled;
                    // other network URLs yield null.
                    if (url != null && url.contains(".gif")
                            || url != null && url.contains(".GIF")) { // for now support only gif type
                        int index = url.lastIndexOf("/");
                        String filename = url.substring(index + 1, url.length()); // only the file name..
                        // Null when external storage is not mounted. In that case nothing is
                        // downloaded and the callback gets null.
                        File filePath = getSDfoldersPath();
                        if (filePath != null) {
                            myAnimFile = new File(filePath, filename);

                            // if the animation was already loaded once and saved in files.
                            if (myAnimFile.exists() && myAnimFile.length() > 0) {

                                // we load from memory right away and also trigger a thread to deal with server overrides
                                final File tempAnimFile = new File(filePath, myAnimFile.getName() + "_" + NEW_ANIMATION_TEMP_NAME);

                                // just incase the base app somehow crashed before..
                                if (tempAnimFile != null && tempAnimFile.exists()) {

                                    // A temp file left by an earlier refresh replaces the cached
                                    // file before decoding, so the updated animation shows on this
                                    // load.
                                    myAnimFile.delete(); // we dont care if the same name is overridden..
                                    tempAnimFile.renameTo(myAnimFile);
                                }

                                try {
                                    // If decoding fails, the cached file is deleted. The exists
                                    // check below is then false, so the same call falls into the
                                    // first-time download branch and fetches the GIF again.
                                    mGifDrawable = new GifDrawable(myAnimFile);
                                } catch (IOException e) {
                                    // Delete possible corupted file!
                                    if (myAnimFile != null && myAnimFile.exists()) {
                                        myAnimFile.delete();
                                    }
                                    SDKLogger.printErrorLog(new StringBuilder().append(" \n ")
                                            .append("Unable to create GidDrawable ! :")
                                            .append(" \n\n").append(e.getMessage())
                                            .toString());
                                }
                            }

                            if (isCancelled())
                                return mGifDrawable;
                            // A cached file reaches here whether or not it decoded. A zero-length
                            // file is not decoded, so null is returned, but it still triggers a
                            // refresh.
                            if (myAnimFile.exists()) {

                                // Create separate file to check for updates of gif image by same url &
                                // byte size
                                // If exist newer animation , we override the original animation file for
                                // the NEXT TIME the app opens.
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {

                                        File tempAnimFile = new File(getSDfoldersPath(),
                                                myAnimFile.getName() + "_" + NEW_ANIMATION_TEMP_NAME);

                                        // Only one such temp animation per gif at a time.. if one waiting already it must be stale and we delete it.
                                        if (tempAnimFile.exists()) {
                                            tempAnimFile.delete(); // delete stale file that was not cought and overriden.
                                        }

                                        InputStream in = null;

                                        try {
                                            mCall = getImageStream(url, mTag);
                                            // The body stream is taken before the success check so
                                            // the finally block below closes it on every path.
                                            final Response response = mCall.execute();
                                            in = response.body().byteStream();

                                            if (!response.isSuccessful() || in == null) {
                                                return;
                                            }

                                            // Check if can get the file size from the server
                                            // and it is differ from original downloaded size
                                            long savedFileLength = myAnimFile.length();
                                            // -1 marks a missing or unparseable size header and
                                            // disables the update, since sizes are the only
                                            // comparison made.
                                            long newFilesizeServer = -1;

                                            String fileSizeHeader = response.header("content-length");
                                            if (fileSizeHeader != null) {
                                                try {
                                                    newFilesizeServer = Long
                                                            .parseLong(fileSizeHeader);
                                                } catch (NumberFormatException e) {
                                                    newFilesizeServer = -1;
                                                }
                                            }

                                            // A zero-length cached file differs from any positive
                                            // server size, so it is always refreshed when the
                                            // header is present.
                                            if ((newFilesizeServer != -1 && newFilesizeServer != savedFileLength)) {
                                                tempAnimFile.createNewFile();
                                                loadImageAndSaveToSd(in, tempAnimFile);
                                            }
                                        } catch (IOException e) {
                                            SDKLogger.printErrorLog(" \n "
                                                    + "Failed to load gif image for the server ! :"
                                                    + " \n\n");
                                        } finally {
                                            if (in != null) {
                                                try {
                                                    in.close();
                                                } catch (IOException e) {
                                                    // do nothing.
                                                }
                                            }
                                        }
                                        return;
                                    }
                                });

                                // Runs at minimum priority on its own thread. Setting mCall here
                                // lets closeCurrentConnection cancel this refresh even after the
                                // task has finished.
                                thread.setPriority(Thread.MIN_PRIORITY);
                                thread.start();
                            } else { // we load for the first time and save it to disk.

                                InputStream in = null;
                                try {

                                    // First load: the file is created only after a successful
                                    // response, written from the body, then decoded right away.
                                    mCall = getImageStream(url, mTag);
                                    Response response = mCall.execute();

                                    in = response.body().byteStream();

                                    if (response.isSuccessful() && in != null) {
                                        myAnimFile.createNewFile();
                                        loadImageAndSaveToSd(in, myAnimFile);

                                        // If the copy failed, loadImageAndSaveToSd has already
                                        // deleted the file, so this check fails and null is
                                        // returned. A later load will try the download again.
                                        if (myAnimFile.exists() && myAnimFile.length() > 0) {
                                            try {
                                                mGifDrawable = new GifDrawable(myAnimFile);
                                            } catch (IOException e) {
                                                // Delete possible corupted file!
                                                if (myAnimFile != null && myAnimFile.exists()) {
                                                    // Deleting an undecodable download means the next
                                                    // load fetches it fresh rather than reusing the bad
                                                    // cache.
                                                    myAnimFile.delete();
                                                }
                                                SDKLogger.printErrorLog(new StringBuilder()
                                                        .append(" \n ")
                                                        .append("Unable to create GidDrawable ! :")
                                                        .append(" \n\n").append(e.getMessage())
                                                        .toString());
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    SDKLogger.printErrorLog(" \n "
                                            + "Failed to load gif image for the server ! :"
                                            + " \n\n");
                                } finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (IOException e) {
                                            // do nothing.
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (UriUtil.isLocalAssetUri(mUri)) {
                    if (isCancelled())
                        return null;
                    else {
                        try {
                            // Only the URI's last path segment is used as the asset name, so the
                            // asset is looked up at the root of the assets folder.
                            InputStream inputStream = mContext.getAssets().open(mUri.getLastPathSegment());
                            mGifDrawable = new GifDrawable(inputStream);
                        } catch (IOException e) {
                            SDKLogger.printErrorLog(new StringBuilder().append(" \n ")
                                    .append("Unable to create GidDrawable ! :")
                                    .append(" \n\n").append(e.getMessage())
                                    .toString());
                        }
                    }
                } else if (UriUtil.isLocalResourceUri(mUri)) {
                    if (isCancelled())
                        return null;
                    else {
                        int id;
                        try {
                            // The last path segment must be the numeric resource id. The
                            // IOException catch covers only GifDrawable's decoding.
                            id = Integer.valueOf(mUri.getLastPathSegment());
                            mGifDrawable = new GifDrawable(mContext.getResources(), id);
                        } catch (IOException e) {
                            SDKLogger.printErrorLog(new StringBuilder().append(" \n ")
                                    .append("Unable to create GidDrawable ! :")
                                    .append(" \n\n").append(e.getMessage())
                                    .toString());
                        }
                    }
                } else if (UriUtil.isLocalFileUri(mUri)) {
                    if (isCancelled())
                        return null;
                    else {
                        // Only a non-empty file is decoded. Unlike a cached network file, it is
                        // not deleted when decoding fails.
                        myAnimFile = new File(mUri.getPath());
                        if (myAnimFile.exists() && myAnimFile.length() > 0) {
                            try {
                                mGifDrawable = new GifDrawable(myAnimFile);
                            } catch (IOException e) {
                                SDKLogger.printErrorLog(new StringBuilder().append(" \n ")
                                        .append("Unable to create GidDrawable ! :")
                                        .append(" \n\n").append(e.getMessage())
                                        .toString());
                            }
                        }
                    }
                }
            }

            return mGifDrawable;
        }

        /**
         * Copies the stream into savedFile in 4096-byte chunks; for example, 10000 bytes are read
         * as 4096, 4096 and 1808. This method always closes the input stream, so callers hand it
         * over. On an IOException the partial file is deleted.
         */
        public void loadImageAndSaveToSd(InputStream inputStream, File savedFile) {

            try {

                FileOutputStream fOutput = new FileOutputStream(savedFile);

                byte[] data = new byte[4096];

                int count;

                try {
                    // read returns -1 only at end of stream, which ends the loop.
                    while ((count = inputStream.read(data, 0, data.length)) >= 0) {

                        fOutput.write(data, 0, count);

                    }

                } finally {
                    // Closes the output file even when a read or write fails. A partial file is
                    // deleted below.
                    fOutput.close();

                }

            } catch (IOException e) {
                SDKLogger.printErrorLog(new StringBuilder().append(" \n ")
                        .append("Failed to read Gif image input stream !:")
                        .append(" \n\n").append(e.getMessage())
                        .toString());
                // Removing the partial file stops the size check and the cache from treating it as
                // a complete GIF.
                savedFile.delete();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // do nothing.
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(GifDrawable gifDrawable) {
            super.onPostExecute(gifDrawable);

            // A null drawable is passed on too, so callers must handle a failed load. Unlike
            // RequestAsyncTask, this task does not remove its entry from mGifLoadingTasks.
            if (mGifDrawableCallback != null && !isCancelled()) {
                mGifDrawableCallback.onGifDrawableLoaded(gifDrawable);
            }
        }

        @Override
        protected void onCancelled() {
            // Only calls the base method, so the cancelled task's map entry stays until its tag is
            // reused.
            super.onCancelled();
        }

        // Used for forced close on Connection (for minimized cases pause/resume)
        public void closeCurrentConnection() {
            // Cancels whichever call was set last, either the first download in doInBackground or
            // the background refresh.
            if (mCall != null && !mCall.isCanceled()) {
                mCall.cancel();
            }
        }

        /**
         * Returns the app-specific external folder "KsdkTemp", creating it if missing. It falls
         * back to a folder of the same name on shared external storage when getExternalFilesDir
         * gives null. It returns null when external storage is not mounted.
         */
        private File getSDfoldersPath() {

            File filePath = null;
            // Save the file to SDCard , create folder if the user has SDCard.
            String state = Environment.getExternalStorageState();
            // check if the device has sdcard with write access
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                // access app specific folder
                if (mContext != null) {
                    filePath = mContext.getExternalFilesDir("KsdkTemp");
                    if (filePath != null && !filePath.exists()) {
                        filePath.mkdirs();
                    }
                }

                // Fallback to the shared external storage folder
                if (filePath == null) {

                    String savePath = Environment.getExternalStorageDirectory()
                            + File.separator + "KsdkTemp";
                    filePath = new File(savePath);
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                }
            }

            return filePath;
        }
    }
}
