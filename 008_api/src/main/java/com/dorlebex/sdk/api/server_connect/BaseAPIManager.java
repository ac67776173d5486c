/*
 * Runs SDK server requests on AsyncTask background threads, retries failed attempts, and turns
 * each response body into a ResultData chosen by request type. startServerConnection creates a
 * RequestAsyncTask and records it in runningTaskList under its SdkRequestType, so the map tracks
 * at most one task per type; with bOnlyOne it first cancels an unfinished task of that type and
 * aborts its HTTP call. doInBackground sends a POST or GET through the BaseConnectionClient
 * helpers and reads the body into a string. It passes that string to parseWebServiceResponce, and
 * onPostExecute then calls onServerResult or onFailed on the main thread. The starter and cancel
 * methods and the task's onPostExecute and onCancelled callbacks all read and remove entries in
 * the same map.
 */
package com.dorlebex.sdk.api.server_connect;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.assets_handling.SoundAssetsUtils;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
class BaseAPIManager extends BaseConnectionClient {

    private static final String TAG = BaseAPIManager.class.getSimpleName();

    /**
     * Latest task started for each request type; an entry is removed when its own task finishes or
     * is cancelled, or all at once by cancelAllRunningRequests.
     */
    private HashMap<SdkRequestType, RequestAsyncTask> runningTaskList = new HashMap<>();

    /**
     * Starts a request in the background, optionally cancelling a previous request of the same type
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void startServerConnection(Context context, CONNECTION_TYPE connectionRestType, SdkRequestType requestType,
            ContentValues contentValues, int numOfReconnecsOnFail, ApiResultCallback<?> resultCallback, boolean developerLogging, boolean bOnlyOne) {

        try {
            // Without bOnlyOne an older task of the same type keeps running, but its map entry is
            // still replaced by the new task below.
            if (bOnlyOne) {
                if (runningTaskList.containsKey(requestType) && runningTaskList.get(requestType) != null) {

                    RequestAsyncTask temp = runningTaskList.get(requestType);
                    // cancel(true) interrupts the worker thread, and closeCurrentConnection aborts
                    // a blocking HTTP call, so the old task stops waiting on the network as well
                    // as on its retry sleep.
                    if (temp.getStatus() != AsyncTask.Status.FINISHED) {
                        temp.cancel(true);
                        temp.closeCurrentConnection();

                    } else {
                        // A finished task's entry is dropped here; an unfinished one is left for
                        // the put below to overwrite.
                        runningTaskList.remove(requestType);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while cancelling is only logged; the new request is still created and
            // started.
            SDKLogger.printErrorLog(TAG, " \n Unable to finish Running Request asyncTask ! \n\n " + e.getMessage());
        }

        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(context, connectionRestType, requestType, contentValues, numOfReconnecsOnFail, resultCallback, developerLogging);
        // Replacing the entry means the cancelled older task later sees a different task in the
        // map and leaves this entry alone in onCancelled.
        runningTaskList.put(requestType, requestAsyncTask);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            requestAsyncTask.execute();

        } else {
            // From Honeycomb on, plain execute() runs AsyncTasks one at a time on a serial
            // executor, so the thread pool executor is used to let requests of different types run
            // in parallel.
            requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Cancel all running requests
     */
    public void cancelAllRunningRequests() {
        // Only PENDING or RUNNING tasks are cancelled; FINISHED ones are just dropped by the clear
        // below.
        for (Map.Entry<SdkRequestType, RequestAsyncTask> tempTask : runningTaskList.entrySet()) {

            RequestAsyncTask temp = tempTask.getValue();
            if (temp != null && (temp.getStatus() == AsyncTask.Status.RUNNING || temp.getStatus() == AsyncTask.Status.PENDING)) {
                temp.cancel(true);
                temp.closeCurrentConnection();

            }
        }

        // After the clear, the cancelled tasks' onCancelled finds no matching entry and removes
        // nothing, so a request started after this call keeps its entry.
        runningTaskList.clear();
    }

