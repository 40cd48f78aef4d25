/*
 * Binds ContactItem objects to list rows that show the name, number, photo, call-direction icon,
 * country flag and, for recent-call lists, a relative call time. The constructor copies the
 * supplied items into original. The Filter from getFilter searches that copy and replaces the
 * adapter's visible contents with the matches. getView reuses rows through a view holder stored in
 * each row's tag. Tapping a row's info view hands the contact to the ContactDetail fragment of the
 * hosting FNTabActivity. An optional count map set through setRecentListcount adds a grouped call
 * count to each name.
 */
package com.CyviTor.main.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyviTor.main.Const;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.frag.ContactDetail;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Adapter to map a contact to a contact list item
 */
public class ContactsAdapter extends ArrayAdapter<ContactItem> implements Filterable {
  protected LayoutInflater mLayoutInflater = null;
  private final SimpleDateFormat timeFormat;
  private final SimpleDateFormat dateFormat;
  /**
   * When true, rows with a nonzero call time show the formatted call date.
   */
  protected final boolean isRecent;
  /**
   * Call counts keyed by phone, call mode and income flag joined together; null means names are
   * shown without a count.
   */
  protected HashMap<String, Integer> recentListcount;
  /**
   * Unfiltered copy of the items that every filter pass searches, so items dropped from the
   * visible list by an earlier filter can come back.
   */
  private ArrayList<ContactItem> original;
  private Context mContext;
  /**
   * When set, getView hides each row's info view.
   */
  public boolean isSms = false;
  /**
   * Layout resource for new rows; subclasses replace it in their constructor, before any row is
   * inflated.
   */
  protected int toInflate = R.layout.contacts_row;

  public ContactsAdapter(Context context, int layoutId, ArrayList items, boolean isRecent) {
    super(context, layoutId, items);
    this.isRecent = isRecent;
    mContext = context;

    original = new ArrayList<ContactItem>();
    try {
      // A null items list makes addAll throw, which leaves the copy empty instead of failing
      // construction.
      original.addAll(items);
    } catch (Exception e) {
      // items may be null; keep the copy empty
    }

    mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    timeFormat = new SimpleDateFormat("HH:mm");
    dateFormat = new SimpleDateFormat("yyyy MM dd");
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final View v;
    CompleteListViewHolder holder = null;
    final ContactItem item = getItem(position);

    // New rows get a holder built once and kept in the tag; recycled rows reuse it, so view
    // lookups and skin styling run only on first inflation.
    if (convertView == null) {
      v = mLayoutInflater.inflate(toInflate, null);
      holder = new CompleteListViewHolder(v);
      v.setTag(holder);
    } else {
      v = convertView;
      holder = (CompleteListViewHolder) v.getTag();
    }
    String nameAndCount = getItem(position).getName();

    if (recentListcount != null) {

      // Key is phone, call mode and income flag in sequence, e.g. phone "100", mode 2 and incoming
      // true give "1002true"; it must match the keys of the map passed to setRecentListcount.
      String countKey = item.getPhone() + item.getCallMode()
          + item.isIncome();
      // A contact missing from the map is shown with a count of 1, e.g. "Ann (1)".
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

    // Only a non-empty image URI is loaded; a failure while loading falls back to the default
    // contact picture.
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
    // The handler expects the adapter's context to be an FNTabActivity hosting a ContactDetail
    // fragment with id contactInfo; it passes this row's item, then opens the detail view.
    holder.info.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        ContactDetail detail = (ContactDetail)
            ((FNTabActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.contactInfo);
        detail.setSelectedContact(item);
        ((FNTabActivity) getContext()).showContactInfo(true);

      }
    });
    // A call time of 0 counts as absent and hides the date.
    if (item.getCallTime() != 0 && isRecent) {
        holder.date.setVisibility(View.VISIBLE);
      holder.callMode.setVisibility(View.VISIBLE);
        holder.date.setText(getFormattedDate(item.getCallTime()));
    } else
      holder.date.setVisibility(View.GONE);
    // Exceptions from the flag lookup are logged, leaving the flag view as it was last set.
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


  public void setRecentListcount(
      HashMap<String, Integer> recentListcount) {
    this.recentListcount = recentListcount;
  }

