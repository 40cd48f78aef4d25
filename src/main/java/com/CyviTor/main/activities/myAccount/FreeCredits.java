/*
 * Reads the free credits, referral id and currency from the stored customer and general properties
 * and shows them. It refreshes Const.gPublicUrl from the stored settings. The share button sends a
 * text that combines the app name, referral id and public URL.
 */
package com.CyviTor.main.activities.myAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;

/**
 * Shows the customer's free credits and referral id; the button shares the referral id.
 */
public class FreeCredits extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_credits);
		FNskin.actionBar(this);

		// Missing credits show as "0", and a missing currency as blank, for example "5 EUR" or "0
		// ".
		String credits = DBController.getInstance().getCustomerProperty("freeCredits");
		final String referId = DBController.getInstance().getCustomerProperty("referId");
		String currency = DBController.getInstance().getGeneralProperty("currencyIsoCode");
		((TextView) findViewById(R.id.freeCreditsAmount)).setText(
				(credits == null ? "0" : credits) + " " + (currency == null ? "" : currency));
		((TextView) findViewById(R.id.referralId)).setText(referId);

		// The stored public URL replaces Const.gPublicUrl only when present; otherwise the earlier
		// value is shared.
		String url = DBController.getInstance().getGeneralProperty("publicUrl");
		if (url != null)
			Const.gPublicUrl = url;

		findViewById(R.id.freeShare).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				// The text comes from a format resource filled with the app name, referral id and
				// public URL, in that order.
				share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.referral_share_text),
						Const.appName, referId, Const.gPublicUrl));
				startActivity(Intent.createChooser(share, getString(R.string.share_chooser_title)));
			}
		});
	}
}
