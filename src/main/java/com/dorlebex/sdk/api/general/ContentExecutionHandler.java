/*
 * Routes a click on a content item to the action for its type: an in-app WebPlayerDialog, a Play
 * Store intent, or an external browser intent, logging click events through EventManager along the
 * way. A click within 1700 ms of the last handled click is dropped. After a handled click, a
 * main-looper handler calls the listener's onRestoreClick 3000 ms later, cancelling any earlier
 * pending restore. Store apps and promoted external links first go through checkParentalLock, so
 * they open only when no lock is set or the password is accepted; a wrong password logs an
 * "Incorrect Password" event instead.
 */
package com.dorlebex.sdk.api.general;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.database.DatabaseHelper;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.WebPlayerDialog;
import com.dorlebex.sdk.api.players.web_player.WebPlayerType;
import com.dorlebex.sdk.api.structure.ClickEventData;
import com.dorlebex.sdk.api.structure.ContentItem;

public class ContentExecutionHandler {
	public static final String TAG = "ContentExecutionHandler";

	/**
	 * Callback for checkParentalLock: onLockActive reports whether the password typed in the
	 * dialog was accepted, and onLockNotActive means no dialog was shown.
	 */
	public interface IOnParentalLockStatusListener {
		void onLockActive(boolean isPassOk);

		void onLockNotActive();
	}

