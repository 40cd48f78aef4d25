/*
 * Shows no layout of its own. It checks the network and the stored "paymentLink", then either
 * shows a connection-error toast or opens FNPaymentActivity with the link. It finishes in both
 * cases.
 */
package com.CyviTor.main.activities.myAccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNPaymentActivity;
import com.CyviTor.main.utils.DBController;

/**
 * Opens the payment link of the settings in FNPaymentActivity (which adds the login), then closes.
 */
public class AddCredits extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String link = DBController.getInstance().getGeneralProperty("paymentLink");
		// A missing or empty link gets the same toast as no network.
		if (!Const.isConnectedNetwork() || TextUtils.isEmpty(link))
		{
			Toast.makeText(this, R.string.connectionError, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// FNPaymentActivity reads the link from this static field, so it is set before the
			// activity starts.
			FNPaymentActivity.url = link;
			startActivity(new Intent(this, FNPaymentActivity.class));
		}
		finish();
	}
}
