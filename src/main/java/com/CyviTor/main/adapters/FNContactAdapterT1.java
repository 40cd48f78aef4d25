/*
 * Same fade-in and search-highlight contact rows as its parent, but with the template 1 row
 * layout.
 */
package com.CyviTor.main.adapters;

import android.content.Context;

import com.CyviTor.main.R;

import java.util.ArrayList;

/**
 * FNContactAdapter with the template 1 row layout.
 */
public class FNContactAdapterT1 extends FNContactAdapter {

	public FNContactAdapterT1(Context context, ArrayList items, boolean isRecent) {
		super(context, items, isRecent);
		toInflate = R.layout.contacts_row_t1;
	}
}
