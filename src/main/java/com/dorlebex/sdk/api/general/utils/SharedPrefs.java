package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * class for saving settings easily in the client. It then saves the settings to the
 * SharedPreferences object and then applies it.
 */
public class SharedPrefs {

  /**
   * Stores a string with a key.
   *
   * @param context Application context.
   * @param key Shared preferences key.
   * @param value Shared preferences value.
   */
  public static void putString(Context context, String key, String value) {
    // A null context or key does nothing, and errors are swallowed, so a failed write is silent.
    if (context != null) {
      SharedPreferences prefs = getPreferences(context);
      try {
        if (key != null) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString(key, value);
          editor.apply();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Gets a (string) value from the Dorlebex SharedPreferences that corresponds to the key.
   *
   * @param context Application context.
   * @param key Shared preferences key.
   * @return The value of the valid key from the Dorlebex SharedPreferences.
   */
  public static String getString(Context context, String key) {
    // Null means missing, null arguments or an error alike; the caller cannot tell them apart.
    String valToReturn = null;
    if (context != null && key != null) {
      try {
        SharedPreferences prefs = getPreferences(context);
        valToReturn = prefs.getString(key, null);
      } catch (Exception e) {
      }
    }
    return valToReturn;
  }

  /**
   * Stores a boolean and a key in the SharedPreferences
   *
   * @param context Application context.
   * @param key Shared preferences key.
   * @param value Shared preferences value.
   */
  public static void putBoolean(Context context, String key, boolean value) {
    if (context != null) {
      try {
        SharedPreferences prefs = getPreferences(context);
        if (key != null) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean(key, value);
          editor.apply();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Gets a boolean value from the Dorlebex SharedPreferences by key,
   *
   * @param context Application context.
   * @param key Shared preferences key.
   * @return The boolean value of given key.
   */
  public static boolean getBoolean(Context context, String key) {
    // A stored false and a missing key both give false; use contains to tell them apart.
    boolean valToReturn = false;
    if (context != null && key != null) {
      try {
        SharedPreferences prefs = getPreferences(context);
        valToReturn = prefs.getBoolean(key, false);
      } catch (Exception e) {
      }
    }
    return valToReturn;
  }

  /**
   * Checks if an item with the client key exists in Dorlebex SharedPreferences.
   *
   * @param context Application context.
   * @param key Shared preferences key.
   * @return True if key exists.
   */
  public static boolean contains(Context context, String key) {
    boolean valToReturn = false;
    if (context != null && key !=  null) {
      try {
        SharedPreferences prefs = getPreferences(context);
        valToReturn = prefs.contains(key);
      } catch (Exception e) {
      }
    }
    return valToReturn;
  }

  /**
   * Stores a long with a key.
   *
   * @param context Application context.
   * @param key Shared preferences key.
   * @param value Shared preferences value.
   */
  public static void putLong(Context context, String key, long value) {
    // Unlike the methods above, there are no null checks or try block, so a null context throws.
    SharedPreferences prefs = getPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  /**
   * Gets a (long) value from the Dorlebex SharedPreferences that corresponds to the key.
   *
   * @param context Application context.
   * @param key Shared preferences key.
   * @param value Shared preferences value.
   * @return The value of the valid key from the Dorlebex SharedPreferences.
   *
   */
  public static long getLong(Context context, String key, long value) {
    // value is returned when the key is absent. A null context throws, and a stored value that is
    // not a long throws ClassCastException.
    SharedPreferences prefs = getPreferences(context);
    return prefs.getLong(key, value);
  }

  /**
   * Gets a user preferences SharedPreferences object.
   *
   * @param context Application context.
   * @return Shared preferences instance.
   */
  private static SharedPreferences getPreferences(Context context) {
    // Every method here shares this one private file, which is separate from the CookieStorage
    // files.
    return context.getSharedPreferences("SDK_SHARED_PREFERENCES_FILE_NAME",
        Context.MODE_PRIVATE);
  }
}
