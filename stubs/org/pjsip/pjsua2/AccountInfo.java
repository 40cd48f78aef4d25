// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

public class AccountInfo {
    private final String uri;
    private final pjsip_status_code regStatus;
    private final int regLastErr;

    AccountInfo(String uri, pjsip_status_code regStatus, int regLastErr) {
        this.uri = uri;
        this.regStatus = regStatus;
        this.regLastErr = regLastErr;
    }

    public String getUri() {
        return uri;
    }

    public boolean getRegIsActive() {
        return regStatus == pjsip_status_code.PJSIP_SC_OK;
    }

    public pjsip_status_code getRegStatus() {
        return regStatus;
    }

    public int getRegLastErr() {
        return regLastErr;
    }
}
