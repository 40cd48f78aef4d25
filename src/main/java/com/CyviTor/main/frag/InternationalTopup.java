/*
 * Hosts the top-up payment form. On view creation it registers itself with the tab activity and
 * adds a PaymentTabFragmentT1 to topupContainer unless one is already there, so a re-created view
 * does not stack a second form.
 */
package com.CyviTor.main.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.frag.template1.PaymentTabFragmentT1;

/**
 * International top-up service page; it hosts the payment tab (tab 0). currentTab is -1 once the
 * user left the tab screen.
 */
public class InternationalTopup extends BaseFrag {
	public int currentTab = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.international_topup, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FNTabActivity.getInstance().internationalTopUp = this;
		if (getChildFragmentManager().findFragmentById(R.id.topupContainer) == null)
			getChildFragmentManager().beginTransaction().add(R.id.topupContainer, new PaymentTabFragmentT1()).commit();
		// Set to 0, the payment tab, each time the page's view is created.
		currentTab = 0;
	}
}
