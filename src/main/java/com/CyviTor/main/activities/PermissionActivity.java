/*
 * Requests only the permissions not yet granted. When all five are already granted, it goes on at
 * once without asking.
 */
package com.CyviTor.main.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks the permissions the app uses (M+), then continues as FNRegistration.goNext does before M:
 * contacts, data, tabs. The app goes on whatever the user answers.
 */
public class PermissionActivity extends AppCompatActivity
{
	private static final int PERMISSIONS_REQUEST = 110;
	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_PHONE_STATE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Const.ctx = this;

		ArrayList<String> missing = new ArrayList<>();
		for (String permission : PERMISSIONS)
		{
			// Collects only the permissions not yet granted, so the dialog asks for nothing twice.
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}

		if (missing.isEmpty())
			goNext();
		else
			ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// goNext runs for this request code whatever grantResults holds.
		if (requestCode == PERMISSIONS_REQUEST)
			goNext();
	}

	private void goNext()
	{
		// Data loading is started but not awaited. The tabs open straight away, and the listener
		// has nothing to do because the results go into Const.
		Interaction.getInstance().loadData(this, new Interaction.RequestListener()
		{
			@Override
			public void onReceived(JSONObject json)
			{
			}
		});

		startActivity(new Intent(this, FNTabActivity.class));
		finish();
	}
}
