// Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth): builds the intent of the stand-in sign-in screen StubSignInActivity.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.List;

public class AuthUI {
	static final String EXTRA_LOGO = "com.firebase.ui.auth.logo";
	static final String EXTRA_THEME = "com.firebase.ui.auth.theme";
	private static final AuthUI instance = new AuthUI();

	public static AuthUI getInstance() {
		return instance;
	}

	public SignInIntentBuilder createSignInIntentBuilder() {
		return new SignInIntentBuilder();
	}

	public static final class IdpConfig {
		private IdpConfig() {
		}

		public static final class PhoneBuilder {
			public IdpConfig build() {
				return new IdpConfig();
			}
		}
	}

	public static final class SignInIntentBuilder {
		private int logo;
		private int theme;

		public SignInIntentBuilder setLogo(int logo) {
			this.logo = logo;
			return this;
		}

		public SignInIntentBuilder setTheme(int theme) {
			this.theme = theme;
			return this;
		}

		// The stand-in screen offers phone sign-in only, the one provider the app asks for.
		public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
			return this;
		}

		// The library finds the app's context itself (the caller passes none); the platform keeps it as the current Application.
		public Intent build() {
			return new Intent(ActivityThread.currentApplication(), StubSignInActivity.class)
					.putExtra(EXTRA_LOGO, logo).putExtra(EXTRA_THEME, theme);
		}
	}
}
