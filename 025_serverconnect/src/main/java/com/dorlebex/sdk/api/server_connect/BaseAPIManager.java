/*
 * Runs SDK server requests and button-style file downloads on background AsyncTasks, and keeps the
 * latest task per request type or per tag so that it can be replaced or cancelled.
 * startServerConnection builds a RequestAsyncTask. That task retries a POST or GET through
 * BaseConnectionClient, reads the body into a string and passes it to parseWebServiceResponce,
 * which builds a ResultData according to the request type. onPostExecute then reports
 * onServerResult or onFailed to the callback. loadButtonStyle uses the same replace-then-start
 * pattern with StyleAsyncTaskLoader, which downloads a style file into inner storage and hands a
 * File to its callback.
 */
package com.dorlebex.sdk.api.server_connect;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dorlebex.events.DeviceUtils;
import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.assets_handling.SoundAssetsUtils;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The NewApi lint check is silenced because executeOnExecutor and THREAD_POOL_EXECUTOR need API
 * 11, and every use of them sits behind an SDK_INT check.
 */
@SuppressLint("NewApi")
class BaseAPIManager extends BaseConnectionClient {

    private static final String TAG = BaseAPIManager.class.getSimpleName();

    /**
     * Holds the most recently started task for each request type. Request tasks remove their own
     * entry when they finish or are cancelled, but only while the entry still points at them, so a
     * newer task stored under the same type is never dropped by an older one.
     */
    private HashMap<SdkRequestType, RequestAsyncTask> runningTaskList = new HashMap<SdkRequestType, RequestAsyncTask>();

    /**
     * Holds the style loader most recently started for each tag. Loaders never remove themselves,
     * so a finished loader stays here until its tag is loaded again.
     */
    private HashMap<String, StyleAsyncTaskLoader> mStyleLoadingTasks = new HashMap<String, StyleAsyncTaskLoader>();


