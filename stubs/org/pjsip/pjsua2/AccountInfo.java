// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

public class AccountInfo {
    private final pjsip_status_code regStatus;
    private final int regLastErr;

    AccountInfo(pjsip_status_code regStatus, int regLastErr) {
        this.regStatus = regStatus;
        this.regLastErr = regLastErr;
    }

    public boolean getRegIsActive() {
        return regStatus == pjsip_status_code.PJSIP_SC_OK;
    }

    public int getRegLastErr() {
        return regLastErr;
    }
}
