// Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI Auth): the sign-in screen's answer, read from its result intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
	static final String EXTRA_RESPONSE = "com.firebase.ui.auth.response";
	static final String EXTRA_ERROR = "com.firebase.ui.auth.error";

	private final FirebaseUiException error;

	private IdpResponse(FirebaseUiException error) {
		this.error = error;
	}

	// null when the screen was left with Back (no answer in the result).
	public static IdpResponse fromResultIntent(Intent data) {
		if (data == null || !data.getBooleanExtra(EXTRA_RESPONSE, false))
			return null;
		return new IdpResponse(data.hasExtra(EXTRA_ERROR) ? new FirebaseUiException(data.getIntExtra(EXTRA_ERROR, 0)) : null);
	}

	public FirebaseUiException getError() {
		return error;
	}
}
