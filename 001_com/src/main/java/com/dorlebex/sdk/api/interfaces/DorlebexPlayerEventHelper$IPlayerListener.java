package com.dorlebex.sdk.api.interfaces;

public interface DorlebexPlayerEventHelper$IPlayerListener {

    void onOpen(boolean playAudioByDefault);

    void onClose(boolean isExitWithError);
}
