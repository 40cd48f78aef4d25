/*
 * Base of the services tab: it wires the service buttons once, shows either the button list or the
 * open service, and refreshes which buttons are visible and their skin colors. openService
 * replaces the content of serviceContainer with the top-up page for id 1, or the transfer page for
 * any other id. closeService removes that page and shows the list again. A pending serviceToStart
 * of 1 or 2 opens that service right after setup and is then reset, so it runs only once.
 */
package com.CyviTor.main.frag;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.CyviTor.main.R;
import com.CyviTor.main.frag.transferBalance.TransferBalanceFrag;
import com.CyviTor.main.model.ServicesSettings;
import com.CyviTor.main.utils.FNskin;

/**
 * Services tab: a button per active service ("1" international top-up, "2" transfer balance);
 * the chosen service opens inside this page, its back button returns to the list.
 */
public abstract class ServicesFragment extends BaseFrag {
	/** Service to open as soon as the page shows (from a "service_N" screen id); -1 for none. */
	public static int serviceToStart = -1;
	protected View view;
	private View servicesList, serviceContainer, serviceBack;
	private Button serviceTopup, serviceTransfer;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (servicesList == null) {
			servicesList = view.findViewById(R.id.services);
			serviceContainer = view.findViewById(R.id.serviceContainer);
			serviceTopup = view.findViewById(R.id.topupBtn);
			serviceTransfer = view.findViewById(R.id.transferBalanceBtn);
			serviceBack = view.findViewById(R.id.serviceBack);
			serviceTopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openService(1);
				}
			});
			serviceTransfer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openService(2);
				}
			});
			serviceBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeService();
				}
			});
		}
		// After the view is re-created, the list stays hidden if a service fragment is still
		// attached to the container.
		showList(getChildFragmentManager().findFragmentById(R.id.serviceContainer) == null);
		updateData();
		updateInterface();
		// Other values, such as the default -1, open nothing.
		if (serviceToStart == 1 || serviceToStart == 2)
			openService(serviceToStart);
		serviceToStart = -1;
	}

	public void openService(int id) {
		Fragment f = id == 1 ? new InternationalTopup() : new TransferBalanceFrag();
		getChildFragmentManager().beginTransaction().replace(R.id.serviceContainer, f).commit();
		showList(false);
	}

	public void closeService() {
		Fragment f = getChildFragmentManager().findFragmentById(R.id.serviceContainer);
		// A fragment is removed only if one is attached, but the list is shown either way.
		if (f != null)
			getChildFragmentManager().beginTransaction().remove(f).commit();
		showList(true);
	}

	private void showList(boolean show) {
		servicesList.setVisibility(show ? View.VISIBLE : View.GONE);
		serviceContainer.setVisibility(show ? View.GONE : View.VISIBLE);
		serviceBack.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/** Shows the buttons of the active services. */
	@Override
	public void updateData() {
		// A service button shows only when its settings' active value is exactly "1"; null or any
		// other value hides it.
		serviceTopup.setVisibility("1".equals(new ServicesSettings("1").getActive()) ? View.VISIBLE : View.GONE);
		serviceTransfer.setVisibility("1".equals(new ServicesSettings("2").getActive()) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void updateInterface() {
		applySkin();
		// SRC_IN fills the button background's shape with the skin color.
		serviceTopup.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
		serviceTransfer.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
		serviceTopup.setTextColor(FNskin.defaultTextColor);
		serviceTransfer.setTextColor(FNskin.defaultTextColor);
	}

	/** Template hook for the services' images. */
	protected void applySkin() {
	}
}
