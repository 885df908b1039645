/*
 * Backs an auto-complete dropdown of enterprise contacts. getView fills a recycled row with each
 * contact's wrapped name. The filter narrows the list to names that start with the typed text.
 * Filtering copies the first list it sees into allContacts, searches that copy and stores the
 * lowercased text in keyword. publishResults then swaps the matches into contacts and tells the
 * list to redraw. getView reads keyword to colour the matched prefix, so what a row shows depends
 * on the last non-empty filter run.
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
import com.valvirex.android.data.EnterpriseContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EnterpriseContactAdapter2 extends BaseAdapter implements Filterable {
    private Context context;
    private List<EnterpriseContact> contacts;

    public EnterpriseContactAdapter2(Context context, List<EnterpriseContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes the current contacts list, which after filtering holds only the
        // matches, not the full list.
        final EnterpriseContact contact = contacts.get(position);
        EnterpriseContactViewHolder holder = null;
        View view;
        // A null convertView means no row can be reused, so a new row is inflated and its two text
        // views are kept in a holder tag. Recycled rows reuse that tag and skip the findViewById
        // lookups.
        if (convertView == null) {
            holder = new EnterpriseContactViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.search_enterprise_contact_auto_complete_adapter, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
            view.setTag(holder);
        } else {
            holder = (EnterpriseContactViewHolder) convertView.getTag();
            view = convertView;
        }
        // Both text views show the wrapped name. The second view gets the highlighted version
        // below.
        holder.nameView.setText(contact.getWrappedName());
        // The name's first keyword.length() characters are coloured, followed by the rest of
        // the name. Filtered names start with the keyword (ignoring case), so keyword "li" and
        // name "Lisa" show a coloured "Li" plus "sa".
        final String shownKeyword = keyword;
        final String name = contact.getWrappedName();
        // With no keyword, a null name, or a name shorter than the keyword, the plain name is
        // shown, so the substring calls never go past the end of the name.
        if (shownKeyword != null && shownKeyword.length() > 0 && name != null
                && name.length() >= shownKeyword.length()) {
            holder.phoneView.setText(Html.fromHtml("<font color= '#ff8466' type='bold'>" + name.substring(0, shownKeyword.length()) + "</font>" + name.substring(shownKeyword.length(), name.length())));
        } else {
            holder.phoneView.setText(contact.getWrappedName());
        }
        return view;
    }


    /**
     * Replaces the shown list directly. allContacts is not updated, so once a filter has run,
     * later filters still search the first snapshot.
     */
    public void setContacts(List<EnterpriseContact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // contacts becomes null after a filter run with empty text, and this check makes the
        // dropdown show no rows in that case.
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

    public EnterpriseContact getContact(int position) {
        return contacts.get(position);
    }

    static final class EnterpriseContactViewHolder {
        TextView nameView;
        TextView phoneView;
    }

    /**
     * The filter is created lazily and reused. allContacts is the unfiltered snapshot. keyword is
     * the lowercased text of the last non-empty constraint.
     */
    private EnterpriseContactFilter filter;
    private ArrayList<EnterpriseContact> allContacts;
    private String keyword;

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new EnterpriseContactFilter();
        }
        return filter;
    }

    private class EnterpriseContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // The snapshot is taken only once, from whatever contacts holds at the first filter
            // call.
            if (allContacts == null) {
                allContacts = new ArrayList<>(contacts);
            }
            // For empty or null text, values stays null and count stays 0, and keyword keeps its
            // previous value.
            if (constraint != null && constraint.length() > 0) {
                keyword = constraint.toString().toLowerCase(Locale.US);
                ArrayList<EnterpriseContact> list = allContacts;
                int size = list.size();
                ArrayList<EnterpriseContact> newValues = new ArrayList<EnterpriseContact>(
                        size);
                for (int i = 0; i < size; i++) {
                    EnterpriseContact contact = list.get(i);
                    // Names are lowercased with Locale.US to match the lowercased keyword. For
                    // example, keyword "li" matches "Lisa" but not "Eli". Null contacts and null
                    // names are skipped.
                    if (contact != null && contact.getWrappedName() != null
                            && contact.getWrappedName().toLowerCase(Locale.US).startsWith(keyword)) {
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
            // Always replaces contacts, with null when the constraint was empty.
            contacts = (List<EnterpriseContact>) results.values;
            // When there are matches the rows redraw; when there are none the data set is marked
            // invalid instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * A callback that reports whether a search found any contact.
     */
    public interface EnterpriseContactSearchCallback {
        void onResult(boolean hasContact);
    }
}
