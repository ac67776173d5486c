/*
 * Runs one JavaScript string in the wrapper's web view on whatever thread the task is posted to.
 * On KitKat and later it uses evaluateJavascript with a logging callback; on older devices, or if
 * that call throws, it falls back to loadUrl.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.os.Build;

class EvaluateJsTask implements Runnable {

    final HtmlViewWrapper owner;
    final String script;

    EvaluateJsTask(HtmlViewWrapper viewWrapper, String script) {
        this.owner = viewWrapper;
        this.script = script;
    }

    @Override
    public void run() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // webView is set to null by destroyWebView, so a task that runs after teardown
                // does nothing in every branch.
                if (owner.webView != null) {
                    owner.webView.evaluateJavascript(script, new JsResultCallback(this));
                }
            } else {
                if (owner.webView != null) {
                    owner.webView.loadUrl(script);
                }
            }        
        } catch (Exception e) {
            if (owner.webView != null) {
                owner.webView.loadUrl(script);
            }
        }    
    }

}
