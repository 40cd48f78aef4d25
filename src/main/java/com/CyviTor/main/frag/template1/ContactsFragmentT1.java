/*
 * Contacts list variant: it picks the full, local or international contact list by selectedTab,
 * gives a copy to a FNContactAdapterT1, and restores any saved shown state and the current search
 * filter. Search is armed only after the search field is touched, and the startSearch flag makes
 * the text watcher skip filtering while it is false. The cancel button stops the search, rebuilds
 * the list and hides itself. updateInterface recolours a tab label, the search bar and the button
 * container from FNskin.
 */
package com.CyviTor.main.frag.template1;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.adapters.FNContactAdapter;
import com.CyviTor.main.adapters.FNContactAdapterT1;
import com.CyviTor.main.frag.ContactsFragment;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsFragmentT1 extends ContactsFragment {

	/**
	 * Set by touching the search field and cleared by cancel; while it is false, text changes do
	 * not filter the list.
	 */
	private boolean startSearch = false; 
	
	/**
	 * fragment is an inherited static field, so after the first call the same instance is
	 * returned.
	 */
	public static ContactsFragment newInstance() {
		if(fragment == null){
			fragment = new ContactsFragmentT1(); 
		}
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(this, " onCreateView");
		if (view == null) {
				view = inflater.inflate(R.layout.fragment_contacts_t1, container, false);
		} 
	
		return view; 
	}
 
	@Override
	public void initList(){
		getCallModesFragment().selfHide();
		// The adapter receives a copy rather than PhoneUtil's shared list itself.
		ArrayList<ContactItem> list = new ArrayList<ContactItem>();
		 
		// Tab 0 is all contacts, 1 is local and 2 is international; any other value leaves the
		// list empty.
		switch(selectedTab) {
			case 0: 
				list.addAll(PhoneUtil.gContactList); 
				break;
			case 1:
				list.addAll(PhoneUtil.gContactsLocal);
				break;
			case 2:
				list.addAll(PhoneUtil.gContactsInter);
				break;
		}
		tmpContactsAdapter = new FNContactAdapterT1(getActivity(), list, false);
		
		// saveState holds the per-contact shown flags. A clone goes to the adapter and the field
		// is cleared, so that state is restored only once.
		if (saveState != null) {
			((FNContactAdapter) tmpContactsAdapter).shown =(HashMap<ContactItem, Boolean>) saveState.clone();
			saveState = null;
		}
		// Text still in the search box is reapplied to the new adapter, so a rebuilt list stays
		// filtered.
		if (!search.getText().toString().isEmpty()){
			((FNContactAdapter) tmpContactsAdapter).toFilter = search.getText().toString();
			tmpContactsAdapter.getFilter().filter(search.getText().toString());
		}
		tmpContacts.setAdapter(tmpContactsAdapter);
		
	}

	@Override
	public void updateInterface() {
		// Only one label is recoloured: the international one on tab 2, and the local one
		// otherwise.
		if(selectedTab == 2) {
			tbInational.setTextColor(FNskin.defaultTextColor);
		}else{
			tbLocal.setTextColor(FNskin.defaultTextColor);
		}
		searchContainer.setBackgroundColor(FNskin.defaultBGColor);
			// The adapter and list may not exist yet, so nulls are skipped; any exception is
			// printed and ignored.
			try {
				if (tmpContactsAdapter != null) {
					tmpContactsAdapter.notifyDataSetChanged();
				}
				if (tmpContacts != null) {
					tmpContacts.invalidateViews();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		try {
			// The container's background drawable is tinted with SRC_IN; if the view or its
			// background is missing, the exception is printed and skipped.
			View btnContainer = view.findViewById(R.id.btnContainer);
			btnContainer.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
			} catch(Exception e) { 
				e.printStackTrace(); 
			}
	}
	
	
	
	@Override
	public void init() {
		super.init();
		vBtnCancel.setVisibility(View.GONE);
		// Cancel rebuilds the list after stopSearch and clears startSearch, so typing no longer
		// filters until the field is touched again.
		vBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSearch();
				initList();
				v.setVisibility(View.GONE);
				startSearch  = false;
			}
		});
		
		
		search.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				search.setCursorVisible(true);
				vBtnCancel.setVisibility(View.VISIBLE);
				startSearch = true;
				// Returning false lets the field still handle the touch normally.
				return false;
			}
		});
		
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if(!startSearch) return;
				
				if (tmpContactsAdapter != null) {
					((FNContactAdapter) tmpContactsAdapter).toFilter = s.toString();
					tmpContactsAdapter.getFilter().filter(s);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	
}
