/*
 * An ImageView that shows the exit_button drawable as soon as it is built from a context, adding
 * no drawing or sizing logic of its own.
 */
package com.dorlebex.sdk.api.general.custom_views;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;

import com.dorlebex.sdk.api.R;

public class CloseButtonImageView extends ImageView {

	private final Paint closeButtonPaint = null;
	private int mViewWidth;
	private int mViewHeight;

	public CloseButtonImageView(final Context context) {
		super(context);

		this.setImageResource(R.drawable.exit_button);
	}
}
