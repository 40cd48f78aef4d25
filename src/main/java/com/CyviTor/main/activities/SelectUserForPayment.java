/*
 * Works on a copy of HelperFrag.filteredList, narrowed by the search text as it changes. The
 * result is either a tapped contact's raw phone or typed text that looks like a phone number.
 * currentItem is static so the caller can read the picked contact after the result. It is cleared
 * on each start and on a typed number.
 */
package com.CyviTor.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CyviTor.main.R;
import com.CyviTor.main.frag.HelperFrag;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.FNskin;

import java.util.ArrayList;

/**
 * Picks the destination of a balance transfer: a contact of HelperFrag.filteredList (searchable by
 * name or number) or a typed number. Returns "phoneNumber"; currentItem is the contact, or null.
 */
public class SelectUserForPayment extends AppCompatActivity
{
	/**
	 * Set to the tapped contact, or null when a typed number is returned.
	 */
	public static ContactItem currentItem;

	/**
	 * A copy, so later changes to HelperFrag.filteredList do not affect the open list.
	 */
	private ArrayList<ContactItem> contacts = new ArrayList<>();
	private ArrayAdapter<ContactItem> adapter;
	private EditText search;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_user_for_payment);
		FNskin.actionBar(this);
		currentItem = null;

		if (HelperFrag.filteredList != null)
			contacts = new ArrayList<>(HelperFrag.filteredList);

		// The adapter starts empty; the filter("") call at the end of onCreate fills it.
		adapter = new ArrayAdapter<ContactItem>(this, android.R.layout.simple_list_item_2, new ArrayList<ContactItem>())
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Reuses the recycled row when the list supplies one.
				View v = convertView != null ? convertView : LayoutInflater.from(getContext())
						.inflate(android.R.layout.simple_list_item_2, parent, false);
				ContactItem item = getItem(position);
				((TextView) v.findViewById(android.R.id.text1)).setText(item.getName());
				((TextView) v.findViewById(android.R.id.text2)).setText(item.getPhone());
				return v;
			}
		};
		ListView list = findViewById(R.id.selectList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ContactItem item = adapter.getItem(position);
				currentItem = item;
				// The raw phone is returned, not the displayed one.
				returnNumber(item.getRawPhone());
			}
		});

		search = findViewById(R.id.selectSearch);
		search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				filter(s.toString());
			}
		});
		// Any editor action, such as Enter or the keyboard's action key, tries the typed text as a
		// number.
		search.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				useTypedNumber();
				return true;
			}
		});
		findViewById(R.id.selectUseNumber).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				useTypedNumber();
			}
		});

		// An empty query matches every contact, so the whole list shows at start.
		filter("");
	}

	private void filter(String text)
	{
		// Names are compared lowercased without spaces, and phones without spaces. For example "jo
		// hn" matches "John Smith" as "johnsmith", and "+44 20" matches "+44 2071".
		String query = text.toLowerCase().replace(" ", "");
		adapter.clear();
		for (ContactItem item : contacts)
		{
			String name = item.getName() == null ? "" : item.getName().toLowerCase().replace(" ", "");
			String phone = item.getPhone() == null ? "" : item.getPhone().replace(" ", "");
			if (name.contains(query) || phone.contains(query))
				adapter.add(item);
		}
	}

	private void useTypedNumber()
	{
		String typed = search.getText().toString().trim();
		// Accepts an optional leading "+" then digits, spaces, parentheses and hyphens, with at
		// least one digit. For example "+44 (20) 71-00" passes, while "abc" or "" returns without
		// a message.
		if (!typed.matches("\\+?[0-9 ()-]*[0-9][0-9 ()-]*"))
			return;
		// Keeps only digits and "+", so "+44 (20) 71-00" becomes "+44207100".
		String number = typed.replaceAll("[^0-9+]", "");
		currentItem = null;
		returnNumber(number);
	}

	private void returnNumber(String number)
	{
		// The caller receives RESULT_OK with the number under "phoneNumber".
		Intent data = new Intent();
		data.putExtra("phoneNumber", number);
		setResult(RESULT_OK, data);
		finish();
	}
}
