package com.dorlebex.sdk.api.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

import java.lang.reflect.Method;

public final class DisplayUtils {

  private static final String TAG = "e";

  /**
   * Returns the physical diagonal in inches, rounded to one decimal. For example, 1080x1920 pixels
   * at 401 dpi on both axes: sqrt(2.69^2 + 4.79^2) ≈ 5.49, giving 5.5.
   */
  public static double getScreenDiagonal(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);

    // These sizes can leave out system bars. They stay in use only if neither real-size lookup
    // below succeeds.
    int visibleX = dm.widthPixels;
    int visibleY = dm.heightPixels;

    int realX = visibleX;
    int realY = visibleY;

    // On these API levels the raw size comes through reflection. Any failure keeps the values read
    // earlier.
    if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
      try {
        Method method = Display.class.getMethod("getRawWidth");
        realX = (Integer) method.invoke(display);

        method = Display.class.getMethod("getRawHeight");
        realY = (Integer) method.invoke(display);
      } catch (Exception e) {
      }
    }

    if (Build.VERSION.SDK_INT >= 17) {
      try {
        Point size = new Point();
        Display.class.getMethod("getRealSize", Point.class).invoke(display, size);
        realX = size.x;
        realY = size.y;
      } catch (Exception e) {
      }
    }

    final DisplayMetrics dsm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dsm);

    // Dividing an int by the float xdpi gives a float, so the fraction is kept.
    final double x = Math.pow(realX / dsm.xdpi, 2);
    final double y = Math.pow(realY / dsm.ydpi, 2);

    double screenSize = Math.sqrt(x + y);
    // Rounds to tenths: 5.49 becomes 55 / 10.0 = 5.5.
    return Math.round(screenSize * 10) / 10.0;
  }

  public static Point getRealSize(Context context) {
    Point size = new Point();

    WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();

    // Before API 19 the size is read with getWidth/getHeight, which can be smaller than the
    // physical panel.
    if (Build.VERSION.SDK_INT >= 19) {
      display.getRealSize(size);
    } else {
      size.x = display.getWidth();
      size.y = display.getHeight();
    }

    return size;
  }

  public static int getDisplayDimension(Context context, boolean isWidth) {
    int dimension;
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    if (isWidth) {
      if (Build.VERSION.SDK_INT >= 19) {
        Point size = new Point();
        display.getRealSize(size);
        dimension = size.x;
      } else {
        dimension = display.getWidth();
      }
    } else {
      if (Build.VERSION.SDK_INT >= 19) {
        Point size = new Point();
        display.getRealSize(size);
        dimension = size.y;
      } else {
        dimension = display.getHeight();
      }
    }
    return dimension;
  }

  // Returns false only for a normal screen layout size.
  public static boolean isNotSmallScreen(Context context) {
    // A null context counts as not small.
    if (context != null) {
      return (context.getResources().getConfiguration().screenLayout
          & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
    return true;
  }

  public static int getOrientation(Activity activity) {
    return activity == null
        ? Configuration.ORIENTATION_UNDEFINED
        : activity.getResources().getConfiguration().orientation;
  }

  /**
   * uses the density of the device and adjusts it according to the predefined screen layout size in
   * the device.
   *
   * @param context Application context.
   * @return the scaling factor: the display density divided by 3, multiplied by 1.25 for large and
   * by 1.5 for extra large screen layouts.
   */
  public static float getScaleFactor(Context context) {

    float factor = 1.0f;

    if (context != null) {

      // Density 3.0 gives 1.0 and density 2.0 gives about 0.667. Then a large layout with density
      // 2.0 gives about 0.833, and an extra-large one 1.0. A null context leaves 1.0.
      float densityDiff = context.getResources().getDisplayMetrics().density / 3;
      factor *= densityDiff;

      if ((context.getResources().getConfiguration().screenLayout
          & Configuration.SCREENLAYOUT_SIZE_MASK)
          == Configuration.SCREENLAYOUT_SIZE_LARGE) {
        factor *= 1.25f;
      } else if ((context.getResources().getConfiguration().screenLayout
          & Configuration.SCREENLAYOUT_SIZE_MASK)
          == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        factor *= 1.5f;
      }
    }

    DorlebexDebugSettings.logDebug(TAG, ">>>>Scale factor = " + String.valueOf(factor));

    return factor;
  }

  public static int getScreenLayoutSize(Context context) {
    // The result is one of the Configuration.SCREENLAYOUT_SIZE_* values.
    return context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
  }

  /**
   * @param context Application context.
   * @return the density scale factor for the physical screen resolution to DPI resolution <p> The
   * density scale is a float value that defines a value of pixel density. <br/> The standard
   * density is a pixel density of 160. Other densities are based on this <br/> standard such as  0.5
   * for 80dpi, 2 for 320, and so forth.
   */
  public static float getDensity(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }

  /**
   * @param context Application context.
   * @return the density DPI of the screen
   */
  public static float getDpiValue(Context context) {
    // For example, density 2.625 gives 420.
    return context.getResources().getDisplayMetrics().density * 160;
  }

  public static float dpToPx(float dp) {
    // Uses the system resources rather than a context, and the result is not rounded. With
    // densityDpi 480, 10 dp gives 30 px.
    return dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
  }

  /** Hides the status and navigation bars (they come back for a moment on a swipe from the edge). */
  public static void hideSystemBars(Window window) {
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  /** A full-screen window: no status bar, and the system bars hidden. */
  public static void setFullScreen(Window window) {
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    hideSystemBars(window);
  }
}
