/*
 * Feed activity kinds, each paired with a numeric type id.
 */
package com.obdemex.main.Control.Feed;

public enum FeedTypeEnum {
	/**
	 * Ids skip 6, so ordinal and id differ: LIKE_DISPLAY is ordinal 4, id 5.
	 */
	FRIEND_JOINED(1), NEW_RECOMMENDATION(2), NEW_DISPLAY(3), LIKE_RECOMMENDATION(
			4), LIKE_DISPLAY(5), TAGGED_AS_EXPERT(7), NEW_QUESTION(8), NEW_RESPOND(
			9), NEW_COMMENT(10);

	private long typeId;

	private FeedTypeEnum(long typeId) {
		this.typeId = typeId;
	}

	public long getTypeId() {
		return typeId;
	}

}
