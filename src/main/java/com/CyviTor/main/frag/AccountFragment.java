package com.CyviTor.main.frag;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Account helpers shared with the account tab.
 */
public class AccountFragment {
	/** Screen id ("account..." push screen) the account tab was opened for. */
	public static String serviceToStart;

	/**
	 * Formats an account number in international form, e.g. "447911123456" gives
	 * "+44 7911 123456". An email login, or anything that does not parse, is returned as it is.
	 */
	public static String getFormatedPhone(String phone) {
		if (phone == null || phone.contains("@"))
			return phone;
		try {
			PhoneNumberUtil util = PhoneNumberUtil.getInstance();
			return util.format(util.parse(phone.startsWith("+") ? phone : "+" + phone, null),
					PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		} catch (Exception e) {
			return phone;
		}
	}
}
