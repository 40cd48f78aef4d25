/*
 * Supplies the dialpad grid with the twelve labels in KEYS. It reuses a recycled key view when one
 * is given and otherwise inflates dial_key. Each item's id is its position.
 */
package com.CyviTor.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CyviTor.main.R;

/**
 * The twelve dialpad keys: positions 0-8 are 1-9, then *, 0 and #.
 */
public class FNDialAdapter extends BaseAdapter {
	/**
	 * Position 10 is "0"; RecentFragment's long-press check for "+" relies on this order.
	 */
	public static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
	private final Context context;

	public FNDialAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return KEYS.length;
	}

	@Override
	public Object getItem(int position) {
		return KEYS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view is a dial_key TextView, since that is the only layout
		// this adapter inflates.
		TextView key = (TextView) convertView;
		if (key == null)
			key = (TextView) LayoutInflater.from(context).inflate(R.layout.dial_key, parent, false);
		key.setText(KEYS[position]);
		return key;
	}
}
