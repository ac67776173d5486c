/*
 * Callback contract for clicks on related-content items and for an item first becoming visible,
 * both reported by position.
 */
package com.dorlebex.sdk.api.players.video_player.logics;

public interface RelatedContentListener {
	void onRelatedContentItemClick(int pPosition);

	void onFirstTimeItemVisible(int pPosition,
			RELATED_CONTENT_CONTAINER_TYPE pCreativeToolsRelatedContentType);

}
