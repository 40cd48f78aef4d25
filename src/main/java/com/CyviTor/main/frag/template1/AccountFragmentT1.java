/*
 * Builds the account screen: it shows the login, balance, currency and free-credit figures, and
 * opens the support, FAQ, add-credit, invite and free-credit screens when their rows are tapped.
 * newInstance hands out one shared instance, and that instance keeps its inflated view in a field,
 * so later visits reuse the same widgets. onViewCreated wires the listeners and registers with the
 * tab activity only on the first pass, which it detects by creditsTitle still being null; later
 * passes only refresh the figures. updateInterface refreshes the figures and reapplies the skin
 * colours, and it needs the text and icon fields to be found first.
 */
package com.CyviTor.main.frag.template1;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNPaymentActivity;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.activities.myAccount.AddCredits;
import com.CyviTor.main.activities.myAccount.FreeCredits;
import com.CyviTor.main.activities.myAccount.ShareActivity;
import com.CyviTor.main.activities.myAccount.Support;
import com.CyviTor.main.frag.AccountFragment;
import com.CyviTor.main.frag.BaseFrag;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;

public class AccountFragmentT1 extends BaseFrag {
	private View view;
	/**
	 * Static holder for newInstance; once it is set, every call returns this same fragment, and
	 * its cached view comes with it.
	 */
	private static AccountFragmentT1 fragment; 
	private TextView creditsTitle, myAcc, price_txt, currency_txt, tvFreeCreditEarned;
	private ImageView myAccIco, supportIco,freeIco;

	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static AccountFragmentT1 newInstance() {
		if (fragment == null) {
			fragment = new AccountFragmentT1();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once and the same view is returned afterwards, which is why
		// onViewCreated uses creditsTitle to tell a first setup from a re-show.
		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_account_t1, container, false);
		}
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// creditsTitle is assigned only in the else branch, so a non-null value means the
		// listeners and fields are already wired and only the figures need refreshing.
		if (creditsTitle != null) {
			updateBalance();
		} else {

			// Stores this fragment in the tab activity's accountFragment field, and only during
			// first setup.
			FNTabActivity.getInstance().accountFragment = this;

			creditsTitle = v.findViewById(R.id.voice_txt);
			// appCredits is a format pattern, and the app name is filled into it.
			creditsTitle.setText(String.format(getString(R.string.appCredits),
					Const.appName));

			v.findViewById(R.id.support).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									Support.class));
						}
					});

			v.findViewById(R.id.info_btn).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The FAQ link is read from the stored general properties and placed
							// in FNPaymentActivity's static url field before that activity starts;
							// with no connection, an error dialog is shown instead.
							if (Const.isConnectedNetwork()) {
								FNPaymentActivity.url = DBController
										.getInstance().getGeneralProperty(
												"faqLink");
								startActivity(new Intent(getActivity(),
										FNPaymentActivity.class));
							} else {
								Const.showErrorDialog(getActivity(),
										getString(R.string.connectionError));
							}

						}
					});

			v.findViewById(R.id.credit_layout).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									AddCredits.class));
						}
					});

			v.findViewById(R.id.invite_layout).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									ShareActivity.class));
						}
					});

			v.findViewById(R.id.freeCreditsBtn).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									FreeCredits.class));
						}
					});
			

    		currency_txt = v.findViewById(R.id.currency_txt);
    		price_txt = v.findViewById(R.id.price_txt);
    		tvFreeCreditEarned = v.findViewById(R.id.tvFreeCreditEarned);

    		myAcc = v.findViewById(R.id.myAcc);
    		supportIco = v.findViewById(R.id.supportIco);
    		myAccIco = v.findViewById(R.id.myAccIco);
    		freeIco = v.findViewById(R.id.freeIco);
    		
    		
    		String accountNum = Const.getLogin();
    		// A login containing "@" is shown as it is; any other login is taken as a phone number
    		// and passed through AccountFragment's formatter.
    		if (!accountNum.contains("@")) {
    			accountNum = AccountFragment.getFormatedPhone(accountNum);
    		}
    		myAcc.setText(accountNum);
		 

    		// Runs last because updateInterface uses the text and icon fields found just above.
    		updateInterface();

		}

	}

	/**
	 * Copies the currency code from the stored properties, and the balance and free-credit strings
	 * held in Const, into the text fields; it throws if those fields have not been found yet.
	 */
	private void updateBalance() {
		currency_txt.setText(DBController.getInstance().getGeneralProperty("currencyIsoCode"));
		price_txt.setText(Const.balanceStr);
		tvFreeCreditEarned.setText(Const.freeStr);
	}

	@Override
	public void updateInterface() {
		updateBalance();
		
		// All tints come from FNskin at call time, so calling this again applies the current skin
		// colour.
		price_txt.setTextColor(FNskin.defaultBGColor);
		myAcc.setTextColor(FNskin.defaultBGColor);
		tvFreeCreditEarned.setTextColor(FNskin.defaultBGColor);
		
		FNskin.setColorFilter(supportIco);
		FNskin.setColorFilter(myAccIco);
		FNskin.setColorFilter(freeIco);
	}

}
