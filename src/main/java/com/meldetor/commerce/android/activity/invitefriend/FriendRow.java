/*
 * Holds a contact's id and display name, and identity is the id alone. The loader relies on this
 * to drop duplicate contacts, and the row travels inside a Bundle as a Serializable fragment
 * argument.
 */
package com.meldetor.commerce.android.activity.invitefriend;

import java.io.Serializable;

/**
 * POJO
 */
class FriendRow implements Serializable {

	private static final long serialVersionUID = 4990501675360445612L;

	protected String id;
	protected String fullName;

	FriendRow() {
		super();
	}

	FriendRow(String id, String fullName) {
		this.id = id;
		this.fullName = fullName;
	}

	@Override
	public boolean equals(Object object) {
		boolean isEqual = false;

		if (object instanceof FriendRow) {
			FriendRow otherFriend = (FriendRow) object;

			String otherId = otherFriend.getId();

			// Rows with a null id never equal anything, not even themselves, and all hash to 0.
			if (this.id != null && otherId != null) {
				isEqual = this.id.equals(otherId);
			}
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		return (this.id == null ? 0 : this.id.hashCode()) * 17;
	}

	@Override
	public String toString() {
		// ArrayAdapter's built-in filter matches on toString, so search text is matched against
		// the name.
		return this.fullName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
