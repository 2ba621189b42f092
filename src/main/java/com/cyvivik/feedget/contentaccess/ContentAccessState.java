package com.cyvivik.feedget.contentaccess;

/**
 * What a rule (or the engine) decides for a content: open, open after consuming something, or
 * closed.
 */
public enum ContentAccessState {

	AccessStateOpen("AccessStateOpen"),
	AccessStateConsumable("AccessStateConsumable"),
	AccessStateClosed("AccessStateClosed");

	private final String mLiteralValue;

	ContentAccessState(String literalValue) {
		mLiteralValue = literalValue;
	}

	/**
	 * @return the key under which a rule's interaction bundle holds the user interaction of this
	 *         state
	 */
	public String literalValue() {
		return mLiteralValue;
	}
}
