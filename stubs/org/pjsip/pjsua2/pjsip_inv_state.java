// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

public enum pjsip_inv_state {
    PJSIP_INV_STATE_NULL("NULL"),
    PJSIP_INV_STATE_CALLING("CALLING"),
    PJSIP_INV_STATE_INCOMING("INCOMING"),
    PJSIP_INV_STATE_CONNECTING("CONNECTING"),
    PJSIP_INV_STATE_CONFIRMED("CONFIRMED"),
    PJSIP_INV_STATE_DISCONNECTED("DISCONNCTD");

    final String text;

    pjsip_inv_state(String text) {
        this.text = text;
    }

    public final int swigValue() {
        return ordinal();
    }
}
