package com.dorlebex.sdk.api.ui_views.flexi_view;

public interface MovableView$IMovableActionListener {
		void onCloseClick();
	}
