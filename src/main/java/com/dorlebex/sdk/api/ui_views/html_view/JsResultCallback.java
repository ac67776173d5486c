/*
 * Receives the result of evaluateJavascript for one EvaluateJsTask and writes it to the debug log
 * together with the script that produced it; nothing else uses the value.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.webkit.ValueCallback;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

class JsResultCallback implements ValueCallback<String> {

    final EvaluateJsTask task;

    JsResultCallback(EvaluateJsTask task) {
        this.task = task;
    }

    @Override
    public void onReceiveValue(String s) {
        DorlebexDebugSettings.logDebug(
            "DorlebexBannerPresenter invokeJSfunction ("+ task.script +") | evaluateJS return value = "+ s);
    }

}
