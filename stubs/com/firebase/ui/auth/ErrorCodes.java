// Stand-in for com.firebase.ui.auth.ErrorCodes (FirebaseUI Auth): the sign-in error codes the app checks.
package com.firebase.ui.auth;

public final class ErrorCodes {
	public static final int NO_NETWORK = 1;
	public static final int ERROR_USER_DISABLED = 12;
}
