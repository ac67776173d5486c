/*
 * Dialog base that manages the window's FLAG_NOT_FOCUSABLE across its lifetime and can put the
 * decor view into immersive full-screen mode. openDialog shows the dialog and then makes it
 * focusable, while closeDialog and detachment mark the window not focusable again. Attachment
 * clears the flag and, when setHideImmersive(true) was called beforehand on API 19 or higher,
 * hides the status and navigation bars.
 */
package com.dorlebex.sdk.api.players.web_player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class BaseDialog extends Dialog 
{

	private boolean mIsHideImmersive;

	public BaseDialog(Context context) 
	{
		super(context);
	}

	public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	public BaseDialog(Context context, int theme) 
	{
		super(context, theme);
	}

	protected void initDialog()
	{
	}

	protected void openDialog()
	{
		show();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	protected void closeDialog()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dismiss();
	}

	@Override
	public void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	public static interface IOnDismissRequestListener
	{
		public void onRequestDissmis();
	}
	
	@SuppressLint("NewApi")
	private void setKitKatDimBarsListener()
	{
	}
	
	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		
		// Clearing the flag on attach lets the dialog take focus and key input even when it was
		// shown with plain show() instead of openDialog.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		trigerImmersiveUi();
	}

	private void trigerImmersiveUi()
	{
		if(Build.VERSION.SDK_INT >= 19 && mIsHideImmersive)
		{
			final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
							  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}
	
	/**
	 * The value is read only when the dialog attaches to its window, so it must be set before
	 * showing; a change while shown takes effect at the next attach.
	 */
	public void setHideImmersive(boolean pIsHide)
	{
		mIsHideImmersive = pIsHide;
	}
}
