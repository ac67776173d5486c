package com.dorlebex.sdk.api.players.video_player;

public interface VideoJavaScriptInterface$IOnReadyLocalListener {
        void onLocalReady();
    }
