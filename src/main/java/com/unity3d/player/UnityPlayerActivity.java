/*
 * Hosts a UnityPlayer view as the whole content of a plain Activity and forwards lifecycle,
 * configuration, focus and input events to it. onCreate builds the player, optionally goes
 * fullscreen and sets the player as content. The later callbacks only relay to mUnityPlayer, so
 * they depend on onCreate having run first.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class UnityPlayerActivity extends Activity {

  protected UnityPlayer mUnityPlayer;

  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature must run before any content is set, so it comes ahead of super.onCreate
    // and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    getWindow().setFormat(PixelFormat.RGBX_8888);
    mUnityPlayer = new UnityPlayer(this);
    // Goes fullscreen unless the player's settings hold hide_status_bar as false; a missing key
    // counts as true.
    if ( mUnityPlayer.getSettings().getBoolean("hide_status_bar", true) )
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(mUnityPlayer);
    mUnityPlayer.requestFocus();
  }

  protected void onDestroy() {
    mUnityPlayer.quit();
    super.onDestroy();
  }

  protected void onPause() {
    super.onPause();
    mUnityPlayer.pause();
  }

  protected void onResume() {
    super.onResume();
    mUnityPlayer.resume();
  }

  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    // ACTION_MULTIPLE events would otherwise reach onKeyMultiple, which is not overridden here, so
    // they are injected directly. Other actions take the default dispatch, which calls onKeyDown
    // or onKeyUp below.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
      return mUnityPlayer.injectEvent(event);
    return super.dispatchKeyEvent(event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return mUnityPlayer.injectEvent(event);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return mUnityPlayer.injectEvent(event);
  }

  public boolean onTouchEvent(MotionEvent event) {
    return mUnityPlayer.injectEvent(event);
  }

  public boolean onGenericMotionEvent(MotionEvent event) {
    return mUnityPlayer.injectEvent(event);
  }
}
