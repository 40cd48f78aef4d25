// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

import java.util.HashMap;

/**
 * A SIP call. The local side moves it with makeCall/answer/hangup, each raising onCallState (and
 * onCallMediaState when audio starts) on the calling thread. What the far end does is played by
 * tests through the stand-in-only farEnd* methods, which raise the same callbacks.
 */
public class Call {
    private static int lastId = -1;
    private static final HashMap<Integer, String> pendingIncoming = new HashMap<>();

    private final Account account;
    private final CallInfo info = new CallInfo();
    private final StringBuilder farEndDigits = new StringBuilder();
    private AudioMedia audio;
    private boolean deleted;

    /** A call id of -1 is a new outgoing call; an id from onIncomingCall takes that incoming call. */
    public Call(Account acc, int call_id) {
        account = acc;
        String remote = pendingIncoming.remove(call_id);
        if (remote != null) {
            info.role = pjsip_role_e.PJSIP_ROLE_UAS;
            info.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            info.remoteUri = remote;
        }
    }

    static synchronized int incoming(String remoteUri) {
        pendingIncoming.put(++lastId, remoteUri);
        return lastId;
    }

    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        check();
        if (account == null || !account.isRegistered())
            throw new Exception("pjsua2: invalid account");
        if (info.state != pjsip_inv_state.PJSIP_INV_STATE_NULL)
            throw new Exception("pjsua2: call already in use");
        if (dst_uri == null || !dst_uri.startsWith("sip:") || !dst_uri.contains("@"))
            throw new Exception("pjsua2: invalid URI " + dst_uri);
        info.remoteUri = dst_uri;
        setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, null);
    }

    /** 200 connects the call, any other code rejects it. */
    public void answer(CallOpParam prm) throws Exception {
        check();
        if (info.role != pjsip_role_e.PJSIP_ROLE_UAS || info.state.swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING.swigValue())
            throw new Exception("pjsua2: invalid call state");
        pjsip_status_code code = prm.getStatusCode() == null ? pjsip_status_code.PJSIP_SC_OK : prm.getStatusCode();
        if (code == pjsip_status_code.PJSIP_SC_OK)
            connect();
        else
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
    }

    /** Rejects an unanswered incoming call with the given code, cancels an outgoing one, or ends a connected one. */
    public void hangup(CallOpParam prm) throws Exception {
        check();
        if (!isActive())
            throw new Exception("pjsua2: invalid call state");
        pjsip_status_code code = pjsip_status_code.PJSIP_SC_OK;
        if (info.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
            code = info.role == pjsip_role_e.PJSIP_ROLE_UAC ? pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED
                    : prm.getStatusCode() == null ? pjsip_status_code.PJSIP_SC_DECLINE : prm.getStatusCode();
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
    }

    public CallInfo getInfo() throws Exception {
        check();
        return info.copy();
    }

    /** The call audio once it runs (kept after the call ends), else null. */
    public Media getMedia(long med_idx) throws Exception {
        check();
        return med_idx == 0 ? audio : null;
    }

    public void dialDtmf(String digits) throws Exception {
        check();
        if (info.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
            throw new Exception("pjsua2: invalid call state");
        farEndDigits.append(digits);
    }

    /** Sends an UPDATE/re-INVITE with the current media; only a connected call can. */
    public void update(CallOpParam prm) throws Exception {
        check();
        if (info.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
            throw new Exception("pjsua2: invalid call state");
    }

    public boolean isActive() {
        return !deleted && info.state != pjsip_inv_state.PJSIP_INV_STATE_NULL
                && info.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    public void delete() {
        deleted = true;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    /** Stand-in only: the callee answers this outgoing call (audio starts, then CONFIRMED). */
    public void farEndAnswer() {
        if (info.role != pjsip_role_e.PJSIP_ROLE_UAC || !isActive() || info.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
            throw new IllegalStateException("no outgoing call waiting for an answer");
        connect();
    }

    /**
     * Stand-in only: the far end ends the call: BYE when connected (200), the callee rejects an
     * outgoing call (486 Busy Here), the caller cancels an incoming one (487).
     */
    public void farEndHangup() {
        if (!isActive())
            throw new IllegalStateException("no active call");
        pjsip_status_code code = info.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? pjsip_status_code.PJSIP_SC_OK
                : info.role == pjsip_role_e.PJSIP_ROLE_UAC ? pjsip_status_code.PJSIP_SC_BUSY_HERE
                : pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
    }

    /** Stand-in only: the DTMF digits the far end has received on this call. */
    public String farEndDigits() {
        return farEndDigits.toString();
    }

    private void connect() {
        audio = new AudioMedia();
        info.media.clear();
        info.media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
        onCallMediaState(new OnCallMediaStateParam());
        setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
    }

    private void setState(pjsip_inv_state state, pjsip_status_code code) {
        info.state = state;
        if (code != null) {
            info.lastStatusCode = code;
            info.lastReason = state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED && code == pjsip_status_code.PJSIP_SC_OK
                    ? "Normal call clearing" : code.reason;
        }
        onCallState(new OnCallStateParam());
    }

    private void check() throws Exception {
        if (deleted)
            throw new Exception("pjsua2: call deleted");
    }
}