	/**
	 * Time in ms of the last handled click, shared by every caller because it is static; the start
	 * value 0 lets the first click through.
	 */
	public static long lastClickTime = 0;
	/**
	 * The item is dereferenced without a null check once the debounce passes, and listener may be
	 * null, in which case no restore is reported.
	 */
	public static void handleClick(final Context context, final ContentItem item, final String widgetType, final String styleId, final int position,final boolean useHardwareAcceleration, IOnHandleClickListener listener) {
		final IOnHandleClickListener finalListener = listener;
		final long currentClickTime  = System.currentTimeMillis();
		// Debounce example: with lastClickTime 10000, a click at 11500 gives 1500, which is not
		// above 1700, so it is ignored completely and no restore is scheduled; a click at 11800
		// gives 1800 and is handled.
		if (currentClickTime-lastClickTime>1700) {
			switch (item.getType()) {
				// The sponsored click is logged before the web player opens in ROVIO mode, with no
				// parental lock check.
				case ROVIO_ITEM:
					EventManager.getInstance(context).logSponsoredContentClickEvent(context,widgetType,styleId,item.getTitle(),item.getAdvertiserId(),item.getId(),position);
					WebPlayerDialog rovioFragment = new WebPlayerDialog(context, item, widgetType, styleId, WebPlayerType.ROVIO, useHardwareAcceleration );
					rovioFragment.openDialog();
					break;
				case GOOGLE_PLAY_APPLICATION:

					// The store page opens only from inside the lock callbacks, so with an active
					// lock it waits for the dialog result.
					checkParentalLock(context, new IOnParentalLockStatusListener() {
						@Override
						public void onLockActive(boolean isPassOk) {
							if (isPassOk) {
								openGooglePlayApp(context, item, widgetType, styleId, position);
							} else {
								EventManager.getInstance(context).logEvent(context, widgetType, styleId, EventManager.LOG_NORMAL_LEVEL, null, "SDK", "Incorrect Password", item.getId());
							}
						}

						@Override
						public void onLockNotActive() {
							openGooglePlayApp(context, item, widgetType, styleId, position);
						}
					});

					break;
				case PROMOTED_PLAY_APPLICATION:
					// With a null context this case does nothing and logs nothing, but the click
					// still resets the debounce and schedules the restore.
					if (context!=null){
						checkParentalLock(context, new IOnParentalLockStatusListener() {
							@Override
							public void onLockActive(boolean isPassOk) {
								if (isPassOk){
									openPromotedAppItem(context,item,widgetType,styleId,position,useHardwareAcceleration);

									//store the click event in the install event table
									ClickEventData couponData = new ClickEventData();
									couponData.setPackageName(item.getId());
									couponData.setContentType(item.getType().toString());
									couponData.setName(item.getTitle());
									couponData.setPositionIndex(position);
									couponData.setAdvertisingId(item.getAdvertiserId());
									couponData.setTimeStamp(System.currentTimeMillis()+"");
									couponData.setWidgetType(widgetType);
									couponData.setStyleId(styleId);
									DatabaseHelper.getInstance(context).getInstallEventTable().save(couponData);

								} else{
									EventManager.getInstance(context).logEvent(context, widgetType, styleId, EventManager.LOG_NORMAL_LEVEL, null, "Sponsored Content", "Incorrect Password", item.getId());
								}
							}

							@Override
							public void onLockNotActive() {
								// With no lock active this does the same open and save as the
								// accepted-password path.
								openPromotedAppItem(context,item,widgetType,styleId,position,useHardwareAcceleration);

								//store the click event in the install event table
								ClickEventData couponData = new ClickEventData();
								couponData.setPackageName(item.getId());
								couponData.setContentType(item.getType().toString());
								couponData.setName(item.getTitle());
								couponData.setPositionIndex(position);
								couponData.setAdvertisingId(item.getAdvertiserId());
								couponData.setTimeStamp(System.currentTimeMillis()+"");
								couponData.setWidgetType(widgetType);
								couponData.setStyleId(styleId);
								DatabaseHelper.getInstance(context).getInstallEventTable().save(couponData);
							}
						});
					}
					break;
				case WEB_GAME_URL:
					openOnlineGame(context, item, widgetType, styleId, position,useHardwareAcceleration);
					break;
				case WEBSITE_URL:
					// Promoted sites log a sponsored click and others a feed click labelled URL;
					// either way the page opens in the in-app web browser player.
					if (item.isPromoted()){
						EventManager.getInstance(context).logSponsoredContentClickEvent(context,widgetType,styleId,item.getTitle(),item.getAdvertiserId(),item.getId(),position);

					}else{
						EventManager.getInstance(context).logClickEvent(context, widgetType, styleId, "Feed Click", "URL", item.getId(), position);
					}
					openWebBrowser(context, item, widgetType, styleId, position,useHardwareAcceleration);
					break;
				case EXTERNAL_BROWSER_URL:
					// Only promoted external links pass through the parental lock; plain ones open
					// straight away.
					if (item.isPromoted()){
						checkParentalLock(context, new IOnParentalLockStatusListener() {
							@Override
							public void onLockActive(boolean isPassOk) {
								if (isPassOk) {
									openExternalUrl(context, item, widgetType, styleId, position);
								} else {
									EventManager.getInstance(context).logEvent(context, widgetType, styleId, EventManager.LOG_NORMAL_LEVEL, null, "Sponsored Content", "Incorrect Password", item.getId());
								}
							}

							@Override
							public void onLockNotActive() {
								openExternalUrl(context, item, widgetType, styleId, position);
							}
						});
					}
					else{
						openExternalUrl(context,item,widgetType,styleId,position);
					}
					break;
				case HTML:
					openHtml(context,item,widgetType,styleId,position,useHardwareAcceleration);
					break;
            // Any other type does nothing here, yet still resets lastClickTime and schedules the
            // restore below.
            default:
                    break;
			}
			// The time is read again after dispatch, so a slow dispatch moves the debounce window
			// later.
			lastClickTime = System.currentTimeMillis();
			// Passing null removes every pending callback, so only the latest handled click's
			// restore runs.
			getClickHandler().removeCallbacksAndMessages(null);
			// Runs on the main looper 3000 ms later; any exception thrown by the listener is
			// swallowed.
			getClickHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {

						if (finalListener != null) {
							finalListener.onRestoreClick();
						}
					} catch (Exception ignore) {

					}
				}
			}, 3000);
		}

	}

	protected static void openPromotedAppItem(Context context,ContentItem item,String widgetType,String styleId, int position,boolean useHardwareAcceleration){
		Log.e("LEV","DORLEBEX_LOG  - onPromotedAppItemClick "+item.getData());
		if (item.getData()!=null && (item.getData().contains("market://")||item.getData().contains("start.google.com")||item.getData().contains("play.google.com"))){
			try {
				String addUrl="";
				String baseUrl = "market://details?id=" + item.getId();

				String[] arrayUrl = item.getData().split(item.getId());
				if (arrayUrl != null && arrayUrl.length > 1)
					addUrl = arrayUrl[1];

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(baseUrl+addUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}catch (ActivityNotFoundException anfe) {
				openWebBrowser(context,item,widgetType,styleId,position,useHardwareAcceleration);

			} catch (Exception ex) {
				DorlebexDebugSettings.logError(TAG, "Error when trying to open google start for promoted app: \n"+ex.getMessage());

			}

		}
		else{
			EventManager.getInstance(context).logSponsoredContentClickEvent(context,widgetType,styleId,item.getTitle(),item.getAdvertiserId(),item.getId(),position);
			openWebBrowser(context,item,widgetType,styleId,position,useHardwareAcceleration);
		}
	}


	/**
	 * Shared main-looper handler, created on first use; handleMessage is empty because only
	 * postDelayed runnables are sent to it.
	 */
	protected static Utils.MessageHandler clickHandler;

	private static Utils.MessageHandler getClickHandler() {

		if (clickHandler == null) {

			clickHandler= new Utils.MessageHandler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
				}
			};
		}

		return clickHandler;
	}

	/**
	 * Logs the click, then opens the store details page for the item id; any failure to start the
	 * activity is swallowed, with no fallback.
	 */
	protected static void openGooglePlayApp(Context context,ContentItem item,String widgetType,String styleId, int position) {
		if (item.isPromoted()){
			EventManager.getInstance(context).logSponsoredContentClickEvent(context,widgetType,styleId,item.getTitle(),item.getAdvertiserId(),item.getId(),position);
		}
		else{
			EventManager.getInstance(context).logClickEvent(context, widgetType, styleId, "Feed Click", "Google Play App", item.getId(), position);
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getId()));
			// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception ignore) {
			
		}
	}

	protected static void openOnlineGame(Context context,ContentItem item,String widgetType,String styleId, int position,boolean useHardwareAcceleration) {
		if (item.isPromoted()){
			EventManager.getInstance(context).logSponsoredContentClickEvent(context,widgetType,styleId,item.getTitle(),item.getAdvertiserId(),item.getId(),position);
		}
		else{
			EventManager.getInstance(context).logClickEvent(context, widgetType, styleId, "Feed Click", "Online Game", item.getId(), position);
		}
		WebPlayerDialog fragment = new WebPlayerDialog(context, item, widgetType, styleId, WebPlayerType.ONLINE_GAME,useHardwareAcceleration);
		fragment.openDialog();
	}
	/**
	 * Promoted Play items open in EXTERNAL_LINK mode with hardware acceleration forced off, and
	 * the redirect timeout is scheduled before the dialog opens; any other item, including null,
	 * uses WEB_BROWSER with the given acceleration setting.
	 */
	protected static void openWebBrowser(Context context,ContentItem item,String widgetType,String styleId, int position,boolean useHardwareAcceleration) {
		WebPlayerType chosenWebPlayerType = WebPlayerType.WEB_BROWSER;
		if (item!=null && (item.getType()== ContentType.PROMOTED_PLAY_APPLICATION)) {
			chosenWebPlayerType = WebPlayerType.EXTERNAL_LINK;
			useHardwareAcceleration = false;
		}
		WebPlayerDialog fragment = new WebPlayerDialog(context, item, widgetType, styleId, chosenWebPlayerType,useHardwareAcceleration);
		if (item!=null && (item.getType()== ContentType.PROMOTED_PLAY_APPLICATION)) {
			fragment.scheduleRedirectTimeout();
		}
		fragment.openDialog();
	}
	/**
	 * Opens the item in HTML_PLAYBACK mode; unlike the other openers, it logs no click event.
	 */
	protected static void openHtml(Context context,ContentItem item,String widgetType,String styleId, int position,boolean useHardwareAcceleration) {
		WebPlayerDialog fragment = new WebPlayerDialog(context, item, widgetType, styleId, WebPlayerType.HTML_PLAYBACK,useHardwareAcceleration);
		fragment.openDialog();
	}

	/*********************************************************************************************
	 ************************************** EXTERNAL URL *****************************************
	 *********************************************************************************************/

	private static void openExternalUrl(Context context, ContentItem item, String widgetType, String styleId, int position) {

		if (item.isPromoted()){
			EventManager.getInstance(context).logSponsoredContentClickEvent(context,widgetType,styleId,item.getTitle(),item.getAdvertiserId(),item.getId(),position);

		}
		else{
			EventManager.getInstance(context).logClickEvent(context, widgetType, styleId, "Feed Click", "External Url", item.getId(), position);
		}
		try {
			// The item data is used as the full target URI; a failure to start the activity is
			// swallowed after the click has already been logged.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getData()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception ignore) {

		}
	}

	/*********************************************************************************************
	 *********************************** PARENTAL DIALOG *****************************************
	 *********************************************************************************************/

	public static void checkParentalLock(Context context, final IOnParentalLockStatusListener listener) {
		// If the dialog is closed without entering a password, neither listener method runs, so
		// nothing opens and nothing is logged.
		if (ParentalLockDialog.isLockActive(context)) {
			ParentalLockDialog.startParentalDialog(context, true, 0.5f, 0.5f, new ParentalLockDialog.IOnParentalDialogListener() {
				@Override
				public void onInputPass(boolean isPassOk) {
					listener.onLockActive(isPassOk);
				}

				@Override
				public void onCloseDialog() {

				}
			});
		} else {
			listener.onLockNotActive();
		}
	}

	/**
	 * onRestoreClick is called 3000 ms after a handled click, on the main thread.
	 */
	public interface IOnHandleClickListener {
		public void onRestoreClick();
	}
}
