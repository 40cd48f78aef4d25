/*
 * Top-up form base: the check button turns the typed number into raw digits through ContactItem,
 * queries the server about it, and passes the parsed InternationalPayment to the subclass's
 * initNetworks. This class only reads or clears networkId and currentTicket, so the subclass must
 * set them before a redeem tap does anything. Redeem pays the ticket amount to the last checked
 * destination and reloads the balance on success. Both requests show a progress indicator, and
 * server messages or a connection error go into the result text.
 */
package com.CyviTor.main.frag;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.model.InternationalPayment;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * International top-up form: the destination number is checked (CHECK_FOR_INTER), its networks and
 * amounts are offered (initNetworks / initSeeker of the template), and the chosen amount is paid
 * from the balance (SEND_CREDIT_BALANCE); server messages and the result show in the result text.
 */
public abstract class PaymentTabFragment extends BaseFrag {
	protected View view;
	protected View networksContainer;
	protected int currentPage;
	protected String networkId;
	protected InternationalPayment.Network.Ticket currentTicket;
	private EditText number;
	private View numberNotValid;
	private TextView result;
	private String destination;

	protected abstract void initNetworks(InternationalPayment internationalPayment);

	protected abstract void initSeeker(InternationalPayment.Network network);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FNTabActivity.getInstance().paymentTab = this;
		number = view.findViewById(R.id.search);
		numberNotValid = view.findViewById(R.id.numberNotValid);
		result = view.findViewById(R.id.result);
		networksContainer = view.findViewById(R.id.networksContainer);
		view.findViewById(R.id.checkNumber).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDestination();
			}
		});
		view.findViewById(R.id.redeem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void checkDestination() {
		// The previous check's networks, message and ticket are cleared first, so an old ticket
		// cannot be sent to a new number.
		networksContainer.setVisibility(View.GONE);
		result.setText("");
		currentTicket = null;
		String typed = number.getText().toString().trim();
		// The ContactItem only normalizes the typed number; empty input never calls setPhone, so
		// rawPhone stays null.
		ContactItem c = new ContactItem();
		if (!typed.isEmpty())
			c.setPhone(typed);
		destination = c.getRawPhone();
		// Null or empty raw digits show the invalid-number hint and stop before any request is
		// made.
		numberNotValid.setVisibility(destination == null || destination.isEmpty() ? View.VISIBLE : View.GONE);
		if (numberNotValid.getVisibility() == View.VISIBLE)
			return;
		Const.showProgress(getActivity());
		Interaction.getInstance().sendRequestA(false, String.format(Const.CHECK_FOR_INTER, Const.APP_ID, destination), null,
				new Interaction.RequestListener() {
					@Override
					public void onReceived(JSONObject json) {
						Const.hideProgress();
						// The server reports failure as an error value of "true"; its message is
						// shown and no networks are offered.
						if (json.optString("error").equals("true")) {
							result.setText(json.optString("message"));
							return;
						}
						try {
							// A parse failure is only printed, so the networks stay hidden with no
							// message.
							initNetworks(new Gson().fromJson(json.getJSONObject("data").toString(), InternationalPayment.class));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						super.onError(error);
						result.setText(R.string.connectionError);
					}
				});
	}

	private void send() {
		// A redeem tap does nothing until a network and a ticket have been chosen.
		if (currentTicket == null || networkId == null)
			return;
		Const.showProgress(getActivity());
		// The payment source is always "balance", and destination is the raw number from the last
		// successful check.
		String url = String.format(Const.SEND_CREDIT_BALANCE, Const.APP_ID, "balance", destination, currentTicket.getAmount(), networkId);
		Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
			@Override
			public void onReceived(JSONObject json) {
				Const.hideProgress();
				String message = json.optString("message");
				if (json.optString("error").equals("true")) {
					result.setText(message);
					return;
				}
				result.setText(message.isEmpty() ? getString(R.string.topup_done) : message);
				// The balance is reloaded only after a successful payment.
				Interaction.getInstance().loadBalance();
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				result.setText(R.string.connectionError);
			}
		});
	}
}
