/*
 * The phone path and the email path both end in onVerified. onVerified stores the login and an MD5
 * digest of the returned code, authenticates with AUTH_USER, starts loading data without waiting,
 * and opens FNRegistred. callDnid starts a polling round that checkCall repeats through the shared
 * handler, with tries counting the polls. onDestroy removes any pending poll.
 */
package com.CyviTor.main.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.model.FNCountry;
import com.CyviTor.main.utils.FNskin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by FNRegistration with "phone" (customer number) and "dnid", or with "email".
 * Phone: the user calls the dnid, then verifyCustomer is asked CHECK_TRY_COUNT times.
 * Email: the user types the mailed code, checked with verifyCustomerByEmail.
 */
public class FNVerification extends AppCompatActivity
{
	private String phone;
	private String dnid;
	private String email;
	/**
	 * Counts the polls of the current round, and is reset each time the call button is pressed.
	 */
	private int tries;
	private EditText codeField;
	/**
	 * Created on the main thread, so the posted polls run there.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fnverification);
		FNskin.actionBar(this);
		Const.ctx = this;

		phone = getIntent().getStringExtra("phone");
		dnid = getIntent().getStringExtra("dnid");
		email = getIntent().getStringExtra("email");

		TextView message = findViewById(R.id.verifyMessage);
		codeField = findViewById(R.id.verifyCode);
		View callBtn = findViewById(R.id.verifyCall);
		View checkBtn = findViewById(R.id.verifyCheck);

		// The "email" extra selects the code-entry mode. Otherwise the screen offers only the call
		// button.
		if (email != null)
		{
			message.setText(String.format(getString(R.string.verify_code_sent_msg), email));
			callBtn.setVisibility(View.GONE);
			checkBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					checkEmailCode();
				}
			});
		}
		else
		{
			message.setText(String.format(getString(R.string.verify_call_msg), dnid));
			codeField.setVisibility(View.GONE);
			checkBtn.setVisibility(View.GONE);
			callBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					callDnid();
				}
			});
		}
	}

	private void callDnid()
	{
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dnid));
		try
		{
			startActivity(call);
		}
		catch (Exception e)
		{
			// No CALL_PHONE permission or no dialer: let the user dial it.
			Logger.e(this, e);
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dnid)));
		}

		// Each press starts a fresh round: tries returns to 0, and any pending poll is removed
		// before posting, so only one chain runs at a time.
		tries = 0;
		Const.showProgress(this);
		handler.removeCallbacks(checkCall);
		handler.postDelayed(checkCall, Const.CHECK_TRY_DELAY);
	}

	private final Runnable checkCall = new Runnable()
	{
		@Override
		public void run()
		{
			// tries is counted before sending. With CHECK_TRY_COUNT 3, replies after polls 1 and 2
			// repost, and the third failing reply shows the error.
			tries++;
			String url = String.format(Const.VERIFY_CUSTOMER, "dnid", Const.APP_ID, phone, dnid);
			// This listener keeps the default onError, so a network error hides the progress
			// indicator and no further poll is posted.
			Interaction.getInstance().sendRequest(url, new Interaction.RequestListener()
			{
				@Override
				public void onReceived(JSONObject json)
				{
					try
					{
						// "error" is read as a boolean here. A reply without it throws and lands
						// in the catch below.
						if (!json.getBoolean("error"))
							onVerified(json.getJSONObject("data"));
						else if (tries < Const.CHECK_TRY_COUNT)
							handler.postDelayed(checkCall, Const.CHECK_TRY_DELAY);
						else
							showError(json.optString("message"), R.string.not_verified);
					}
					catch (JSONException e)
					{
						Logger.e(FNVerification.this, e);
						Const.hideProgress();
					}
				}
			});
		}
	};

	private void checkEmailCode()
	{
		String code = codeField.getText().toString().trim();
		// An empty code is ignored without a message.
		if (code.isEmpty())
			return;

		Const.showProgress(this);
		// The typed code is URI-encoded before it goes into the URL.
		String url = String.format(Const.CHECK_CUSTOMER_EMAIL, Const.APP_ID, email, Uri.encode(code));
		Interaction.getInstance().sendRequest(url, new Interaction.RequestListener()
		{
			@Override
			public void onReceived(JSONObject json)
			{
				try
				{
					if (!json.getBoolean("error"))
						onVerified(json.getJSONObject("data"));
					else
						showError(json.optString("message"), R.string.wrong_code);
				}
				catch (JSONException e)
				{
					Logger.e(FNVerification.this, e);
					Const.hideProgress();
				}
			}
		});
	}

	private void showError(String message, int fallback)
	{
		Const.hideProgress();
		// The server's message is shown when it has one; otherwise the given string resource is
		// shown.
		Const.showErrorDialog(this, TextUtils.isEmpty(message) ? getString(fallback) : message);
	}

	// Saves the user as FNRegistration.signedInToUser does, then authenticates.
	private void onVerified(JSONObject data) throws JSONException
	{
		// cli, the verified number returned by the server, becomes the stored login.
		String cli = data.getString("cli");
		FNCountry country = null;
		if (Const.countries != null)
		{
			// The loop keeps the last country whose ISO equals Const.currentCountryIso. Its prefix
			// is saved, or "0" when none matches.
			for (FNCountry c : Const.countries)
			{
				if (c.getCountryIso() != null && c.getCountryIso().equals(Const.currentCountryIso))
					country = c;
			}
		}
		// Phone sign-ups derive the ISO from cli when a country list exists. Email sign-ups, or a
		// null result, fall back to currentCountryIso.
		String iso = email == null && Const.countries != null ? FNRegistration.getCountryIso(cli) : null;
		if (iso == null)
			iso = Const.currentCountryIso;

		// The code is stored as its MD5 digest, and Const.getCode returns that digest for the
		// AUTH_USER URL and the password header.
		Const.saveUser(Const.makeMD5Digest(data.getString("code")), cli, iso,
				country != null ? country.getPrefix() : "0");
		Const.gPhoneNumer = Const.getLogin();

		String urlAuth = String.format(Const.AUTH_USER, Const.APP_ID, Const.getLogin(), Const.getCode(), Const.getDeviceId());
		// noAuth is true because the credentials are already in the URL.
		Interaction.getInstance().sendRequestA(true, urlAuth, null, new Interaction.RequestListener()
		{
			@Override
			public void onReceived(JSONObject json)
			{
				try
				{
					if (json.getBoolean("error"))
					{
						showError(json.optString("message"), R.string.not_verified);
						return;
					}
				}
				catch (JSONException e)
				{
					Logger.e(FNVerification.this, e);
					Const.hideProgress();
					return;
				}

				// The progress indicator is hidden only after a successful auth reply.
				Const.hideProgress();
				Const.saveAppVer();
				// loadData is started without waiting. Its results land in Const, so the listener
				// does nothing, and the next screen opens at once.
				Interaction.getInstance().loadData(FNVerification.this, new Interaction.RequestListener()
				{
					@Override
					public void onReceived(JSONObject json)
					{
					}
				});
				startActivity(new Intent(FNVerification.this, FNRegistred.class));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// Removing the poll stops it from running after the activity is gone.
		handler.removeCallbacks(checkCall);
		super.onDestroy();
	}
}
