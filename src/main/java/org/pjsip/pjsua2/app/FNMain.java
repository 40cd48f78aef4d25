/*
 * An activity that builds the Sip singleton as soon as it is created and logs in 1.5 seconds
 * later. Creation must come before login, so the login goes through a delayed Runnable rather than
 * running in the same step. The class takes the observer and Handler.Callback roles, so the SIP
 * layer and handlers can call it without reacting.
 */
package org.pjsip.pjsua2.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Base of FNTabActivity that only creates the SIP stack and logs in; every observer callback is
 * empty.
 */
public class FNMain extends AppCompatActivity implements
        MyAppObserver, Handler.Callback {

    private static final String TAG = "MainActivity";
    private ProgressDialog progressDialog;

    public static final int MY_PERMISSIONS_REQUEST = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton is built with this activity as its context before anything else uses it.
        Sip.getInstance().create(this);
        // The Handler is created on the main thread in onCreate, so the delayed login runs there
        // 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null view is passed because onSipLogin does not use its argument.
                onSipLogin(null);
            }
        },1500);




    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void notifyRegState(pjsip_status_code code,
                               String reason,
                               int expiration)
    {
    }

    @Override
    public void notifyCallState(MyCall call) {


    }

    @Override
    public void notifyCallMediaState(MyCall call) {}

    @Override
    public void notifyIncomingCall(MyCall call) {

    }

    public void notifyBuddyState(MyBuddy buddy) {}


    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks the message as unhandled, so Handler falls back to its own
        // handleMessage.
        return false;
    }

    public void onSipLogin(View view) {
        Sip.getInstance().login(this);
    }
    public void onCall(View view) {
        // Dials a fixed number through the singleton.
        Sip.getInstance().call(this, "380000000000");
    }


}
