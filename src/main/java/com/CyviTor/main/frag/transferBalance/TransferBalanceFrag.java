/*
 * Lets the user send part of the app balance to a phone number in fixed step amounts chosen on a
 * seek bar. onViewCreated wires the screen once and starts loading the allowed country codes,
 * which also rebuilds the shared filtered contact list on a background thread. A recipient comes
 * either from the typed search text, matched against stored contacts on the keyboard action, or
 * from the SelectUserForPayment screen through onActivityResult, which also shows a country flag
 * when the number's region is in the allowed list. The redeem button opens a confirmation dialog
 * whose send button issues the share request behind a processing dialog. On success the sent steps
 * are deducted from Const.balance and the seek bar range shrinks to match.
 */
package com.CyviTor.main.frag.transferBalance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.SelectUserForPayment;
import com.CyviTor.main.frag.HelperFrag;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.model.InternationalPayment;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class TransferBalanceFrag extends Fragment {

    /**
     * Inflated only once and then kept, so onCreateView hands back the same view tree whenever the
     * fragment's view is requested again.
     */
    View view;
    private SeekBar toTransfer;
    private TextView minValue, maxValue, currentBalance, shareAmount;
    private TextView search;
    /**
     * Highest seek bar position, which is the number of whole steps in the balance minus one.
     */
    private int count;
    /**
     * Amount that one seek bar position is worth, read from the transferBalance settings.
     */
    private float step;
    private View networksContainer, numberNotValid;
    /**
     * Allowed country codes from the server; null until loadCountries gets a reply, and
     * checkCountryByISO treats null as no match.
     */
    public ArrayList<String> countries;
    private Button redeem;
    private View currentContactView, selectedContactView;
    private ImageView confirm, defaultFlag;
    private View remove;
    /**
     * Contact chosen for the transfer; when it is set, its raw phone overrides the typed search
     * text on redeem.
     */
    public ContactItem currentItem;
    private CheckBox sendMessage;
    /**
     * Recipient number for the pending transfer, set by the redeem click and read again when the
     * dialog's send button is pressed.
     */
    private String number;
    /**
     * Created by processing() before each request so that both request callbacks can dismiss it.
     */
    private AlertDialog processingDialog;
    private InternationalPayment currentPayment;
    private String lastPaymentNumber;
    /**
     * Number passed to the most recent send call.
     */
    private String destination;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // With a cached view, the inflater is skipped and the earlier tree, with its listeners, is
        // returned.
        if (view == null) {
            view = inflater.inflate(R.layout.transfer_balance_frag, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is cached, so a repeated onViewCreated would find every listener already
        // attached; a non-null defaultFlag shows that setup has run, so the code below runs once
        // per fragment instance.
        if (defaultFlag != null) {
            return;
        }

        defaultFlag = view.findViewById(R.id.defaultFlag);
        defaultFlag.setImageResource(R.drawable.globe);
        currentContactView = view.findViewById(R.id.currentContactView);
        currentContactView.setVisibility(View.INVISIBLE);

        selectedContactView = view.findViewById(R.id.selectedContactView);
        search = view.findViewById(R.id.search);
        confirm = view.findViewById(R.id.confirm);
        remove = view.findViewById(R.id.remove);
        numberNotValid = view.findViewById(R.id.numberNotValid);
        networksContainer = view.findViewById(R.id.networksContainer);
        networksContainer.setVisibility(View.GONE);

        toTransfer = view.findViewById(R.id.toTransfer);
        maxValue = view.findViewById(R.id.maxValue);
        sendMessage = view.findViewById(R.id.checkBox);

        // Grouping commas are stripped so parseDouble accepts a formatted amount such as 1,250.00;
        // when balanceStr is null the existing Const.balance is used as it is.
        if (Const.balanceStr != null) {
            Const.balance = Double.parseDouble(Const.balanceStr.replace(",", ""));
        }
        step = Float.parseFloat(DBController.getInstance().getSettingProperty("transferBalance", "stepAmount"));
        // Seek bar positions are whole steps; position 0 means one step
        count = (int) (Const.balance / step) - 1;

        // Example: balance 25 and step 5 give count 4, so positions 0 to 4 stand for 5, 10, 15, 20
        // and 25. A balance of 7 gives count 0, a single position worth one step.
        toTransfer.setMax(count);
        shareAmount = view.findViewById(R.id.shareAmount);

        redeem = view.findViewById(R.id.redeem);
        redeem.setBackgroundResource(R.drawable.round_button);
        redeem.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        redeem.setTextColor(FNskin.defaultTextColor);
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is read first and replaced by the selected contact's raw phone
                // when a contact is set, so a chosen contact wins over whatever is in the field.
                number = search.getText().toString();
                if (currentItem != null) {
                    number = currentItem.getRawPhone();
                }

                // With no number the click does nothing and no dialog opens.
                if (number.equals("")) {
                    return;
                }
                confirmDialog();
            }
        });
        minValue = view.findViewById(R.id.minValue);

        sendMessage.setText(getString(R.string.shareMessage) + " " + DBController.getInstance().getSettingProperty("transferBalance", "notificationMessage"));

        // The US currency format puts a dollar sign first, which substring(1) drops so that only
        // the figure appears next to the separate currency code label; for example 5 becomes $5.00
        // and then 5.00.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        String text = format.format(step);
        minValue.setText(text.substring(1));

        // Maximum is the balance rounded down to whole steps: count 4 and step 5 give 25.00, while
        // a balance of 27 also shows 25.00.
        text = format.format(step * (count + 1));
        maxValue.setText(text.substring(1));
        shareAmount.setText(minValue.getText().toString());

        currentBalance = view.findViewById(R.id.currentBalance);
        // Until the slider moves, the remaining balance label shows the full transferable amount.
        currentBalance.setText(maxValue.getText().toString());

        if (Const.generalSettings != null) {
            ((TextView) view.findViewById(R.id.balanceCurrency)).setText(Const.generalSettings.getCurrencyIsoCode());
            ((TextView) view.findViewById(R.id.shareCurrency)).setText(Const.generalSettings.getCurrencyIsoCode());
        }

        toTransfer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                // Share is progress + 1 steps and the remaining label is count - progress steps,
                // so the two always add up to the maximum; count 4 and progress 2 show 15.00
                // shared and 10.00 left.
                String text = format.format(step * (progress + 1));
                shareAmount.setText(text.substring(1));

                text = format.format(step * (count - progress));
                currentBalance.setText(text.substring(1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts the slider at the middle and fires the listener above; with count 0 or 1 the
        // middle is 0, the position does not change, so no callback runs and the labels set
        // earlier remain.
        toTransfer.setProgress(count / 2);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Request code 1 is the one onActivityResult checks for a picked number.
                    startActivityForResult(new Intent(getActivity(), SelectUserForPayment.class), 1);
                    numberNotValid.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both the typed number and the chosen contact, so the next redeem has
                // nothing to send until a recipient is picked again.
                search.setText("");
                currentItem = null;
                numberNotValid.setVisibility(View.GONE);
                currentContactView.setVisibility(View.GONE);
                selectedContactView.setVisibility(View.VISIBLE);
                // Fires whatever click handler selectedContactView has, as if the user had tapped
                // it.
                selectedContactView.performClick();
                networksContainer.setVisibility(View.GONE);
                defaultFlag.setImageResource(R.drawable.globe);
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                networksContainer.setVisibility(View.VISIBLE);
                // Looks up the typed number among stored contacts; with no match, currentItem
                // keeps any earlier contact and the card is not refreshed, so redeem would still
                // use that contact's phone.
                ContactItem item = PhoneUtil.findContactByPhone(search.getText().toString());
                if (item != null) {
                    currentItem = item;
                    currentContactView.setVisibility(View.VISIBLE);
                    selectedContactView.setVisibility(View.GONE);

                    // A missing or empty image URI, or one that fails to load, falls back to the
                    // default contact picture.
                    if (currentItem.getImage() != null && !currentItem.getImage().toString().isEmpty()) {
                        try {
                            ((ImageView) getView().findViewById(R.id.localCallImg)).setImageURI(currentItem.getImage());
                        } catch (Exception ex) {
                            Logger.e(this, "img error Contacts adapter");
                            ((ImageView) getView().findViewById(R.id.localCallImg)).setImageResource(R.drawable.user_contact);
                        }
                    } else {
                        ((ImageView) getView().findViewById(R.id.localCallImg)).setImageResource(R.drawable.user_contact);
                    }
                    try {
                        // The flag is shown only when the contact carries a country code; any
                        // failure while resolving it is logged and leaves the flag as it was.
                        if (currentItem.getCountryIso() != null) {
                            getView().findViewById(R.id.contactCountryFlag).setVisibility(View.VISIBLE);
                            ((ImageView) getView().findViewById(R.id.contactCountryFlag)).setImageResource(PhoneUtil.getFlag(currentItem.getCountryIso()));
                        } else {
                            getView().findViewById(R.id.contactCountryFlag).setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        Logger.e(this, ex);
                    }

                    if (currentItem.isMobile()) {
                        ((ImageView) getView().findViewById(R.id.phoneType)).setImageResource(R.drawable.number_type_mobi);
                    } else {
                        ((ImageView) getView().findViewById(R.id.phoneType)).setImageResource(R.drawable.number_type_local);
                    }

                    ((TextView) getView().findViewById(R.id.contactName)).setText(currentItem.getName());
                    ((TextView) getView().findViewById(R.id.message)).setText(currentItem.getPhone());
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });

        defaultFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), SelectUserForPayment.class), 1);
            }
        });
        // countries starts null in every new instance, so each fresh fragment loads the list once
        // even when the shared HelperFrag.filteredList already exists.
        if (HelperFrag.filteredList == null || countries == null) {
            loadCountries();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for request code 1 is handled here; every result is still passed
        // to super at the end.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String number = data.getStringExtra("phoneNumber");
                search.setVisibility(View.VISIBLE);
                search.setText(number);

                String iso = null;
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber numberProto = null;
                // A leading plus makes libphonenumber read the first digits as the country calling
                // code, with Const.currentCountryIso only as the fallback region.
                if (!number.startsWith("+")) {
                    number = "+" + number;
                }
                try {
                    numberProto = phoneUtil.parse(number, Const.currentCountryIso);
                } catch (NumberParseException e) {
                    // A number that cannot be parsed leaves numberProto null, which ends with the
                    // globe icon below.
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }
                if (numberProto != null) {
                    if (phoneUtil.getRegionCodeForNumber(numberProto) != null) {
                        iso = phoneUtil.getRegionCodeForNumber(numberProto).toLowerCase();
                    }
                }

                // The flag is shown only for a region present in the allowed list; the region is
                // lowercased because checkCountryByISO lowercases each stored code before
                // comparing.
                if (iso != null && checkCountryByISO(iso)) {
                    defaultFlag.setImageResource(PhoneUtil.getFlag(iso));

                } else {
                    defaultFlag.setImageResource(R.drawable.globe);
                }
                // The contact comes from a static field on the picker screen rather than from the
                // intent; when it is null only the number and flag are updated, not the contact
                // card.
                currentItem = SelectUserForPayment.currentItem;
                if (currentItem != null) {
                    currentContactView.setVisibility(View.VISIBLE);
                    selectedContactView.setVisibility(View.GONE);

                    if (currentItem.getImage() != null && !currentItem.getImage().toString().isEmpty()) {
                        try {
                            ((ImageView) getView().findViewById(R.id.localCallImg)).setImageURI(currentItem.getImage());
                        } catch (Exception ex) {
                            Logger.e(this, "img error Contacts adapter");
                            ((ImageView) getView().findViewById(R.id.localCallImg)).setImageResource(R.drawable.user_contact);
                        }
                    } else {
                        ((ImageView) getView().findViewById(R.id.localCallImg)).setImageResource(R.drawable.user_contact);
                    }
                    try {
                        if (currentItem.getCountryIso() != null) {
                            getView().findViewById(R.id.contactCountryFlag).setVisibility(View.VISIBLE);
                            ((ImageView) getView().findViewById(R.id.contactCountryFlag)).setImageResource(PhoneUtil.getFlag(currentItem.getCountryIso()));
                        } else {
                            getView().findViewById(R.id.contactCountryFlag).setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        Logger.e(this, ex);
                    }

                    if (currentItem.isMobile()) {
                        ((ImageView) getView().findViewById(R.id.phoneType)).setImageResource(R.drawable.number_type_mobi);
                    } else {
                        ((ImageView) getView().findViewById(R.id.phoneType)).setImageResource(R.drawable.number_type_local);
                    }

                    ((TextView) getView().findViewById(R.id.contactName)).setText(currentItem.getName());
                    ((TextView) getView().findViewById(R.id.message)).setText(currentItem.getPhone());
                }

                // The networks section is shown for any picked number, whether or not a contact
                // was found.
                networksContainer.setVisibility(View.VISIBLE);


            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void confirmDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View content = inflater.inflate(R.layout.transfer_balance_dialog, null);


        // These values only fill the dialog; the send button reads the number field again rather
        // than this copy.
        final String number = this.number;
        final String amount = shareAmount.getText().toString();
        // Shows the balance string as last stored in Const.balanceStr, not the numeric
        // Const.balance.
        final String balance = Const.balanceStr;
        // Without general settings the amounts are shown with no currency code.
        final String currency = Const.generalSettings != null ? Const.generalSettings.getCurrencyIsoCode() : "";


        TextView dialogNumber = content.findViewById(R.id.number);
        dialogNumber.setText(number);

        TextView dialogAmount = content.findViewById(R.id.amount);
        dialogAmount.setText(amount + " " + currency);

        TextView dialogBalance = content.findViewById(R.id.balance);
        dialogBalance.setText(balance + " " + currency);


        content.findViewById(R.id.send).getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        ((Button)content.findViewById(R.id.send)).setTextColor(FNskin.defaultTextColor);

        builder.setView(content);

        final AlertDialog alertDialog = builder.create();

        // Change only closes the dialog, leaving the recipient and amount as they were.
        content.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        content.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                send(TransferBalanceFrag.this.number);
            }
        });
        alertDialog.show();
    }

    private void send(String number) {
        // The share amount goes into the URL as the label text, for example 15.00 rather than a
        // raw step count.
        destination = number;
        // The message flag is sent as "1" or "0", and the amount is the formatted label text
        // without the currency sign; number and amount are encoded, so a "+" stays a plus.
        String url = String.format(Const.SHARE_BALANCE, Const.APP_ID, Uri.encode(number), Uri.encode(shareAmount.getText().toString()), sendMessage.isChecked() ? "1" : "0");
        // Read before the request starts, so moving the slider while waiting does not change how
        // much is deducted.
        final int stepsSent = toTransfer.getProgress() + 1;
        // Must run before the request, because both callbacks dismiss processingDialog.
        processing();
        Logger.d("start loading " + url);
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            public void onReceived(JSONObject obj) {
                try {
                    Logger.d("done " + obj);
                    processingDialog.dismiss();

                    // The server flags failure with the string "true" in error and a text in
                    // message; a reply without these keys throws, is caught below, and shows no
                    // result dialog.
                    if (obj.getString("error").equals("true")) {
                        unSuccessfulTransfer(obj.getString("message"));
                        return;
                    }
                    successfulTransfer();

                    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                    // Deducts the amount that was sent, not the label text. Example: balance 25,
                    // step 5, progress 1 deducts 10, leaving 15.
                    Const.balance = Const.balance - (stepsSent * step);

                    // Continuing the existing example, a balance of 15 and step 5 give 3 whole
                    // steps, so the maximum and remaining labels show 15.00.
                    count = (int) (Const.balance / step);

                    String text = format.format(count * step);
                    maxValue.setText(text.substring(1));
                    ((TextView) getView().findViewById(R.id.currentBalance)).setText(maxValue.getText().toString());
                    // The label uses whole steps while seek positions start at one step, so the
                    // new maximum position is one less, 2 in the example.
                    --count;

                    toTransfer.setMax(count);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError err) {
                super.onError(err);
                Logger.e("on error");
                // The failure dialog is opened on the UI thread with an empty message, so the
                // layout's own default text stays in place.
                Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processingDialog.dismiss();
                        unSuccessfulTransfer("");
                    }
                });
            }
        });
    }

    /**
     * Returns true when any allowed code, lowercased, equals iso exactly, so iso must already be
     * lowercase; a null countries list throws inside the try and gives false, and a null iso never
     * matches.
     */
    public boolean checkCountryByISO(String iso) {
        try {
            for (String code : countries) {

                if (code.toLowerCase().equals(iso)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the allowed country codes, then filters the global contact list to contacts in those
     * countries. The progress indicator is hidden after that filtering finishes, or at once when
     * the reply holds no list.
     */
    private void loadCountries() {
        String url = String.format(Const.LOAD_COUNTRIES, Const.APP_ID);
        Const.showProgress(getActivity());
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            public void onReceived(JSONObject obj) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // The reply's data array is read as a list of country code strings; a missing
                    // array throws and hides the progress indicator in the catch.
                    countries = gson.fromJson(obj.getJSONArray("data").toString(), type);

                    // Filtering the whole contact list runs off the UI thread so it does not block
                    // the screen.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            // The shared list is replaced by a new empty one before it is filled,
                            // so readers during the loop see only part of it.
                            HelperFrag.filteredList = new ArrayList<>();
                            for (ContactItem contact : PhoneUtil.gContactList) {
                                if (checkCountryByISO(contact.getCountryIso())) {
                                    HelperFrag.filteredList.add(contact);
                                }
                            }
                            // The fragment may have been detached while filtering ran; without an
                            // activity the progress indicator is not hidden here.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        Const.hideProgress();
                                    }
                                });
                            }
                        }
                    });
                    t.start();

                } catch (Exception ex) {
                    Const.hideProgress();
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns true when the number's region code is in the allowed list; a parse failure leaves
     * numberProto null and gives false.
     */
    public boolean checkCountry(String number) {
        Phonenumber.PhoneNumber numberProto = null;

        // A number starting with 0 is left as it is and parsed as a national number for
        // Const.currentCountryIso; any other gets a plus so its first digits are read as the
        // country calling code.
        if (!number.startsWith("0"))
            number = "+" + number;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            numberProto = phoneUtil.parse(number, Const.currentCountryIso);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        for (String code : countries) {

            // Region codes from libphonenumber are uppercase and compared exactly, so unlike
            // checkCountryByISO a lowercase allowed code never matches here.
            if (numberProto != null && code.equals(phoneUtil.getRegionCodeForNumber(numberProto))) {
                return true;
            }
        }
        return false;
    }

    private void successfulTransfer() {

        // Shows the transfer-sent layout as a dialog that closes when tapped anywhere on its
        // content.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View content = inflater.inflate(R.layout.credits_send, null);
        builder.setView(content);

        final AlertDialog alertDialog = builder.create();
        content.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // A transparent window background lets only the layout's own shape show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    private void unSuccessfulTransfer(String message) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View content = inflater.inflate(R.layout.credits_not_send, null);
        builder.setView(content);
        // An empty message keeps the layout's default failure text; any other text replaces it.
        if (!message.isEmpty()) {
            TextView text = content.findViewById(R.id.message);
            text.setText(message);
        }
        final AlertDialog alertDialog = builder.create();
        content.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        builder.setView(content);
        content.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    private void processing() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View content = inflater.inflate(R.layout.number_processing, null);
        builder.setView(content);

        // Stored in the field so send's callbacks can close it when the reply or error arrives.
        processingDialog = builder.create();
        // Dismissing by a tap only hides the dialog; the request keeps running, and its callbacks
        // still show the result dialog.
        content.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processingDialog.dismiss();
            }
        });
        content.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processingDialog.dismiss();
            }
        });
        processingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        processingDialog.show();
    }
}
