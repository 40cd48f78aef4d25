/*
 * Holds one phone-book contact or call-log entry. setPhone is the only setter for the phone and
 * derives rawPhone and countryIso from it, so the three stay consistent. The copy constructor
 * copies every field, sharing the same string and Uri references. Natural order sorts by callTime,
 * newest first.
 */
package com.CyviTor.main.model;

import android.net.Uri;

import com.CyviTor.main.utils.PhoneUtil;

/**
 * A phone-book contact or a recent call entry. Sorted newest call first.
 */
public class ContactItem implements Comparable<ContactItem> {
    private String name;
    private String phone;
    private String rawPhone;
    private String countryIso;
    private boolean isMobile;
    /**
     * Defaults to Uri.EMPTY, and setImage turns null into Uri.EMPTY, so getImage never returns
     * null.
     */
    private Uri image = Uri.EMPTY;
    private int callMode;
    private boolean isIncome;
    private long callTime;
    private String DSD;

    public ContactItem() {
    }

    public ContactItem(ContactItem c) {
        name = c.name;
        phone = c.phone;
        rawPhone = c.rawPhone;
        countryIso = c.countryIso;
        isMobile = c.isMobile;
        image = c.image;
        callMode = c.callMode;
        isIncome = c.isIncome;
        callTime = c.callTime;
        DSD = c.DSD;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }

    /** Also derives rawPhone (international digits, no "+") and countryIso (lowercase, null if unknown). */
    public void setPhone(String phone) {
        this.phone = phone;
        rawPhone = PhoneUtil.toRaw(phone);
        // The country comes from the derived raw digits, not from the text as typed.
        countryIso = PhoneUtil.isoOf(rawPhone);
    }

    public String getRawPhone() { return rawPhone; }
    public String getCountryIso() { return countryIso; }

    public boolean isMobile() { return isMobile; }
    public void setMobile(boolean mobile) { isMobile = mobile; }

    public Uri getImage() { return image; }
    public void setImage(Uri image) { this.image = image == null ? Uri.EMPTY : image; }

    public int getCallMode() { return callMode; }
    public void setCallMode(int callMode) { this.callMode = callMode; }

    public boolean isIncome() { return isIncome; }
    public void setIncome(boolean income) { isIncome = income; }

    public long getCallTime() { return callTime; }
    public void setCallTime(long callTime) { this.callTime = callTime; }

    public String getDSD() { return DSD; }
    public void setDSD(String DSD) { this.DSD = DSD; }

    @Override
    public int compareTo(ContactItem o) {
        // Arguments are reversed for descending order; for example, times 200 and 100 put 200
        // first. Long.compare avoids the overflow a subtraction could cause.
        return Long.compare(o.callTime, callTime);
    }

    @Override
    public String toString() {
        // A null name or phone prints as "null".
        return name + " " + phone;
    }
}
