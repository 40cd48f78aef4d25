package org.pjsip.pjsua2.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.CyviTor.main.Logger;
import com.CyviTor.main.R;

/**
 * Started with "phoneNumber" for a Wi-Fi call: registers the SIP account if it is not yet, then opens
 * the call screen of the template with the number's SIP URI. The call screen finishes it (thiz).
 */
public class MainActivity extends Activity {
    public static MyCall currentCall;
    public static MyAccount account;
    public static MainActivity thiz;
    /** Set by the caller to show a progress spinner while the call is being set up. */
    public static boolean showLoad;

    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thiz = this;
        if (showLoad) {
            setContentView(new ProgressBar(this));
            showLoad = false;
        }
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        Sip.getInstance().create(this);
        boolean registered = false;
        try {
            registered = account != null && account.getInfo().getRegIsActive();
        } catch (Exception e) {
            Logger.e(this, e);
        }
        if (registered)
            onRegState(true);
        else if (!Sip.getInstance().login(this))
            onRegState(false);
    }

    /** A registration result (main thread): opens the waiting call, or tells the user and closes. */
    void onRegState(boolean registered) {
        if (phoneNumber == null)
            return;
        if (registered) {
            openCallScreen();
        } else {
            phoneNumber = null;
            Toast.makeText(this, R.string.sip_reg_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void openCallScreen() {
        Intent i = new Intent(this, Sip.callScreen());
        i.putExtra("phoneNumber", Sip.getInstance().toUri(phoneNumber));
        phoneNumber = null;
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thiz == this)
            thiz = null;
    }
}
