/*
 * Callbacks for moving into the game or closing a full banner.
 */
package com.galtevel.ingamesp.banner;

public interface FullBannerListener {

	public void onMoveInGame(String data);
	public void closeFullBannerNothing(String data);
	public void closeFullBannerUser(String data);
	
}
