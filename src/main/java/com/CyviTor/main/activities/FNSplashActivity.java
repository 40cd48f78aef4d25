/*
 * Runs at launch. It loads two Roboto fonts into static FNskin fields, clears the SIP registration
 * error flag, sets Const.ctx and then routes on whether Const.getCode() returns a value. Without
 * one it opens FNLoad and finishes after a second. With one it copies the login into
 * Const.gPhoneNumer, starts Interaction's data load and opens FNTabActivity, forwarding any
 * screenID extra. Elapsed times are logged at several points.
 */
package com.CyviTor.main.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.model.FNCountry;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class FNSplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    private ArrayList<FNCountry> countries;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.e(System.getProperty("os.arch"));
        setContentView(R.layout.activity_splash);

        FNskin.gFontRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        FNskin.gFontLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        String text = getString(R.string.msg_subscribed);
        Log.d(TAG, text);
        // Uses the multi-process mode for the SIP preferences, and this runs on every launch, so
        // any earlier error flag is reset to false.
        getSharedPreferences(Const.SIP_PREFS, MODE_MULTI_PROCESS).edit().putBoolean(Const.SIP_REG_ERROR, false).apply();
        Log.d(TAG, text);
        Const.ctx = this;


        loadSkin();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
        }
    }

    private void goNext() {
        // Shared by the TIME 2 log below and the TIME 3 log inside the listener, so both measure
        // from this moment.
        long startTime = System.currentTimeMillis();
        if (Const.getCode() == null) {
            // Null code leads to FNLoad, and this activity finishes 1000 ms after that start
            // rather than at once.
            startActivity(new Intent(FNSplashActivity.this, FNLoad.class));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FNSplashActivity.this.finish();
                }
            }, 1000);
        } else {
            Const.gPhoneNumer = Const.getLogin();
            // In this branch the splash finishes only from onReceived, so it stays open until
            // loadData reports data.
            Interaction.getInstance().loadData(this, new Interaction.RequestListener() {
                @Override
                public void onReceived(JSONObject data) {
                    Logger.e(" TIME 3 " + (System.currentTimeMillis() - startTime));

                    finish();

                }
            });

            Intent intent = new Intent(this, FNTabActivity.class);
            // If a FNTabActivity already exists in the task, the activities above it are cleared
            // and that instance receives the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (getIntent().getStringExtra("screenID") != null) {
                intent.putExtra("screenID", getIntent().getStringExtra("screenID"));
            }
            startActivity(intent);
            Logger.e(" TIME 2 " + (System.currentTimeMillis() - startTime));
        }
    }


    /**
     * Both branches end in goNext; with a stored code, contacts are fetched first, but only when
     * isConnectedNetwork() returns false. The TIME 1.1 and 1.2 logs tell the two branches apart.
     */
    private void loadSkin() {
        long startTime = System.currentTimeMillis();
        if (Const.getCode() != null) {
            if (!Const.isConnectedNetwork()) {
                PhoneUtil.fetchContacts(this);
            }
            goNext();

            Logger.e(" TIME 1.1 " + (System.currentTimeMillis() - startTime));
        } else {
            goNext();
            Logger.e(" TIME 1.2 " + (System.currentTimeMillis() - startTime));
        }
    }
}
