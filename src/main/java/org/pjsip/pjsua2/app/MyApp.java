package org.pjsip.pjsua2.app;

import com.CyviTor.main.Logger;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Holds the SIP endpoint and the observer the accounts and calls report to.
 */
public class MyApp {
    public static Endpoint ep;
    public static MyAppObserver observer;
    /**
     * True when the SIP stack could not start on this device; SIP work is then skipped.
     */
    public static boolean isOld = false;

    /**
     * Creates and starts the endpoint with a UDP transport once; later calls only change the observer.
     */
    public static void init(MyAppObserver obs) {
        observer = obs;
        if (ep != null || isOld)
            return;
        try {
            Endpoint endpoint = new Endpoint();
            endpoint.libCreate();
            endpoint.libInit(new EpConfig());
            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, new TransportConfig());
            endpoint.libStart();
            ep = endpoint;
        } catch (Exception e) {
            isOld = true;
            Logger.e("MyApp", e);
        }
    }
}
