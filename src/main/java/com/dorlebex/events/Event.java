/*
 * Holds one analytics event as a mutable JSON object, plus three side values: the creation time in
 * milliseconds, a row id and a log level. The constructor stamps the creation time into the JSON.
 * The add methods then put or merge keys into that object, and the owner reads the same object
 * back through getJSONObject to embed it in a bulk payload. Every JSON write catches and logs its
 * own exception, so a bad key or value never reaches the caller.
 */
package com.dorlebex.events;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Event {
	private final String tag = Event.class.getName();;

    /**
     * Replaced wholesale by setJsonObject. When it is null, the int, long and String add methods
     * only log the failing put, while the merge overload builds a fresh object from its input.
     */
    private JSONObject jsonObject=null;
	/**
	 * Epoch milliseconds taken in the constructor; a duration is computed as the current time
	 * minus this value.
	 */
	private long creationTime;
	private String rowID = null;
	/**
	 * Defaults to 0. An owner that holds the event back before sending stores the level here so it
	 * can be applied later.
	 */
	private int logLevel=0;
	
	// ================================================
	// ================================================
	// Constructor
	// ================================================ 
	// ================================================
	public Event()
	{
		// The JSON starts with exactly two keys, both set in this constructor; a failed put is
		// only logged.
		jsonObject = new JSONObject();
		
		String timezoneDateAndTime;
		// Formats in the device's default locale and zone, with a two-digit year and a 24-hour
		// clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss",Locale.getDefault());
		TimeZone tz = TimeZone.getDefault();
		dateFormat.setTimeZone(tz);
		creationTime = System.currentTimeMillis();
		// LogTimeUTC is the raw epoch-millisecond count as a decimal string, so it does not depend
		// on the zone; LogTimeLocal is the same moment rendered for the local zone.
		timezoneDateAndTime = String.valueOf(creationTime);
		String localDate = dateFormat.format(new Date(System.currentTimeMillis()));

        try 
        {
			jsonObject.put( "LogTimeUTC", timezoneDateAndTime );
			jsonObject.put( "LogTimeLocal", localDate );
		} catch (Exception e) 
		{
		    DorlebexDebugSettings.logTaggedError(tag, "Error when trying to add parameters to JsonObject: " + e.getMessage());
		}
	}

	// ================================================
	// ================================================
	// addParameterToJsonObject
	// ================================================
	// ================================================
	public void addParameterToJsonObject( String name , int value)
	{
		try 
		{
			// Puts or overwrites the key. Unlike the String overload there is no null check, so a
			// failing put is only logged.
			jsonObject.put( name, value );
        } catch (Exception e) 
        {
        	DorlebexDebugSettings.logTaggedError(tag, "Error when trying to add parameter to JsonObject: " + e.getMessage());
        }
	}
	
	public void addParameterToJsonObject( String name , long value)
	{
		try 
		{			
			jsonObject.put( name, value );
        } catch (Exception e) 
        {
        	DorlebexDebugSettings.logTaggedError(tag, "Error when trying to add parameter to JsonObject: " + e.getMessage());
        }
	}

	public void addParameterToJsonObject( String name , String value)
	{
		// A null name or value is skipped without a log, so a missing optional field leaves no key
		// at all rather than a JSON null.
		if (name != null && value != null)
		{
			try 
			{			
				jsonObject.put(name, value);
	        } catch (Exception e) 
	        {
	        	DorlebexDebugSettings.logTaggedError(tag, "Error when trying to add parameter to JsonObject: " + e.getMessage());
	        }
		}
	}
	
	/**
	 * Parses the string as a JSON object and copies each top-level key into this event, replacing
	 * any existing key of the same name; a string that does not parse adds nothing and is only
	 * logged.
	 */
	public void addParameterToJsonObject( String jsonAsString)
	{
		if (jsonAsString != null)
		{
			try 
			{		
				// After setJsonObject(null), the parsed input simply becomes the event's JSON.
				if (jsonObject == null)
				{
					jsonObject = new JSONObject( jsonAsString );
				}
				else 
				{
					JSONObject parsedjsonObjectFromInput = new JSONObject( jsonAsString );
					Iterator<?> keys = parsedjsonObjectFromInput.keys();
					while( keys.hasNext() )
					{
					    String key = (String)keys.next();
					    // Each key is copied in its own try, so one failing value does not stop
					    // the remaining keys.
					    try
					    {
					    	Object value = parsedjsonObjectFromInput.get(key); 
					    	jsonObject.put(key, value);
					    }catch (Exception e) 
					    {
					    	DorlebexDebugSettings.logTaggedError(tag, "Error when trying to add iterate JsonObject: " + e.getMessage());
					    }
					}
				}
	        } catch (Exception e) 
	        {
	        	DorlebexDebugSettings.logTaggedError(tag, "Error when trying to add jsonAsString to JsonObject: " + e.getMessage());
	        }
		}
	}
	
	// ================================================
	// ================================================
	// setJsonObject
	// ================================================
	// ================================================
	public void setJsonObject(JSONObject jsonObject)
	{
		this.jsonObject	= jsonObject;
	}
	
	// ================================================
	// ================================================
	// getJsonObject
	// ================================================
	// ================================================
	public JSONObject getJSONObject()
	{
		// Returns the live object, not a copy, so keys the caller puts into it land in this event.
		return this.jsonObject;
	}
	
	// ================================================
	// ================================================
	// setRowID
	// ================================================
	// ================================================
	public void setRowID(String rowId)
	{
		this.rowID = rowId;
	}
	
	// ================================================
	// ================================================
	// getRowID
	// ================================================
	// ================================================
	public String getRowID()
	{
		return this.rowID;
	}
	
	// ================================================
	// ================================================
	// setLogLevel
	// ================================================
	// ================================================
	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}
	
	// ================================================
	// ================================================
	// getLogLevel
	// ================================================
	// ================================================
	public int getLogLevel()
	{
		return this.logLevel;
	}
	
	// ================================================
	// ================================================
	// getEventCreationTime
	// ================================================
	// ================================================
	public long getEventCreationTime()
	{
		return this.creationTime;
	}

	/** Logs the event's JSON at debug level. */
	public void printData()
	{
		// String.valueOf prints null as text when the JSON object has been cleared, instead of
		// throwing.
		DorlebexDebugSettings.logDebug(tag, String.valueOf(jsonObject));
	}
}
