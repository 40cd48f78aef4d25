// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth): the signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {
	private final String uid;
	private final String email;
	private final String phoneNumber;

	/**
	 * The library's FirebaseUser is abstract, with no public constructor.
	 */
	public FirebaseUser(String uid, String email, String phoneNumber) {
		this.uid = uid;
		this.email = email;
		this.phoneNumber = phoneNumber;
	}

	public String getUid() {
		return uid;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