  @Override
  public Filter getFilter() {

    // A new filter is built on each call; performFiltering collects matches from original, and
    // publishResults clears the visible list and refills it with them while original stays
    // unchanged.
    Filter filter = new Filter() {

      @Override
      protected void publishResults(CharSequence constraint,
                                    Filter.FilterResults results) {

        clear();
        addAll((ArrayList<ContactItem>) results.values);

        notifyDataSetChanged();

      }

      @Override
      protected Filter.FilterResults performFiltering(
          CharSequence constraint) {
        FilterResults results = new FilterResults();

        ArrayList<ContactItem> filteredList = new ArrayList<ContactItem>();

        // An empty constraint restores the whole copy.
        if (constraint.length() == 0) {
          filteredList.addAll(original);
        } else {
          // match on name or on the number without spaces
          constraint = constraint.toString().toLowerCase();
          for (int i = 0; i < original.size(); i++) {

            String name = original.get(i).getName();
            // Spaces are stripped from stored numbers so typed digits match grouped numbers, e.g.
            // stored "12 34" matches the query "234".
            String number = original.get(i).getPhone()
                .replace(" ", "");

            // Matching is a case-insensitive substring test on the name or the stripped number.
            if (name.toLowerCase().contains(
                constraint.toString())
                || number.toLowerCase().contains(
                constraint.toString())) {

              filteredList.add(original.get(i));

            }
          }
        }
        results.count = filteredList.size();
        results.values = filteredList;
        Logger.e("VALUES", results.values.toString());

        return results;

      }

    };

    return filter;

  }

  /**
   * Builds a label relative to now: minutes under an hour, whole hours under 12 hours, a today
   * label for older calls on the same day, a yesterday label, and otherwise a month-and-day date.
   */
  public String getFormattedDate(long callTimeMillis) {

    Calendar callTime = Calendar.getInstance();
    callTime.setTimeInMillis(callTimeMillis);

    Calendar now = Calendar.getInstance();

    boolean sameYear = now.get(Calendar.YEAR) == callTime.get(Calendar.YEAR);

    if (sameYear && now.get(Calendar.DAY_OF_YEAR) == callTime.get(Calendar.DAY_OF_YEAR)) {

      //if less than 1h
      if (now.getTimeInMillis() - callTime.getTimeInMillis() < 1 * 60 * 60 * 1000) {
        // E.g. a call 25 minutes and 40 seconds ago gives 25.
        int minutesAgo = (int) ((now.getTimeInMillis() - callTime.getTimeInMillis()) / 60000 % 60);
        return minutesAgo + " " + getContext().getString(R.string.minAgo);

        // if less than 12h
      } else if (now.getTimeInMillis() - callTime.getTimeInMillis() < 12 * 60 * 60 * 1000) {
        // Integer division truncates, so 3 hours 50 minutes gives 3.
        int hoursAgo = (int) ((now.getTimeInMillis() - callTime.getTimeInMillis()) / (1000 * 60 * 60));
        return hoursAgo + " " + getContext().getString(R.string.hoursAgo);

        // if 12h or more
      } else {
        return getContext().getString(R.string.today);
      }
    } else if (sameYear && now.get(Calendar.DAY_OF_YEAR) - callTime.get(Calendar.DAY_OF_YEAR) == 1) {
      return getContext().getString(R.string.yesterday);
    } else if (now.get(Calendar.YEAR) == callTime.get(Calendar.YEAR)) {
      return DateFormat.format("MMM dd", callTime).toString();
    } else {
      return DateFormat.format("MMM dd", callTime).toString();
    }

  }

  /**
   * Caches a row's child views and applies the FNskin text sizes, colors and decorations once, at
   * construction.
   */
  class CompleteListViewHolder {
    View info;
    public TextView name;
    public TextView phone;
    public ImageView photo;
    protected final ImageView flag;
    public ImageView callMode;
    public ImageView phoneType;
    public TextView time;
    public TextView date;
    private final View isOnline;



    public CompleteListViewHolder(View base) {
      name = base.findViewById(R.id.contactName);
      phone = base.findViewById(R.id.contactPhone);
      photo = base.findViewById(R.id.localCallImg);
      flag = base.findViewById(R.id.contactCountryFlag);
      callMode = base.findViewById(R.id.callMode);
      phoneType = base.findViewById(R.id.phoneType);
      name.setTextSize(FNskin.listMainTxtSize);
      phone.setTextSize(FNskin.listSubTxtSize);
      name.setTextColor(FNskin.listMainTxtColor);
      phone.setTextColor(FNskin.listSubTxtColor);
      isOnline = base.findViewById(R.id.isOnline);
      info = base.findViewById(R.id.contactInfo);
      time = base.findViewById(R.id.contactTime);
      date = base.findViewById(R.id.contactDate);

      FNskin.setTextDecoration(name, FNskin.listTxtDecoration);
      FNskin.setTextDecoration(phone, FNskin.listSubDecoration);

    } 

  }

  /**
   * Outgoing calls always get out_call whatever the mode; for incoming calls, accepted and
   * rejected both get in_call, missed gets miss_call, and any other mode gets answer_call.
   */
  protected int getCallModeRes(final int callMode, boolean isIncome) {

      if (isIncome) {
          switch (callMode) {
          case Const.WIFI_CALL_MODE_ACCEPTED:
              return R.drawable.in_call;
          case Const.WIFI_CALL_MODE_MISSED:
              return R.drawable.miss_call;
          case Const.WIFI_CALL_MODE_REJECTED:
              return R.drawable.in_call;
          default:
              return R.drawable.answer_call;
          }
      } else {
          return R.drawable.out_call;
      }
  }

}
