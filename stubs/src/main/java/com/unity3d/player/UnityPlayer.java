/* Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer, shipped with the engine, not by a registry): only the members called. It keeps the messages sent to the game's scripts. */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Each UnitySendMessage call as "gameObject.method(message)", in order. */
    public static final List<String> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Delivers a message to a method of a game object in the game's scripts (kept here). */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(gameObject + "." + method + "(" + message + ")");
    }

    /** The player's settings (none here). */
    public Bundle getSettings() {
        return new Bundle();
    }

    /**
     * Empty here, like pause, resume, configurationChanged and windowFocusChanged, while Unity's
     * player passes these to the engine.
     */
    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
