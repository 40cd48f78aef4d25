/*
 * Shows a pop-up panel for one selected contact with up to three ways to call: a native phone call
 * to a number taken from the contact, the recent list or a server request; an in-app internet call
 * started in MainActivity; or a callback requested from the server. The host activity passes the
 * contact through setSelectedContact, which fills the name, phone, local time, photo, flag and
 * rates. selfShow fades in the activity's overlay and after 300 ms calls show to animate the
 * panel, while selfHide asks the activity to hide it. The three buttons share one touch listener
 * that recolors their text while pressed, and click handlers write the call to the recent list
 * through DBController.
 */
package com.CyviTor.main.frag;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.model.FNRateItem;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.MainActivity;

public class CallModesFragment extends BaseFrag {
    /**
     * Assigned in onViewCreated, so it refers to the last instance whose view was created;
     * getInstance hands it to other code.
     */
    private static CallModesFragment thiz;
    public View localCall;
    public View inetCall;
    public View callBack;

    private View callModeButtons;
    private View timeContainer;
    private View close;

    private TextView contactName;
    private TextView contactPhone;
    private TextView contactTime;

    private TextView contactCurrency;


    protected ImageView contactFlag;
    private ImageView contactPhoto;

    protected TextView localRate;
    protected TextView inetRate;
    protected TextView callBackRate;

    private TextView localRateC;
    private TextView inetRateC;
    private TextView callBackRateC;

    /**
     * True when PhoneUtil.isLocal judges the "+"-prefixed number local; fillData then hides the
     * local-call button and show skips its animation.
     */
    private boolean isLocal;
    /**
     * When true and no custom rate is given, fillData looks the rate up with Const.getRateItem;
     * the two-argument setSelectedContact turns it off.
     */
    private boolean isNeedSearch = true;
    /**
     * Rate passed in with the contact; it wins over any lookup, and each call button that gets
     * past its own checks saves it with DBController.addRate.
     */
    private FNRateItem customRate;

    /**
     * True for 700 ms after selfShow opens the panel, so repeated fast taps cannot start the
     * opening sequence twice.
     */
    private boolean isShowing;
    /**
     * The state selfShow last applied; a request for the state already recorded returns without
     * doing anything.
     */
    public boolean isPopUpShown;

    /**
     * Static, so it is shared by every instance; the one-argument setSelectedContact sets it true
     * and the two-argument one sets it false.
     */
    public static boolean isNeedDsd;

    /**
     * Rate shown on the buttons: the custom rate, a looked-up rate, or null, which makes
     * refreshRates blank all rate texts and hide the flag.
     */
    protected FNRateItem rate;

    private ContactItem selectedContact;

    public static CallModesFragment newInstance() {
        return new CallModesFragment();
    }

