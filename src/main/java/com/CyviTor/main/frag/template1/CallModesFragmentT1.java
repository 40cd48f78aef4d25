/*
 * Template variant of the call-modes popup: it inflates its own layout and shows the local,
 * internet and callback prices for the current rate. A zero price is shown in red as "free", and
 * any other price in black as the amount followed by the currency symbol. With no rate, it hides
 * the flag and clears all three texts. selfShow toggles the activity's callModesView and records
 * the state in isPopUpShown.
 */
package com.CyviTor.main.frag.template1;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.frag.CallModesFragment;

public class CallModesFragmentT1 extends CallModesFragment {

	/**
	 * Unlike the cached account and services fragments, this creates a new fragment on every call.
	 */
	public static CallModesFragmentT1 newInstance() {
		CallModesFragmentT1 fragment = new CallModesFragmentT1();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_callmodes_t1, container, false);
	}

	@Override
	public void refreshRates() {
		if (rate != null) {
			// Prices arrive as strings and are parsed only to test for zero: "0.00" shows free,
			// while "0.05" shows "0.05" and the symbol. A string that is not a number throws
			// NumberFormatException here.
			if (Float.parseFloat(rate.getLocalRate()) == 0) {
				localRate.setTextColor(Color.RED);
				localRate.setText(R.string.free);
			} else {
				localRate.setTextColor(Color.BLACK);
				localRate.setText(rate.getLocalRate() + " " + Const.generalSettings.getCurrencySymbol());
			}
			
			if (Float.parseFloat(rate.getInetRate()) == 0) {
				inetRate.setTextColor(Color.RED);
				inetRate.setText(R.string.free);
			} else {
				inetRate.setTextColor(Color.BLACK);
				inetRate.setText(rate.getInetRate() + " " + Const.generalSettings.getCurrencySymbol());
			}

			if (Float.parseFloat(rate.getCbRate()) == 0) {
				callBackRate.setTextColor(Color.RED);
				callBackRate.setText(R.string.free);
			} else {
				callBackRate.setTextColor(Color.BLACK);
				callBackRate.setText(rate.getCbRate() + " " + Const.generalSettings.getCurrencySymbol());
			}

		} else {
			// Clearing both the background and the image removes the previous flag as well as
			// hiding it.
			contactFlag.setVisibility(View.INVISIBLE);
			contactFlag.setBackground(null);
			contactFlag.setImageDrawable(null);
			callBackRate.setText("");
			inetRate.setText("");
			localRate.setText("");
		}

	}

	/**
	 * Empty in this variant, so showing the popup only changes visibility through selfShow.
	 */
	@Override
	public void show(){
	}

	@Override
	public void selfShow(FNTabActivity act, boolean show) {
		// The flag is recorded before the view changes, whichever way the popup is toggled.
		this.isPopUpShown = show;
		if (show) {
			act.callModesView.setVisibility(View.VISIBLE);
			// Calls show on the fragment returned by getCallModesFragment, not necessarily this
			// object.
			getCallModesFragment().show();
		}else{
			act.callModesView.setVisibility(View.GONE);
		}
	}
	
}
