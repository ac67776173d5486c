package com.dorlebex.sdk.api.general.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.dorlebex.sdk.api.DorlebexSDK;

import java.io.File;

/**
 * Provides a set of static methods to aid the SDK functionality.
 */
public class SdkHelper {

  private static final String TAG = "h";

  /**
   * Builds the referral ID from the app id (or the package name) and the stored publisher id.
   * @param context Application context.
   * @return The SDK referral ID.
   */
  public static String getReferralId(Context context) {
    // Read before the context check. A null context simply yields a null pubId here.
    String pubId = SharedPrefs.getString(context, "PUBLISHER_ID");
    // Result looks like "SDK_myapp_42". A null context gives just "SDK_", and a missing pubId
    // leaves a trailing underscore.
    String referralId = "SDK_";

    if (context != null) {
      referralId = referralId +
          ((DorlebexSDK.getAppId() != null) ? DorlebexSDK.getAppId() : context.getPackageName());
      referralId += "_";

      if (pubId != null) {
        referralId = referralId + pubId;
      }
    }
    DorlebexDebugSettings.logDebug(TAG, "Device Referral>> " + referralId);
    return referralId;
  }

  /**
   * @param context Application context.
   * @param shouldReturnWidth If TRUE, the screen width is returned, Otherwise, the Height is
   * returned.
   * @return the screen width if shouldReturnWidth is true, otherwise the screen height.
   */

  @SuppressLint("NewApi")
  public static int getDisplayDimension(
      final Context context,
      final boolean shouldReturnWidth) {

    // The context must be non-null here.
    final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();

    int requestedValue;

    if (shouldReturnWidth) {
      if (Build.VERSION.SDK_INT >= 19) {
        Point size = new Point();
        display.getRealSize(size);
        requestedValue = size.x;
      } else {
        requestedValue = display.getWidth();
      }

    } else if (Build.VERSION.SDK_INT >= 19) {
      Point size = new Point();
      display.getRealSize(size);
      requestedValue = size.y;
    } else {
      requestedValue = display.getHeight();
    }

    return requestedValue;
  }

  @SuppressLint("NewApi")
  public static Point getDisplaySize(final Context context) {
    Point size = new Point();

    WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();

    if (Build.VERSION.SDK_INT >= 19) {
      display.getRealSize(size);
    } else {
      size.x = display.getWidth();
      size.y = display.getHeight();
    }

    return size;
  }

  /**
   * Returns the KsdkTemp folder under the app's files directory, creating it if missing. The
   * result of mkdirs is not checked, so the folder may not exist. Null is returned only if
   * building the path throws.
   */
  public static File getTempDir(final Context context) {
    File dir = null;
    try {
      dir = new File(context.getFilesDir().getAbsolutePath() + File.separator + "KsdkTemp");
      if (!dir.exists()) {
        dir.mkdirs();
      }
    } catch (Exception e) {
      Log.d("morgan", "assetFile | getInnerStoragePathIfPosible execption | " + e.getLocalizedMessage());
      DorlebexDebugSettings.logError("Problem initiating storage location: \n\n" +
          e.getMessage());
    }
    return dir;
  }
}
