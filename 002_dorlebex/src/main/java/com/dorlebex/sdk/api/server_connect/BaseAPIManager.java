/*
 * Runs SDK server requests and GIF loads as AsyncTasks, keeping at most one registered task per
 * request type and one per GIF tag in two maps. startServerConnection and loadGifImage cancel any
 * unfinished task under the same key, register the new one and start it, while the cancel methods
 * stop tasks and cut their OkHttp calls. A RequestAsyncTask sends a POST or GET to MAIN_SERVER_URL
 * with retries, parses the body by request type into a ResultData, and hands it to the callback on
 * the main thread. A GifAsyncTaskLoader builds a GifDrawable from a network URL cached on external
 * storage, an asset, a resource or a local file.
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

import com.dorlebex.sdk.api.general.utils.AppAssetsUtils;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.UriUtil;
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

import pl.droidsonroids.gif.GifDrawable;

/**
 * The class manager the web request API's,starts and cancel them.
 */
@SuppressLint("NewApi")
class BaseAPIManager extends BaseConnectionClient{

	private static final String TAG=BaseAPIManager.class.getSimpleName();

	/**
	 * A new request of the same type overwrites the entry; a task removes its own entry when it
	 * finishes or is cancelled, but only if the entry is still that task.
	 */
	private HashMap<SdkRequestType,RequestAsyncTask> runningTaskList =new HashMap<SdkRequestType, RequestAsyncTask>();
	/**
	 * Keyed by the caller's tag; GIF tasks never remove their own entry, so a finished one stays
	 * until the next load with the same tag replaces it.
	 */
	private HashMap<String,GifAsyncTaskLoader> mGifLoadingTasks =new HashMap<String, GifAsyncTaskLoader>();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void startServerConnection(Context context, CONNECTION_TYPE connectionType, SdkRequestType requestType, ContentValues data, int numOfReconnecsOnFail, ApiResultCallback<?> callback){
		// An unfinished task of the same type is cancelled and its HTTP call cut, so only the
		// newest request reaches its callback; a finished one is just dropped. Any error here is
		// logged and the new request still starts.
		try{
			RequestAsyncTask asyncTask=null;
			if(runningTaskList.containsKey(requestType)&&runningTaskList.get(requestType)!=null){
				asyncTask=runningTaskList.get(requestType);
				if(asyncTask.getStatus()!=AsyncTask.Status.FINISHED){
					asyncTask.cancel(true);
					asyncTask.closeCurrentConnection();
				}else{
					runningTaskList.remove(requestType);
				}
			}
		}catch(Exception ex){
			SDKLogger.printErrorLog(TAG," \n Unable to finish Running Request asyncTask ! \n\n "+ex.getMessage());
		}
		RequestAsyncTask requestAsyncTask= new RequestAsyncTask(context, connectionType, requestType, data, numOfReconnecsOnFail, callback);
		// This overwrites the cancelled task; when its onCancelled runs it sees it is no longer
		// the mapped entry and leaves this one registered.
		runningTaskList.put(requestType,requestAsyncTask);
		
		// From Honeycomb on, execute() runs tasks one after another, so the thread pool executor
		// is named to let requests of different types run at the same time.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			requestAsyncTask.execute();
		}else{
			requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}		
	}
	/**
	 * Method cancel all running Request end related AsyncTasks.
	 */
	public void cancelAllRunningRequests(){
		// Only RUNNING or PENDING tasks are cancelled; the map is then cleared, so their later
		// onCancelled calls find nothing to remove.
		for(Map.Entry<SdkRequestType, RequestAsyncTask> entry : runningTaskList.entrySet()) {
			RequestAsyncTask asyncTask= entry.getValue();
			if(asyncTask!=null){
				if(asyncTask.getStatus()==AsyncTask.Status.RUNNING||asyncTask.getStatus()==AsyncTask.Status.PENDING){
					asyncTask.cancel(true);
					asyncTask.closeCurrentConnection();
				}
			}
		}
		runningTaskList.clear();
	}

	class RequestAsyncTask extends AsyncTask<Void, Void, ResultData<?> > {


		private Context mContext;
		private ApiResultCallback<?> mResultCallback;
		private CONNECTION_TYPE restRequestType=CONNECTION_TYPE.POST;
		private ContentValues mContentValues;
		private SdkRequestType sdkRequestType;
		/**
		 * Call of the current attempt, kept so closeCurrentConnection can cancel it while
		 * doInBackground is blocked in execute().
		 */
		private Call mCall;
		/**
		 * Extra attempts after the first one; 0 means a single attempt.
		 */
		private int numOfReconnectionsOnFail=0;

		public RequestAsyncTask(Context ctx,CONNECTION_TYPE pRestRequestType,SdkRequestType requestType, ContentValues data, int numOfReconnecsOnFail, ApiResultCallback<?> callback) {
			mContext=ctx;
			restRequestType=pRestRequestType;
			sdkRequestType=requestType;
			mContentValues=data;
			mResultCallback=callback;
			numOfReconnectionsOnFail=numOfReconnecsOnFail;
		}

		@Override
		protected ResultData<?> doInBackground(Void... params) {
			String dataResponce=null;
			Response response= null;
			ResultData<?> webServiceResult=null;
			int mReconnectionTries=0;


			if(!isCancelled()){
				// Makes at most numOfReconnectionsOnFail + 1 attempts: with 2, tries 1, 2 and 3
				// run. The loop ends early on cancellation, on an interrupt, or on the first body
				// that is read successfully.
				while(mReconnectionTries<=numOfReconnectionsOnFail){
					mReconnectionTries++;
					if(isCancelled()){
						break;
					}
					try {
						// Any CONNECTION_TYPE other than POST is sent as GET; the request type
						// name goes to the connection builder with the values.
						if(restRequestType==CONNECTION_TYPE.POST){
							SDKLogger.printPostRequestDebugLog(MAIN_SERVER_URL, mContentValues ,sdkRequestType.name());
							mCall= makePostConnection(MAIN_SERVER_URL, mContentValues, sdkRequestType.name());
							if(mCall!=null){
								// execute() blocks this background thread; cancelling mCall from
								// closeCurrentConnection makes it end with an IOException, which
								// is logged below.
								response=mCall.execute();
							}

						}else{
							SDKLogger.printGetRequestDebugLog(MAIN_SERVER_URL, mContentValues ,sdkRequestType.name());
							mCall= makeGetConnection(MAIN_SERVER_URL, mContentValues, sdkRequestType.name());
							if(mCall!=null){
								response=mCall.execute();	
							}
						}
					} catch (IOException e) {
						SDKLogger.printErrorLog(" \n IO Exception On ["+sdkRequestType.name()+"] request! \n"+e.getMessage());
					}
					if(response!=null){
						SDKLogger.printDebbugLog(" \n SDK Responce Message : "+response.message());
						if(isCancelled()){
							break;
						}
						// Only a successful response is read; a read failure or an error code
						// falls through to the back-off and the next attempt.
						if(response.isSuccessful()){
							try{
								SDKLogger.printDebbugLog(" \n Succesfull connection ! , Code :  "+response.code());
								dataResponce=StreamToStringConverter.readStream(new BufferedInputStream(response.body().byteStream()), this, true);
								break;
							}catch(IOException e){
								SDKLogger.printErrorLog(" \n Unable to convertByte Stream to String! : \n\n"+e.getMessage());
							}
						}else{
							SDKLogger.printErrorLog(" \n Server connectivity Error!  Code : "+response.code());
						}
					}
					try {
						if(!isCancelled()){
							// The back-off grows linearly: 600 ms after try 1, 1200 ms after try
							// 2, 1800 ms after try 3. An interrupt, as sent by cancel(true), stops
							// retrying.
							Thread.sleep(300*mReconnectionTries*2);
						}else{
							break;
						}
					} catch (InterruptedException e) {
						break;
					}
				}
				
			}

			SDKLogger.printResponce(dataResponce, sdkRequestType.name());
			// A cancelled task returns null; AsyncTask then calls onCancelled instead of
			// onPostExecute.
			if(isCancelled()){
				return null;
			}
			// No body after all attempts yields null, which onPostExecute reports through
			// onFailed.
			if(dataResponce!=null){
				if(!isCancelled()){
					// Each type builds its own ResultData; a parse exception or an unlisted type
					// leaves webServiceResult null, so the caller gets onFailed.
					switch(sdkRequestType){
					case LOAD_SDK_CONTENT:
						// LOAD_SDK_CONTENT sets only the data, with no ResponseStatus attached.
						ContentData contentData=new ContentData();
						contentData.decodeResponse(dataResponce);
						ResultData<ContentData> loadSdkContentResultObj=new ResultData<ContentData>();
						loadSdkContentResultObj.setData(contentData);
						webServiceResult=loadSdkContentResultObj;
						break;
					case VALIDATE_SDK:
						try{
							ResponseStatus responseStatus=new ResponseStatus(dataResponce);
							ResultData<PropertiesObj> validateSdkResultObj=new ResultData<PropertiesObj>();
							validateSdkResultObj.setResponseStatus(responseStatus);
							// The status is always attached, but data is parsed only on a
							// successful status, so a failed validation still reaches
							// onServerResult with null data.
							if(responseStatus.getIsSuccessful()){
								JSONObject validationObj = new JSONObject(dataResponce);
								// optJSONObject gives null when "data" is missing or is not an
								// object.
								PropertiesObj temp=new PropertiesObj(validationObj.optJSONObject("data"));
								validateSdkResultObj.setData(temp);
							}
							webServiceResult=validateSdkResultObj;	
						}catch(Exception ex){
							SDKLogger.printErrorLog(TAG,"Error when trying to parse validate SDK: "+ex.getMessage());
						}
						break;
					case GET_SDK_RESOURCES:
						try{
							SDKLogger.printDebbugLog(TAG,">>>>dataResponce = \n"+dataResponce);
							ResponseStatus responseStatus=new ResponseStatus(dataResponce);
							ResultData<Boolean> getSdkResourcesResultObj=new ResultData<Boolean>();
							getSdkResourcesResultObj.setResponseStatus(responseStatus);
							if(responseStatus.getIsSuccessful()){
								// Both parsers run before the OR, so lock icons are parsed even
								// when the assets fail; the data is true if either one reports
								// true.
								boolean areFilesOK=AppAssetsUtils.parseAssets(mContext, dataResponce);
								boolean areLocksOK=AppAssetsUtils.parseLockIcons(mContext, dataResponce);
								getSdkResourcesResultObj.setData(areFilesOK||areLocksOK);
							}
							webServiceResult=getSdkResourcesResultObj;
						}catch(Exception ex){
							SDKLogger.printErrorLog(TAG,"Error when trying to parse get SDK resources: "+ex.getMessage());
						}
						break;
					default:
						break;
					}
				}
				return webServiceResult;
			}else{
				webServiceResult=null;
			}
			return webServiceResult;
		}
		/**
		 * Runs on the main thread. The map entry, if it still holds this task, is removed after the
		 * callback, whether the task succeeded or failed.
		 */
		protected void onPostExecute(ResultData<?> result){			
			if(!isCancelled()){
				if(result==null){
					if(mResultCallback!=null)
						mResultCallback.onFailed();
				}else{
					if(mResultCallback!=null){
						mResultCallback.onServerResult(result);
					}
				}
			}
			if(runningTaskList.get(sdkRequestType)==this)
				runningTaskList.remove(sdkRequestType);
		};

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Removes the entry only if it still holds this task, so a replacement started by
			// startServerConnection stays registered.
			if(sdkRequestType!=null){
				if(runningTaskList!=null&&runningTaskList.get(sdkRequestType)==this)
					runningTaskList.remove(sdkRequestType);
			}
		}
		/**
		 * Cancelling the Call ends a blocking execute(); the isCanceled check keeps a call from
		 * being cancelled twice.
		 */
		public void closeCurrentConnection(){
			if(mCall!=null){
				if(!mCall.isCanceled()){
					mCall.cancel();
				}
			}
		}
		public String getRequestTag(){
			return sdkRequestType.name();
		}

	}

	/**
	 * Unlike cancelAllRunningRequests, this leaves the entry in the map; onCancelled removes it
	 * once the task's cancellation completes.
	 */
	public void cancelRequest(SdkRequestType requestType){
		if(runningTaskList.containsKey(requestType)&&runningTaskList.get(requestType)!=null){
			if(runningTaskList.get(requestType).getStatus()!=AsyncTask.Status.FINISHED){
				runningTaskList.get(requestType).cancel(true);
				runningTaskList.get(requestType).closeCurrentConnection();
			}
		}
	}


	/**
	 * Uses the same replace-by-key flow as startServerConnection, keyed by tag: an unfinished load
	 * with the same tag is cancelled before the new one is registered and started.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadGifImage(Context context, Uri uri, String tag, GifDrawableCallback callback){
		try{
			GifAsyncTaskLoader asyncTaskLoader=null;
			if(mGifLoadingTasks.containsKey(tag)&&mGifLoadingTasks.get(tag)!=null){
				asyncTaskLoader=mGifLoadingTasks.get(tag);
				if(asyncTaskLoader.getStatus()!=AsyncTask.Status.FINISHED){
					asyncTaskLoader.cancel(true);
					asyncTaskLoader.closeCurrentConnection();
				}else{
					mGifLoadingTasks.remove(tag);
				}
			}
		}catch(Exception ex){
			SDKLogger.printErrorLog(TAG," \n Unable to finish gif image loading task asyncTask ! \n\n "+ex.getMessage());
		}
		GifAsyncTaskLoader requestAsyncTask= new GifAsyncTaskLoader(context, uri, tag, callback);
		mGifLoadingTasks.put(tag,requestAsyncTask);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			requestAsyncTask.execute();
		}else{
			requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}	
	}
	/**
	 * Cancels the task and cuts the call of an unfinished load under this tag; the entry stays in
	 * the map.
	 */
	public void cancelGifLoadingRequest(String tag){
		if(mGifLoadingTasks.containsKey(tag)&&mGifLoadingTasks.get(tag)!=null){
			if(mGifLoadingTasks.get(tag).getStatus()!=AsyncTask.Status.FINISHED){
				mGifLoadingTasks.get(tag).cancel(true);
				mGifLoadingTasks.get(tag).closeCurrentConnection();
			}
		}
	}

	class GifAsyncTaskLoader extends AsyncTask<Void, Void, GifDrawable> {

		private Uri mUri;
		private Call mCall;
		private Context mContext;
		/**
		 * The cache file for network GIFs, or the file itself for local URIs; the refresh thread
		 * also reads it.
		 */
		private File myAnimFile;
		private String mTag;
		private GifDrawableCallback mGifDrawableCallback;
		/**
		 * Suffix for a staged download: a cached "anim.gif" is staged as
		 * "anim.gif_temp_GifAnim.gif" in the same folder.
		 */
		private static final String NEW_ANIMATION_TEMP_NAME="temp_GifAnim.gif";

		public GifAsyncTaskLoader(Context ctx,Uri uri, String tag, GifDrawableCallback callback) {
			mUri=uri;
			mGifDrawableCallback=callback;
			mContext=ctx;
			mTag=tag;
		}

		@Override
		protected GifDrawable doInBackground(Void... params) {
			GifDrawable mGifDrawable=null;
			if(!isCancelled()){

				if(mUri!=null){
					if(UriUtil.isNetworkUri(mUri)){
						final String url=mUri.toString();
						// Only URLs containing .gif or .GIF are handled; any other network URL
						// returns null.
						if(url!=null&&url.contains(".gif")||url.contains(".GIF")){
							File filePath=null;
							// The cache name is the text after the last '/': ".../img/anim.gif"
							// gives "anim.gif", so URLs ending in the same name share one cache
							// file.
							int index1=url.lastIndexOf("/");
							String name=url.substring(index1+1, url.length());
							// This is null when external storage is not mounted; the network GIF
							// is then not loaded and the result is null.
							filePath =getSDfoldersPath();
							if(filePath!=null){
								myAnimFile= new File(filePath, name);
								if(myAnimFile!=null){
									// On a non-empty cache hit, a download staged by an earlier
									// refresh first replaces the cached file, and then the file is
									// decoded.
									if(myAnimFile.exists()&&myAnimFile.length()>0){
										File tempAnimFile=new File(filePath, myAnimFile.getName()+"_"+NEW_ANIMATION_TEMP_NAME);
										if(tempAnimFile!=null){
											if(tempAnimFile.exists()){
												myAnimFile.delete();
												tempAnimFile.renameTo(myAnimFile);
											}
										}
										try {
											mGifDrawable= new GifDrawable(myAnimFile);
										} catch (IOException e) {
											// A file that fails to decode is deleted, so the
											// exists() check below sends this same load to a fresh
											// synchronous download.
											if(myAnimFile!=null){
												if(myAnimFile.exists()){
													myAnimFile.delete();	
												}
											}
											SDKLogger.printErrorLog(" \n Unable to create GidDrawable ! : \n\n"+e.getMessage());
										}
									}
									if(!(isCancelled())){
										// With a cached file the drawable is returned at once and
										// the server copy is checked on a low-priority thread; a
										// changed file is only staged and takes effect on a later
										// load.
										if(myAnimFile.exists()){
											// Refresh the cached gif in the background when the server size differs
											Thread thread=new Thread(new Runnable() {
												@Override
												public void run() {
													File tempAnimFile=new File(getSDfoldersPath(), myAnimFile.getName()+"_"+NEW_ANIMATION_TEMP_NAME);
													if(tempAnimFile!=null){
														if(tempAnimFile.exists()){
															tempAnimFile.delete();
														}
													}
													InputStream inputStream=null;
													Response response = null;
													try {
														// mCall is replaced here, so closeCurrentConnection
														// on this task can also cancel the refresh.
														mCall=getImageStream(url,mTag);
														response=mCall.execute();
														inputStream = response.body().byteStream();
														if(response.isSuccessful()&&inputStream!=null){
															long savedFileSize=myAnimFile.length();
															long newFileSize=-1;
															String fileSize=response.header("content-length");
															if(fileSize!=null){
																try{
																	newFileSize=Long.parseLong(fileSize);
																}catch(NumberFormatException ex){
																	newFileSize=-1;
																}
															}
															// A missing or non-numeric Content-Length leaves -1
															// and nothing is downloaded; otherwise a size
															// different from the cached file's triggers the
															// staged download, and equal sizes count as
															// unchanged.
															if(newFileSize!=-1){
																if(newFileSize!=savedFileSize){
																	tempAnimFile.createNewFile();
																	loadImageAndSaveToSd(inputStream, tempAnimFile);
																}
															}
														}
													} catch (IOException e) {
														SDKLogger.printErrorLog(" \n Failed to load gif image for the server ! : \n\n");
													}finally{
														if(inputStream!=null){
															try {
																inputStream.close();
															} catch (IOException e) {
																// ignoring close exception !
															}
														}
													}
												}
											});
											thread.setPriority(Thread.MIN_PRIORITY);
											thread.start();
										}else{
											// With no cache file, the GIF is downloaded into it on
											// this thread and decoded once the file is non-empty.
											InputStream inputStream=null;
											Response response = null;
											try {
												mCall= getImageStream(url,mTag);
												response=mCall.execute();
												inputStream = response.body().byteStream();
												if(response.isSuccessful()&&(inputStream!=null)){
													myAnimFile.createNewFile();
													loadImageAndSaveToSd(inputStream, myAnimFile);
													if(myAnimFile.exists()&&myAnimFile.length()>0){
														try {
															mGifDrawable=new GifDrawable(myAnimFile);
														} catch (IOException e) {
															if(myAnimFile!=null){
																if(myAnimFile.exists()){
																	myAnimFile.delete();
																}
															}
															SDKLogger.printErrorLog(" \n Unable to create GidDrawable ! : \n\n"+e.getMessage());
														}
													}
												}
											} catch (IOException e) {
												SDKLogger.printErrorLog(" \n Failed to load gif image for the server ! : \n\n");
											}finally{
												if(inputStream!=null){
													try {
														inputStream.close();
													} catch (IOException e) {
														// ignoring close exception !
													}
												}
											}
										}
									}	
								}else{
									SDKLogger.printErrorLog(" \n Failed to create Gif image file path ! : \n\n");
								}	
							}	
						}
					}else if(UriUtil.isLocalAssetUri(mUri)){
						if(!isCancelled()){
							try{
								// The asset name is the URI's last path segment, opened from the
								// assets root.
								InputStream inputStream=mContext.getAssets().open(mUri.getLastPathSegment());
								mGifDrawable= new GifDrawable(inputStream);
							}catch (IOException e) {
								SDKLogger.printErrorLog(" \n Unable to create GidDrawable ! : \n\n"+e.getMessage());
							}	
						}
					}else if(UriUtil.isLocalResourceUri(mUri)){
						if(!isCancelled()){
							try{
								// The last path segment is read as the numeric resource id.
								int res=Integer.valueOf(mUri.getLastPathSegment());
								mGifDrawable= new GifDrawable(mContext.getResources(), res);
							}catch (IOException e) {
								SDKLogger.printErrorLog(" \n Unable to create GidDrawable ! : \n\n"+e.getMessage());
							}
						}
					}else if(UriUtil.isLocalFileUri(mUri)){
						if(!isCancelled()){
							// A local file is decoded in place and never deleted; a missing or
							// empty file gives null.
							myAnimFile= new File(mUri.getPath());
							if(myAnimFile!=null){
								if(myAnimFile.exists()&&myAnimFile.length()>0){
									try {
										mGifDrawable= new GifDrawable(myAnimFile);
									} catch (IOException e) {
										SDKLogger.printErrorLog(" \n Unable to create GidDrawable ! : \n\n"+e.getMessage());
									}
								}
							}
						}
					}
				}	
			}
			return mGifDrawable;
		}

		/**
		 * Copies the stream into the file in 4096-byte chunks until read returns -1. On an
		 * IOException the partial file is deleted, so a truncated GIF is never decoded or swapped
		 * in later. The input stream is closed here in every case.
		 */
		public void loadImageAndSaveToSd(InputStream inputStream, File tempAnimFile) {
			try{
				final OutputStream output = new FileOutputStream(tempAnimFile);
				try {
					final byte[] buffer = new byte[4096];
					int read;
					while ((read = inputStream.read(buffer, 0, buffer.length)) >= 0)
						output.write(buffer, 0, read);
				} finally {
					output.close();
				}
			}catch(IOException e){
				SDKLogger.printErrorLog(" \n Failed to read Gif image input stream !: \n\n"+e.getMessage());
				tempAnimFile.delete();
			}finally{
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
						// ignoring close exception !
					}
				}
			}
		}
		/**
		 * Runs on the main thread; the callback also receives null when no drawable could be
		 * built, and is skipped once the task is cancelled.
		 */
		protected void onPostExecute(GifDrawable result) {
			super.onPostExecute(result);
			if(mGifDrawableCallback!=null&&!(isCancelled())){
				mGifDrawableCallback.onGifDrawableLoaded(result);
			}
		};

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		public void closeCurrentConnection(){
			if(mCall!=null){
				if(!mCall.isCanceled()){
					mCall.cancel();
				}
			}
		}
		/**
		 * Prefers the app-specific external folder KsdkTemp and falls back to KsdkTemp under the
		 * external storage root when that folder is null; returns null whenever external storage
		 * is not mounted.
		 */
		private File getSDfoldersPath(){
			File filePath=null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)){
				if(mContext!=null){
					filePath=mContext.getExternalFilesDir("KsdkTemp");
					if(filePath!=null&&!filePath.exists()){
						filePath.mkdirs();
					}
				}
				if(filePath==null){
					String path=Environment.getExternalStorageDirectory()+File.separator+"KsdkTemp";
					filePath=new File(path);
					if(!filePath.exists()){
						filePath.mkdirs();
					}
				}
			}
			return filePath;
		}
	}
}
