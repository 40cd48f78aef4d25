// Stand-in for the native SIP library pjsua2 (org.pjsip.pjsua2): plain Java, only what the app calls.
package org.pjsip.pjsua2;

public class WindowHandle {
    private Object window;

    /** An android.view.Surface to draw into, or null to detach. */
    public void setWindow(Object window) {
        this.window = window;
    }
}
