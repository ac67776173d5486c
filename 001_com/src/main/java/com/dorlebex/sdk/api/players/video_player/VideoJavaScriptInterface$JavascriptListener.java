package com.dorlebex.sdk.api.players.video_player;

public interface VideoJavaScriptInterface$JavascriptListener {
        void onViewReady();

        void onVideoReady();

        void onError(int errorCode);

        void onStateChange(int stateCode);
    }
