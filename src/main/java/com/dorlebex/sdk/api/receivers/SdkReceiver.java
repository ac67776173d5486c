/*
 * Reacts to package-install broadcasts. For each added package, a background thread looks up a
 * stored install-event record. If the record's timestamp is recent, it reports a sponsored-content
 * install event and starts event sync. It deletes the record either way.
 */
package com.dorlebex.sdk.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.structure.IsEventRecord;

public class SdkReceiver extends BroadcastReceiver
{
	private final String TAG = SdkReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		try
		{
			if (intent != null)
			{
				String action = intent.getAction();
				// The action is compared case-insensitively, and any other action is ignored.
				if (action != null && action.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED"))
				{
					if (intent.getData() != null)
					{
						// For package: URIs the scheme-specific part is the package name.
						final String packageName = intent.getData().getSchemeSpecificPart();
						if (packageName!=null)
						{
							// Database work runs on a new thread rather than in onReceive itself.
							new Thread(new Runnable() 
							{
								@Override
								public void run() 
								{
									SDKLogger.printWarningLog("--------------------+++++++  INSTALL RECEIVER LAUNCHED ++++++ ------------------");
									updateInstallEvent(context, packageName);
								}
							}).start();
						}
					}
				}
			}
		}
		catch (Exception exc)
		{

		}
	}
	
	private void updateInstallEvent(Context context , String packageName)
	{
		// 1000*60*24*60 = 86,400,000 ms, which is one day.
		int MAX_ACCEPTABLE_INSTALL_INTERVAL = (1000*60*24*60); //24 hours
		
		DatabaseManager databaseManager = DatabaseManager.getInstance(context);
		if (databaseManager!=null)
		{
			IsEventRecord record = databaseManager.getIsEventTable().getRecord(packageName);
			if (record!=null)
			{
				// -1 marks a timestamp that could not be parsed; such a record is not reported but
				// is still deleted.
				long installTimeStart = -1 ;
				try
				{
					installTimeStart = Long.parseLong(record.getTimeStamp());
				}
				catch (NumberFormatException exc)
				{
					installTimeStart = -1;
				}
				// A record stamped 2 hours ago (7,200,000 ms) is reported, and one stamped 25
				// hours ago (90,000,000 ms) is not.
				if (installTimeStart!=-1 &&  (System.currentTimeMillis() - installTimeStart) < MAX_ACCEPTABLE_INSTALL_INTERVAL)
				{
					EventManager.getInstance(context).logSponsoredContentInstallEvent(
							context,
							record.getWidgetType(),
							record.getStyleId(),
							record.getPackageName(),
							record.getAdvertiserId(),
							record.getPackageName(),
							record.getPositionIndex());
					
					EventManager.getInstance(context)
							.startEventsSync(context);
					
					if (ConstantDef.DGM)
					{
						SDKLogger.printWarningLog("!!!!!!!! SEND ANALYTICS EVENT OF APPLICATION INSTALLED !!!!!!!");
						SDKLogger.printWarningLog("\ngetPackageName : "+record.getPackageName());
						SDKLogger.printWarningLog("\ngetTimeStamp : "+record.getTimeStamp());
						SDKLogger.printWarningLog("\ngetItemType : "+record.getContentType());
						SDKLogger.printWarningLog("\ngetLocationInFeed : "+record.getPositionIndex());
						SDKLogger.printWarningLog("\ngetApppName : "+record.getName());
						SDKLogger.printWarningLog("\ngetAdvertiser ID : "+record.getAdvertiserId());
						SDKLogger.printWarningLog("\ngetWidgetType : "+record.getWidgetType());
						SDKLogger.printWarningLog("\ngetStyleId : "+record.getStyleId());
					}
				}

				
				// Deleted whether or not it was reported, so each record is acted on once.
				databaseManager.getIsEventTable().deleteRecord(packageName);
			}
		}
	}


}
