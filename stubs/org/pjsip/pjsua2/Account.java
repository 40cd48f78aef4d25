// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

/**
 * A SIP account: create/modify registers at the registrar of the config and raises onRegState.
 * The callers are played by tests through the stand-in-only member below.
 */
public class Account {
    private AccountConfig cfg;
    private pjsip_status_code regStatus;

    public void create(AccountConfig cfg) throws Exception {
        if (this.cfg != null)
            throw new Exception("pjsua2: account already created");
        if (!Endpoint.ready())
            throw new Exception("pjsua2: library not started or no transport");
        register(cfg);
    }

    public void modify(AccountConfig cfg) throws Exception {
        if (this.cfg == null)
            throw new Exception("pjsua2: invalid account");
        register(cfg);
    }

    private void register(AccountConfig cfg) throws Exception {
        String registrar = cfg.getRegConfig().getRegistrarUri();
        if (!cfg.getIdUri().startsWith("sip:") || !registrar.startsWith("sip:") || registrar.length() < 5)
            throw new Exception("pjsua2: invalid URI");
        this.cfg = cfg;
        regStatus = cfg.getSipConfig().getAuthCreds().isEmpty() ? pjsip_status_code.PJSIP_SC_UNAUTHORIZED : pjsip_status_code.PJSIP_SC_OK;
        onRegState(new OnRegStateParam(regStatus, regStatus == pjsip_status_code.PJSIP_SC_OK ? 300 : 0));
    }

    public AccountInfo getInfo() throws Exception {
        if (cfg == null)
            throw new Exception("pjsua2: invalid account");
        return new AccountInfo(regStatus, 0);
    }

    boolean isRegistered() {
        return regStatus == pjsip_status_code.PJSIP_SC_OK;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    /**
     * Stand-in only: a caller sends an INVITE to this registered account. The remote URI reads
     * "\"from\" <sip:from@registrar-host>"; onIncomingCall gets the new call id, which is returned.
     */
    public int farEndInvite(String from) {
        if (!isRegistered())
            throw new IllegalStateException("account not registered");
        String host = cfg.getRegConfig().getRegistrarUri().substring(4);
        int id = Call.incoming("\"" + from + "\" <sip:" + from + "@" + host + ">");
        onIncomingCall(new OnIncomingCallParam(id));
        return id;
    }
}
