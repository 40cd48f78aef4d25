package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Receives what the SIP stack reports. Called on the stack's thread.
 */
public interface MyAppObserver {
    void notifyRegState(pjsip_status_code code, String reason, int expiration);

    void notifyIncomingCall(MyCall call);

    void notifyCallState(MyCall call);

    void notifyCallMediaState(MyCall call);
}
