/*
 * Static HTTP helpers over one shared OkHttp client. postRequest and getRequest turn ContentValues
 * into a form body or a query string and hand back the response text. downloadFile streams a
 * response into a file, and two helpers read the device's network state. The hosts live in two
 * static fields that callers read when they build request URLs: WATERFALL_SERVER_URL starts as a
 * copy of MAIN_SERVER_URL, and the two move apart only through setHost and setWaterfallHost. Every
 * request call blocks on execute(), so each belongs on a background thread.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * HTTP base of the server requests. The server address is a setting: the system property
 * "dorlebex.server.url", else "server.url" in the class-path resource dorlebex_server.properties,
 * else the built-in address. The init answer may then move the feed and waterfall hosts.
 */
public class BaseConnectionClient {

    public enum CONNECTION_TYPE {
        POST, GET
    }

    private static final String DEFAULT_SERVER_URL = "https://sdk-api.dorlebex.com/";

    /**
     * Resolved once, when the class is first loaded; later changes to the system property or the
     * resource file have no effect, and only setHost changes it afterwards.
     */
    public static String MAIN_SERVER_URL = readServerSetting();

    /**
     * Must stay declared after MAIN_SERVER_URL: static fields initialise in order, so this copy
     * picks up the already resolved address. A later setHost does not move it.
     */
    static String WATERFALL_SERVER_URL = MAIN_SERVER_URL;

    private static final OkHttpClient client = new OkHttpClient();

    static {
        // One client serves every request, so these timeouts (15 s to connect, 20 s between reads)
        // apply to all of them.
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(20, TimeUnit.SECONDS);
    }

    private static String readServerSetting() {
        String url = System.getProperty("dorlebex.server.url");
        // An empty property counts as unset, so the resource file is read next.
        if (TextUtils.isEmpty(url)) {
            try (InputStream in = BaseConnectionClient.class.getClassLoader().getResourceAsStream("dorlebex_server.properties")) {
                if (in != null) {
                    Properties properties = new Properties();
                    properties.load(in);
                    url = properties.getProperty("server.url");
                }
            } catch (IOException e) {
                // A read error falls back to the built-in address, the same as a missing resource
                // or key.
                url = null;
            }
        }
        return TextUtils.isEmpty(url) ? DEFAULT_SERVER_URL : url;
    }

    /** Sets the feed API host; a null or empty host keeps the current one. */
    public static void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            MAIN_SERVER_URL = host;
        }
    }

    /** Sets the waterfall host; a null or empty host keeps the current one. */
    public static void setWaterfallHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            WATERFALL_SERVER_URL = host;
        }
    }

    /** Posts the values form-encoded; returns the body, or null when the server did not answer 2xx. */
    public static String postRequest(String url, ContentValues values) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (values != null) {
            // Null values are dropped rather than sent as the text "null"; any other value is sent
            // as its String.valueOf text, so an int 21 goes out as "21".
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return bodyOf(new Request.Builder().url(url).post(form.build()).build());
    }

    /** Gets the url with the values as query; returns the body, or null when the server did not answer 2xx. */
    public static String getRequest(String url, ContentValues values) throws IOException {
        // Query parameters are appended to any query the url already has, and HttpUrl encodes
        // them.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return bodyOf(new Request.Builder().url(builder.build()).get().build());
    }

    private static String bodyOf(Request request) throws IOException {
        // A non-2xx answer gives null rather than an exception; an IOException comes only from
        // network or read failures.
        Response response = client.newCall(request).execute();
        try {
            return response.isSuccessful() ? response.body().string() : null;
        } finally {
            // The body is closed on both paths, which releases the connection; on success,
            // string() has already read it by then.
            response.body().close();
        }
    }

    /** Downloads url into target; true when the whole file was written. */
    public static boolean downloadFile(String url, File target) {
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try (InputStream in = response.body().byteStream()) {
                // On a non-2xx answer nothing is written, and a file already at target is left as
                // it is.
                if (!response.isSuccessful()) {
                    return false;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at the end of the stream, which ends the loop; the copy goes
                    // 8 KB at a time.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            // Any failure deletes target, so a partly written file is not left behind; a file that
            // was already at target is deleted too.
            target.delete();
            return false;
        }
    }

    /** The active network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...), -1 without one. */
    public static int getConnectionType(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null ? network.getType() : -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; a network that is
        // still connecting counts as unavailable.
        return network != null && network.isConnected();
    }
}
