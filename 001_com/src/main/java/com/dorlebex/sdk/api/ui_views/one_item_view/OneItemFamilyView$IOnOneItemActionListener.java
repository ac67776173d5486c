package com.dorlebex.sdk.api.ui_views.one_item_view;

/**
 * Listener for user actions, each reported as one OneItemFamilyView$OneItemAction value.
 */
public interface OneItemFamilyView$IOnOneItemActionListener {
	/**
	 * Called when one of the elements within the OneItemView receives a user
	 * action.
	 * 
	 * @param action
	 *            The performed action on the one of the elements within the
	 *            OneItemView.
	 */
	public void onAction(OneItemFamilyView$OneItemAction action);
}
