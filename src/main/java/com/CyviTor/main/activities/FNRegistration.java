/*
 * Sign-up screen offering phone or email registration, plus a FirebaseUI phone sign-in. onCreate
 * starts WatchDogService, hides buttons according to flags from DBController, fills an email
 * spinner from device accounts, applies skin colors and asks the server for the country list; when
 * that list arrives, initCountries fills the country spinner and preselects the SIM country. The
 * direct phone and email paths each confirm in a dialog, send a registration request and, on
 * success, open FNVerification and finish. The Firebase path returns through onActivityResult to
 * signedInToUser, which registers, saves and authenticates the user and then calls goNext.
 * selectedCountry is shared state: it is set by getCountries and the spinner listener, and read by
 * the phone field and signedInToUser.
 */
package com.CyviTor.main.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.model.FNCountry;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNImageLoader;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;
import com.CyviTor.main.utils.RefReceiver;
import com.CyviTor.main.utils.WatchDogService;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FNRegistration extends BaseActivity
{
	public static boolean isAKStart;

	private static final String TAG = "FNRegistration";
	/**
	 * Request code for the FirebaseUI intent launched by the FBLogin button; onActivityResult
	 * handles no other code.
	 */
	private static final int RC_SIGN_IN = 1994;
	private static final int APP_REQUEST_CODE = 99;


	/**
	 * Static hook that lets outside code push a referral code into the referrerCode field. It is
	 * null until onCreate assigns it and is nulled again in onDestroy, so callers must check it
	 * before use.
	 */
	public static ReferListener referListener;

	private ImageView flag;
	private EditText phoneNumber;
	private View countryContainer;
	private View phoneMode;
	private View mailMode;
	private ToggleButton tbPhoneMode;
	private ToggleButton tbEmailMode;
	/**
	 * Stays null until the country list has loaded and either the SIM match in getCountries or the
	 * spinner listener sets it. The phone field and signedInToUser show a connection error while
	 * it is still null.
	 */
	private FNCountry selectedCountry;
	private boolean isFirst = true;
	/**
	 * Holds each country's ISO code, in the same order as Const.countries; getCountries rebuilds
	 * it.
	 */
	private String[] whiteList;
	/**
	 * Index into Const.countries of the country matching the SIM, or -1 when none matched, in
	 * which case initCountries selects index 0.
	 */
	private int currentCountry;
	private TextView promoCode;
	private TextView termsText;
	private Spinner countrySpinner;

	private static final int PHONE_REG 	= 1;
	private static final int EMAIL_REG 	= 0;
	/**
	 * Set to PHONE_REG by FBLogin and to EMAIL_REG by FBLoginMail. It starts at 0, which equals
	 * EMAIL_REG. signedInToUser uses it to choose where the saved country ISO comes from.
	 */
	private int regMode;
	/**
	 * Both values come from the phone registration response and are handed to FNVerification as
	 * extras.
	 */
	private String dnid;
	private String customerNum;
	/**
	 * Firebase phone number with the "+" and the country code stripped by signedInToUser. When
	 * non-null, it is preferred over prefix plus typed number for Const.gPhoneNumer.
	 */
	private String AKphoneNumberString;
	private String AKemail;
	/**
	 * Registered for WatchDogService.BROADCAST_ACTION in onCreate and unregistered in onDestroy.
	 */
	private ResponseReceiver receiver;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		setContentView(R.layout.activity_registration);

		Const.ctx = this;

		// The service is started before the receiver for its broadcast action is registered just
		// below.
		Intent intent = new Intent(this, WatchDogService.class);
		startService(intent);

		// подключаем логгер
		IntentFilter filter = new IntentFilter(WatchDogService.BROADCAST_ACTION);
		receiver = new ResponseReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

		ImageView backImageView = findViewById(R.id.background);
		// The background bitmap is looked up by key from the shared image loader.
		backImageView.setImageBitmap(FNImageLoader.getInstance().getBitmap("registration background-image"));


		/// countries list

		countryContainer = findViewById(R.id.countryContainer);
		phoneMode = findViewById(R.id.phoneVerification);
		mailMode = findViewById(R.id.mailVerification);
		promoCode = findViewById(R.id.promoCode);
		tbPhoneMode = findViewById(R.id.byPhone);
		tbEmailMode = findViewById(R.id.byEmail);
		flag = findViewById(R.id.flag);
		termsText = findViewById(R.id.termsText);
		countrySpinner = findViewById(R.id.countriesList);
		// Each feature flag counts as on only when its value is exactly "1"; null or any other
		// value hides the matching view. INVISIBLE keeps the view's space in the layout.
		String isEmailMode = DBController.getInstance().getGeneralProperty("emailRegistration");
		String isPhoneMode = DBController.getInstance().getGeneralProperty("phoneRegistration");
		String promoCodeText = DBController.getInstance().getGeneralProperty("textPromoCode");
		String isShowPromoCode = DBController.getInstance().getGeneralProperty("showPromoCode");


		if (isEmailMode == null || !isEmailMode.equals("1"))
			findViewById(R.id.FBLoginMail).setVisibility(View.INVISIBLE);

		// The promo text is set even when the promo view is hidden below.
		promoCode.setText(promoCodeText);

		if (isShowPromoCode == null || !isShowPromoCode.equals("1"))
			findViewById(R.id.promoCode).setVisibility(View.INVISIBLE);

		if (isPhoneMode == null || !isPhoneMode.equals("1"))
			findViewById(R.id.FBLogin).setVisibility(View.INVISIBLE);

		// The two toggles act as a radio pair. The clicked toggle is disabled so it cannot be
		// unchecked again, and the other toggle is unchecked and re-enabled. The phone and mail
		// panels swap using GONE, so the hidden panel takes no space.
		tbEmailMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mailMode.setVisibility(View.VISIBLE);
				phoneMode.setVisibility(View.GONE);
				v.setEnabled(false);
				tbPhoneMode.setChecked(false);
				tbPhoneMode.setEnabled(true);
			}
		});

		tbPhoneMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mailMode.setVisibility(View.GONE);
				phoneMode.setVisibility(View.VISIBLE);
				v.setEnabled(false);
				tbEmailMode.setChecked(false);
				tbEmailMode.setEnabled(true);
			}
		});

		/// phone number filed

		phoneNumber = findViewById(R.id.phoneNumber);
		phoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Done and Next both submit the number. The listener returns true for every
				// action, so the editor's default handling never runs.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
				{
					// selectedCountry is still null until the country request has finished, so
					// submitting before then only shows the connection error.
					if (selectedCountry == null)
					{
						Const.showErrorDialog(FNRegistration.this, getString(R.string.connectionError));
						return true;
					}
					// The prefix is prepended to the typed digits, e.g. prefix "+44" and
					// "7700900123" give "+447700900123". onPhoneSubmit runs only when
					// PhoneUtil.isNumCorrect accepts the result.
					String phone = selectedCountry.getPrefix() + v.getText().toString();
					if(PhoneUtil.isNumCorrect(FNRegistration.this, phone))
						onPhoneSubmit(phone);
				}
				return true;
			}
		});

		findViewById(R.id.FBLogin).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// regMode is recorded before FirebaseUI opens with the phone provider only; the
				// outcome arrives in onActivityResult under RC_SIGN_IN.
				regMode = PHONE_REG;
				startActivityForResult(
						AuthUI.getInstance().createSignInIntentBuilder().setLogo(R.mipmap.ic_launcher).setTheme(R.style.firebaseTheme)
						        .setAvailableProviders(
						              Arrays.asList(
										new AuthUI.IdpConfig.PhoneBuilder().build()
								      )).build()
						,RC_SIGN_IN);
			}
		});


		findViewById(R.id.FBLoginMail).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This button only records the mode; the email flow itself starts from the email
				// spinner.
				regMode = EMAIL_REG;
			}
		});


		// Entry 0 of the list is the "select email" prompt. Only account names that match the
		// platform email pattern are added after it.
		final Spinner spinner = findViewById(R.id.email);
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

		try
		{
			// Any exception while reading accounts is printed and skips the rest of this setup,
			// leaving the email spinner without an adapter or listener.
			AccountManager manager = AccountManager.get(this);
			Account[]      accounts          = manager.getAccounts();

			final List<String> registrationEmails = new ArrayList<>();
			registrationEmails.add(getString(R.string.selectEmail));


			for (Account account : accounts)
			{
				if (emailPattern.matcher(account.name).matches())
					registrationEmails.add(account.name);
			}


			ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
					R.layout.email_spinner_item, registrationEmails);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// Position 0 is the prompt, so selecting it, including the spinner's initial
					// selection, does nothing. Any real address opens the confirmation dialog at
					// once.
					if (position != 0)
						onMailSubmit(parent.getItemAtPosition(position).toString());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		// The country request is sent after the views are skinned. Its result arrives later
		// through a callback.
		applySkin();

		getAvailableCountries();


		// Assigned last, once the referrerCode field exists, so a pushed code always has a view to
		// land in.
		referListener = new ReferListener()
		{
			@Override
			public void onReceive(String data)
			{
				EditText refCode = findViewById(R.id.referrerCode);
				refCode.setText(data);
			}
		};
	}

	/**
	 * Tints the action bar, fields, buttons and hint texts with FNskin colors, and wires the
	 * promo, terms and button-press listeners.
	 */
	private void applySkin()
	{
		FNskin.actionBar(this);

		countryContainer.getBackground().setColorFilter(FNskin.getColor("main", "country-selector-color"), PorterDuff.Mode.SRC_IN);
		findViewById(R.id.referrerCode).getBackground().setColorFilter(FNskin.getColor("main", "country-selector-color"), PorterDuff.Mode.SRC_IN);
		Button buttonFbLogin = findViewById(R.id.FBLogin);

		Drawable bg = getResources().getDrawable(R.drawable.round_button);
		bg.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
		findViewById(R.id.FBLogin).setBackground(bg);

		// Only the left compound drawable (index 0) of the phone button is tinted.
		buttonFbLogin.getCompoundDrawables()[0].setColorFilter(FNskin.defaultTextColor, PorterDuff.Mode.SRC_IN);
		buttonFbLogin.setTextColor(FNskin.defaultTextColor);

        // On press the phone button shows the untinted round_button, and on release the tinted one
        // is restored. Returning false lets the normal click still fire.
        buttonFbLogin.setOnTouchListener(new View.OnTouchListener()
        {
	        @Override
	        public boolean onTouch(View v, MotionEvent event )
	        {
		        if ( event.getAction() == MotionEvent.ACTION_DOWN )
		        {
			        Drawable bg = getResources().getDrawable(R.drawable.round_button);
			        v.setBackground(bg);
		        }
		        if ( event.getAction() == MotionEvent.ACTION_UP )
		        {
			        Drawable bg = getResources().getDrawable(R.drawable.round_button);
			        bg.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
			        v.setBackground(bg);
		        }

		        return false;
	        }
        });

        ((Button)findViewById(R.id.FBLoginMail)).setOnTouchListener(new View.OnTouchListener()
        {
	        @Override
	        public boolean onTouch(View v, MotionEvent event )
	        {
		        // This button runs the reverse of the phone button: tinted on press, plain on
		        // release; returning false keeps its click working.
		        if ( event.getAction() == MotionEvent.ACTION_UP )
		        {
			        Drawable bg = getResources().getDrawable(R.drawable.round_button);
			        v.setBackground(bg);
		        }
		        if ( event.getAction() == MotionEvent.ACTION_DOWN )
		        {
			        Drawable bg = getResources().getDrawable(R.drawable.round_button);
			        bg.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
			        v.setBackground(bg);
		        }

		        return false;
	        }
        });


		termsText.setTextColor(FNskin.getColor("main","terms-text-color"));

		((TextView)findViewById(R.id.yourPhoneHint)).setTextSize(FNskin.hintTxtSize);
		((TextView)findViewById(R.id.yourPhoneHint)).setTextColor(FNskin.hintTxtColor);

		((TextView)findViewById(R.id.yourEmailHint)).setTextSize(FNskin.hintTxtSize);
		((TextView)findViewById(R.id.yourEmailHint)).setTextColor(FNskin.hintTxtColor);


		((TextView)findViewById(R.id.verificationSecHint)).setTextSize(FNskin.hintTxtSize);
		((TextView)findViewById(R.id.verificationSecHint)).setTextColor(FNskin.hintTxtColor);

		((TextView)findViewById(R.id.verificationSecurityHintMail)).setTextSize(FNskin.hintTxtSize);
		((TextView)findViewById(R.id.verificationSecurityHintMail)).setTextColor(FNskin.hintTxtColor);

		// The phone and country-code fields get the edit_text_alter background tinted with
		// editTextColor, and the phone and referral fields get matching cursors.
		findViewById(R.id.phoneNumber).setBackgroundResource(R.drawable.edit_text_alter);
		findViewById(R.id.phoneNumber).getBackground().setColorFilter(FNskin.editTextColor, PorterDuff.Mode.SRC_IN);
		FNskin.setCursorDrawableColor((EditText) findViewById(R.id.phoneNumber),FNskin.editTextColor);
		FNskin.setCursorDrawableColor((EditText) findViewById(R.id.referrerCode), FNskin.editTextColor);

		findViewById(R.id.countryCode).setBackgroundResource(R.drawable.edit_text_alter);
		findViewById(R.id.countryCode).getBackground().setColorFilter(FNskin.editTextColor, PorterDuff.Mode.SRC_IN);

		promoCode.setTextColor(FNskin.getColor("main","promo-text-color"));

		// Tapping the promo text fades it out and reveals the referral code field with a fade-in.
		promoCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				promoCode.startAnimation(AnimationUtils.
						loadAnimation(FNRegistration.this, android.R.anim.fade_out));
				promoCode.setVisibility(View.GONE);

				findViewById(R.id.referrerCode).setVisibility(View.VISIBLE);
				findViewById(R.id.referrerCode).startAnimation(AnimationUtils.
						loadAnimation(FNRegistration.this, android.R.anim.fade_in));
			}
		});

		findViewById(R.id.terms).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The terms link first checks the network; with no connection it shows the error
				// dialog and opens nothing.
				if(!Const.isConnectedNetwork())
				{
					Const.showErrorDialog(FNRegistration.this, getString(R.string.connectionError));
					return;
				}

				// The terms address is read from the stored general properties at click time and
				// opened with an ACTION_VIEW intent.
				String termsUrl = DBController.getInstance().getGeneralProperty("termsUrl");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
				startActivity(browserIntent);
			}
		});

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// RefReceiver.referrer is copied into the referral field on every resume, replacing
		// anything typed; any exception is only printed.
		try
		{
			EditText refCode = findViewById(R.id.referrerCode);
			refCode.setText(RefReceiver.referrer);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * After the user confirms, sends an email registration request. On success it opens
	 * FNVerification with the address and finishes; a server error shows its message.
	 */
	public void onMailSubmit(final String email)
	{
		String message = String.format(getString(R.string.verifyEmailMsg), email);

		final String screenParams	 = Const.getScreenParams(this);

		new AlertDialog.Builder(this)
				.setTitle(R.string.verifyEmailTitle)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The REG_CUSTOMER arguments are, in order: app id, the "email="
						// identifier, push token, device id, app version, current country ISO,
						// screen parameters and device name.
						String url = String.format(Const.REG_CUSTOMER ,
								Const.APP_ID,
								"email="+ email,
								Const.getPushTockn(),
								Const.getDeviceId(),
								Const.getAppVer(),
								Const.currentCountryIso,
								screenParams,
								Const.getDeviceName());

						// Unlike the phone path, this request also carries a JSON body with the
						// push token and device id.
						HashMap<String, String> params = new HashMap<>();
						params.put("pushId", Const.getPushTockn());
						params.put("deviceId", Const.getDeviceId());

						JSONObject jsonObject = new JSONObject(params);

						Const.showProgress(FNRegistration.this);
						Interaction.getInstance().sendRequest(url, jsonObject, new Interaction.RequestListener()
						{
							@Override
							public void onReceived(JSONObject json)
							{
								Const.hideProgress();
								try
								{
									// A JSONException is only printed. Progress was already
									// hidden, so the user stays on this screen with no message.
									if (json.getBoolean("error"))
									{
										Const.showErrorDialog(FNRegistration.this, json.getString("message"));

									}
									else
									{
										Intent registration = new Intent(FNRegistration.this, FNVerification.class);
										registration.putExtra("email", email);
										startActivity(registration);
										FNRegistration.this.finish();
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				})
				.setIcon(null)
				.show();
	}

	/**
	 * Same flow as onMailSubmit, but for a phone number. The verification data returned by the
	 * server is passed on to FNVerification.
	 */
	public void onPhoneSubmit(final String phone)
	{
		final String screenParams	 = Const.getScreenParams(this);
		String message = String.format(getString(R.string.verifyPhoneMsg), phone);
		new AlertDialog.Builder(this)
				.setTitle(R.string.verifyPhone)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The "+" is removed before the number goes into the URL, e.g.
						// "+447700900123" is sent as "phone=447700900123".
						String url = String.format(Const.REG_CUSTOMER ,
								Const.APP_ID,
								"phone="+ phone.replace("+", ""),
								Const.getPushTockn(),
								Const.getDeviceId(),
								Const.getAppVer(),
								Const.currentCountryIso,
								screenParams,
								Const.getDeviceName());

						Const.showProgress(FNRegistration.this);

						Interaction.getInstance().sendRequest(url, new Interaction.RequestListener()
						{
							@Override
							public void onReceived(JSONObject json)
							{
								Const.hideProgress();
								// dnid is cleared before parsing, so a failed or malformed
								// response never leaves the previous value in place.
								dnid = null;
								try
								{
									if (json.getBoolean("error"))
									{
										Const.showErrorDialog(FNRegistration.this, json.getString("message"));

									}
									else
									{
										// Both values are read from the response's data object. A
										// missing key throws JSONException and no screen is
										// opened.
										dnid			= json.getJSONObject("data").getString("verificationNumber");
										customerNum		= json.getJSONObject("data").getString("customerNumber");

										Intent registration = new Intent(FNRegistration.this, FNVerification.class);
										// The "phone" extra carries the customer number from the
										// server, not the number the user typed.
										registration.putExtra("phone", customerNum);
										registration.putExtra("dnid", dnid);
										startActivity(registration);
										FNRegistration.this.finish();

									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				})
				.setIcon(null)
				.show();
	}

	/**
	 * Builds the spinner labels as "name (prefix)", e.g. "France (+33)", in Const.countries order,
	 * so a spinner position maps straight back to a list index.
	 */
	private ArrayList<String> getCountries()
	{
		String countryISO = PhoneUtil.simCountryIso(this);
		boolean simCountryFound = false;
		ArrayList<String> labels = new ArrayList<>();
		int i = 0;

		this.whiteList = new String[Const.countries.size()];
		for (FNCountry country : Const.countries)
		{
			labels.add(country.getName() + " (" + country.getPrefix() + ")");
			whiteList[i] = country.getCountryIso();
			// The country ISO is lowercased before being compared with the SIM's ISO. The loop
			// never breaks, so if two countries match, the later one is kept.
			if(countryISO != null && country.getCountryIso() != null &&  country.getCountryIso().toLowerCase().equals(countryISO))
			{
				currentCountry = i;
				selectedCountry = Const.countries.get(i);
				simCountryFound = true;
			}
			i++;
		}

		// With no SIM match, selectedCountry is not touched here; initCountries then selects index
		// 0.
		if (!simCountryFound)
			currentCountry = -1;

		return labels;
	}

	/**
	 * Puts the device's own number, without its country prefix, into the phone field. It tries the
	 * SIM number first and falls back to the user's profile contact entry.
	 */
	private void fillPhoneNumber()
	{
		try
		{
			String phone = PhoneUtil.getSimPhoneNumber();

			if(TextUtils.isEmpty(phone))
			{
				// fall back to the phone number stored in the user's own profile
				String mime = "vnd.android.cursor.item/phone_v2";

				// Column 4 of this projection is Phone.NUMBER, which is the value read for each
				// row below.
				String[] projection_phone = new String[] {
						Phone.NUMBER,
						Phone.IS_PRIMARY,
						Phone.LABEL,
						Phone.TYPE,
						Phone.NUMBER,
						Phone.IS_PRIMARY,
						Phone.PHOTO_URI,
						Phone.MIMETYPE
				};

				// The query asks for the profile's phone rows with primary entries first. The loop
				// below keeps the number from the last row it reads.
				Cursor cursor = getContentResolver().query(
						Uri.withAppendedPath(
								ContactsContract.Profile.CONTENT_URI,
								ContactsContract.Contacts.Data.CONTENT_DIRECTORY
						), projection_phone, Data.MIMETYPE + "=?",
						new String[]{mime},
						Data.IS_PRIMARY + " DESC");
				String profilePhone = null;
				if(cursor != null)
				{
					while (cursor.moveToNext())
						profilePhone = cursor.getString(4);
					cursor.close();
				}

				// Spaces are removed, and an empty result ends the method without touching the
				// field.
				phone = profilePhone.replace(" ", "");
				if(phone.isEmpty())
					return;
			}

			String simPhone = phone.replace("+","");

			// Without a selected country prefix there is nothing to strip, so the field is left as
			// it is.
			if(selectedCountry == null || selectedCountry.getPrefix() == null)
				return;

			String prefix = selectedCountry.getPrefix().replace("+", "");

			if(!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(simPhone))
			{
				// Example with prefix "+44": "+447700900123" becomes "447700900123", which starts
				// with "44", so "7700900123" is shown. For "07700900123", 11 + 2 = 13 > 12, so the
				// field is cleared. Shorter numbers are shown whole.
				if (simPhone.startsWith(prefix))
					this.phoneNumber.setText(simPhone.substring(prefix.length()));
				else if(simPhone.length() + prefix.length() > 12)
					this.phoneNumber.setText("");
				else
					this.phoneNumber.setText(simPhone);
			}

			Logger.d(TAG, "user phone number " + simPhone);
		}
		catch (Exception exc)
		{
			Logger.e(TAG, exc);
		}
	}

	/**
	 * Loads the country list into the static Const.countries and then builds the spinner.
	 * getCountryIso and signedInToUser also depend on that list.
	 */
	private void getAvailableCountries()
	{
		Const.showProgress(this);

		// The request is built from GET_COUNTRIES and the app id alone.
		String url = String.format(Const.GET_COUNTRIES, Const.APP_ID);
		Interaction.getInstance().sendRequest(url, new Interaction.RequestListener()
		{
			@Override
			public void onReceived(JSONObject json)
			{
				try
				{
					if (json.getBoolean("error"))
					{
						Const.showErrorDialog(FNRegistration.this, json.getString("message"));

					}
					else
					{

						String strCountries = json.getJSONObject("data").getString
								("countries");
						// data.countries holds a JSON array inside a string, so Gson parses it a
						// second time into FNCountry objects.
						Const.countries = new Gson().fromJson(strCountries, new TypeToken<List<FNCountry>>()
						{
						}.getType());

						initCountries();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// hideProgress sits after the try/catch, so the progress indicator is hidden on
				// success, on a server error and on a parse failure alike.
				Const.hideProgress();
			}
		});
	}

	/**
	 * Fills the country spinner, wires its selection listener, and then selects either the SIM
	 * country or the first entry.
	 */
	private void initCountries()
	{
		// getCountries also sets currentCountry and possibly selectedCountry, so it must run
		// before the selection below.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.email_spinner_item, getCountries());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		countrySpinner.setAdapter(adapter);

		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				((TextView) parent.getChildAt(0)).setTextColor(FNskin.getColor("main", "country-selector-color"));
				// The spinner position indexes Const.countries directly; this works because
				// getCountries built the labels in the same order.
				selectedCountry = Const.countries.get(position);
				((EditText) findViewById(R.id.countryCode)).setText(selectedCountry.getPrefix());
				Const.currentCountryIso = selectedCountry.getCountryIso();
				flag.setImageResource(PhoneUtil.getFlag(selectedCountry.getCountryIso().toLowerCase()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});


		// The selection is made after the listener is attached, so the listener can fill the
		// prefix, country ISO and flag for the first pick.
		if (currentCountry != -1)
			countrySpinner.setSelection(currentCountry);
		else
			countrySpinner.setSelection(0);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The progress indicator is hidden only when the activity is finishing, such as after
		// goNext, so one left up by a pending request does not outlive the screen.
		if (isFinishing())
			Const.hideProgress();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver registered in onCreate and drops the static listener, so
		// outside code can no longer write into this activity's views.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		referListener = null;
	}
	/**
	 * Saves the app version and leaves registration for the next screen. Which screen depends on
	 * the platform version.
	 */
	private void goNext()
	{
		Const.saveAppVer();
		// From API 23 the user goes to PermissionActivity. Older versions skip it and go straight
		// to the tabs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Intent intent = new Intent(FNRegistration.this, PermissionActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			Const.showProgress(this);
			// After a 100 ms delay, contacts are fetched and loadData is started. The tab screen
			// opens without waiting for loadData, whose callback is empty.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					PhoneUtil.fetchContacts(FNRegistration.this);
					Interaction.getInstance().loadData(FNRegistration.this, new Interaction.RequestListener()
					{
						@Override
						public void onReceived(JSONObject json)
						{
						}
					});

					Intent tabs = new Intent(FNRegistration.this, FNTabActivity.class);
                    startActivity(tabs);
                    FNRegistration.this.finish();
                }
			}, 100) ;
		}
	}



	/**
	 * Логгер для сервиса
	 */

	private class ResponseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	public interface ReferListener
	{
		void onReceive(String code);
	}

	/**
	 * Example: if "+4" comes before "+44" in Const.countries, the number "+447700900123" returns
	 * the ISO for "+4".
	 */
	static String getCountryIso(String number)
	{
        for (FNCountry country : Const.countries)
        {
            // Returns the first country whose prefix starts the number, in list order, or null if
            // none matches.
            if (number.startsWith(country.getPrefix()))
            {
                return country.getCountryIso();
            }
        }

        return null;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the FirebaseUI sign-in request is handled here.
		if (requestCode == RC_SIGN_IN)
		{
			IdpResponse response = IdpResponse.fromResultIntent(data);

			if (resultCode == RESULT_OK)
			{
				// Successfully signed in
				final FirebaseAuth auth = FirebaseAuth.getInstance();
				final FirebaseUser user = auth.getCurrentUser();
				// Registration continues only for a signed-in user with a non-empty UID. A
				// RESULT_OK without one does nothing.
				if (user != null && !user.getUid().isEmpty())
					signedInToUser(user);

				return;
			}
			else
			{
				// Sign in failed
				if (response == null)
				{
					// User pressed back button
					Toast.makeText(this, R.string.sign_in_cancelled, Toast.LENGTH_SHORT).show();
					return;
				}

				if (response.getError() != null)
				{
					// No-network and disabled-account errors each get their own toast. Any other
					// error shows a generic toast and is logged with its exception.
					if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK)
					{
						Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
						return;
					}
					else if (response.getError().getErrorCode() == ErrorCodes.ERROR_USER_DISABLED)
					{
						Toast.makeText(this, R.string.account_disabled, Toast.LENGTH_SHORT).show();
						return;
					}
					else
					{
						Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						Log.e(TAG, "Sign-in error: ", response.getError());
					}
				}
				else
				{
					// A failed result that carries no error is treated like a cancellation.
					Toast.makeText(this, R.string.sign_in_cancelled, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Registers the Firebase user with the server, using the UID as "code" plus the referral code,
	 * then saves the returned credentials and authenticates before moving on with goNext.
	 */
	private void signedInToUser(FirebaseUser user) {

		final String code = user.getUid();
		final String screenParams = Const.getScreenParams(FNRegistration.this);
		String refferalCode = ((EditText) findViewById(R.id.referrerCode)).getText().toString();

		// The Firebase email, if present, is stored in AKemail.
		if (!TextUtils.isEmpty(user.getEmail()))
			AKemail = user.getEmail();

		String userPhone;
		if (!TextUtils.isEmpty(user.getPhoneNumber()))
			userPhone = user.getPhoneNumber();
		else
			userPhone = "";


		// A leading "+" means the number starts with a country code. Length 13 drops 3 characters
		// ("+447700900123" becomes "7700900123") and length 14 drops 4. Other lengths leave
		// AKphoneNumberString unchanged. A number without "+" is kept whole, so a user with no
		// phone ends with an empty, non-null string.
		if (userPhone.startsWith("+")) {

			if (userPhone.length() == 13)
				AKphoneNumberString = userPhone.substring(3);

			else if (userPhone.length() == 14)
				AKphoneNumberString = userPhone.substring(4);

		}
		else
			AKphoneNumberString = userPhone;

		// The referral code is always sent, even when empty. The push id, device id and code are
		// added only when non-null.
		HashMap<String, String> params = new HashMap<>();
		params.put("referCode", refferalCode);

		if (Const.getPushTockn() != null)
			params.put("pushId", Const.getPushTockn());
		if (Const.getDeviceId() != null)
			params.put("deviceId", Const.getDeviceId());
		if (code != null)
			params.put("code", code);



		// Needs selectedCountry to be set, either from the SIM match in getCountries or from the
		// spinner listener; without the country list the sign-in can't go on.
		if (selectedCountry == null)
		{
			Const.showErrorDialog(this, getString(R.string.connectionError));
			return;
		}
		// From here on, the progress indicator stays up until a callback below hides it or goNext
		// finishes the activity.
		Const.showProgress(this);
		Const.currentCountryIso = selectedCountry.getCountryIso();

		Locale deflocal = Locale.getDefault();

		// The REG_CUSTOMER_FB arguments are: app id, app version, device language, country ISO,
		// screen parameters and device name.
		String url = String.format(Const.REG_CUSTOMER_FB,
				Const.APP_ID,
				Const.getAppVer(),
				deflocal.getLanguage(),
				Const.currentCountryIso, screenParams,
				Const.getDeviceName());

		Interaction.getInstance().sendRequestA(true, url,
				params, new Interaction.RequestListener()
		{

					@Override
					public void onReceived(JSONObject json)
					{
						try
						{
							if (!json.getBoolean("error"))
							{
								// Falls back to the selected prefix plus the phone field when no
								// Firebase number was stored.
								String gPhoneNumer = AKphoneNumberString != null ? AKphoneNumberString :
										selectedCountry.getPrefix() + phoneNumber.getText().toString();
								String cli = json.getJSONObject("data").getString("cli");
								// In email mode the country comes from the selection. In phone
								// mode it is derived from the returned cli through getCountryIso,
								// which returns null when no prefix matches.
								String iso = regMode == EMAIL_REG ? Const.currentCountryIso : getCountryIso(cli);

								// The returned code is stored as an MD5 digest together with the
								// cli, ISO and prefix. The auth request below reads the login and
								// code back from Const afterwards.
								Const.saveUser(Const.makeMD5Digest(json.
											getJSONObject("data")
											.getString("code")), cli, iso,
									selectedCountry.getPrefix());

								Const.gPhoneNumer = gPhoneNumer;

								String urlAuth = String.format(Const.AUTH_USER,
									Const.APP_ID,
									Const.getLogin(),
									Const.getCode(),
									Const.getDeviceId());

								Interaction.getInstance().sendRequestA(true, urlAuth, null, new Interaction.RequestListener()
								{
									@Override
									public void onReceived(JSONObject json)
									{
										try
										{
											if (!json.getBoolean("error"))
											{
												try
												{
													// On API 23 and later, goNext finishes without
													// hiding the progress indicator; onStop hides it
													// because isFinishing is then true.
													goNext();
												} catch (Exception e)
												{
													e.printStackTrace();
												}
											}
											else
											{
												Const.hideProgress();
												Const.showErrorDialog(FNRegistration.this, json.getString("message"));
											}
										} catch (JSONException e)
										{
											Const.hideProgress();
											e.printStackTrace();
										}
									}
								});

							}
							else
							{
								// Progress is hidden here on the error branch. On success it stays
								// up through the auth request, which hides it only if refused, and
								// goNext.
								Const.hideProgress();
								Const.showErrorDialog(FNRegistration.this,
										json.getString("message"));
							}

						}
						catch (JSONException e)
						{
							Const.hideProgress();
							e.printStackTrace();
						}
					}
				});

	}
}
