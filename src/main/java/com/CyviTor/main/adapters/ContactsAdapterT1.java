/*
 * Inflates the contacts_row_t1 layout and binds each row by the same rules as the parent adapter:
 * name with an optional recent-call count, number, number-type and call-direction icons, photo
 * with a fallback, an info click that opens contact details, the recent call date and the country
 * flag. Its holder extends the parent holder and also looks up a separator view.
 */
package com.CyviTor.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.frag.ContactDetail;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.PhoneUtil;

import java.util.ArrayList;

/**
 * Contacts adapter using the alternative row layout
 */
public class ContactsAdapterT1 extends ContactsAdapter {

  public ContactsAdapterT1(Context context, int layoutId, ArrayList items, boolean isRecent) {
    super(context, layoutId, items, isRecent);
    // Set after the parent constructor and before any getView call, so every row this adapter
    // inflates uses the alternative layout.
    toInflate = R.layout.contacts_row_t1;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final View v;
    CompleteListViewHolderT1 holder = null;
    final ContactItem item = getItem(position);

    // Recycled rows are cast to the T1 holder, which works as long as the list only hands back
    // rows this adapter produced.
    if (convertView == null) {
      v = mLayoutInflater.inflate(toInflate, null);
      holder = new CompleteListViewHolderT1(v);
      v.setTag(holder);
    } else {
      v = convertView;
      holder = (CompleteListViewHolderT1) v.getTag();
    }
    String nameAndCount = getItem(position).getName();

    if (recentListcount != null) {

      // Same key format as the parent, so one count map works with either adapter.
      String countKey = item.getPhone() + item.getCallMode()
          + item.isIncome();
      nameAndCount = getItem(position).getName()
          + " (" + (recentListcount.get(countKey) == null ? "1" : recentListcount.get(countKey)) + ")";
    }
    holder.name.setText(nameAndCount);

    holder.phone.setText(getItem(position).getPhone());
    if (item.isMobile())
      holder.phoneType.setImageResource(R.drawable.number_type_mobi);
    else
      holder.phoneType.setImageResource(R.drawable.number_type_local);


    holder.callMode.setImageResource(getCallModeRes(item.getCallMode(), item.isIncome()));

    if (item.getImage() != null && !item.getImage().toString().isEmpty()) {

      try {
        holder.photo.setImageURI(getItem(position).getImage());

      } catch(Exception e) {
        Logger.e(this, "img error Contacts adapter");
        holder.photo.setImageResource(R.drawable.user_contact);
      }
    } else {
      holder.photo.setImageResource(R.drawable.user_contact);
    }

    if (isSms) {
      holder.info.setVisibility(View.GONE);
    }
    holder.info.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        ContactDetail detail = (ContactDetail)
            ((FNTabActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.contactInfo);
        detail.setSelectedContact(item);
        ((FNTabActivity) getContext()).showContactInfo(true);

      }
    });
    // The relative date text comes from the parent's getFormattedDate.
    if (item.getCallTime() != 0 && isRecent) {
        holder.date.setVisibility(View.VISIBLE);
      holder.callMode.setVisibility(View.VISIBLE);
        holder.date.setText(getFormattedDate(item.getCallTime()));
    } else
      holder.date.setVisibility(View.GONE);
    try {
      if (item.getCountryIso() != null) {
        holder.flag.setVisibility(View.VISIBLE);
        holder.flag.setImageResource(PhoneUtil
            .getFlag(item.getCountryIso()));
      } else
        holder.flag.setVisibility(View.GONE);
    } catch (Exception err) {
      Logger.e(this, err);
    }

    return v;

  }


  /**
   * Inherits the parent's view lookups and skin styling, then adds the separator found in the
   * alternative layout.
   */
  class CompleteListViewHolderT1 extends CompleteListViewHolder {
    TextView separator;

    public CompleteListViewHolderT1(View base) {
      super(base);
      separator = base.findViewById(R.id.separator);
    }
  }
}
