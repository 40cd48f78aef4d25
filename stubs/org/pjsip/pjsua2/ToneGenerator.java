// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

public class ToneGenerator extends AudioMedia {
    public void createToneGenerator() throws Exception {
        if (!Endpoint.ready())
            throw new Exception("pjsua2: library not started");
    }

    /** Releases the native generator; nothing is held here. */
    public void delete() {
    }
}
