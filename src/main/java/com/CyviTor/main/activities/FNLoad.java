/*
 * Splash screen that starts the skin and settings requests at the same time. Each reply sets its
 * flag and calls goNext, so FNRegistration opens only after both have arrived, in whichever order.
 */
package com.CyviTor.main.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.R;

import org.json.JSONObject;

public class FNLoad extends AppCompatActivity
{
	private boolean settingsLoaded;
	private boolean skinLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fnload);
		// Const.ctx is pointed at this activity while it shows.
		Const.ctx = this;

		Interaction.getInstance().setSkinListener(new Interaction.RequestListener()
		{
			@Override
			public void onReceived(JSONObject json)
			{
				skinLoaded = true;
				goNext();
			}
		});

		Interaction.getInstance().getAppSettings(new Interaction.RequestListener()
		{
			@Override
			public void onReceived(JSONObject json)
			{
				settingsLoaded = true;
				goNext();
			}
		});
	}

	// FNRegistration needs both the settings (registration modes, APIDomain) and the skin colours.
	private void goNext()
	{
		// Returns until both flags are set. isFinishing stops a second launch after finish has
		// been called.
		if (!settingsLoaded || !skinLoaded || isFinishing())
			return;

		startActivity(new Intent(this, FNRegistration.class));
		finish();
	}
}
