package org.pjsip.pjsua2.app;

/**
 * A presence buddy. The app keeps no buddy list; the type exists for FNMain.notifyBuddyState.
 */
public class MyBuddy {
}
