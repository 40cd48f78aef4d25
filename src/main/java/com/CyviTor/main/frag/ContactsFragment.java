/*
 * Base of the contacts tab: subclasses supply initList, which builds the adapter for selectedTab.
 * onViewCreated finds and wires the views once and registers the fragment with the tab activity.
 * While contacts permission is missing, it shows notAllowed instead of the list, and tapping
 * notAllowed asks for the permission. On a tab switch, the adapter's shown map is kept in
 * saveState so rows that already faded in do not animate again.
 */
package com.CyviTor.main.frag;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.adapters.ContactsAdapter;
import com.CyviTor.main.adapters.FNContactAdapter;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.FNskin;

import java.util.HashMap;

/**
 * Contacts tab: all, local or international contacts (selectedTab 0, 1, 2), searchable; a tap on a
 * contact opens the call modes for it.
 */
public abstract class ContactsFragment extends BaseFrag {
	protected static ContactsFragment fragment;
	protected View view;
	protected int selectedTab = 0;
	protected ListView tmpContacts;
	/**
	 * The adapter currently on tmpContacts. Row taps and updateList read it, and null means no
	 * list has been built yet.
	 */
	protected ContactsAdapter tmpContactsAdapter;
	/** Row state handed to the next adapter built by initList. */
	protected HashMap<ContactItem, Boolean> saveState;
	protected EditText search;
	protected View searchContainer;
	protected TextView tbAll, tbLocal, tbInational;
	protected View vBtnCancel;
	public View notAllowed;

	/** Builds the adapter of the selected tab into tmpContacts. */
	public abstract void initList();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are looked up and wired only on the first onViewCreated; later calls reuse the
		// stored fields.
		if (tmpContacts == null) {
			tmpContacts = view.findViewById(R.id.contactsList);
			search = view.findViewById(R.id.search);
			searchContainer = view.findViewById(R.id.searchContainer);
			vBtnCancel = view.findViewById(R.id.btnCancel);
			notAllowed = view.findViewById(R.id.notAllowed);
			tbAll = view.findViewById(R.id.tbAll);
			tbLocal = view.findViewById(R.id.tbLocal);
			tbInational = view.findViewById(R.id.tbInational);
			final TextView[] tabs = {tbAll, tbLocal, tbInational};
			for (int i = 0; i < tabs.length; i++) {
				// Copied to a final local so each listener captures its own tab index, 0, 1 or 2.
				final int tab = i;
				tabs[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectTab(tab);
					}
				});
			}
			tmpContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					openCallModes(tmpContactsAdapter.getItem(position), null);
				}
			});
			notAllowed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS},
							FNTabActivity.CONTACTS_PERMISSIONS_REQUEST);
				}
			});
		}
		((FNTabActivity) getActivity()).contactsFragment = this;
		// The permission is checked on every view creation, so a permission granted later shows
		// the list the next time the view is created.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			notAllowed.setVisibility(View.VISIBLE);
			return;
		}
		notAllowed.setVisibility(View.GONE);
		// The fragment and its view outlive a tab screen; the list is rebuilt for the current one.
		if (tmpContactsAdapter == null)
			init();
		else
			initList();
	}

	public void init() {
		selectTab(selectedTab);
	}

	protected void selectTab(int tab) {
		// Only an FNContactAdapter tracks shown rows, so for any other adapter saveState keeps its
		// earlier value.
		if (tmpContactsAdapter instanceof FNContactAdapter)
			saveState = ((FNContactAdapter) tmpContactsAdapter).shown;
		selectedTab = tab;
		TextView[] tabs = {tbAll, tbLocal, tbInational};
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab gets the skin text color and the others light grey; tabs that are
			// Checkable also get a matching checked state.
			tabs[i].setTextColor(i == tab ? FNskin.defaultTextColor : Color.LTGRAY);
			if (tabs[i] instanceof Checkable)
				((Checkable) tabs[i]).setChecked(i == tab);
		}
		// The list is rebuilt even when the already selected tab is chosen again.
		initList();
	}

	/** Empties the search field and hides the keyboard. */
	public void stopSearch() {
		search.setText("");
		search.setCursorVisible(false);
		search.clearFocus();
		// Hiding the keyboard needs the search field's window token.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

	/** Redraws the rows (after the online list or the rates changed). */
	public void updateList() {
		// Does nothing before the first list has been built.
		if (tmpContactsAdapter != null)
			tmpContactsAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateData() {
		updateList();
	}
}
