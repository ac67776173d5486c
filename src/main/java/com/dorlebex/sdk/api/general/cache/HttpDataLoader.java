/*
 * Base for loaders that perform a blocking HTTP GET and turn the body into a typed value. fetch
 * calls loadData, which calls requestUrl with the URL and params and passes any body to the
 * subclass's parseResult. requestUrl reads the body with readStream only for a 200 response. Any
 * other status or an I/O failure gives null, and in that case parseResult is never called and
 * fetch returns null. The constructor sets params to null, so the URL is requested as given.
 */
package com.dorlebex.sdk.api.general.cache;

import android.content.ContentValues;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

public abstract class HttpDataLoader<T> {

    private String url;
    private ContentValues params;

    public HttpDataLoader(String aUrl) {

        url = aUrl;
        params = null;
    }

    /**
     * Copies the stream in 4 KB chunks until read returns no more bytes; available() only sizes
     * the buffer at the start. The bytes are decoded with the platform default charset. An I/O
     * error leaves the result null, and both streams are closed either way.
     */
    private String readStream(BufferedInputStream is) {

        String result = null;

        ByteArrayOutputStream bo = null;
        byte[] buffer = new byte[4096];

        try {
            bo = new ByteArrayOutputStream(is.available());
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                bo.write(buffer, 0, len);
            }
            result = bo.toString();

        } catch (IOException e) {
        } finally {
            try {
                if (is != null)
                    is.close();
                if (bo != null)
                    bo.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    protected String getUrl() {
        return url;
    }

    abstract protected T parseResult(String data);

    protected T loadData() {
        T result = null;
        String jsonString = requestUrl(url, params);
        // A null body skips parsing, so subclasses never see null input.
        if (jsonString != null) {
            result = parseResult(jsonString);
        }
        return result;
    }

    public T fetch() {
        return loadData();
    }

    /**
     * Appends the parameters as "?k=v&k2=v2" with each value Uri-encoded and keys left as they
     * are; for example {a: "x y"} adds "?a=x%20y".
     */
    protected String requestUrl(String url, ContentValues aData) {

        String result = null;

        // Build GET url
        StringBuilder urlToSend = new StringBuilder(url);
        if (aData != null) {
            if (aData.size() > 0) {
                urlToSend.append("?");

                Set<String> v = aData.keySet();
                Iterator<String> iter = v.iterator();

                if (iter.hasNext()) {
                    String key = iter.next();
                    urlToSend.append(key).append("=").append(Uri.encode(aData.getAsString(key)));
                }
                while (iter.hasNext()) {
                    String key = iter.next();
                    urlToSend.append("&");
                    urlToSend.append(key).append("=").append(Uri.encode(aData.getAsString(key)));
                }
            }
        }

        try {
            URL connectURL = new URL(urlToSend.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) connectURL
                    .openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            // Connecting and reading each get at most 10 seconds.
            urlConnection.setConnectTimeout(10000);

            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            urlConnection.connect();

            int status = urlConnection.getResponseCode();

            // Any status other than 200, including other 2xx codes, returns null.
            if (status == HttpURLConnection.HTTP_OK) {
                result = readStream(new BufferedInputStream(
                        urlConnection.getInputStream()));
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            result = null;
        }
        return result;
    }


}
