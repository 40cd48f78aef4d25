// Stand-in for com.firebase.ui.auth.FirebaseUiException (FirebaseUI Auth): a sign-in failure with its ErrorCodes code.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
	private final int errorCode;

	public FirebaseUiException(int errorCode) {
		super("Sign-in failed, error code " + errorCode);
		this.errorCode = errorCode;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
