/*
 * Recent-calls screen variant with a dialpad that slides in. updateRecent reloads the recent set
 * from DBController, sorts it and installs a ContactsAdapterT1 with the recent count; if that
 * fails, recentList is reset to an empty list. showDialpad animates the dialpad container, swaps
 * the toggle icon, and disables the call button while fewer than six characters are entered.
 * Hiding the dialpad re-enables calling and hides the header when no number was typed. The dial
 * grid's adapter is refreshed after the view is created and after each slide-up so that its keys
 * redraw.
 */
package com.CyviTor.main.frag.template1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.adapters.ContactsAdapterT1;
import com.CyviTor.main.adapters.FNDialAdapter;
import com.CyviTor.main.frag.RecentFragment;
import com.CyviTor.main.utils.DBController;

import java.util.ArrayList;
import java.util.Collections;

public class RecentFragmentT1 extends RecentFragment {

	/**
	 * Holds the most recent instance; unlike the cached fragments, newInstance replaces it on
	 * every call.
	 */
	private static RecentFragmentT1 thiz = null;

	public static RecentFragmentT1 newInstance() {
		thiz = new RecentFragmentT1();
		return thiz;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((FNTabActivity) getActivity()).recentFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			this.view = inflater.inflate(R.layout.fragment_recent_t1, container, false);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Touching the number field opens the dialpad, once per touch. Returning false lets the
		// field still handle the touch.
		vTxtNum.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					showDialpad(true);
				return false;
			}
		});
		// If the grid has no FNDialAdapter yet, the exception is swallowed and the refresh is
		// skipped.
		try {
			((FNDialAdapter) vDialGrid.getAdapter()).notifyDataSetChanged();
			vDialGrid.invalidate();
		} catch (Exception e) {
		}
	}

	@Override
	public void updateRecent() {
		try {
			// The set is copied into a list so it can be sorted by the items' natural ordering.
			recentList = new ArrayList<>(DBController.getInstance().getRecentSet());
			// The count is read separately and passed to the adapter alongside the list.
			recentListCount = DBController.getInstance().getRecentCount();
			Collections.sort(recentList);
			contactsAdapter = new ContactsAdapterT1(getActivity(), R.layout.contacts_row, recentList, true);
			contactsAdapter.setRecentListcount(recentListCount);
			lvContacts.setAdapter(contactsAdapter);

		} catch (Exception e) {
			Logger.e(this, e);
			recentList = new ArrayList<>();
		}
	}

	@Override
	public void showDialpad(boolean show) {
		// Both animations are loaded on every call, even though only one of them is used.
		Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
		Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down_full);
		isDialpadshown = show;
		if (show) {
			dialpadBtn.setImageResource(R.drawable.close_dialpad);
			// For example, "12345" (five characters) keeps Call disabled, and a null text also
			// counts as too short.
			if (vTxtNum.getText() == null || vTxtNum.getText().toString().length() < 6) {
				vBtnCall.setEnabled(false);
			}
			slideUp.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					((FNDialAdapter) vDialGrid.getAdapter()).notifyDataSetChanged();
					vDialGrid.invalidate();
				}
			});
			dialpadContainer.startAnimation(slideUp);
			dialpadContainer.setVisibility(View.VISIBLE);
			if (vHeader.getVisibility() == View.GONE){
				showHeader(true);
			}
		} else {
			ratesloader.setVisibility(View.INVISIBLE);
			// Hiding the dialpad always re-enables Call, whatever length the typed number has.
			vBtnCall.setEnabled(true);
			dialpadBtn.setImageResource(R.drawable.open_dialpad);
			dialpadContainer.startAnimation(slideDown);
			dialpadContainer.setVisibility(View.GONE);
			// The header is hidden only when nothing was typed, so a partly entered number stays
			// visible.
			if (vTxtNum.getText().toString().isEmpty()){
				showHeader(false);
			}
		}
	}

}
