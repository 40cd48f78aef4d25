// Stand-in for FirebaseUI Auth's phone sign-in screen (com.firebase.ui.auth): takes a phone number and signs that user in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class StubSignInActivity extends Activity {
	// Numbers (as typed) whose accounts are disabled: signing in with one fails with ERROR_USER_DISABLED.
	public static final Set<String> disabledNumbers = new HashSet<>();

	private EditText phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = getIntent().getIntExtra(AuthUI.EXTRA_THEME, 0);
		if (theme != 0)
			setTheme(theme);
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int logo = getIntent().getIntExtra(AuthUI.EXTRA_LOGO, 0);
		if (logo != 0) {
			ImageView logoView = new ImageView(this);
			logoView.setImageResource(logo);
			root.addView(logoView);
		}
		phone = new EditText(this);
		phone.setTag("phone");
		phone.setHint("Phone number");
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		root.addView(phone);
		Button submit = new Button(this);
		submit.setTag("submit");
		submit.setText("Sign in");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn(phone.getText().toString().trim());
			}
		});
		root.addView(submit);
		setContentView(root);
	}

	// Without a connection: NO_NETWORK; a disabled number: ERROR_USER_DISABLED; else that user is signed in.
	private void signIn(String number) {
		if (number.isEmpty()) {
			phone.setError("Enter your phone number");
			return;
		}
		Intent result = new Intent().putExtra(IdpResponse.EXTRA_RESPONSE, true);
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			setResult(RESULT_CANCELED, result.putExtra(IdpResponse.EXTRA_ERROR, ErrorCodes.NO_NETWORK));
		} else if (disabledNumbers.contains(number)) {
			setResult(RESULT_CANCELED, result.putExtra(IdpResponse.EXTRA_ERROR, ErrorCodes.ERROR_USER_DISABLED));
		} else {
			// Firebase Auth issues the uid from its servers, but here it is a name-based UUID of
			// the number's digits with dashes removed, so "+1 555" and "1555" get the same uid.
			String uid = UUID.nameUUIDFromBytes(number.replaceAll("\\D", "").getBytes()).toString().replace("-", "");
			// No SMS code is sent or checked, unlike FirebaseUI's phone screen, which verifies the
			// number before anyone is signed in.
			FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid, null, number));
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
