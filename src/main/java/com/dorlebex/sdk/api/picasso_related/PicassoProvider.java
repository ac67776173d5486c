/*
 * Lazily builds one shared Picasso with logging off, bound to the application context so it holds
 * on to no caller's Activity.
 */
package com.dorlebex.sdk.api.picasso_related;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoProvider {

    private static Picasso instance;

    public static Picasso getPicasso(Context context) {

        if (instance == null) {
            instance = new Picasso.Builder(context.getApplicationContext()).loggingEnabled(false).build();
        }
        return instance;
    }

}
