/*
 * Contact card fragment: it inflates contact_detail, wires the close and call buttons, and lets
 * setSelectedContact fill the views from a ContactItem and remember it. The call button first
 * hides the card through the tab activity, then opens the call modes for the stored contact
 * without a rate.
 */
package com.CyviTor.main.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.PhoneUtil;

/**
 * The contact card of the tab screen (activity_tab's contactInfo): name, number, photo, flag and
 * local time of the contact, with a call button (opens the call modes) and a close button.
 */
public class ContactDetail extends BaseFrag {
	/**
	 * Set by setSelectedContact and read by the call button, so it stays null until a contact has
	 * been selected.
	 */
	private ContactItem contact;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FNTabActivity.getInstance().showContactInfo(false);
			}
		});
		view.findViewById(R.id.detailCall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FNTabActivity.getInstance().showContactInfo(false);
				openCallModes(contact, null);
			}
		});
	}

	public void setSelectedContact(ContactItem item) {
		contact = item;
		// getView is null until onCreateView has run, so this must only be called once the card's
		// view exists.
		View v = getView();
		((TextView) v.findViewById(R.id.contactName)).setText(item.getName());
		((TextView) v.findViewById(R.id.contactPhone)).setText(item.getPhone());
		ImageView photo = v.findViewById(R.id.contactPhoto);
		// An empty URI (ContactItem's default is Uri.EMPTY) counts as no photo and shows the
		// default user image.
		if (item.getImage() != null && !item.getImage().toString().isEmpty())
			photo.setImageURI(item.getImage());
		else
			photo.setImageResource(R.drawable.user);
		ImageView flag = v.findViewById(R.id.contactCountryFlag);
		TextView time = v.findViewById(R.id.contactTime);
		// With an unknown country, the flag is hidden and the time cleared, so a reused card shows
		// nothing from the previous contact.
		flag.setVisibility(item.getCountryIso() != null ? View.VISIBLE : View.GONE);
		time.setText("");
		// A failing flag or local-time lookup is only logged; the card keeps whatever was set
		// before the failure.
		try {
			if (item.getCountryIso() != null) {
				flag.setImageResource(PhoneUtil.getFlag(item.getCountryIso()));
				time.setText(PhoneUtil.getLocalTimeOfCountry(item.getCountryIso()));
			}
		} catch (Exception e) {
			Logger.e(this, e);
		}
	}
}
