// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

/** The SIP stack: create, init, one transport, start. */
public class Endpoint {
    private static Endpoint instance;
    private boolean created, inited, started;
    private int transports;
    private final AudDevManager audDevManager = new AudDevManager();

    public void libCreate() throws Exception {
        if (instance != null)
            throw new Exception("pjsua2: library already created");
        instance = this;
        created = true;
    }

    public void libInit(EpConfig cfg) throws Exception {
        if (!created || inited)
            throw new Exception("pjsua2: invalid library state");
        inited = true;
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        if (!inited)
            throw new Exception("pjsua2: library not initialised");
        return transports++;
    }

    public void libStart() throws Exception {
        if (!inited)
            throw new Exception("pjsua2: library not initialised");
        started = true;
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    /** True once the library runs with a transport, which accounts and calls need. */
    static boolean ready() {
        return instance != null && instance.started && instance.transports > 0;
    }
}
