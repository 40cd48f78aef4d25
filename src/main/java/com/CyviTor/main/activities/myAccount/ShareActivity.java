/*
 * Refreshes Const.gPublicUrl from the stored settings and shows it. Each of four buttons then
 * calls a Const helper, given this activity or nothing, that posts or copies the link.
 */
package com.CyviTor.main.activities.myAccount;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;

/**
 * Invite friends: shares Const.gPublicUrl (the settings' "publicUrl") by Facebook, WhatsApp,
 * Messenger or the clipboard.
 */
public class ShareActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		FNskin.actionBar(this);

		String url = DBController.getInstance().getGeneralProperty("publicUrl");
		// The stored value replaces Const.gPublicUrl only when present; otherwise the earlier
		// value is shown.
		if (url != null)
			Const.gPublicUrl = url;
		((TextView) findViewById(R.id.shareLink)).setText(Const.gPublicUrl);

		findViewById(R.id.shareFacebook).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Const.postToFacebook(ShareActivity.this);
			}
		});
		findViewById(R.id.shareWhatsApp).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Const.postToWhatsApp(ShareActivity.this);
			}
		});
		findViewById(R.id.shareMessenger).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Const.postToFacebookMessanger(ShareActivity.this);
			}
		});
		findViewById(R.id.shareCopy).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// saveToClipBoard takes no argument, so what it copies is decided inside Const.
				// The toast appears once it returns.
				Const.saveToClipBoard();
				Toast.makeText(ShareActivity.this, R.string.link_copied, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
