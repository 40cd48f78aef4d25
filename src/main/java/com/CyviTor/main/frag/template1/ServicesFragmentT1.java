/*
 * Services screen variant that hands out one shared instance, registers itself with the tab
 * activity each time its view is created, and inflates its layout only once. applySkin asks
 * FNImageLoader to load the voucher and top-up logo images, passing null as the second argument.
 */
package com.CyviTor.main.frag.template1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.frag.ServicesFragment;
import com.CyviTor.main.utils.FNImageLoader;

public class ServicesFragmentT1 extends ServicesFragment {

	/**
	 * Shared instance; once it is set, newInstance returns it on every call.
	 */
	private static ServicesFragmentT1 fragment;

	public static ServicesFragmentT1 newInstance() {
		if (fragment == null) {
			fragment = new ServicesFragmentT1();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registration happens on every onCreateView, before the cached view is checked.
		FNTabActivity.getInstance().servicesFragment = this;
		if (view == null) {
			view = inflater.inflate(R.layout.services_fragment_t1, container, false);
		}

		return view;
	}
	
	protected void applySkin() {
		FNImageLoader.getInstance().loadImage("services voucher-logo-image", null);
		FNImageLoader.getInstance().loadImage("services topup-logo-image", null);
	}

}
