/*
 * Immutable pairing of a contest name with an Android style resource id, plus a shared default
 * instance that uses the GAKDefaultTheme style.
 */
package com.garrino.genericak.model;

import com.garrino.genericak.R;

public class ContestType {
	
	public static final ContestType defaultContestType = new ContestType("GAK_DEFAULT", R.style.GAKDefaultTheme);
	
	private final String name;
	
	private final int themeResId;

	public ContestType(String name, int themeResId) {
		this.name = name;
		this.themeResId = themeResId;
	}

	public int getThemeResId() {
		return themeResId;
	}

	public String getName() {
		return name;
	}

}
