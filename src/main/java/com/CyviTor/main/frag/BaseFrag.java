package com.CyviTor.main.frag;

import androidx.fragment.app.Fragment;

import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.model.FNRateItem;

/**
 * Base of the tab fragments: skin and data refresh hooks and access to the call-modes popup.
 */
public class BaseFrag extends Fragment {

	public void updateInterface() {
	}

	public void updateData() {
	}

	public CallModesFragment getCallModesFragment() {
		return FNTabActivity.getInstance().getCallModesFragment();
	}

	/**
	 * Opens the call-modes popup for the contact; a null rate lets the popup look the rate up.
	 */
	protected void openCallModes(ContactItem contact, FNRateItem rate) {
		if (rate != null)
			getCallModesFragment().setSelectedContact(contact, rate);
		else
			getCallModesFragment().setSelectedContact(contact);
		FNTabActivity.getInstance().showCallModes(true);
	}
}
