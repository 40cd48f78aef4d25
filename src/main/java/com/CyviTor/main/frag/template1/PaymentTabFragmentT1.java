/*
 * Payment tab variant that uses two spinners instead of pages: one lists the networks and the
 * other lists the ticket amounts of the chosen network. initNetworks fills the network spinner
 * from an InternationalPayment, publishes the list to PageFragment.networks, and records the
 * selected index and network id. Picking a network rebuilds the amount spinner through initSeeker.
 * Choices land in the inherited currentPage, networkId and currentTicket fields. Both spinners are
 * found in onViewCreated, so that method must run before either init method.
 */
package com.CyviTor.main.frag.template1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.CyviTor.main.R;
import com.CyviTor.main.frag.PageFragment;
import com.CyviTor.main.frag.PaymentTabFragment;
import com.CyviTor.main.model.InternationalPayment;

public class PaymentTabFragmentT1 extends PaymentTabFragment {

	private Spinner networkSpinner, amountspinner;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.payment_tab_frag_t1, container, false);
		}
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		networkSpinner = view.findViewById(R.id.selectNetworkSpinner);
		amountspinner = view.findViewById(R.id.selectAmountSpinner);
	}

	protected void initNetworks(final InternationalPayment internationalPayment) {
		networksContainer.setVisibility(View.VISIBLE);
		// The list is also stored in the static PageFragment.networks field, where other code can
		// read it.
		PageFragment.networks = internationalPayment.getNetworks();		
		ArrayAdapter<InternationalPayment.Network> adapter = new ArrayAdapter<InternationalPayment.Network>(getActivity(),
				android.R.layout.simple_spinner_item, PageFragment.networks);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		networkSpinner.setAdapter(adapter);
		
		// Starts from the network marked as selected, and stores its id at once so networkId is
		// set before any selection event arrives.
		currentPage = internationalPayment.getSelectedNetworkNum();
		networkId = internationalPayment.getNetworks().get(currentPage).getId();
		networkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The index, the amount spinner and networkId are updated together for the chosen
				// network.
				currentPage = position;
				initSeeker(internationalPayment.getNetworks().get(currentPage));
				networkId = internationalPayment.getNetworks().get(currentPage).getId();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// The two-argument setSelection sets the start position without animation.
		networkSpinner.setSelection(currentPage, false);
	}
	
	protected void initSeeker(final InternationalPayment.Network network) {
	  	ArrayAdapter<InternationalPayment.Network.Ticket> adapter = new ArrayAdapter<InternationalPayment.Network.Ticket>(getActivity(),
				android.R.layout.simple_spinner_item, network.getTickets());		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		amountspinner.setAdapter(adapter);

		amountspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// currentTicket follows the item picked in the amount spinner.
				currentTicket = network.getTickets().get(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Starts at the network's selected ticket; unlike the network spinner, this uses the
		// one-argument setSelection.
		amountspinner.setSelection(network.getSelectedTicketNum());
	}
	
	
}
