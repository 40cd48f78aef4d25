// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

/** A snapshot of a call, as Call.getInfo() returns it. */
public class CallInfo {
    pjsip_role_e role = pjsip_role_e.PJSIP_ROLE_UAC;
    pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    String remoteUri = "";
    pjsip_status_code lastStatusCode;
    String lastReason = "";
    final CallMediaInfoVector media = new CallMediaInfoVector();

    CallInfo copy() {
        CallInfo c = new CallInfo();
        c.role = role;
        c.state = state;
        c.remoteUri = remoteUri;
        c.lastStatusCode = lastStatusCode;
        c.lastReason = lastReason;
        c.media.addAll(media);
        return c;
    }

    public pjsip_role_e getRole() {
        return role;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public String getStateText() {
        return state.text;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
