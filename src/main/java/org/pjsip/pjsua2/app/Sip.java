package org.pjsip.pjsua2.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.Logger;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;

import org.json.JSONObject;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The app's SIP layer: starts the stack, registers the user, starts calls, and turns what the stack
 * reports into screens: an incoming call opens the call screen, call states go to
 * CallActivity.handler_ as message 2 with the CallInfo, registration results to MainActivity.
 */
public class Sip implements MyAppObserver {
    private static Sip instance;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private Context context;
    private MyAppObserver screen;

    public static Sip getInstance() {
        if (instance == null)
            instance = new Sip();
        return instance;
    }

    /**
     * Starts the SIP stack once. An activity that is a MyAppObserver also gets the stack's reports.
     */
    public void create(Activity activity) {
        context = activity.getApplicationContext();
        if (activity instanceof MyAppObserver)
            screen = (MyAppObserver) activity;
        MyApp.init(this);
    }

    /**
     * Registers the stored user (the customer's SIP user name if set, else the login) with the stored
     * code at the SIP server of the settings; sets MainActivity.account. False when it cannot start.
     */
    public boolean login(Context ctx) {
        DBController db = DBController.getInstance();
        String ip = db.getGeneralProperty("sipIp");
        String user = db.getCustomerProperty("sipUsername");
        if (user == null || user.isEmpty())
            user = Const.getLogin();
        if (MyApp.ep == null || user == null || ip == null || ip.isEmpty()) {
            Logger.e(this, "SIP login skipped: no stack, user or server");
            return false;
        }
        String port = db.getGeneralProperty("sipPort");
        AccountConfig cfg = new AccountConfig();
        cfg.setIdUri("sip:" + user + "@" + db.getGeneralProperty("sipRealm"));
        cfg.getRegConfig().setRegistrarUri("sip:" + ip + (port == null || port.isEmpty() ? "" : ":" + port));
        cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", user, 0, Const.getCode()));
        try {
            if (MainActivity.account == null) {
                MyAccount account = new MyAccount();
                account.create(cfg);
                MainActivity.account = account;
            } else {
                MainActivity.account.modify(cfg);
            }
            return true;
        } catch (Exception e) {
            Logger.e(this, e);
            return false;
        }
    }

    /**
     * Starts a Wi-Fi call to number as the call-modes Wi-Fi button does: wakes the callee up, sets the
     * call screen's contact and opens MainActivity, which opens the call screen once registered.
     */
    public void call(Context ctx, String number) {
        String phone = number.startsWith("+") ? number : "+" + number;
        ContactItem contact = PhoneUtil.findContactByPhone(phone);
        if (contact == null) {
            contact = new ContactItem();
            contact.setName(phone);
            contact.setPhone(phone);
        }
        if (Const.WAKEUP_WIFI != null) {
            Interaction.getInstance().sendRequestA(false, String.format(Const.WAKEUP_WIFI, Const.APP_ID, contact.getRawPhone()), null, new Interaction.RequestListener() {
                @Override
                public void onReceived(JSONObject json) {
                }
            });
        }
        CallActivity.currentContact = contact;
        Intent i = new Intent(ctx, MainActivity.class);
        i.putExtra("phoneNumber", contact.getRawPhone());
        if (!(ctx instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.showLoad = true;
        ctx.startActivity(i);
    }

    /** The call screen of the skin's template. */
    static Class<?> callScreen() {
        return FNskin.TEMPLATE == 1 ? CallActivityT2.class : CallActivity.class;
    }

    /** sip:number@realm, the realm being the settings' "to" realm if set, else the SIP realm. */
    String toUri(String number) {
        String realm = context.getSharedPreferences(Const.SIP_PREFS, Context.MODE_MULTI_PROCESS).getString("ToRealm", null);
        if (realm == null || realm.isEmpty())
            realm = DBController.getInstance().getGeneralProperty("sipRealm");
        return number.startsWith("sip:") ? number : "sip:" + number + "@" + realm;
    }

    @Override
    public void notifyRegState(final pjsip_status_code code, final String reason, final int expiration) {
        ui.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = code == pjsip_status_code.PJSIP_SC_OK;
                Logger.d(Sip.this, "registration " + code + " " + reason);
                context.getSharedPreferences(Const.SIP_PREFS, Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean(Const.SIP_REG_ERROR, !ok).apply();
                if (MainActivity.thiz != null)
                    MainActivity.thiz.onRegState(ok);
                if (screen != null)
                    screen.notifyRegState(code, reason, expiration);
            }
        });
    }

    @Override
    public void notifyIncomingCall(final MyCall call) {
        ui.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.currentCall = call;
                Intent i = new Intent(context, callScreen());
                i.putExtra("incomingCall", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                if (screen != null)
                    screen.notifyIncomingCall(call);
            }
        });
    }

    @Override
    public void notifyCallState(final MyCall call) {
        final CallInfo ci;
        try {
            ci = call.getInfo();
        } catch (Exception e) {
            Logger.e(this, e);
            return;
        }
        Handler h = CallActivity.handler_;
        if (h != null)
            Message.obtain(h, 2, ci).sendToTarget();
        ui.post(new Runnable() {
            @Override
            public void run() {
                if (screen != null)
                    screen.notifyCallState(call);
                // An ended call is dropped, once the screen that hung up has done with it.
                if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    if (MainActivity.currentCall == call)
                        MainActivity.currentCall = null;
                    if (MainActivity.account != null && MainActivity.account.call == call)
                        MainActivity.account.call = null;
                    call.delete();
                }
            }
        });
    }

    @Override
    public void notifyCallMediaState(MyCall call) {
        if (screen != null)
            screen.notifyCallMediaState(call);
    }
}
