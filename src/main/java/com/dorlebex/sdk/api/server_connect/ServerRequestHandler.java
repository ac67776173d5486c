/*
 * Runs SDK server requests on background AsyncTasks and turns their JSON replies into ResultData
 * for an ApiResultCallback. executeRequest creates a RequestTask for each call and records it in
 * runningTasks under its request type, and can first cancel the earlier task of that type. Each
 * task's doInBackground sends the request through BaseConnectionClient with retries, then hands
 * the reply to parseResponse, which picks a decoder by request type. onPostExecute then calls
 * onServerResult, or onFailed when parsing gave null. A task removes its runningTasks entry when
 * it finishes or is cancelled, but only while that entry still points at the task itself.
 */
package com.dorlebex.sdk.api.server_connect;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.utils.StyleConfig;
import com.dorlebex.sdk.api.structure.ContentData;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
class ServerRequestHandler extends BaseConnectionClient {

	private static final String TAG = "a";

	/**
	 * Holds one entry per request type, pointing at the latest task started for it; a new start
	 * replaces the entry even while the older task is still running.
	 */
	private HashMap<SdkRequestType, RequestTask> runningTasks = new HashMap<SdkRequestType, ServerRequestHandler.RequestTask>();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void executeRequest(Context context, String url,
			CONNECTION_TYPE connectionType, SdkRequestType requestType,
			ContentValues params, int maxRetries,
			com.dorlebex.sdk.api.server_connect.ApiResultCallback<?> callback,
			boolean handleServerErrors, boolean useDB) {

		if (!url.startsWith("http://")) {

			// Try to cancel previous this request type if exists before start
			// new one
			if (useDB) {
				// With useDB set, an unfinished task of the same type is cancelled so that only
				// the newest reply reaches a callback, and a finished one is just dropped from the
				// map; the put below then makes the new task the entry, so the cancelled task's
				// onCancelled finds it is no longer the entry.
				try {
					if (runningTasks.containsKey(requestType)
							&& runningTasks.get(requestType) != null) {
						RequestTask prevT = runningTasks.get(requestType);
						if (prevT.getStatus() != AsyncTask.Status.FINISHED) {
							prevT.cancel(true);
						} else {
							runningTasks.remove(requestType);
						}
					}
				} catch (Exception e) {
					DorlebexDebugSettings.printErrorLog(TAG,
							" \n Unable to finish Running Request asyncTask ! \n\n "
									+ e.getMessage());
				}
			}

			// Create new asyncTask for this request type
			RequestTask currT = new RequestTask(context, url, connectionType,
					requestType, params, maxRetries, callback,
					handleServerErrors);
			runningTasks.put(requestType, currT);

			// Launch Async task
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				currT.execute();
			} else {
				// From Honeycomb on, plain execute() runs tasks one after another on a single
				// serial executor, so THREAD_POOL_EXECUTOR is named to let tasks run at the same
				// time.
				currT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ResultData<?> parseResponse(Context context,
			SdkRequestType requestType, String jsonStr,
			boolean handleServerErrors) {

		// Stays null when context or type is null, for a type with no case here, or when a case
		// throws; RequestTask treats null as failure and calls onFailed.
		ResultData<?> retObject = null;

		if (requestType == null || context == null) {
			return retObject;
		}

		ResultData<Object> convertedObj;
		ResponseStatus status;

		switch (requestType) {

		case VALIDATE_SDK:
			try {
				// A status is always set, but data only when the status reports success, so
				// callers must check the status before reading data.
				status = new ResponseStatus(jsonStr);
				convertedObj = new ResultData<Object>();

				// Parse status
				convertedObj.setResponseStatus(status);

				// Parse Data
				if (status.getIsSuccessful()) {

					JSONObject jsonData = new JSONObject(jsonStr);

					// StyleConfig receives the "data" object, or null when the reply has none.
					StyleConfig styleConfig = new StyleConfig(jsonData
							.optJSONObject("data"));
					convertedObj.setData(styleConfig);
				}

				retObject = convertedObj;
			} catch (Exception e) {
				DorlebexDebugSettings.printErrorLog(TAG,
						"Error when trying to parse validate SDK: "
								+ e.getMessage());
			}
			break;

		// Both content types decode the same way and set no response status; decodeResponse
		// catches its own parse errors, so even an unreadable reply yields a ResultData holding an
		// undecoded ContentData rather than null.
		case LOAD_SDK_CONTENT:
		case LOAD_WATERFALL:
			ContentData contentData = new ContentData();
			contentData.decodeResponse(jsonStr);
			ResultData<ContentData> contentDataObj = new ResultData<ContentData>();
			contentDataObj.setData(contentData);
			retObject = contentDataObj;
			break;

		case GET_COUNTRY_CODE:
			try {
				status = new ResponseStatus(jsonStr);
				convertedObj = new ResultData<Object>();

				// Parse status
				convertedObj.setResponseStatus(status);

				// Parse country code
				if (status.getIsSuccessful()) {

					JSONObject json = new JSONObject(jsonStr);
					// If a successful reply has no "data" object, json becomes null and the next
					// line throws; the catch then leaves the result null.
					json = json.optJSONObject("data");
					// A missing country_code gives an empty string, not null.
					String countryCode = json.optString("country_code");
					convertedObj.setData(countryCode);
				}

				retObject = convertedObj;
			} catch (Exception e) {
				DorlebexDebugSettings.printErrorLog(TAG,
						"Error when trying to parse GET_COUNTRY_CODE: "
								+ e.getMessage());
			}
			break;

		// A widget's style: the data says whether AssetUtil applied it (its assets included).
		case GET_STYLE:
			try {
				status = new ResponseStatus(jsonStr);
				convertedObj = new ResultData<Object>();
				convertedObj.setResponseStatus(status);
				if (status.getIsSuccessful()) {
					// The "data" value is passed on as text, and whatever parseAssets returns
					// becomes the data.
					convertedObj.setData(AssetUtil.parseAssets(context, new JSONObject(jsonStr).optString("data")));
				}
				retObject = convertedObj;
			} catch (Exception e) {
				DorlebexDebugSettings.printErrorLog(TAG,
						"Error when trying to parse GET_STYLE: "
								+ e.getMessage());
			}
			break;

		default:
			break;
		}

		return retObject;
	}

	/**
	 * A single request: doInBackground fetches and parses off the main thread, onPostExecute
	 * reports to the callback, and onCancelled runs instead of onPostExecute once the task has
	 * been cancelled.
	 */
	class RequestTask extends AsyncTask<Void, Void, ResultData<?>> {
		private Context context;;
		private CONNECTION_TYPE connectionType = CONNECTION_TYPE.POST;
		private SdkRequestType requestType;
		private ContentValues values;
		private com.dorlebex.sdk.api.server_connect.ApiResultCallback<?> callback;
		/**
		 * Extra attempts after the first one; 0 means a single attempt.
		 */
		private int retryCount;
		/**
		 * Holds handleServerErrors and is passed on to parseResponse.
		 */
		private boolean cancelable;
		private String url;

		public RequestTask(Context context, String url,
				com.dorlebex.sdk.api.server_connect.BaseConnectionClient.CONNECTION_TYPE connectionType,
				SdkRequestType requestType, ContentValues values,
				int maxRetries,
				com.dorlebex.sdk.api.server_connect.ApiResultCallback<?> callback,
				boolean handleServerErrors) {
			super();
			this.context = context;
			this.connectionType = connectionType;
			this.requestType = requestType;
			this.values = values;
			this.callback = callback;
			this.retryCount = maxRetries;
			this.cancelable = handleServerErrors;
			this.url = url;
		}

		@Override
		protected void onPostExecute(ResultData<?> result) {

			// A cancelled task never reports, so a replaced request of the same type stays silent.
			if (!isCancelled()) {

				if (result == null) {
					if (callback != null) {
						callback.onFailed();
					}

				} else {
					if (callback != null) {
						callback.onServerResult(result);
					}
				}
			}

			// Identity check: a newer task of the same type may already own the entry, and
			// removing it would let the next executeRequest miss that task when cancelling.
			if (runningTasks.get(requestType) == this) {
				runningTasks.remove(requestType);
			}

		}

		@Override
		protected ResultData<?> doInBackground(Void... params) {

			String json = null;
			ResultData<?> result = null;

			if (!isCancelled()) {
				// i runs from 0 to retryCount, so maxRetries 2 allows up to three attempts; the
				// loop stops at the first non-null reply, on cancellation, or when the sleep is
				// interrupted.
				for (int i = 0; i <= retryCount; i++) {

					if (isCancelled()) {
						break;
					}

					try {
						if (connectionType == CONNECTION_TYPE.POST) {
							// An exception leaves json null, so it counts as an empty attempt and
							// is retried.
							json = BaseConnectionClient.postRequest(url, values);
						} else if (connectionType == CONNECTION_TYPE.GET) {
							json = BaseConnectionClient.getRequest(url, values);
						}
					} catch (Exception e) {
						if (requestType != null) {
							DorlebexDebugSettings
									.printErrorLog(" \n IO Exception On ["
											+ requestType.name() + "] request! \n"
											+ e.getMessage());
						}
					}

					if (isCancelled()) {
						break;
					}

					if (json != null) {
						break;
					}

					// Wait longer before each further retry
					try {
						if (isCancelled()) {
							break;
						}
						// Waits 600 ms after the first empty attempt, 1200 ms after the second and
						// 1800 ms after the third; cancel(true) interrupts the sleep, and the
						// catch ends the loop.
						Thread.sleep(300 * (i + 1) * 2);
					} catch (Exception e) {
						break;
					}
				}
			}

			// Logging runs even for cancelled tasks and after every attempt failed, with json null
			// then.
			if (requestType != null) {
				if (connectionType == CONNECTION_TYPE.POST) {
					DorlebexDebugSettings.logPostRequest(url, values, requestType.name());
				} else if (connectionType == CONNECTION_TYPE.GET) {
					DorlebexDebugSettings.logGetRequest(url, values, requestType.name());
				}
				DorlebexDebugSettings.logResponse(json, connectionType.name(), requestType.name());
			}

			// A cancelled task returns without parsing, since its result would not be delivered.
			if (isCancelled()) {
				return result;
			}

			// Try to send server result
			if (json != null) {

				if (!isCancelled()) {
					if (context != null) {
						try {
							// Parsing runs on the background thread, so every decoder in
							// parseResponse runs off the main thread.
							result = parseResponse(context, requestType, json,
									cancelable);
						} catch (Exception e) {
							DorlebexDebugSettings
									.printErrorLog(TAG,
											"Error when trying to parse service response: "
													+ e.getMessage());
						}
					}
				}
			}

			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Same identity check as in onPostExecute: executeRequest registers the replacement
			// right after cancelling this task, and that entry must stay.
			if (requestType != null && runningTasks != null && runningTasks.get(requestType) == this) {
				runningTasks.remove(requestType);
			}
		}
	}

}
