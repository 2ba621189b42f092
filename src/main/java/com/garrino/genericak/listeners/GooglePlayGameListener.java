/*
 * Callbacks a host implements to react to clicks on the achievements and connection buttons.
 */
package com.garrino.genericak.listeners;

public interface GooglePlayGameListener {

	public void onAchievementsButtonClicked();

	public void onConnectionButtonClicked();
	
}
