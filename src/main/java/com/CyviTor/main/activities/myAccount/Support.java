/*
 * Builds a mail-compose intent addressed to the "supportEmail" general property, with the app name
 * in the subject and system info as the body, then starts it. The activity finishes straight
 * after, whether or not a mail app handled the intent.
 */
package com.CyviTor.main.activities.myAccount;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.utils.DBController;

/**
 * Opens a mail to the support address of the settings with the device information, then closes.
 */
public class Support extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String address = DBController.getInstance().getGeneralProperty("supportEmail");
		// A missing property gives a bare "mailto:" URI, so the mail app opens with no recipient
		// filled in.
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (address == null ? "" : address)));
		mail.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.support_subject), Const.appName));
		mail.putExtra(Intent.EXTRA_TEXT, Const.getSystemInfo());
		try
		{
			startActivity(mail);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
