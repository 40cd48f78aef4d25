/*
 * Base of the recent tab: subclasses load the recent list (updateRecent) and show or hide the
 * dialpad. Views are wired on the first onViewCreated only. Each view creation closes the dialpad,
 * shows the header only when a number is already typed, and reloads recent calls. The call button
 * looks up a contact matching the typed number and, if the rate is unknown and the network is up,
 * fetches the rate before opening the call modes.
 */
package com.CyviTor.main.frag;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.CyviTor.main.Const;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.R;
import com.CyviTor.main.adapters.ContactsAdapter;
import com.CyviTor.main.adapters.FNDialAdapter;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.model.FNRateItem;
import com.CyviTor.main.utils.PhoneUtil;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Recent calls and dialpad tab. The dialpad types into vTxtNum; the call button and a tap on a
 * recent row open the call modes.
 */
public abstract class RecentFragment extends BaseFrag {
	/**
	 * Static, so all instances share it; the call button's enable rule reads it.
	 */
	public static boolean isDialpadshown;
	/** Set after a call was started from the popup: the typed number is cleared on the next resume. */
	public boolean needClear;
	protected View view;
	protected EditText vTxtNum;
	protected GridView vDialGrid;
	protected ListView lvContacts;
	protected ArrayList<ContactItem> recentList = new ArrayList<>();
	protected HashMap<String, Integer> recentListCount;
	protected ContactsAdapter contactsAdapter;
	protected ImageView dialpadBtn;
	protected View vBtnCall, dialpadContainer, vHeader, ratesloader;

	/** Reloads the recent list from the database. */
	public abstract void updateRecent();

	public abstract void showDialpad(boolean show);

	public void showHeader(boolean show) {
		vHeader.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reset together with hiding the dialpad container below, so the flag and the screen agree
		// after the view is re-created.
		isDialpadshown = false;
		if (vTxtNum == null) {
			vTxtNum = view.findViewById(R.id.dial_num_txt);
			vDialGrid = view.findViewById(R.id.dialpad_grid);
			lvContacts = view.findViewById(R.id.recentList);
			dialpadBtn = view.findViewById(R.id.dialpadBtn);
			vBtnCall = view.findViewById(R.id.callBtn);
			dialpadContainer = view.findViewById(R.id.dialpad_container);
			vHeader = view.findViewById(R.id.header);
			ratesloader = view.findViewById(R.id.ratesloader);
			vDialGrid.setAdapter(new FNDialAdapter(getActivity()));
			vDialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// KEYS maps the tapped position to its label; for example, position 9 types
					// "*".
					type(FNDialAdapter.KEYS[position]);
				}
			});
			// A long press on 0 types "+" instead of 0.
			vDialGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					// Position 10 is the "0" key in FNDialAdapter.KEYS. Other positions return
					// false and get the normal click, while returning true here consumes the press
					// so "0" is not typed as well.
					if (position != 10)
						return false;
					type("+");
					return true;
				}
			});
			view.findViewById(R.id.clearText).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the character before the cursor; with no cursor, or the cursor at
					// the very start, it deletes the last character. For example, "0044" with the
					// cursor at 2 becomes "044".
					int end = vTxtNum.getSelectionEnd() > 0 ? vTxtNum.getSelectionEnd() : vTxtNum.length();
					if (end > 0)
						vTxtNum.getText().delete(end - 1, end);
				}
			});
			vTxtNum.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				// With the dialpad closed the button stays enabled at any length; for example, 5
				// typed digits disable it only while the dialpad shows.
				@Override
				public void afterTextChanged(Editable s) {
					// While the dialpad is open, calling needs at least 6 characters.
					vBtnCall.setEnabled(!isDialpadshown || s.length() >= 6);
				}
			});
			dialpadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialpad(!isDialpadshown);
				}
			});
			vBtnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callTypedNumber();
				}
			});
			lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					openCallModes(contactsAdapter.getItem(position), null);
				}
			});
		}
		// Each view creation starts with the dialpad closed and its button showing the
		// open-dialpad icon.
		dialpadContainer.setVisibility(View.GONE);
		dialpadBtn.setImageResource(R.drawable.open_dialpad);
		showHeader(vTxtNum.length() > 0);
		updateRecent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// vTxtNum is null before the first onViewCreated, so a resume before then leaves needClear
		// set for a later resume.
		if (needClear && vTxtNum != null) {
			vTxtNum.setText("");
			needClear = false;
		}
	}

	private void type(String key) {
		// A negative selection start means there is no cursor, so the key is appended at the end.
		int at = vTxtNum.getSelectionStart() >= 0 ? vTxtNum.getSelectionStart() : vTxtNum.length();
		vTxtNum.getText().insert(at, key);
	}

	/**
	 * Opens the call modes for the typed number, with the number's rate fetched first (GET_RATE)
	 * when the loaded rates lack it.
	 */
	private void callTypedNumber() {
		String number = vTxtNum.getText().toString().trim();
		// An empty number opens the dialpad instead of calling.
		if (number.isEmpty()) {
			showDialpad(true);
			return;
		}
		ContactItem found = PhoneUtil.findContactByPhone(number);
		// An unknown number becomes a contact named by its own text, with setPhone deriving the
		// raw digits and country.
		final ContactItem contact = found != null ? found : new ContactItem();
		if (found == null) {
			contact.setName(number);
			contact.setPhone(number);
		}
		// The popup opens at once when the rate for the raw number is already loaded, or when
		// offline, since no request could be made.
		if (Const.getRateItem(contact.getRawPhone()) != null || !Const.isConnectedNetwork()) {
			openCallModes(contact, null);
			return;
		}
		ratesloader.setVisibility(View.VISIBLE);
		// The rate query sends the number in + form; for example, raw 447911123456 becomes
		// +447911123456.
		String url = String.format(Const.GET_RATE, Const.APP_ID, "+" + contact.getRawPhone());
		Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
			@Override
			public void onReceived(JSONObject json) {
				// The loader is hidden before the popup opens, on both success and error.
				ratesloader.setVisibility(View.INVISIBLE);
				FNRateItem rate = null;
				try {
					// A server error or a parse failure leaves rate null, so the popup opens
					// without a rate.
					if (!json.getBoolean("error"))
						rate = new Gson().fromJson(json.getJSONObject("data").getString("rates"), FNRateItem.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				openCallModes(contact, rate);
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				ratesloader.setVisibility(View.INVISIBLE);
				openCallModes(contact, null);
			}
		});
	}
}