    /**
     * Async task to run requests at the background
     */

    class RequestAsyncTask extends AsyncTask<Void, Void, ResultData<?>> {

        private SdkRequestType sdkRequestType;
        private ContentValues mContentValues;
        private ApiResultCallback<?> mResultCallback;
        /**
         * The constructor always overwrites this POST default with the caller's connection type.
         */
        private CONNECTION_TYPE restRequestType = CONNECTION_TYPE.POST;
        /**
         * Number of retries after the first attempt, so the request is sent up to this value plus
         * one times.
         */
        private int numOfReconnectionsOnFail = 0;
        private Context mContext;
        private boolean mDeveloperLogging = false;
        /**
         * Holds the call of the current attempt so closeCurrentConnection, called from another
         * thread, can abort it.
         */
        private Call mCall;

        public RequestAsyncTask(Context context, CONNECTION_TYPE connectionRestType, SdkRequestType sdkRequestType, ContentValues contentValues, int recconectionTimes,
                ApiResultCallback<?> resultCallback, boolean developerLogging) {

            this.mContext = context;
            this.restRequestType = connectionRestType;
            this.sdkRequestType = sdkRequestType;
            this.mContentValues = contentValues;
            this.mResultCallback = resultCallback;
            this.restRequestType = connectionRestType;
            this.numOfReconnectionsOnFail = recconectionTimes;
            this.mDeveloperLogging = developerLogging;
        }

