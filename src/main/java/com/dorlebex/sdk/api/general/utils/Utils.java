/*
 * Static helpers for the SDK: view IDs, main-thread checks, network and telephony details, screen
 * size and unit conversion, app version, a stored session ID, the WebView user agent and Chrome
 * version, and main-thread handlers. The shared state is the ID counter behind nextId and
 * generateViewId, plus the chromeSupported and userAgent fields, which are filled by
 * checkChromeVersion through initChromeCheck. Until that runs, isChromeSupported, getUserAgent and
 * getBrowserTag see the defaults false and an empty string. The session ID lives in SharedPrefs,
 * so it outlasts the process.
 */
package com.dorlebex.sdk.api.general.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlebex.sdk.api.server_connect.StreamUtils;
import com.velvovik.adapters.dorlebex.SdkLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Next ID to hand out; it starts at 1 and wraps to 1, so 0 is never returned.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Returns the current counter and advances it with compare-and-set, retrying when another
     * thread changed it in between, so concurrent callers get distinct values within one cycle.
     * After 16777215 the counter goes back to 1: a call that reads 16777215 returns it and stores
     * 1.
     */
    public static int nextId() {

        AtomicInteger me = idCounter;
        for (; ; ) {
            int c = me.get();

            /* use range 1...16777215 and wrap to 1*/
            int next = c + 1;
            if (next > 16777215) {
                next = 1;
            }

            if (me.compareAndSet(c, next)) {
                return c;
            }
        }
    }

    public static boolean isMainThread() {
        // From API 23 the Looper can answer directly; older releases compare the current thread
        // with the main Looper's thread, which gives the same answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        }

        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }


    /**
     * Returns the operator name of the phone’s current registered network
     *
     * @return the network operator name
     */
    public static String getOperatorName(Context context) {
        // Stays "unknown" only if the lookup throws; whatever the TelephonyManager returns, even
        // an empty name, is passed through.
        String result = "unknown";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            result = tm.getNetworkOperatorName();

        } catch (Exception e) {
            SdkLogger.logError("DORLEBEX", e.getMessage());
        }

        return result;
    }

    /**
     * Returns the generation of the network --> 2G / 3G / 4G.
     *
     * @param context the application context
     * @return String result
     */
    public static String getNetworkGeneration(Context context) {
        String strNetworkType = "Unknown";
        try {


            TelephonyManager mTelephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = mTelephonyManager.getNetworkType();
            // Only LTE counts as 4G; any type not listed here, and any exception, gives "Unknown".
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    strNetworkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    strNetworkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = "4G";
                    break;
                default:
                    strNetworkType = "Unknown";
                    break;
            }
        } catch (Exception e) {
            SdkLogger.logError("DORLEBEX", e.getMessage());
        }

        return strNetworkType;
    }

    public static String randomNumber() {
        Random r = new Random();
        // Uniform from 0 to 38974 inclusive and returned as decimal text; a new Random is made on
        // each call.
        int number = r.nextInt(38975);

        return new Integer(number).toString();
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates toward zero: at density 1.5, 10.3 dp is 15.45 px and becomes 15.
        int res = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return res;
    }

    public static int dpToPx(Resources res, float dp) {
        int retVal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
        return retVal;
    }

    public static int spToPx(Context context, float sp) {
        // Scaled by the user's font size as well as by density, then truncated like dpToPx.
        int res = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        return res;
    }

    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context, boolean trueSize) {
        Point res = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // From KitKat, trueSize picks getRealSize, which includes system decorations such as the
        // navigation bar, over getSize, which excludes them; older releases ignore trueSize and
        // use the deprecated width and height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (trueSize) {
                display.getRealSize(res);
            } else {
                display.getSize(res);
            }
        } else {

            res.x = display.getWidth();
            res.y = display.getHeight();
        }
        return res;
    }

    /**
     * @param context The application context
     * @return The real screen size from KitKat - 4.4 and above, the display size prior to 4.4
     */
    @SuppressLint("NewApi")
    public static Point getRealScreenSize(Context context) {
        Point res = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(res);
        } else {
            res.x = display.getWidth();
            res.y = display.getHeight();
        }
        return res;
    }

    /** A tablet has a large or extra large screen. */
    public static boolean getIsDeviceTablet(Context context) {
        // Masking drops the other screenLayout bits before the comparison, so SMALL, NORMAL and
        // UNDEFINED sizes return false.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String normalizeUrl(String uri) {
        if (uri == null) {
            return null;
        }

        if (uri.contains("http") || uri.contains("https")) {
            uri = uri.trim();
            if (uri.contains(" ")) {
                uri = uri.replace(" ", "%20");
            }

            if (uri.contains("+")) {
                uri = uri.replace("+", "_");
            }

        }
        return uri;
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null or empty permission name is never reported as granted.
        if (TextUtils.isEmpty(permission))
            return false;

        // Before API 23 checkCallingOrSelfPermission is used, which also grants when the calling
        // process of an IPC holds the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static String getConnectionCode(Context context) {
        return DisplayUtils.isNotSmallScreen(context) ? "2" : "1";
    }

    public static String getAppVersionCode(Context context) {
        // This method and getAppVersionName return null when the package lookup fails; the error
        // is only logged.
        String res = null;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = String.valueOf(pinfo.versionCode);
        } catch (Exception ex) {
            SdkLogger.logError(TAG, "Error when trying to get app version code: " + ex.getMessage());
        }

        return res;
    }

    public static String getAppVersionName(Context context) {
        String res = null;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = pinfo.versionName;
        } catch (Exception ex) {
            SdkLogger.logError(TAG, "Error when trying to get app version name: " + ex.getMessage());
        }

        return res;
    }

    @SuppressLint("NewApi")
    public static void whenLayoutFinished(final View view, final OnGlobalLayoutFinishedListener listener) {
        // The listener removes itself on the first layout pass before calling back, so
        // onLayoutFinished fires once per call; a null listener only registers and unregisters.
        // Releases before Jelly Bean need the older removal method name.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (listener != null) {
                    listener.onLayoutFinished();
                }
            }
        });
    }

    public static String getSessionId(Context context) {
        // A stored ID is reused while its recorded start lies no more than 30 days in the past;
        // the start is not refreshed on reuse, so the ID changes 30 days after it was made. A
        // missing start reads as 0, so the first call makes a new UUID, as does a start later than
        // now, for instance after the clock was set back. Example: an ID made 10 days ago is
        // returned again; for one made 31 days ago, a new ID is stored with the current time.
        long currentTime = System.currentTimeMillis();
        long sessionStartTime = SharedPrefs.getLong(context, "SESSION_START_KEY", 0L);
        boolean isBackInAnHour = (currentTime - sessionStartTime) <= TimeUnit.DAYS.toMillis(30);
        boolean isTimeValid = currentTime >= sessionStartTime;
        String sessionId;
        if (isBackInAnHour && isTimeValid) {
            sessionId = SharedPrefs.getString(context, "SESSION_ID_KEY");
        } else {
            sessionId = UUID.randomUUID().toString();
            SharedPrefs.putLong(context, "SESSION_START_KEY", currentTime);
            SharedPrefs.putString(context, "SESSION_ID_KEY", sessionId);
        }
        return sessionId;
    }

    public static String getWifiState(Context context) {
        // Returns "1" only when ACCESS_NETWORK_STATE is granted and the active network is Wi-Fi;
        // no permission, no active network or any other network type gives "0".
        String state = "0";
        if (hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    state = "1";
                }
            }
        }

        return state;
    }

    /**
     * @return user-agent from app context
     */
    private static String fetchUserAgent(Context context) {
        // API 17 and later use the public getDefaultUserAgent; earlier releases build a
        // WebSettings through its hidden constructor by reflection and restore accessibility in
        // finally. Any exception on either path falls back to creating a WebView and reading its
        // settings.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return WebSettings.getDefaultUserAgent(context);
            } else {
                Constructor<WebSettings> constructor = WebSettings.class
                        .getDeclaredConstructor(Context.class, WebView.class);
                constructor.setAccessible(true);
                try {
                    WebSettings settings = constructor.newInstance(context, null);
                    return settings.getUserAgentString();
                } finally {
                    constructor.setAccessible(false);
                }
            }
        } catch (Exception e) {
            return new WebView(context).getSettings().getUserAgentString();
        }
    }

    public static String getBrowserTag() {
        // Gives "w" unless the cached user agent names Chrome, then "c_" plus the full version:
        // "... Chrome/58.0.3029.83 Mobile ..." yields "c_58.0.3029.83". It reads only the value
        // cached by initChromeCheck, so before that call it returns "w".
        String result = "w";
        String userAgent = getUserAgent();
        if (userAgent != null && userAgent.contains("Chrome")) {
            int versionIndex = userAgent.indexOf("Chrome");
            String versionString = userAgent.substring(versionIndex, userAgent.length());
            String[] elements = versionString.split(" ");

            if (elements != null && elements.length > 0) {
                String[] chrElements = elements[0].split("/");
                if (chrElements != null && chrElements.length > 1) {
                    String version = chrElements[1];
                    result = "c_" + version;
                }
            }
        }

        return result;
    }

    protected static boolean checkChromeVersion(Context context) {
        boolean result = false;
        // Caches the fetched agent for getUserAgent and getBrowserTag as a side effect, even when
        // the result is false.
        String userAgent = Utils.fetchUserAgent(context);
        Utils.userAgent = userAgent;
        if (userAgent != null && userAgent.contains("Chrome")) {
            int versionIndex = userAgent.indexOf("Chrome");
            String versionString = userAgent.substring(versionIndex, userAgent.length());
            String[] elements = versionString.split(" ");

            if (elements != null && elements.length > 0) {
                String[] chrElements = elements[0].split("/");
                if (chrElements != null && chrElements.length > 1) {
                    String version = chrElements[1];

                    // Only the major number counts: "58.0.3029.83" gives 58 and true, "31.0" gives
                    // false, and a non-numeric major leaves the result false.
                    String[] verElements = version.split(Pattern.quote("."));
                    if (verElements != null && verElements.length > 0) {
                        try {
                            int ver = Integer.parseInt(verElements[0]);
                            result = ver >= 32;
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }

        return result;
    }

    public static boolean isChromeSupported() {
        return chromeSupported;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    private static boolean chromeSupported = false;
    private static String userAgent = "";

    /**
     * Fetches the user agent, so it needs a usable Context and may create a WebView; call it
     * before reading isChromeSupported, getUserAgent or getBrowserTag.
     */
    public static void initChromeCheck(Context context) {
        chromeSupported = checkChromeVersion(context);
    }

    /**
     * Handler bound to a given Looper; handleMessage only calls Handler's own, which does nothing,
     * so plain messages sent to it are dropped while posted Runnables still run.
     */
    public static class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }


    public interface OnGlobalLayoutFinishedListener {
        void onLayoutFinished();
    }

    // Older versions' names, used by many of their classes.

    public static int dpTOpx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spTOpx(Context context, float sp) {
        return spToPx(context, sp);
    }

    /**
     * Shares the counter with nextId, so IDs from both never repeat within one cycle from 1 to
     * 16777215.
     */
    public static int generateViewId() {
        return nextId();
    }

    public static void setOnGlobalLayoutFinishListener(View view, OnGlobalLayoutFinishedListener listener) {
        whenLayoutFinished(view, listener);
    }

    /** A handler on the main thread: the bottom bar (018) keeps one, the YouTube player screen posts its list load on it. */
    public static class ScrollState extends StaticHandler {
    }

    /** The text of a file in the app's assets; null when there is none. */
    public static String readAssetFile(Context context, String name) {
        try {
            // Only IOException becomes null; other exceptions from opening or reading propagate.
            return StreamUtils.readStream(new BufferedInputStream(context.getAssets().open(name)), null, false);
        } catch (IOException e) {
            return null;
        }
    }

    /** MessageHandler under its older name; without a looper it runs on the main thread. */
    public static class StaticHandler extends MessageHandler {

        /**
         * Binds to the main Looper at construction, so a handler made on any thread delivers on
         * the main thread.
         */
        public StaticHandler() {
            super(Looper.getMainLooper());
        }

        public StaticHandler(Looper looper) {
            super(looper);
        }
    }
}
