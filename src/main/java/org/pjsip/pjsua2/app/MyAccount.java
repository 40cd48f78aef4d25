package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

/**
 * The user's SIP account. call is its incoming call, while one is going on.
 */
public class MyAccount extends Account {
    public MyCall call;

    @Override
    public void onRegState(OnRegStateParam prm) {
        MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), (int) prm.getExpiration());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        call = new MyCall(this, prm.getCallId());
        MyApp.observer.notifyIncomingCall(call);
    }
}
