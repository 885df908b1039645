/*
 * Backs an auto-complete dropdown for typed phone numbers. The filter keeps contacts whose phone
 * starts with the typed text, searching a snapshot of the first list it was given. publishResults
 * swaps in the matches and records the lowercased text in keyword. getView then shows each
 * contact's name and phone, with the matched leading digits coloured. Rows are recycled through a
 * holder tag.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.po.UserPhoneContactModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * autoCompleteTextView phone数字时候的提示适配器
 */
public class UserPhoneContactAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<UserPhoneContactModel> contacts;

    public UserPhoneContactAdapter(Context context, List<UserPhoneContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserPhoneContactModel contact = contacts.get(position);
        UserPhoneContactViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new UserPhoneContactViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.auto_complete_phone_contact_adapter, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
            view.setTag(holder);
        } else {
            holder = (UserPhoneContactViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.nameView.setText(contact.getName());
        // The keyword is drawn coloured, then the phone from the keyword's length onward. Filtered
        // phones start with the keyword, so keyword "138" and phone "13812345678" show a coloured
        // "138" followed by "12345678".
        if (keyword != null && keyword.length() > 0) {
            holder.phoneView.setText(Html.fromHtml("<font color= '#ff8466' type='bold'>" + keyword + "</font>" +
                    contact.getPhone().substring(keyword.length(), contact.getPhone().length())));
        } else {
            holder.phoneView.setText(contact.getPhone());
        }
        return view;
    }


    public void setContacts(List<UserPhoneContactModel> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // contacts is null after a filter run with empty text, and this makes the dropdown show no
        // rows in that case.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public UserPhoneContactModel getContact(int position) {
        return contacts.get(position);
    }

    static final class UserPhoneContactViewHolder {
        TextView nameView;
        TextView phoneView;
    }

    /**
     * The filter is created lazily and reused. allContacts is the unfiltered snapshot. keyword is
     * set only in publishResults, from the constraint that was published.
     */
    private UserPhoneContactFilter filter;
    private ArrayList<UserPhoneContactModel> allContacts;
    private String keyword;

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new UserPhoneContactFilter();
        }
        return filter;
    }

    private class UserPhoneContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // The snapshot is taken only on the first filter call. Later setContacts calls do not
            // change what is searched.
            if (allContacts == null) {
                allContacts = new ArrayList<UserPhoneContactModel>(contacts);
            }
            if (constraint != null && constraint.length() > 0) {
                // This local keyword shadows the field; the field is written in publishResults
                // instead.
                String keyword = constraint.toString().toLowerCase(Locale.US);
                ArrayList<UserPhoneContactModel> list = allContacts;
                int size = list.size();
                ArrayList<UserPhoneContactModel> newValues = new ArrayList<UserPhoneContactModel>(
                        size);
                for (int i = 0; i < size; i++) {
                    UserPhoneContactModel contact = list.get(i);
                    // A plain startsWith on the raw phone, so "13" matches "1380000" but not
                    // "+8613". Null contacts and null phones are skipped.
                    if (contact != null && contact.getPhone() != null && contact.getPhone().startsWith(keyword)) {
                        newValues.add(contact);
                    }
                }
                filterResults.values = newValues;
                filterResults.count = newValues.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // For empty text, results.values is null, so contacts becomes null and keyword is
            // cleared. getView then shows no rows.
            contacts = (List<UserPhoneContactModel>) results.values;
            keyword = constraint != null && constraint.length() > 0
                    ? constraint.toString().toLowerCase(Locale.US) : null;
            // When there are matches the rows redraw; when there are none the data set is marked
            // invalid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * A callback that reports whether a phone search found any contact.
     */
    public interface UserPhoneContactSearchCallback{
        void onResult(boolean hasContact);
    }
}
