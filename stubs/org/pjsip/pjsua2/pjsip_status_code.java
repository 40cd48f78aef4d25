// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_OK("OK"),
    PJSIP_SC_UNAUTHORIZED("Unauthorized"),
    PJSIP_SC_BUSY_HERE("Busy Here"),
    PJSIP_SC_REQUEST_TERMINATED("Request Terminated"),
    PJSIP_SC_DECLINE("Decline");

    final String reason;

    pjsip_status_code(String reason) {
        this.reason = reason;
    }
}
