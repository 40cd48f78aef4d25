package com.CyviTor.main.frag;

import com.CyviTor.main.model.ContactItem;

import java.util.ArrayList;

/**
 * Holds the contacts a payment can be sent to (filled by TransferBalanceFrag, read by
 * SelectUserForPayment).
 */
public class HelperFrag {
	public static ArrayList<ContactItem> filteredList;
}
