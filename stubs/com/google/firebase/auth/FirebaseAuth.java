// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth): holds the user the stand-in sign-in screen signed in.
package com.google.firebase.auth;

public class FirebaseAuth {
	private static final FirebaseAuth instance = new FirebaseAuth();
	private FirebaseUser currentUser;

	public static FirebaseAuth getInstance() {
		return instance;
	}

	public FirebaseUser getCurrentUser() {
		return currentUser;
	}

	// Called by com.firebase.ui.auth.StubSignInActivity when a number signs in.
	public void updateCurrentUser(FirebaseUser user) {
		currentUser = user;
	}
}
