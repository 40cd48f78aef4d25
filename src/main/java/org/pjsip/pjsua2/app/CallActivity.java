/*
 * Shows the in-call screen for one SIP call made through pjsua2, either an outgoing call started
 * from the "phoneNumber" intent extra or an incoming call flagged by the "incomingCall" extra.
 * init wires views and buttons, may place the call, and then renders the current call state. Later
 * state changes arrive as messages with what 2 on handler_ and are rendered by updateCallState.
 * Hanging up, rejecting, the numpad drop button, the 35 s ring timeout and a DISCONNECTED state
 * stop the ringtone, release the proximity wake lock, record incoming calls in recents and
 * notifications, and close the screen, mostly after QUIT_DELAY. Shared static state is
 * MainActivity.currentCall, currentContact, lastCallInfo and handler_.
 */
package org.pjsip.pjsua2.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyviTor.main.Const;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.custom.RoundedImageView;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.NotificationManager;
import com.CyviTor.main.utils.PhoneUtil;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Serves as its own Handler.Callback for call-state messages and as the SurfaceHolder.Callback of
 * the incoming video surface, whose three callbacks are empty; the preview surface uses the static
 * previewHandler instead.
 */
public class CallActivity
        extends HelpActivity
        implements Handler.Callback, SurfaceHolder.Callback
{
    /**
     * Milliseconds that delayedFinish waits before finish(), so the "call ended" text stays
     * visible for 1.4 s.
     */
    private static final long QUIT_DELAY = 1400;
    private static final String TAG = CallActivity.class.getSimpleName();
    /**
     * Public static flag, set true in onStart and false only in onDestroy, so it stays true while
     * the screen is merely stopped.
     */
    public static boolean isRuning = false;

    /**
     * Most recent CallInfo, read from currentCall in init or delivered through handleMessage;
     * because it is static it outlives an instance, and init renders it when there is no current
     * call.
     */
    private static CallInfo lastCallInfo;
    /**
     * Static and shared by every instance; its videoPreviewActive flag is flipped by showPreview
     * and read by setupVideoPreview.
     */
    private static VideoPreviewHandler previewHandler = new VideoPreviewHandler();
    /**
     * Contact of an outgoing call; init and updateInfo close the screen when it is null.
     */
    public static ContactItem currentContact;

    /**
     * Built with this activity as callback during construction on the main thread, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(this);

    private PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    private TextView statusText;
    private Chronometer elapsedTime;
    private View controls;
    private View rejectHint;
    protected ImageView dialpadBtn;
    protected ImageView muteBtn;
    protected ImageView speakerBtn;
    /**
     * True when launched with the incomingCall extra; it selects the incoming or outgoing flow in
     * init and gates the recents and notification writes. It stays true after answering.
     */
    protected boolean isIncome = false;
    protected boolean speakerChecked = false;
    /**
     * Proximity level, so the screen goes dark while the phone is held to the ear during the call.
     */
    private int wakeLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    ImageView receiveBtn;
    ImageView rejectBtn;
    View incomeContainer;
    /**
     * These two flags are read by the 35 s ring timeout, which does nothing once the call was
     * answered or has ended.
     */
    boolean isCallAccepted = false;
    boolean isCallDisconected = false;

    Ringtone ringtone;
    /**
     * Set when a CONFIRMED state is rendered; on disconnect it picks "call ended" over "call
     * declined".
     */
    private boolean confirmed = false;

    /**
     * Static handle to this instance's handler, published in init and set to null on hang-up, on
     * ring timeout and in onDestroy.
     */
    public static Handler handler_;

    /**
     * The window flags let the call screen appear over the lock screen, dismiss a non-secure
     * keyguard, and turn the screen on and keep it on; init then builds the rest from the call
     * layout.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        init(R.layout.activity_call);
    }

    /**
     * Caller of an incoming call, resolved once by prepareContact; init resets it to null first.
     */
    ContactItem contact;

    /**
     * Order matters here: views are looked up before listeners use them, call() runs before the
     * state is read from MainActivity.currentCall, handler_ is published before updateCallState,
     * and buttonsInit runs after the first state render.
     */
    protected void init(int layout)
    {
        Logger.customLogs("Init 1");
        Log.e(TAG, "<< onCreate >> init ");
        setContentView(layout);

        elapsedTime = findViewById(R.id.elapsedTime);
        elapsedTime.setVisibility(View.GONE);

        contact = null;
        controls = findViewById(R.id.controls);
        statusText = findViewById(R.id.callingTitle);

        rejectHint = findViewById(R.id.rejectHint);
        SurfaceView svIncomingVideo = findViewById(R.id.surfaceIncomingVideo);
        SurfaceView svPreviewCapture = findViewById(R.id.surfacePreviewCapture);
        Button vidPrevButton = findViewById(R.id.buttonShowPreview);
        speakerBtn = findViewById(R.id.speakerOn);
        // A speakerphone left on from before is switched off, cycling the mode through
        // MODE_IN_CALL and MODE_NORMAL first, the same sequence the speaker button uses.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(am.isSpeakerphoneOn()){
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(false);
        }

        endCall = findViewById(R.id.end_call_bar);
        incomeContainer = findViewById(R.id.incomeContainer);
        // The default ringtone is loaded for every call but played only for incoming ones;
        // ringtone is therefore non-null for the stop calls in onDestroy, hangupCall and
        // acceptCall.
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);

        // Net effect: an incoming call rings and shows the answer/reject container with the
        // end-call bar hidden, and an outgoing call shows only the end-call bar.
        if (getIntent().getBooleanExtra("incomingCall", false))
        {
            incomeContainer.setVisibility(View.GONE);
            endCall.setVisibility(View.VISIBLE);

            ringtone.play();
            isIncome = true;

            incomeContainer.setVisibility(View.VISIBLE);
            endCall.setVisibility(View.GONE);
        }
        else
        {
            incomeContainer.setVisibility(View.GONE);
            endCall.setVisibility(View.VISIBLE);
        }

        dialpad_background = findViewById(R.id.dialpad_container);

        // The end-call bar fades out and ends the call through hangupCall.
        endCall.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        fadeOutView(v);
                        hangupCall(v);
                    }
                }
        );

        receiveBtn = findViewById(R.id.receive);
        rejectBtn = findViewById(R.id.reject);

        // Answering hides the answer button's container and moves the reject button's container to
        // the center, so reject then acts as the hang-up button of the answered call.
        receiveBtn.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        ((View) receiveBtn.getParent()).setVisibility(View.GONE);
                        fadeOutView(((View)receiveBtn.getParent()));
                        moveToCenter(((View)rejectBtn.getParent()));
                        acceptCall(v);
                    }
                }
        );

        // Empties the dialpad number field vTxtNum.
        findViewById(R.id.clearText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vTxtNum.setText("");
            }
        });

        // Rejecting fades the whole incoming container and goes through hangupCall, which answers
        // the caller with a busy status.
        rejectBtn.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        fadeOutView(incomeContainer);
                        hangupCall(v);
                    }
                }
        );


        Logger.customLogs( "Init 2");
        // When the extra is present and non-empty, call() places the outgoing call at once and
        // sets MainActivity.currentCall; an exception is only logged and init continues.
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        Logger.customLogs( "Init 3 "+phoneNumber);
        if(phoneNumber != null){
            try {

                if(!phoneNumber.isEmpty()){
                    call(null, phoneNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.customLogs("Call method called" + e.toString());
            }
        }
        Logger.customLogs( "Init 4 Get Number");

        Logger.e("fono3", " E1 call  " + MainActivity.currentCall + " a " + MainActivity.account);

        // Without a call or a video window, the incoming video surface and the preview button are
        // hidden.
        if (MainActivity.currentCall == null || MainActivity.currentCall.vidWin == null) {
            svIncomingVideo.setVisibility(View.GONE);
            vidPrevButton.setVisibility(View.GONE);
        }

        setupVideoPreview(svPreviewCapture, vidPrevButton);

        Logger.e("fono3", " EE1" );

        svIncomingVideo.getHolder().addCallback(this);
        Logger.e("fono3", " EE2" );
        svPreviewCapture.getHolder().addCallback(previewHandler);

        try {
            // If this lookup throws, wakeLockLevel keeps its initial value as the wake lock level.
            wakeLockLevel = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }

        // The wake lock is tagged with the local class name. It is acquired for outgoing calls
        // here and on answering, and released on hang-up, onStop, delayedFinish and the ring
        // timeout.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(wakeLockLevel, getLocalClassName());

        handler_ = handler;

        // With a live call its info is read and rendered, and a failing getInfo is only printed.
        // Otherwise the static lastCallInfo from an earlier call is rendered, and when that is
        // null updateCallState closes the screen.
        if(MainActivity.currentCall != null)
        {
            Logger.e("fono3", " EE3" );
            try {
                lastCallInfo = MainActivity.currentCall.getInfo();

                Logger.e("fono3", " EEe1" );
                updateCallState(lastCallInfo);
                Logger.e("fono3", " EEe2" );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Logger.e("fono3", " EE4");

            updateCallState(lastCallInfo);
        }
        buttonsInit();

        Logger.e("fono3", " EE6" );

        // Outgoing flow: contact details, dialpad and animation are set up. With no currentContact
        // the screen closes and the notification is deleted before anything is recorded; otherwise
        // a copy of the contact goes to recents as a WIFI_CALL_MODE call and the proximity lock is
        // held.
        if(!isIncome)
        {
            updateInfo();
            initDialpad();
            prepareOutComeAnim();

            if(currentContact == null){
                finish();
                NotificationManager.delete(this);
                return;
            }
            DBController.getInstance().addToRecent(new ContactItem(currentContact), false, Const.WIFI_CALL_MODE);
            if(!wakeLock.isHeld())
                wakeLock.acquire();
        }
        else
        {
            // Incoming flow: the controls and the timer stay hidden until the call is answered.
            controls.setVisibility(View.INVISIBLE);
            elapsedTime.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.IncomeCall);
            // Ring timeout of 35 s. If the call was neither accepted nor disconnected by then,
            // stop ringing, release the wake lock, record a known caller with code 104, hang up
            // and close. handler_ is cleared first, as in hangupCall, so the call's end is not
            // recorded a second time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isCallAccepted || isCallDisconected)
                        return;
                    ringtone.stop();
                    if(wakeLock.isHeld())
                        wakeLock.release();
                    if(isIncome && contact != null){
                        DBController.getInstance().addToRecent(contact, true, Const.WIFI_CALL_MODE_MISSED);
                        NotificationManager.updateNotification(CallActivity.this, Const.WIFI_CALL_MODE_MISSED, contact);
                    }
                    handler_ = null;
                    if (MainActivity.currentCall != null) {
                        CallOpParam prm = new CallOpParam();
                        prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
                        try {
                            MainActivity.currentCall.hangup(prm);
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                    finish();
                }
            }, 35000);
            prepareIncomeAnim();
        }
        // 100 ms after init, MainActivity.thiz is finished; any exception, including one from a
        // null MainActivity.thiz, is only printed. onStart and onStop repeat this.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    MainActivity.thiz.finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },100);
    }

    /**
     * Each of the three buttons toggles between a filled gray circle with a white icon for on and
     * an outlined gray circle with a black icon for off, recoloring the icon drawable with SRC_IN.
     */
    protected void buttonsInit(){
        dialpadBtn = findViewById(R.id.showDialpad);
        dialpadBtn.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        dialpadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isIncome stays true after answering, the dialpad can never be opened on
                // an incoming call.
                if(isIncome) return;
                isDialpadShown = !isDialpadShown;
                if(isDialpadShown){
                    dialpadBtn.setBackgroundResource(R.drawable.gray_circle_fill);
                    Drawable d = getResources().getDrawable(R.drawable.numpad);
                    d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    dialpadBtn.setImageDrawable(d);
                }
                else{
                    dialpadBtn.setBackgroundResource(R.drawable.gray_circle);
                    Drawable d = getResources().getDrawable(R.drawable.numpad);
                    d.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                    dialpadBtn.setImageDrawable(d);
                }
                showDialpad(isDialpadShown);
            }
        });
        speakerBtn = findViewById(R.id.speakerOn);
        speakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The audio mode is switched through two values before setSpeakerphoneOn is
                // called; it ends in MODE_NORMAL when the speaker is turned on and in MODE_IN_CALL
                // when it is turned off.
                speakerChecked = !speakerChecked;
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if(speakerChecked){
                    speakerBtn.setBackgroundResource(R.drawable.gray_circle_fill);
                    Drawable d = getResources().getDrawable(R.drawable.speaker2);
                    d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    speakerBtn.setImageDrawable(d);

                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setMode(AudioManager.MODE_NORMAL);
                }
                else{
                    speakerBtn.setBackgroundResource(R.drawable.gray_circle);
                    Drawable d = getResources().getDrawable(R.drawable.speaker2);
                    d.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                    speakerBtn.setImageDrawable(d);

                    am.setMode(AudioManager.MODE_NORMAL);
                    am.setMode(AudioManager.MODE_IN_CALL);
                }
                am.setSpeakerphoneOn(speakerChecked);
            }
        });

        muteBtn = findViewById(R.id.mute);
        muteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute state is read back from AudioManager instead of a field, so the button
                // follows the system microphone state; MODE_IN_CALL is set before it is read.
                AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                am.setMode(AudioManager.MODE_IN_CALL);
                if(!am.isMicrophoneMute()){
                    am.setMicrophoneMute(true);
                    muteBtn.setBackgroundResource(R.drawable.gray_circle_fill);
                    Drawable d = getResources().getDrawable(R.drawable.mic);
                    d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    muteBtn.setImageDrawable(d);
                }else{
                    am.setMicrophoneMute(false);
                    muteBtn.setBackgroundResource(R.drawable.gray_circle);
                    Drawable d = getResources().getDrawable(R.drawable.mic);
                    d.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                    muteBtn.setImageDrawable(d);
                }
            }
        });
    }

    /**
     * Marks the screen as running and closes MainActivity.thiz if it is still open; failures are
     * only printed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isRuning = true;

        try{
            MainActivity.thiz.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs whenever the screen leaves the foreground, so ringing stops and the wake lock is
     * released there even while the call is still up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (ringtone != null)
            ringtone.stop();
        if(wakeLock.isHeld())
            wakeLock.release();
        try{
            MainActivity.thiz.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills name, country, phone, flag and photo from currentContact, or closes the screen when it
     * is null. A null country ISO hides the flag, and the photo falls back to the default user
     * image when the URI is empty or setImageURI throws.
     */
    public void updateInfo(){
        if (currentContact == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.contactName)).setText(currentContact.getName());
        ((TextView) findViewById(R.id.contactCountry)).setText(currentContact.getCountryIso());
        ((TextView) findViewById(R.id.contactPhone)).setText(currentContact.getPhone());
        int resid;
        if (currentContact.getCountryIso() != null){
            resid = PhoneUtil.getFlag(currentContact.getCountryIso());
            findViewById(R.id.flagImg).setVisibility(View.VISIBLE);
        }
        else {
            resid = R.drawable.flag_stroke;
            findViewById(R.id.flagImg).setVisibility(View.GONE);

        }
        ((ImageView) findViewById(R.id.flagImg)).setImageResource(resid);

        if (currentContact.getImage() != null && !currentContact.getImage().toString().isEmpty()) {
            try{
                ((RoundedImageView) findViewById(R.id.userPhoto)).setImageURI(currentContact.getImage());
            }
            catch (Exception e){
                ((RoundedImageView) findViewById(R.id.userPhoto)).setImageResource(R.drawable.user);
            }
        } else {
            ((RoundedImageView) findViewById(R.id.userPhoto)).setImageResource(R.drawable.user);
        }
    }

    /**
     * Clears isRuning and handler_ so that this destroyed instance is no longer published.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        ringtone.stop();
        isRuning = false;
        handler_ = null;
    }

    /* Make outgoing call */
    public void call(Activity activity, String uri) {
        Logger.customLogs("Init 5 Call method");
        call = new MyCall(MainActivity.account, -1);

        CallOpParam prm = new CallOpParam(true);
        sendCallStart(uri);
        try {
            call.makeCall(uri, prm);
        } catch (Exception e) {
            call.delete();
            e.printStackTrace();
            Logger.customLogs("Call Failed while making the call " + e.toString());
            return;
        }

        MainActivity.currentCall = call;
        Logger.e(this," account " + MainActivity.account);
        Logger.e(this," call "+ MainActivity.currentCall );
        try {
            Logger.e(this," account " + MainActivity.account.getInfo().getRegLastErr() );

        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the incoming video surface to the call's video window, or unbinds it when activated is
     * false; it returns early unless the call, vidWin and vidPrev all exist, and a failing
     * setWindow is only printed.
     */
    private void updateVideoWindow(boolean activated) {
        Logger.e("fono3", " E13" );

        if(MainActivity.currentCall == null || MainActivity.currentCall.vidWin == null || MainActivity.currentCall.vidPrev == null)
            return;


        SurfaceView siv = findViewById(R.id.surfaceIncomingVideo);

        VideoWindowHandle vidWinHandleCpy = new VideoWindowHandle();
        if (activated)
            vidWinHandleCpy.getHandle().setWindow(siv.getHolder().getSurface());
        else
            vidWinHandleCpy.getHandle().setWindow(null);
        try {
            MainActivity.currentCall.vidWin.setWindow(vidWinHandleCpy);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * isCallAccepted is set first so that the ring timeout will not act. The call is answered with
     * 200 OK, and when the caller was resolved the call is recorded as accepted in recents and in
     * the notification.
     */
    public void acceptCall(View view)
    {
        Logger.customLogs("Init 6  Accept Call");
        isCallAccepted = true;
        if(!wakeLock.isHeld())
            wakeLock.acquire();
        ringtone.stop();
        Logger.e("fono3", " E11" );

        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);

        controls.setVisibility(View.VISIBLE);
        rejectHint.setVisibility(View.GONE);
        try {
            MainActivity.currentCall.answer(prm);
        } catch (Exception e) {
            System.out.println(e);
            Logger.customLogs("Failed to accept the call " + e.toString());
        }
        Logger.e("fono3", " E12" );
        if(isIncome && contact != null){
            DBController.getInstance().addToRecent(contact, true, Const.WIFI_CALL_MODE_ACCEPTED);
            NotificationManager.updateNotification(this, Const.WIFI_CALL_MODE_ACCEPTED, contact);
        }
        Logger.customLogs("Init 7 Accept Call Ended");
    }

    /**
     * Flags the call as ended, releases the lock and clears handler_, then schedules finish before
     * sending the hang-up, so the screen closes after QUIT_DELAY even if hangup throws.
     */
    public void hangupCall(View v)
    {
        Logger.customLogs("Init 8 Call Hang Up");

        isCallDisconected = true;
        if(wakeLock.isHeld())
            wakeLock.release();
        Logger.e("fono3", " E9" );

        handler_ = null;
        ringtone.stop();
        delayedFinish();
        if (MainActivity.currentCall != null)
        {
            CallOpParam prm = new CallOpParam();
            // 486 Busy Here; afterwards media 0 stops transmitting to the playback device. A
            // failure in either step is only logged.
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);

            try {
                MainActivity.currentCall.hangup(prm);
                AudioMedia med = AudioMedia.typecastFromMedia(MainActivity.currentCall.getMedia(0));
                med.stopTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());
            } catch (Exception e) {
                System.out.println(e);
                Logger.customLogs("Failed while disconnecting the call " + e.toString());
            }
        }
        // For an incoming call that was never answered, the notification is updated as rejected.
        if(isIncome && contact != null){
            if(!isCallAccepted){
                NotificationManager.updateNotification(this, Const.WIFI_CALL_MODE_REJECTED, contact);
                DBController.getInstance().addToRecent(contact, true, Const.WIFI_CALL_MODE_ACCEPTED);
            }
        }
        Logger.e("fono3", " E10" );

        Logger.customLogs("Init 8 Hangup Ended");

    }

    /**
     * Only sets the preview surface's visibility from previewHandler.videoPreviewActive.
     */
    public void setupVideoPreview(SurfaceView svPreviewCapture, Button vidPrevButton) {
        Logger.e("fono3", " E7" );

        svPreviewCapture.setVisibility((previewHandler.videoPreviewActive ? View.VISIBLE : View.GONE));

    }

    /**
     * Flips the shared preview flag, updates the surface visibility, then lets previewHandler
     * start or stop the preview on that surface holder.
     */
    public void showPreview(View v) {

        SurfaceView svPreviewCapture = findViewById(R.id.surfacePreviewCapture);
        Button vidPrevButton = findViewById(R.id.buttonShowPreview);

        previewHandler.videoPreviewActive = !previewHandler.videoPreviewActive;
        setupVideoPreview(svPreviewCapture, vidPrevButton);
        previewHandler.updateVideoPreview(svPreviewCapture.getHolder());

        Logger.customLogs("Showing Preview.");
        Logger.customLogs("Init 9");
    }

    /**
     * what 2 carries a CallInfo in obj, which is stored in the static lastCallInfo and rendered;
     * what 5 is consumed with no action; any other value returns false so the Handler handles it
     * itself.
     */
    @Override
    public boolean handleMessage(Message m)
    {
        switch (m.what) {
            case 2:
                Logger.e("fono3", " E5" );
                lastCallInfo = (CallInfo) m.obj;
                updateCallState(lastCallInfo);
                break;
            case 5:
                break;
            default:
                return false;
        }
        Logger.e("fono3", " E6" );
        return true;
    }

    /**
     * A null info closes the screen. The caller is resolved first, then states are compared by
     * their swig ordinal: below CONFIRMED means ringing or dialing, CONFIRMED or later means
     * answered or ended. Example: an outgoing call in EARLY state has role UAC, so the answer
     * button is hidden, the hang-up button reads "Cancel" and the state text comes from
     * getStateText.
     */
    private void updateCallState(CallInfo ci)
    {
        Logger.customLogs( "Init 10 Update Status");
        TextView tvPeer = findViewById(R.id.textViewPeer);
        TextView tvCallState = findViewById(R.id.textViewCallState);
        Button btnHangup = findViewById(R.id.buttonHangup);
        Button btnAnswer = findViewById(R.id.buttonAccept);
        String callState;


        if (ci == null) {
            finish();
            return;
        }

        prepareContact(ci.getRemoteUri());

        if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAC) {
            btnAnswer.setVisibility(View.GONE);
        }
        Logger.e("fono3", " E3" );

        if (ci.getState().swigValue() <
                pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue())
        {
            if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                callState = "Incoming call..";
            } else {
                btnHangup.setText("Cancel");
                callState = ci.getStateText();
            }
        } else if (ci.getState().swigValue() >=
                pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue())
        {
            btnAnswer.setVisibility(View.GONE);
            callState = ci.getStateText();
            // On CONFIRMED the chronometer base is set to now, so the timer counts from the moment
            // this state is rendered.
            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                confirmed = true;
                btnHangup.setText("Hangup");
                elapsedTime.setBase(SystemClock.elapsedRealtime() );
                elapsedTime.start();
                elapsedTime.setVisibility(View.VISIBLE);
                findViewById(R.id.callingTitle).setVisibility(View.GONE);


            } else if (ci.getState() ==
                    pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
            {
                // On DISCONNECTED the end text, the flag and the recents entry are set, and then
                // delayedFinish closes the screen. An incoming call that was never answered is
                // recorded as missed.
                Logger.e("fono3", " E3   STATE_DISCONNECTED" );

                statusText.setVisibility(View.VISIBLE);
                elapsedTime.setVisibility(View.GONE);
                if(!confirmed){
                    statusText.setText(R.string.callDeclined);
                }
                else{
                    statusText.setText(R.string.callEnded);
                }
                isCallDisconected = true;
                elapsedTime.stop();
                btnHangup.setText("OK");
                callState = "Call disconnected: " + ci.getLastReason();
                if(isIncome && !isCallAccepted){
                    DBController.getInstance().addToRecent(contact, true, Const.WIFI_CALL_MODE_MISSED);
                    NotificationManager.updateNotification(CallActivity.this, Const.WIFI_CALL_MODE_MISSED, contact);
                }
                delayedFinish();
            }
        } else {
            callState = "";
        }
        Logger.e("fono3", " E4" );

        Logger.customLogs( "Init 11 Update Status Ended");

        tvPeer.setText(ci.getRemoteUri());
        tvCallState.setText(callState);
    }

    /**
     * Acts only for an incoming call whose caller is not yet resolved, so it runs once per screen.
     * A known contact is shown from stored data. An unknown alphabetic caller is shown as
     * "unknown" and returns before the final log line. Otherwise the number gets a leading plus,
     * so "491701234567" becomes "+491701234567", and it is used as both name and phone.
     */
    private void prepareContact(String remoteUri) {
        if(isIncome && contact == null){
            Logger.e("fono3", " ON INCOME" );

            Logger.customLogs("Init 12 Prepare Contact");

            String phone = parseIncome(remoteUri);

            contact = PhoneUtil.findContactByPhone(phone);

            if (contact != null) {
                int resid;
                ((TextView) findViewById(R.id.contactName)).setText(contact.getName());
                ((TextView) findViewById(R.id.contactCountry)).setText(contact.getCountryIso());
                ((TextView) findViewById(R.id.message)).setText(Const.formatNum(contact.getPhone()));
                if(contact.getCountryIso() != null){
                    findViewById(R.id.flagImg).setVisibility(View.VISIBLE);
                    resid = PhoneUtil.getFlag(contact.getCountryIso());
                }
                else{
                    resid = R.drawable.flag_stroke;
                    findViewById(R.id.flagImg).setVisibility(View.GONE);
                }
                ((ImageView) findViewById(R.id.flagImg)).setImageResource(resid);

                if (contact.getImage().toString().length() > 0) {
                    ((RoundedImageView) findViewById(R.id.userPhoto)).setImageURI(contact.getImage());
                }
            } else {
                contact = new ContactItem();

                if(isAlpha(phone)){
                    contact.setName(getString(R.string.unknown));
                    contact.setPhone(getString(R.string.unknown));
                    ((TextView) findViewById(R.id.message)).setText("");
                    ((TextView) findViewById(R.id.contactName)).setText(getString(R.string.unknown));
                    ((TextView) findViewById(R.id.contactCountry)).setText("");
                    findViewById(R.id.flagImg).setVisibility(View.GONE);
                    NotificationManager.showNotification(this, contact);
                    return;
                }

                if(!phone.startsWith("+")){
                    phone = "+" + phone;
                }

                contact.setName(phone);
                contact.setPhone(phone);
                getRate(phone);
                ((TextView) findViewById(R.id.message)).setText(contact.getPhone());
                ((TextView) findViewById(R.id.contactName)).setText(phone);
                ((TextView) findViewById(R.id.contactCountry)).setText(contact.getCountryIso().toUpperCase());
                int resid = PhoneUtil.getFlag(contact.getCountryIso());
                ((ImageView) findViewById(R.id.flagImg)).setImageResource(resid);
                if(contact.getCountryIso() != null){
                    findViewById(R.id.flagImg).setVisibility(View.VISIBLE);
                }
                else{
                    findViewById(R.id.flagImg).setVisibility(View.GONE);
                }

                NotificationManager.showNotification(this, contact);
            }
        }
        Logger.customLogs("Init 13 Prepare Contact Ended");
    }

    /**
     * Sets the "call ended" text, stops the ringtone and releases the lock, then calls finish
     * after QUIT_DELAY on the current looper. hangupCall and a DISCONNECTED state can both call it
     * for one call, and each one posts its own finish.
     */
    private void delayedFinish(){
        statusText.setText(R.string.callEnded);
        if(ringtone != null)
            ringtone.stop();
        if(wakeLock.isHeld())
            wakeLock.release();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, QUIT_DELAY);
    }

    /**
     * The back key is swallowed, so the screen closes only through the call-ending paths, onStop
     * side effects aside.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The dialpad's drop button fades itself out and ends the call like the end-call bar.
     */
    public void onNumpadDrop(View v){
        fadeOutView(findViewById(R.id.drop));
        hangupCall(v);
    }

    /**
     * These three surface callbacks do nothing; the incoming video window is not attached from
     * them.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


}
