package com.CyviTor.main.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.CyviTor.main.R;
import com.CyviTor.main.model.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contacts tab adapter: rows fade in the first time their contact is shown, and the part of the
 * name that matches the search text is shown in bold.
 */
public class FNContactAdapter extends ContactsAdapter {
	/** Contacts whose row has been shown already (no fade-in again). */
	public HashMap<ContactItem, Boolean> shown = new HashMap<ContactItem, Boolean>();
	/** The search text the list is filtered with. */
	public String toFilter = "";

	public FNContactAdapter(Context context, ArrayList items, boolean isRecent) {
		super(context, R.layout.contacts_row, items, isRecent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ContactItem item = getItem(position);
		if (shown.put(item, true) == null)
			v.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));

		CompleteListViewHolder holder = (CompleteListViewHolder) v.getTag();
		String name = holder.name.getText().toString();
		int start = toFilter == null || toFilter.isEmpty() ? -1 : name.toLowerCase().indexOf(toFilter.toLowerCase());
		if (start >= 0) {
			SpannableString s = new SpannableString(name);
			s.setSpan(new StyleSpan(Typeface.BOLD), start, start + toFilter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.name.setText(s);
		}
		return v;
	}
}