        @Override
        protected ResultData<?> doInBackground(Void... params) {
            String dataResponce = null;
            ResultData<?> webServiceResult = null;
            // Attempt counter, incremented before each attempt so it is 1-based when used to
            // compute the retry delay.
            int mReconnectionTries = 0;
            if (!isCancelled()) {

                Response response = null;
                // With numOfReconnectionsOnFail = 2 the loop makes attempts 1, 2 and 3 and stops
                // when the counter reaches 3, unless a success or cancellation breaks out earlier.
                while (mReconnectionTries <= numOfReconnectionsOnFail) {
                    mReconnectionTries++;
                    if (isCancelled()) {
                        break;
                    }
                    try {
                        // POST requests always go to MAIN_SERVER_URL, with the request type name
                        // passed along to the connection helper.
                        if (restRequestType == CONNECTION_TYPE.POST) {
                            SDKLogger.printPostRequestDebugLog(MAIN_SERVER_URL, mContentValues, sdkRequestType.name());

                            mCall = makePostConnection(MAIN_SERVER_URL, mContentValues, sdkRequestType.name());
                            if (mCall != null) {
                                response = mCall.execute();
                            }
                        } else {

                            // For GET, the three SDK setup types go to SDK_API_URL with a path
                            // taken from the content values; every other type goes to
                            // MAIN_SERVER_URL.
                            switch (sdkRequestType) {
                                case VALIDATE_SDK:
                                case GET_SDK_RESOURCES:
                                case GET_STYLE:
                                    String getUrl = SDK_API_URL;
                                    // If no content values were given, the bare SDK_API_URL is
                                    // requested.
                                    if (mContentValues != null) {
                                        getUrl += mContentValues.getAsString("method_name");
                                    }
                                    SDKLogger.printGetRequestDebugLog(getUrl, mContentValues, sdkRequestType.name());
                                    mCall = makeGetConnection(getUrl, mContentValues, sdkRequestType.name());
                                    break;
                                default:
                                    SDKLogger.printGetRequestDebugLog(MAIN_SERVER_URL, mContentValues, sdkRequestType.name());
                                    mCall = makeGetConnection(MAIN_SERVER_URL, mContentValues, sdkRequestType.name());
                                    break;
                            }

                            if (mCall != null) {
                                response = mCall.execute();
                            }
                        }

                    } catch (Exception e) {

                        if (sdkRequestType != null) {

                            SDKLogger.printErrorLog(" \n IO Exception On [" + sdkRequestType.name() + "] request! \n" + e.getMessage());
                        }
                    }

                    if (response != null) {
                        // Checked after the call returns so a request cancelled mid-flight does
                        // not read its body.
                        if (isCancelled()) {
                            break;
                        }
                        if (response.isSuccessful()) {
                            try {
                                SDKLogger.printDebbugLog(" \n Successful connection ! , Code :  " + response.code());
                                BufferedInputStream bufferedStream = new BufferedInputStream(response.body().byteStream());
                                // The task itself is handed to the stream reader together with the
                                // buffered body stream.
                                dataResponce = StreamToStringConverter.readStream(bufferedStream, this, true);

                                response.body().close();
                                // Only a fully read body ends the retry loop; a read failure falls
                                // through to the delay and tries again.
                                break;
                            } catch (Exception e1) {
                                SDKLogger.printErrorLog(" \n Unable to convertByte Stream to String! : \n\n" + e1.getMessage());
                            }
                        } else {
                            // A non-2xx response is logged, and the request is retried if attempts
                            // remain.
                            SDKLogger.printErrorLog(" \n Server connectivity Error!  Code : " + response.code());
                        }
                    }
                    // Adding delay between reconnections intervals (mili-seconds)
                    try {

                        if (!isCancelled()) {
                            // Delay grows linearly at 600 ms times the attempt number: 600, 1200,
                            // 1800 ms. It is also taken after the last failed attempt, so zero
                            // retries still waits 600 ms before giving up.
                            Thread.sleep(300 * mReconnectionTries * 2);
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        // cancel(true) interrupts this sleep, and the resulting
                        // InterruptedException ends the retries.
                        break;
                    }
                }
            }
            if (sdkRequestType != null) {
                SDKLogger.printResponse(dataResponce, sdkRequestType.name());
            }

            if (isCancelled()) {
                // For a cancelled task AsyncTask calls onCancelled instead of onPostExecute, so
                // this null is not delivered to the callback.
                return null;
            }

            if (dataResponce != null) {
                if (!isCancelled()) {
                    if (mContext != null) {
                        try {
                            // A parse exception is logged and leaves the result null, which
                            // onPostExecute reports as onFailed.
                            webServiceResult = parseWebServiceResponce(mContext, sdkRequestType, dataResponce, mDeveloperLogging);
                        } catch (Exception e) {
                            SDKLogger.printErrorLog(TAG, "Error when trying to parse service response: " + e.getMessage());
                        }

                    }
                }
                return webServiceResult;
            } else {
                // All attempts failed or produced no body, so the callback will receive onFailed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResultData<?> result) {

            if (!isCancelled()) {
                // A null result covers network failure, parse errors and request types the parser
                // has no case for.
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

            // The entry is removed only if it still points to this task, so a newer task of the
            // same type started meanwhile stays tracked.
            if (runningTaskList.get(sdkRequestType) == this) {
                runningTaskList.remove(sdkRequestType);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Removal uses the same identity check as onPostExecute, keeping the entry of a
            // replacement task intact.
            if (sdkRequestType != null && runningTaskList != null && runningTaskList.get(sdkRequestType) == this) {
                runningTaskList.remove(sdkRequestType);
            }
        }

        /**
         * Close an already existed connection
         */
        public void closeCurrentConnection() {

            // Cancelling the OkHttp call makes a blocked execute() in doInBackground throw, which
            // ends that attempt.
            if (mCall != null && !mCall.isCanceled()) {
                mCall.cancel();
            }
        }

        public String getRequestTag() {

            return sdkRequestType.name();
        }

    }

    /**
     * Server Responce parser
     *
     * @param context         - Application Context
     * @param sdkRequestType- request Type
     * @param dataResponce    - data responce string
     * @return ResultData
     */
    private ResultData<?> parseWebServiceResponce(Context context, SdkRequestType sdkRequestType, String dataResponce, boolean developerLogging) {
        // Stays null for any request type not handled below, or when context or type is null,
        // which leads to onFailed.
        ResultData<?> ParsedResponce = null;
        if (sdkRequestType != null && context != null) {

            switch (sdkRequestType) {
                // Content results carry decoded data only; no ResponseStatus is set on them.
                case LOAD_SDK_CONTENT:

                    ContentData contentData = new ContentData();
                    contentData.decodeResponse(dataResponce);
                    ResultData<ContentData> result = new ResultData<ContentData>();
                    result.setData(contentData);
                    ParsedResponce = result;
                    if (developerLogging) {

                        if (contentData.getContentDataItems() == null) {
                            Log.d("[DORLEBEX SDK]", "Error : Unable to get FeedView data!");
                        } else if (contentData.getContentDataItems().isEmpty()) {
                            Log.d("[DORLEBEX SDK]", "Error : FeedView data list is Empty !");
                        } else {
                            // The whole item list is concatenated into this message, not its size.
                            Log.d("[DORLEBEX SDK]", "Success : Received " + contentData.getContentDataItems() + "FeedView data items!");
                        }
                    }
                    break;
                // A response whose status reports failure still returns a non-null ResultData with
                // that status and no data, so the caller gets onServerResult rather than onFailed.
                case VALIDATE_SDK:
                    try {

                        ResponseStatus responseStatus = new ResponseStatus(dataResponce);
                        ResultData<PropertiesObj> resultFirstSync = new ResultData<PropertiesObj>();
                        resultFirstSync.setResponseStatus(responseStatus);
                        if (responseStatus.getIsSuccessful()) {

                            JSONObject jsonData = new JSONObject(dataResponce);
                            // optJSONObject yields null when "data" is missing or not an object.
                            PropertiesObj dataArrayList = new PropertiesObj(jsonData.optJSONObject("data"));
                            resultFirstSync.setData(dataArrayList);
                        }
                        return resultFirstSync;
                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error when trying to parse validate SDK: " + e.getMessage());
                    }
                    // Reached only after an exception; the break leads to a null return and
                    // onFailed.
                    break;
                // Each of the three asset groups is downloaded only while its SharedPreferences
                // flag is absent, and the flag is written only when the whole group succeeds, so a
                // partly failed group is fetched again on the next call.
                case GET_SDK_RESOURCES:
                    try {

                        ResponseStatus responseStatus = new ResponseStatus(dataResponce);
                        ResultData<Boolean> resultBatch = new ResultData<Boolean>();
                        resultBatch.setResponseStatus(responseStatus);
                        if (responseStatus.getIsSuccessful()) {

                            SDKLogger.printDebbugLog(TAG, ">>>>Get SDK assets");

                            // Start as true so a group skipped because it was already synced
                            // counts as successful in the combined result.
                            boolean imageAssetsSynced = true;
                            boolean reasonIconsAssetsSynced = true;
                            boolean soundsAssetsSynced = true;

                            String assetsResourcesVersionSharedPreferencesData = SharedPreferencesUtils.loadSharedPreferencesData(context,
                                    "IMAGE_ASSETS_SYNCED_FLAG");

                            if (assetsResourcesVersionSharedPreferencesData == null) {
                                SDKLogger.printDebbugLog(TAG, ">>>>Downloading image assets");

                                imageAssetsSynced = ImageAssetsUtils.parseAssets(context, dataResponce);

                                if(imageAssetsSynced) {

                                    SDKLogger.printDebbugLog(TAG, ">>>>All image assets downloaded");

                                    // The stored value is the key string itself; only its presence
                                    // is checked by the null test above.
                                    SharedPreferencesUtils.saveSharedPreferencesData(context, "IMAGE_ASSETS_SYNCED_FLAG",
                                            "IMAGE_ASSETS_SYNCED_FLAG");

                                } else {

                                    SDKLogger.printDebbugLog(TAG, ">>>>Not all image assets downloaded");

                                }
                            } else {
                                SDKLogger.printDebbugLog(TAG, ">>>>Image assets already downloaded");
                            }

                            String assetsReasonIconsResourcesVersionSharedPreferencesData = SharedPreferencesUtils
                                    .loadSharedPreferencesData(context, "PARENTAL_LOCK_ASSETS_SYNCED_FLAG");

                            if (assetsReasonIconsResourcesVersionSharedPreferencesData == null) {
                                SDKLogger.printDebbugLog(TAG, ">>>>Downloading parental lock assets");

                                reasonIconsAssetsSynced = ImageAssetsUtils.parseLockIcons(context, dataResponce);

                                if (reasonIconsAssetsSynced) {

                                    SDKLogger.printDebbugLog(TAG, ">>>>All parental lock assets downloaded");

                                    SharedPreferencesUtils.saveSharedPreferencesData(context, "PARENTAL_LOCK_ASSETS_SYNCED_FLAG",
                                            "PARENTAL_LOCK_ASSETS_SYNCED_FLAG");

                                } else {

                                    SDKLogger.printDebbugLog(TAG, ">>>>Not all parental lock assets downloaded");
                                }
                            } else {
                                SDKLogger.printDebbugLog(TAG, ">>>>Parental lock assets already downloaded");
                            }

                            String soundsAssetsSyncedVersionSharedPreferencesData = SharedPreferencesUtils
                                    .loadSharedPreferencesData(context, "SOUND_ASSETS_SYNCED_FLAG");

                            if (soundsAssetsSyncedVersionSharedPreferencesData == null) {
                                SDKLogger.printDebbugLog(TAG, ">>>>Downloading sound assets");

                                soundsAssetsSynced = SoundAssetsUtils.parseSounds(context, dataResponce);

                                if (soundsAssetsSynced) {

                                    SDKLogger.printDebbugLog(TAG, ">>>>All sound assets downloaded");

                                    SharedPreferencesUtils.saveSharedPreferencesData(context, "SOUND_ASSETS_SYNCED_FLAG",
                                            "SOUND_ASSETS_SYNCED_FLAG");

                                } else {

                                    SDKLogger.printDebbugLog(TAG, ">>>>Not all sound assets downloaded");

                                }
                            } else {

                                SDKLogger.printDebbugLog(TAG, ">>>>Sound assets already downloaded");
                            }

                            // True only when all three groups are synced; for example, images
                            // already flagged, lock icons failing and sounds succeeding give
                            // false.
                            resultBatch.setData(imageAssetsSynced && reasonIconsAssetsSynced && soundsAssetsSynced);
                        }
                        return resultBatch;
                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error when trying to parse get SDK resources: " + e.getMessage());
                    }

                    break;
                // Unlike the resources case, style assets have no stored flag and are parsed and
                // saved on every successful response.
                case GET_STYLE:
                    try {

                        ResponseStatus responseStatus = new ResponseStatus(dataResponce);
                        ResultData<Boolean> resultAssets = new ResultData<Boolean>();
                        resultAssets.setResponseStatus(responseStatus);

                        if (responseStatus.getIsSuccessful()) {

                            boolean assetsSynced = AssetUtil.parseAndSaveAssets(context, dataResponce);

                            resultAssets.setData(assetsSynced);
                        }
                        return resultAssets;
                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error when trying to parse get style: " + e.getMessage());
                    }
                    // Reached only after an exception, giving a null result and onFailed.
                    break;

            }
        }
        return ParsedResponce;
    }

    /**
     * Cancel a request
     */
    public void cancelRequest(SdkRequestType requestType) {

        // The entry is not removed here; the task's onCancelled removes it later if the entry
        // still points to that task.
        if (runningTaskList.containsKey(requestType) && runningTaskList.get(requestType) != null && runningTaskList.get(requestType).getStatus() != AsyncTask.Status.FINISHED) {

            runningTaskList.get(requestType).cancel(true);
            runningTaskList.get(requestType).closeCurrentConnection();

        }
    }
}