    /**
     * Returns the instance kept in thiz; callers must handle null.
     */
    public static CallModesFragment getInstance()
    {
        return thiz; // is null, if fragment not show
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_callmodes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Published before the views are looked up, so getInstance already returns this instance
        // while the rest of the setup runs.
        thiz = this;
        localCall = view.findViewById(R.id.localCallBtn);
        inetCall = view.findViewById(R.id.inetCallBtn);
        callBack = view.findViewById(R.id.backCallBtn);
        timeContainer = view.findViewById(R.id.timeContainer);

        close = view.findViewById(R.id.close);
        // The layout may lack a close view, so the listener is only attached when one is found.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selfHide();
                }
            });
        }

        callModeButtons = view.findViewById(R.id.callModeButtons);

        // One listener serves all three buttons: DOWN darkens the text and records the button
        // bounds, UP restores it, and MOVE restores it once the finger leaves the bounds. It
        // returns false so the click listeners still receive the events.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onDown(v);
                    // Bounds are in the parent's coordinates, which is why the MOVE check adds the
                    // view's left and top to the touch point.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onUp(v);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The event's x and y are relative to the button, so for a button at left 100
                    // and top 200, a touch at (30, 10) is tested as point (130, 210) in the
                    // recorded rectangle.
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        onUp(v);
                    }
                }
                return false;
            }

            // A single field on the shared listener, so it holds the bounds of whichever button
            // was pressed last.
            public Rect rect;
        };

        localCall.setOnTouchListener(listener);
        inetCall.setOnTouchListener(listener);
        callBack.setOnTouchListener(listener);

        localCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.customLogs("Local Call Clicked");
                // On Android M and later, if any of phone, fine location or audio permission is
                // missing, four permissions are requested with code 100 and this tap is dropped;
                // the user must tap again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.RECORD_AUDIO}, 100);
                    return;
                }
                // The activity's local-call overlay stays visible while a number is being
                // resolved; the offline error path and the server reply hide it again.
                FNTabActivity.getInstance().localOverlay.setVisibility(View.VISIBLE);

                if (customRate != null) {
                    DBController.getInstance().addRate(customRate);
                }

                // A DSD number is searched in order: the contact's own DSD, then the most recent
                // entry for the same phone that stored one.
                String knownDsd = null;

                if (selectedContact.getDSD() != null && !selectedContact.getDSD().isEmpty())
                    knownDsd = selectedContact.getDSD();
                else {
                    ContactItem recentItem = DBController.getInstance().getRecentWithDSD(selectedContact.getPhone());
                    if (recentItem != null && recentItem.getDSD() != null && !recentItem.getDSD().isEmpty())
                        knownDsd = recentItem.getDSD();
                }
                // With a known DSD the call is placed at once through the system dialer and logged
                // as a local call, with no server request.
                if (knownDsd != null) {
                    final Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneUtil.checkPlus(knownDsd)));
                    startActivity(myIntent);
                    clearDialpadNumber();
                    DBController.getInstance().addToRecent(selectedContact, false, Const.LOCAL_CALL_MODE);
                    return;
                }
                // User want to use local call, and not contain DSD. Try to get DSD.
                String getDSDCommand = String.format(Const.GET_DSD, Const.APP_ID, "+"+selectedContact.getRawPhone());
                selfHide();
                // Offline, the fallback dials the stored access number, then ",1," and the raw
                // phone; in a tel dial string each comma is a pause, so the digits after it are
                // sent once the call connects.
                if (!Const.isConnectedNetwork()) {
                    // If user lost connection call to access number
                    try {
                        String accessNumber = DBController.getInstance().getGeneralProperty("accessNumber");
                        if (accessNumber != null && !accessNumber.isEmpty()) {
                            final Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneUtil.checkPlus(accessNumber)+",1,"+selectedContact.getRawPhone()));
                            startActivity(myIntent);
                            clearDialpadNumber();
                            DBController.getInstance().addToRecent(selectedContact, false, Const.LOCAL_CALL_MODE);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached when no access number is stored or reading it threw; the overlay is
                    // hidden before the error dialog.
                    FNTabActivity.getInstance().localOverlay.setVisibility(View.GONE);
                    Const.showErrorDialog(getActivity(), getString(R.string.noAccessNumber));
                    return;
                }
                // The request is asynchronous, so this handler runs after onClick has returned; it
                // hides the overlay first, then shows the server message on error or dials
                // data.did.number on success.
                Interaction.getInstance().sendRequestA(false, getDSDCommand, null, new Interaction.RequestListener() {
                    @Override
                    public void onReceived(JSONObject json) {
                        try {
                            FNTabActivity.getInstance().localOverlay.setVisibility(View.GONE);
                            boolean isError = json.getBoolean("error");
                            if (isError) {
                                Const.showErrorDialog(getActivity(), json.getString("message"));
                            } else {
                                String didNumber = json.getJSONObject("data").getJSONObject("did").getString("number");
                                final Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneUtil.checkPlus(didNumber)));
                                startActivity(myIntent);
                                String type = json.getJSONObject("data").getJSONObject("did").getString("type");
                                // A "dsd" number is saved with the recent entry, which lets
                                // getRecentWithDSD find it on the next tap and skip the server;
                                // any other type is written to the phone's contacts under
                                // Const.appName instead.
                                if (type.equals("dsd"))
                                    DBController.getInstance().addToRecent(selectedContact, false, Const.LOCAL_CALL_MODE, didNumber);
                                else {
                                    // This is normal number. Do not save DSD
                                    DBController.getInstance().addToRecent(selectedContact, false, Const.LOCAL_CALL_MODE);
                                    PhoneUtil.updateContact(getActivity(), Const.appName, didNumber);
                                }
                                FNTabActivity.getInstance().recentFragment.updateRecent();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Logged as soon as the request is sent, before any reply arrives.
                Logger.customLogs("Local Call Ended");
            }
        });
        inetCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Logger.customLogs("Call Mode Wifi Clicked");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.RECORD_AUDIO}, 100);
                        return;
                    }
                    // The panel is hidden before the network check, so an offline tap closes it
                    // and shows the connection error.
                    selfHide();
                    if (!Const.isConnectedNetwork()) {
                        Const.showErrorDialog(getActivity(), getString(R.string.connectionError));
                        return;
                    }
                    if (customRate != null) {
                        DBController.getInstance().addRate(customRate);
                    }
                    // Disabled to block repeated taps while MainActivity starts; fillData enables
                    // it again for the next contact.
                    inetCall.setEnabled(false);
                    // The wake-up request is only sent when the command template and the raw phone
                    // are both present, and its reply is ignored.
                    if (Const.WAKEUP_WIFI != null && selectedContact.getRawPhone() != null) {

                        String wakeUpCommand = String.format(Const.WAKEUP_WIFI, Const.APP_ID, selectedContact.getRawPhone());

                        Interaction.getInstance().sendRequestA(false, wakeUpCommand, null, new Interaction.RequestListener() {
                            @Override
                            public void onReceived(JSONObject json) {

                            }
                        });
                    }
                    // These statics are set before MainActivity starts so the call screens can
                    // read the contact; the phone number also travels as the "phoneNumber" extra.
                    FNTabActivity.getInstance().pushReceived = true;
                    CallActivity.currentContact = selectedContact;

                    if (FNTabActivity.getInstance().recentFragment != null) {
                        FNTabActivity.getInstance().recentFragment.updateRecent();
                    }

                    Intent i = new Intent(getActivity(), MainActivity.class);
                    i.putExtra("phoneNumber", selectedContact.getRawPhone());
                    MainActivity.showLoad = true;
                    getActivity().startActivity(i);
                    clearDialpadNumber();
                    Logger.customLogs("Calling Wifi Ended");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Unlike the other two modes, callback asks for no runtime permission, since the server
        // places the call.
        callBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.customLogs("Call Back Clicked");
                selfHide();
                if (!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(getActivity(), getString(R.string.connectionError));
                    return;
                }
                if (customRate != null) {
                    DBController.getInstance().addRate(customRate);
                }

                String callbackCommand = String.format(Const.MAKE_CALLBACK, Const.APP_ID, "+"+selectedContact.getRawPhone());

                // The callback overlay is shown before the request is sent.
                FNTabActivity.getInstance().cbOverlay.setVisibility(View.VISIBLE);
                Interaction.getInstance().sendRequestA(false, callbackCommand, null, new Interaction.RequestListener() {
                    @Override
                    public void onReceived(JSONObject json) {
                        try {
                            boolean isError = json.getBoolean("error");
                            if (isError) {
                                Const.showErrorDialog(getActivity(), json.getString("message"));
                            } else {
                                // Only a reply without the error flag logs the callback in the
                                // recent list, refreshes it and flags the dial pad for clearing.
                                DBController.getInstance().addToRecent(selectedContact, false, Const.CALLBACK_CALL_MODE);
                                FNTabActivity.getInstance().recentFragment.updateRecent();
                                Logger.d(CallModesFragment.this, "onCallback" + json.toString());
                                clearDialpadNumber();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Logger.customLogs("Call Back Ended");
            }
        });
        contactName = view.findViewById(R.id.contactName);
        contactPhone = view.findViewById(R.id.contactPhone);
        contactTime = view.findViewById(R.id.contactTime);
        contactCurrency = view.findViewById(R.id.contactCurrency);
        contactFlag = view.findViewById(R.id.contactCountryFlag);
        contactPhoto = view.findViewById(R.id.contactPhoto);

        localRate = view.findViewById(R.id.localCallRate);
        inetRate = view.findViewById(R.id.inetCallRate);
        callBackRate = view.findViewById(R.id.backCallRate);
        localRateC = view.findViewById(R.id.localCallRateC);
        inetRateC = view.findViewById(R.id.inetCallRateC);
        callBackRateC = view.findViewById(R.id.backCallRateC);

        // Rate texts start empty until fillData and refreshRates supply a rate.
        callBackRate.setText("");
        inetRate.setText("");
        localRate.setText("");

        // The parent's onViewCreated runs only after every view field here has been assigned.
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Every button using the shared listener must be a RelativeLayout, since the cast throws
     * otherwise; only direct TextView children are darkened.
     */
    private void onDown(View v) {
        final RelativeLayout button = (RelativeLayout) v;
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof TextView) {
                ((TextView) button.getChildAt(i)).setTextColor(Color.DKGRAY);
            }
        }
    }

    /**
     * Restores the skin's call-mode color on the same direct TextView children that onDown
     * darkened.
     */
    private void onUp(View v) {
        final RelativeLayout button = (RelativeLayout) v;
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof TextView) {
                ((TextView) button.getChildAt(i)).setTextColor(FNskin.callmodeTextColor);
            }
        }
    }


    /**
     * Starts a fresh selection: any earlier custom rate is dropped and the rate will be looked up
     * by phone number.
     */
    public void setSelectedContact(ContactItem contactItem) {
        selectedContact = contactItem;
        customRate = null;
        isLocal = PhoneUtil.isLocal("+"+selectedContact.getRawPhone());
        isNeedDsd = true;
        isNeedSearch = true;
        fillData();
    }

    /**
     * Uses the given rate and turns off the lookup, so passing a null customRate leaves rate null
     * and every rate text blank.
     */
    public void setSelectedContact(ContactItem contactItem, FNRateItem customRate) {
        selectedContact = contactItem;
        this.customRate = customRate;
        isNeedSearch = false;
        isNeedDsd = false;

        isLocal = PhoneUtil.isLocal("+"+selectedContact.getRawPhone());
        fillData();
    }

    public boolean isLocal() {
        return isLocal;
    }


    /**
     * Re-enables the internet button, refreshes settings, then applies visibility rules in order;
     * later rules only hide, so a mode stays visible only when every rule allows it.
     */
    private void fillData() {
        inetCall.setEnabled(true);
        Const.updateSettings();
        if (!Const.isEnableCB())
            callBack.setVisibility(View.GONE);
        else
            callBack.setVisibility(View.VISIBLE);

        if (!Const.isEnableLocal())
            localCall.setVisibility(View.GONE);
        else
            localCall.setVisibility(View.VISIBLE);

        if (!Const.isEnableWifi())
            inetCall.setVisibility(View.GONE);
        else
            inetCall.setVisibility(View.VISIBLE);

        // A login containing "@" leaves only the internet call available.
        if (Const.getLogin().contains("@")) {
            localCall.setVisibility(View.GONE);
            callBack.setVisibility(View.GONE);
        }

        if (isLocal)
            localCall.setVisibility(View.GONE);

        contactName.setText(selectedContact.getName());
        contactPhone.setText(selectedContact.getPhone());
        // Starts with the device time as HH:mm and replaces it with the country's local time when
        // an ISO code is known; if that lookup throws, the device time stays.
        contactTime.setText(DateFormat.format("HH:mm", new Date()));
        if (selectedContact.getCountryIso() != null && !selectedContact.getCountryIso().isEmpty()) {
            try {
                contactTime.setText(PhoneUtil.getLocalTimeOfCountry(selectedContact.getCountryIso()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uses the contact's image URI when it has a non-empty string form, otherwise the default
        // user drawable.
        if (selectedContact.getImage() != null && !selectedContact.getImage().toString().isEmpty()) {
            contactPhoto.setImageURI(selectedContact.getImage());
        } else {
            contactPhoto.setImageResource(R.drawable.user);
        }

        try {
            // Any non-null ISO code, even an empty one, shows a flag; an exception here is logged
            // and leaves the flag as it was.
            if (selectedContact.getCountryIso() != null) {
                contactFlag.setVisibility(View.VISIBLE);
                contactFlag.setImageResource(PhoneUtil.getFlag(selectedContact.getCountryIso()));
            } else {
                contactFlag.setBackground(null);
                contactFlag.setImageDrawable(null);
                contactFlag.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.e(this, e);
        }

        if (selectedContact == null) return;

        // A custom rate wins, then a lookup when searching is allowed, otherwise null; for example
        // the two-argument overload with a null rate yields null.
        if (customRate != null)
            rate = customRate;
        else if (isNeedSearch)
            rate = Const.getRateItem(selectedContact.getRawPhone());
        else
            rate = null;

        refreshRates();
    }

    /**
     * Only sets needClear on the recent fragment; any exception, such as a missing fragment, is
     * printed and ignored.
     */
    private void clearDialpadNumber() {
        try {
            FNTabActivity.getInstance().recentFragment.needClear = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiding is delegated to the activity's showCallModes(false).
     */
    public void selfHide() {
        FNTabActivity.getInstance().showCallModes(false);
    }

    /**
     * Hides the close view during the entry animations and shows it again after 400 ms.
     */
    public void show() {
        close.setVisibility(View.INVISIBLE);

        // Buttons slide up in a 50 ms stagger: with all three modes enabled and a non-local
        // number, local starts at 0, internet at 50 and callback at 100 ms; with local skipped,
        // internet starts at 0 and callback at 50.
        int offset = 0;
        if (Const.isEnableLocal() && !isLocal()) {
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
            offset = 50;
            localCall.startAnimation(slideUp);
        }
        if (Const.isEnableWifi()) {
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
            slideUp.setStartOffset(offset);
            offset+=50;
            inetCall.startAnimation(slideUp);
        }
        if (Const.isEnableCB()) {
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
            slideUp.setStartOffset(offset);
            callBack.startAnimation(slideUp);
        }
        contactName.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
        contactPhone.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
        contactPhoto.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));

        timeContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
        // Without an ISO code the flag is cleared and hidden rather than animated.
        if (selectedContact.getCountryIso() != null)
            contactFlag.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
        else {
            contactFlag.setVisibility(View.INVISIBLE);
            contactFlag.setBackground(null);
            contactFlag.setImageDrawable(null);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                close.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    /**
     * Does nothing unless the general property showCallRates is "1", leaving the texts as they
     * were.
     */
    public void refreshRates() {
        if (!"1".equals(DBController.getInstance().getGeneralProperty("showCallRates"))) {
            return;
        }
        // Each rate string is parsed as a float; zero shows a red "free" label and hides the
        // currency, anything else shows the string as given plus the currency symbol. For example
        // "0.00" shows free, while "0.05" shows 0.05 with the symbol. A non-numeric string makes
        // parseFloat throw.
        if (rate != null) {

            if (Float.parseFloat(rate.getLocalRate()) == 0) {
                localRate.setTextColor(Color.RED);
                localRate.setText(R.string.free);
                localRateC.setVisibility(View.GONE);
            } else {
                localRate.setTextColor(FNskin.callmodeTextColor);
                localRate.setText(rate.getLocalRate());
                localRateC.setText(Const.generalSettings.getCurrencySymbol());
                localRateC.setVisibility(View.VISIBLE);
            }

            if (Float.parseFloat(rate.getInetRate()) == 0) {
                inetRate.setTextColor(Color.RED);
                inetRate.setText(R.string.free);
                inetRateC.setVisibility(View.GONE);
            } else {
                inetRate.setTextColor(FNskin.callmodeTextColor);
                inetRate.setText(rate.getInetRate());
                inetRateC.setText(Const.generalSettings.getCurrencySymbol());
                inetRateC.setVisibility(View.VISIBLE);
            }


            if (Float.parseFloat(rate.getCbRate()) == 0) {
                callBackRate.setTextColor(Color.RED);
                callBackRate.setText(R.string.free);
                callBackRateC.setVisibility(View.GONE);
            } else {
                callBackRate.setTextColor(FNskin.callmodeTextColor);
                callBackRate.setText(rate.getCbRate());
                callBackRateC.setText(Const.generalSettings.getCurrencySymbol());
                callBackRateC.setVisibility(View.VISIBLE);
            }

        } else {
            // With no rate, the flag is hidden along with every rate and currency text.
            contactFlag.setVisibility(View.INVISIBLE);
            contactFlag.setBackground(null);
            contactFlag.setImageDrawable(null);
            callBackRate.setText("");
            callBackRateC.setText("");
            inetRate.setText("");
            inetRateC.setText("");
            localRate.setText("");
            localRateC.setText("");
        }
    }

    /**
     * Applies the same rate-to-view mapping as refreshRates, but without checking the
     * showCallRates property first.
     */
    protected void fillRates() {
        if (rate != null) {

            if (Float.parseFloat(rate.getLocalRate()) == 0) {
                localRate.setTextColor(Color.RED);
                localRate.setText(R.string.free);
                localRateC.setVisibility(View.GONE);
            } else {
                localRate.setTextColor(FNskin.callmodeTextColor);
                localRate.setText(rate.getLocalRate());
                localRateC.setText(Const.generalSettings.getCurrencySymbol());
                localRateC.setVisibility(View.VISIBLE);
            }

            if (Float.parseFloat(rate.getInetRate()) == 0) {
                inetRate.setTextColor(Color.RED);
                inetRate.setText(R.string.free);
                inetRateC.setVisibility(View.GONE);
            } else {
                inetRate.setTextColor(FNskin.callmodeTextColor);
                inetRate.setText(rate.getInetRate());
                inetRateC.setText(Const.generalSettings.getCurrencySymbol());
                inetRateC.setVisibility(View.VISIBLE);
            }


            if (Float.parseFloat(rate.getCbRate()) == 0) {
                callBackRate.setTextColor(Color.RED);
                callBackRate.setText(R.string.free);
                callBackRateC.setVisibility(View.GONE);
            } else {
                callBackRate.setTextColor(FNskin.callmodeTextColor);
                callBackRate.setText(rate.getCbRate());
                callBackRateC.setText(Const.generalSettings.getCurrencySymbol());
                callBackRateC.setVisibility(View.VISIBLE);
            }

        } else {
            contactFlag.setVisibility(View.INVISIBLE);
            contactFlag.setBackground(null);
            contactFlag.setImageDrawable(null);
            callBackRate.setText("");
            callBackRateC.setText("");
            inetRate.setText("");
            inetRateC.setText("");
            localRate.setText("");
            localRateC.setText("");
        }
    }

    /**
     * Ignores the request during the 700 ms opening window, when the panel is already in the
     * requested state, or when opening while the activity's forceCall returns true.
     */
    public void selfShow(FNTabActivity act, boolean isShow) {
        if (isShowing) return;
        if (isPopUpShown == isShow) return;
        if(isShow && act.forceCall()) return;
        // The new state is recorded before any animation, so a repeat call during the animations
        // is rejected by the equality check.
        isPopUpShown = isShow;
        if (isShow) {
            // disable callmode show fast clicks
            isShowing = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShowing = false;
                }
            }, 700);
            // The overlay fades in first; the panel is made visible 300 ms later and the fragment
            // from getCallModesFragment runs its show animations.
            Animation fade = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
            act.popupOverlay.startAnimation(fade);
            act.popupOverlay.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    act.callModesView.setVisibility(View.VISIBLE);
                    getCallModesFragment().show();
                }
            }, 300);
        } else {

            // Closing hides both the overlay and the panel at once, so the fade-out started on the
            // overlay has no visible effect.
            Animation fade = AnimationUtils.loadAnimation(act, android.R.anim.fade_out);
            act.popupOverlay.startAnimation(fade);
            act.popupOverlay.setVisibility(View.GONE);
            act.callModesView.setVisibility(View.GONE);
        }
    }
}
