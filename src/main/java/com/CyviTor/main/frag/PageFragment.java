package com.CyviTor.main.frag;

import com.CyviTor.main.model.InternationalPayment;

import java.util.List;

/**
 * Holds the networks of the last checked international top-up destination.
 */
public class PageFragment {
	public static List<InternationalPayment.Network> networks;
}