    /**
     * With removeOldTag set, an unfinished task of the same type is cancelled and its HTTP call
     * aborted before the new one starts. Without it, the old task keeps running and the put below
     * only replaces its map entry, so both callbacks can fire. Any exception during cancellation
     * is logged and does not stop the new request.
     */
    @TargetApi(11)
    protected void startServerConnection(
            Context context,
            CONNECTION_TYPE restRequestType,
            SdkRequestType sdkRequestType,
            ContentValues contentValues,
            int numOfReconnecsOnFail,
            ApiResultCallback<?> resultCallback,
            boolean developerLogging,
            boolean removeOldTag) {

        try {

            if (removeOldTag) {
                if (this.runningTaskList.containsKey(sdkRequestType)
                        && this.runningTaskList.get(sdkRequestType) != null) {
                    RequestAsyncTask previouseTask = this.runningTaskList.get(sdkRequestType);
                    // A task that is still pending or running is interrupted and its OkHttp call
                    // is cancelled. This makes a blocking execute() in that task's background
                    // thread return at once instead of waiting for the server.
                    if (!(previouseTask.getStatus() == AsyncTask.Status.FINISHED)) {
                        previouseTask.cancel(true);
                        previouseTask.closeCurrentConnection();
                    } else {
                        // A finished task only needs its entry cleared; the put below would
                        // overwrite it anyway.
                        this.runningTaskList.remove(sdkRequestType);
                    }
                }
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, " \n Unable to finish Running Request asyncTask ! \n\n " + e.getMessage());
        }

        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(
                context,
                restRequestType,
                sdkRequestType,
                contentValues,
                numOfReconnecsOnFail,
                resultCallback,
                developerLogging);

        this.runningTaskList.put(sdkRequestType, requestAsyncTask);
        // Before API 11 plain execute() already runs tasks in parallel. From API 11 the default
        // executor is serial, so the thread pool is chosen to keep requests of different types
        // from queuing behind each other.
        if (Build.VERSION.SDK_INT < 11) {
            requestAsyncTask.execute();
        } else {
            requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Cancels every pending or running request and then clears the whole map. Each cancelled
     * task's onCancelled later finds no entry of its own and leaves the map as it is.
     */
    public void cancelAllRunningRequests() {
        for (Map.Entry<SdkRequestType, RequestAsyncTask> iterable_element : this.runningTaskList.entrySet()) {
            RequestAsyncTask asyncTask = iterable_element.getValue();
            if (asyncTask != null && ((asyncTask.getStatus() == AsyncTask.Status.RUNNING)
                    || (asyncTask.getStatus() == AsyncTask.Status.PENDING))) {
                asyncTask.cancel(true);
                asyncTask.closeCurrentConnection();
            }
        }
        this.runningTaskList.clear();
    }

    /**
     * Turns a raw response body into a ResultData for the given request type. It returns null when
     * the type or context is null, when the type has no case, or when a VALIDATE_SDK or
     * GET_SDK_RESOURCES parse throws. A null result makes onPostExecute call onFailed.
     * LOAD_SDK_CONTENT has no local catch, so its exceptions reach the caller's catch in
     * doInBackground.
     */
    private ResultData<?> parseWebServiceResponce(
            Context context,
            SdkRequestType sdkRequestType,
            String dataResponce,
            boolean developerLogging) {

        ResultData<?> webServiceResult = null;

        if (sdkRequestType != null && context != null) {
            switch (sdkRequestType) {

                case LOAD_SDK_CONTENT:

                    // The result is returned whether or not decoding yields items; the developer
                    // log below only reports a null or empty item list.
                    ContentData piecesOfContent = new ContentData();
                    piecesOfContent.decodeResponse(dataResponce);
                    ResultData<ContentData> contentObj = new ResultData<ContentData>();
                    contentObj.setData(piecesOfContent);
                    webServiceResult = contentObj;

                    if (developerLogging) {
                        if (piecesOfContent.getContentDataItems() == null) {
                            Log.d("[:Dorlebex SDK:]", "Error : Unable to get FeedView data!");
                        } else if (piecesOfContent.getContentDataItems().isEmpty()) {
                            Log.d("[:Dorlebex SDK:]", "Error : FeedView data list is Empty !");
                        } else {
                            Log.d("[:Dorlebex SDK:]", "Success : Received " + piecesOfContent.getContentDataItems() + "FeedView data items!");
                        }
                    }

                    break;

                case VALIDATE_SDK:
                    try {
                        // The status is parsed from the whole body first, and the "data" object is
                        // read only when that status reports success. An unsuccessful validation
                        // still returns a non-null ResultData carrying just the status, so the
                        // callback receives onServerResult rather than onFailed.
                        ResponseStatus responseStatus = new ResponseStatus(dataResponce);
                        ResultData<PropertiesObj> validateSdkObj = new ResultData<>();
                        validateSdkObj.setResponseStatus(responseStatus);

                        if (responseStatus.getIsSuccessful()) {
                            JSONObject generalObj = new JSONObject(dataResponce);
                            PropertiesObj propertiesObj = new PropertiesObj(generalObj.optJSONObject("data"));
                            validateSdkObj.setData(propertiesObj);
                        }

                        webServiceResult = validateSdkObj;
                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error when trying to parse validate SDK: " + e.getMessage());
                    }
                    break;

                case GET_SDK_RESOURCES:
                    try {
                        SDKLogger.printDebbugLog(TAG, ">>>>dataResponce = \n" + dataResponce);
                        ResponseStatus responseStatus = new ResponseStatus(dataResponce);
                        ResultData<Boolean> getSdkResourcesObj = new ResultData<>();
                        getSdkResourcesObj.setResponseStatus(responseStatus);
                        // Images, parental-lock icons and sounds are synced one after another, and
                        // each group runs even if an earlier one failed. A group's preference flag
                        // is stored only when that group fully succeeds, and only its presence
                        // (non-null) is checked. For example, if images succeed and sounds fail,
                        // the data is false, and on the next call only the sounds are parsed
                        // again.
                        if (responseStatus.getIsSuccessful()) {
                            SDKLogger.printDebbugLog(TAG, ">>>>Get SDK assets");
                            boolean isImagesAssetsSynced;
                            String imageAssetsSyncedFlag = SharedPreferencesUtils.loadSharedPreferencesData(context, "IMAGE_ASSETS_SYNCED_FLAG");
                            if (imageAssetsSyncedFlag == null) {
                                SDKLogger.printDebbugLog(TAG, ">>>>Downloading image assets");
                                isImagesAssetsSynced = ImageAssetsUtils.parseAssets(context, dataResponce);
                                if (isImagesAssetsSynced) {
                                    SDKLogger.printDebbugLog(TAG, ">>>>All image assets downloaded");
                                    SharedPreferencesUtils.saveSharedPreferencesData(context, "IMAGE_ASSETS_SYNCED_FLAG", "IMAGE_ASSETS_SYNCED_FLAG");
                                } else {
                                    SDKLogger.printDebbugLog(TAG, ">>>>Not all image assets downloaded");
                                }
                            } else {
                                SDKLogger.printDebbugLog(TAG, ">>>>Image assets already downloaded");
                                isImagesAssetsSynced = true;
                            }

                            boolean isParentalLockAssetsSynced;
                            String parentalLockAssetsSyncedFlag = SharedPreferencesUtils.loadSharedPreferencesData(context, "PARENTAL_LOCK_ASSETS_SYNCED_FLAG");
                            if (parentalLockAssetsSyncedFlag == null) {
                                SDKLogger.printDebbugLog(TAG, ">>>>Downloading parental lock assets");
                                isParentalLockAssetsSynced = ImageAssetsUtils.parseLockIcons(context, dataResponce);
                                if (isParentalLockAssetsSynced) {
                                    SDKLogger.printDebbugLog(TAG, ">>>>All parental lock assets downloaded");
                                    SharedPreferencesUtils.saveSharedPreferencesData(context, "PARENTAL_LOCK_ASSETS_SYNCED_FLAG", "PARENTAL_LOCK_ASSETS_SYNCED_FLAG");
                                } else {
                                    SDKLogger.printDebbugLog(TAG, ">>>>Not all parental lock assets downloaded");
                                }
                            } else {
                                SDKLogger.printDebbugLog(TAG, ">>>>Parental lock assets already downloaded");
                                isParentalLockAssetsSynced = true;
                            }

                            boolean isSoundsAssetsSynced;
                            String soundsAssetsSyncedFlag = SharedPreferencesUtils.loadSharedPreferencesData(context, "SOUND_ASSETS_SYNCED_FLAG");
                            if (soundsAssetsSyncedFlag == null) {
                                SDKLogger.printDebbugLog(TAG, ">>>>Downloading sound assets");
                                isSoundsAssetsSynced = SoundAssetsUtils.parseSounds(context, dataResponce);
                                if (isSoundsAssetsSynced) {
                                    SDKLogger.printDebbugLog(TAG, ">>>>All sound assets downloaded");
                                    SharedPreferencesUtils.saveSharedPreferencesData(context, "SOUND_ASSETS_SYNCED_FLAG", "SOUND_ASSETS_SYNCED_FLAG");
                                } else {
                                    SDKLogger.printDebbugLog(TAG, ">>>>Not all sound assets downloaded");
                                }
                            } else {
                                SDKLogger.printDebbugLog(TAG, ">>>>Sound assets already downloaded");
                                isSoundsAssetsSynced = true;
                            }

                            // The data is true only when all three groups are either synced now or
                            // were already flagged as synced before.
                            getSdkResourcesObj.setData(
                                    isImagesAssetsSynced
                                            && isParentalLockAssetsSynced
                                            && isSoundsAssetsSynced);
                        }
                        webServiceResult = getSdkResourcesObj;
                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error when trying to parse get SDK resources: " + e.getMessage());
                    }
                    break;

                default:
                    break;
            }
        }

        return webServiceResult;
    }


    /**
     * Performs one SDK request on a background thread with retries, then delivers the parsed
     * result on the main thread. mCall always holds the call of the latest attempt, so
     * closeCurrentConnection aborts whichever attempt is in flight.
     */
    class RequestAsyncTask extends AsyncTask<Void, Void, ResultData<?>> {

        private CONNECTION_TYPE restRequestType = CONNECTION_TYPE.POST;
        private int numOfReconnectionsOnFail = 0;
        private ApiResultCallback<?> mResultCallback;
        private ContentValues mContentValues;
        private SdkRequestType sdkRequestType;
        private Call mCall;
        private boolean mDeveloperLogging = false;
        private Context mContext;

        public RequestAsyncTask(
                Context context,
                CONNECTION_TYPE restRequestType,
                SdkRequestType sdkRequestType,
                ContentValues contentValues,
                int numOfReconnecsOnFail,
                ApiResultCallback<?> resultCallback,
                boolean developerLogging) {
            this.mContext = context;
            this.restRequestType = restRequestType;
            this.sdkRequestType = sdkRequestType;
            this.mContentValues = contentValues;
            this.mResultCallback = resultCallback;
            this.restRequestType = restRequestType;
            this.numOfReconnectionsOnFail = numOfReconnecsOnFail;
            this.mDeveloperLogging = developerLogging;
        }

        /**
         * Makes up to numOfReconnectionsOnFail + 1 attempts and stops at the first response whose
         * body is read successfully. After each failed attempt it sleeps 600 ms times the attempt
         * number. For example, with 2 retries, the three attempts are followed by waits of 600,
         * 1200 and 1800 ms, and the last wait happens even though no attempt follows it.
         */
        @Override
        protected ResultData<?> doInBackground(Void... params) {

            String dataResponce = null;

            ResultData<?> webServiceResult = null;

            int mReconnectionTries = 0;

            if (!isCancelled()) {

                Response response = null;

                // isCancelled is checked before each attempt, after each response and before each
                // sleep, so a cancellation ends the retries at the next of these points.
                while (mReconnectionTries <= numOfReconnectionsOnFail) {

                    mReconnectionTries++;

                    if (isCancelled()) {
                        break;
                    }

                    try {

                        // Any request type other than POST is sent as GET. Both kinds go to
                        // MAIN_SERVER_URL, with the request type's enum name as the third
                        // argument.
                        if (restRequestType == CONNECTION_TYPE.POST) {
                            SDKLogger.printPostRequestDebugLog(BaseConnectionClient.MAIN_SERVER_URL, mContentValues, sdkRequestType.name());
                            mCall = BaseConnectionClient.makePostConnection(BaseConnectionClient.MAIN_SERVER_URL, mContentValues, sdkRequestType.name());
                            if (mCall != null) {
                                response = mCall.execute();
                            }

                        } else {
                            SDKLogger.printGetRequestDebugLog(BaseConnectionClient.MAIN_SERVER_URL, mContentValues, sdkRequestType.name());
                            mCall = BaseConnectionClient.makeGetConnection(BaseConnectionClient.MAIN_SERVER_URL, mContentValues, sdkRequestType.name());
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

                        if (isCancelled()) {
                            break;
                        }

                        if (response.isSuccessful()) {
                            try {
                                SDKLogger.printDebbugLog(" \n Successful connection ! , Code :  " + response.code());

                                // A successful read ends the loop. If the read throws,
                                // dataResponce stays null and the request is tried again after the
                                // delay.
                                dataResponce = StreamToStringConverter.readStream(new BufferedInputStream(response.body().byteStream()), this, true);
                                break;
                            } catch (Exception e) {
                                SDKLogger.printErrorLog(" \n Unable to convertByte Stream to String! : \n\n" + e.getMessage());
                            }
                        } else {
                            SDKLogger.printErrorLog(" \n Server connectivity Error!  Code : " + response.code());
                        }
                    }

                    try {
                        if (!isCancelled()) {
                            // cancel(true) interrupts this thread. An interruption during the
                            // sleep lands in the catch below and ends the loop, so a cancelled
                            // task does not wait out its delay.
                            Thread.sleep(300 * mReconnectionTries * 2);
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }

                }
            }

            if (sdkRequestType != null) {
                SDKLogger.printResponse(dataResponce, sdkRequestType.name());
            }

            // A cancelled task returns no result, so nothing it produces is delivered.
            if (isCancelled()) {
                return null;
            }

            // If we get data in responce
            if (dataResponce != null) {
                // A missing context skips parsing, so the task returns null and the callback
                // receives onFailed.
                if (!isCancelled() && mContext != null) {
                    try {
                        webServiceResult = parseWebServiceResponce(mContext, sdkRequestType, dataResponce, mDeveloperLogging);
                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error when trying to parse service response: " + e.getMessage());
                    }
                }
                return webServiceResult;
            } else {
                return null;
            }
        }

        /**
         * Runs on the main thread. A null result, whether from no body, failed parsing or an
         * unknown type, becomes onFailed; any other result goes to onServerResult. Both calls are
         * skipped when no callback was given.
         */
        @Override
        protected void onPostExecute(ResultData<?> result) {
            if (!isCancelled()) {
                if (result == null) {
                    if (this.mResultCallback != null) {
                        this.mResultCallback.onFailed();
                    }
                } else {
                    if (this.mResultCallback != null) {
                        this.mResultCallback.onServerResult(result);
                    }
                }
            }

            // The entry is removed whatever the outcome, if it still belongs to this task, so a
            // later request of this type starts fresh.
            if (BaseAPIManager.this.runningTaskList.get(sdkRequestType) == this) {
                BaseAPIManager.this.runningTaskList.remove(sdkRequestType);
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute when the task was cancelled, so the
         * callback is not invoked. Only the map entry is cleared, and only while it still refers
         * to this task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (sdkRequestType != null && BaseAPIManager.this.runningTaskList != null
                    && BaseAPIManager.this.runningTaskList.get(sdkRequestType) == this) {
                BaseAPIManager.this.runningTaskList.remove(sdkRequestType);
            }
        }

        /**
         * Cancels the OkHttp call of the current attempt if there is one. This is meant to be
         * called together with cancel(true) so that a blocking network read ends as well.
         */
        public void closeCurrentConnection() {
            if (mCall != null && (!mCall.isCanceled())) {
                mCall.cancel();
            }
        }

        /**
         * Returns the request type's enum name, which is the same string passed to the connection
         * builders for this task's requests.
         */
        public String getRequestTag() {
            return sdkRequestType.name();
        }
    }

    /**
     * Cancels the task for this type only if it has not finished. The map entry is left in place
     * here and is cleared by that task's onCancelled.
     */
    public void cancelRequest(SdkRequestType requestType) {
        if (this.runningTaskList.containsKey(requestType)
                && this.runningTaskList.get(requestType) != null
                && (!(this.runningTaskList.get(requestType).getStatus() == AsyncTask.Status.FINISHED))) {
            this.runningTaskList.get(requestType).cancel(true);
            this.runningTaskList.get(requestType).closeCurrentConnection();
        }
    }


    /** Loading Custom button style */

    @TargetApi(11)
    public void loadButtonStyle(final Context context,
                                final String url,
                                final String defaultFileName,
                                final String newStyleFileName,
                                final String tag,
                                final IOnButtonStyleCallback drawableCallback,
                                final boolean removeOldTag) {
        // This mirrors startServerConnection, keyed by the tag string instead of a request type.
        // An unfinished loader under the same tag is cancelled and its call aborted when
        // removeOldTag is set.
        try {

            if (removeOldTag) {
                if (this.mStyleLoadingTasks.containsKey(tag)
                        && this.mStyleLoadingTasks.get(tag) != null) {
                    StyleAsyncTaskLoader previouseTask = this.mStyleLoadingTasks.get(tag);
                    if (!(previouseTask.getStatus() == AsyncTask.Status.FINISHED)) {
                        previouseTask.cancel(true);
                        previouseTask.closeCurrentConnection();
                    } else {
                        this.mStyleLoadingTasks.remove(tag);
                    }
                }
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, " \n Unable to finish gif image loading task asyncTask ! \n\n " + e.getMessage());
        }

        StyleAsyncTaskLoader requestAsyncTask = new StyleAsyncTaskLoader(
                context,
                url,
                defaultFileName,
                newStyleFileName,
                tag,
                drawableCallback);
        // The new loader replaces whatever entry the tag had, whether or not the old loader was
        // cancelled.
        this.mStyleLoadingTasks.put(tag, requestAsyncTask);
        if (Build.VERSION.SDK_INT < 11) {
            requestAsyncTask.execute();
        } else {
            requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Downloads a button style file into the inner storage directory and passes a File to the
     * callback on the main thread. Which file receives the bytes depends on whether the local
     * style file already exists.
     */
    class StyleAsyncTaskLoader extends AsyncTask<Void, Void, File> {

        private String mUrl;
        private String mRealFileName;
        private String mLocalStyleFileName;
        private Call mCall;
        private String mTag;
        private IOnButtonStyleCallback mFileLoaderCallback;
        private Context mContext;

        public StyleAsyncTaskLoader(Context context, String url, String realFileName, String localStyleFileName, String tag, IOnButtonStyleCallback drawableCallback) {
            this.mFileLoaderCallback = drawableCallback;
            this.mContext = context;
            this.mTag = tag;
            this.mUrl = url;
            this.mRealFileName = realFileName;
            this.mLocalStyleFileName = localStyleFileName;
        }

        /**
         * Returns null only when the task was cancelled at the start or no storage directory is
         * available. Otherwise it always returns the local style file path, even if the download
         * failed and that file was never created.
         */
        @Override
        protected File doInBackground(Void... params) {
            File localStyleFilePath = null;
            if (!isCancelled()) {
                File filePath = DeviceUtils.getInnerStoragePathIfPosible(mContext);
                if (filePath != null) {
                    localStyleFilePath = new File(filePath, mLocalStyleFileName);
                    if (!isCancelled()) {
                        // When a local style file already exists, it is kept. A newer download is
                        // written to the file named by mRealFileName, and the callback still
                        // receives the local style path.
                        if (localStyleFilePath.exists()) {
                            File tempAnimFile = new File(filePath, mRealFileName);
                            // A zero-length file left by an earlier failed write is removed before
                            // anything else happens.
                            if (tempAnimFile.exists() && tempAnimFile.length() == 0) {
                                tempAnimFile.delete();
                            }
                            InputStream inputStream = null;
                            try {
                                Response response = null;
                                mCall = BaseConnectionClient.getImageStream(mUrl, mTag);
                                response = mCall.execute();
                                inputStream = response.body().byteStream();

                                if (response.isSuccessful() && (inputStream != null)) {
                                    long savedFileSize = localStyleFilePath.length();
                                    long newFileSize = -1;
                                    String contentSizeHeader = response.header("content-length");
                                    if (contentSizeHeader != null) {
                                        try {
                                            newFileSize = Long.parseLong(contentSizeHeader);
                                        } catch (NumberFormatException e) {
                                            newFileSize = -1;
                                        }
                                    }
                                    // The download is written only when the server sends a numeric
                                    // content-length that differs from the saved file's size. For
                                    // example, a saved size of 2048 with a header of 4096 rewrites
                                    // the file. A missing or non-numeric header gives -1, so
                                    // nothing is written and the body stays unread.
                                    if (newFileSize != -1 && newFileSize != savedFileSize) {
                                        if (tempAnimFile.exists()) {
                                            tempAnimFile.delete();
                                        }
                                        tempAnimFile.createNewFile();
                                        loadImageAndSaveToSd(inputStream, tempAnimFile);
                                    }
                                }
                            } catch (IOException e) {
                                // Only IOException is caught. The input stream is closed in the
                                // finally block whether or not the body was copied.
                                SDKLogger.printErrorLog(" \n Failed to load gif image for the server ! : \n\n");
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        } else {
                            InputStream inputStream = null;
                            try {
                                Response response = null;
                                mCall = BaseConnectionClient.getImageStream(mUrl, mTag);
                                response = mCall.execute();
                                inputStream = response.body().byteStream();

                                // On a first load, the body goes straight into the local style
                                // file, which is created beforehand so FileOutputStream has a file
                                // to write to.
                                if (response.isSuccessful() && (inputStream != null)) {
                                    localStyleFilePath.createNewFile();
                                    loadImageAndSaveToSd(inputStream, localStyleFilePath);
                                }
                            } catch (IOException e) {
                                SDKLogger.printErrorLog(" \n Failed to load gif image for the server ! : \n\n");
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return localStyleFilePath;
        }

        /**
         * AsyncTask calls this only for a task that was not cancelled, so a cancelled load never
         * reaches the callback. The File passed on may be null or may point to a file that does
         * not exist.
         */
        @Override
        protected void onPostExecute(File imagePath) {
            super.onPostExecute(imagePath);
            if (mFileLoaderCallback != null) {
                mFileLoaderCallback.onImageLoaded(imagePath);
            }
        }

        /**
         * Copies the stream in 4 KB chunks until read returns -1. If the copy fails, the partly
         * written file is deleted so that no truncated file is left behind. Both streams are
         * closed here, so a caller that closes the input stream afterwards closes it a second
         * time.
         */
        public void loadImageAndSaveToSd(InputStream inputStream, File filePath) {
            try {
                OutputStream output = new FileOutputStream(filePath);
                try {
                    byte[] buffer = new byte[4 * 1024];
                    int read = 0;
                    while ((read = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    output.close();
                }
            } catch (IOException e) {
                SDKLogger.printErrorLog(" \n Failed to read Gif image input stream !: \n\n" + e.getMessage());
                filePath.delete();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * Unlike RequestAsyncTask, this does not remove the map entry, so a cancelled loader stays
         * in mStyleLoadingTasks.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Cancels the in-flight image call, which makes a blocking execute() or body read on the
         * background thread fail with an IOException.
         */
        public void closeCurrentConnection() {
            if (mCall != null && (!mCall.isCanceled())) {
                mCall.cancel();
            }
        }

    }

    /**
     * Cancels the loader for this tag only if it has not finished. Its map entry stays in place,
     * since style loaders never remove themselves.
     */
    public void cancelStyleLoadingRequest(String tag) {
        if (this.mStyleLoadingTasks.containsKey(tag)
                && this.mStyleLoadingTasks.get(tag) != null
                && (!(this.mStyleLoadingTasks.get(tag).getStatus() == AsyncTask.Status.FINISHED))) {
            this.mStyleLoadingTasks.get(tag).cancel(true);
            this.mStyleLoadingTasks.get(tag).closeCurrentConnection();
        }
    }
}
