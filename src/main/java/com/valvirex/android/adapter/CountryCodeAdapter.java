/*
 * Shows a country list in which each item is a map read under the keys "country" and "code",
 * rendered as two text views per row. The list is held by reference and replaced wholesale by
 * setData, which then asks the list view to redraw. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvirex.android.R;

import java.util.List;
import java.util.Map;

public class CountryCodeAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied, and it must be non-null before the list view asks for the
	 * count.
	 */
	private List<Map<String, Object> > items = null;
	private LayoutInflater inflater;


	public CountryCodeAdapter(Context context, List<Map<String, Object> > items) {
		this.inflater = LayoutInflater.from(context);
        this.items = items;
	
	}
	public void setData(List<Map<String, Object> > items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.country_code_adapter, null);
			holder.countryView = (TextView) convertView.findViewById(R.id.select_country);
			holder.codeView = (TextView) convertView.findViewById(R.id.select_code);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The "country" value is cast to String, so it must be a String. The "code" value is
		// joined by string concatenation, so code 44 shows "+44" whatever its type.
		holder.countryView.setText((String)items.get(position).get("country"));
		holder.codeView.setText("+"+items.get(position).get("code"));
		return convertView;
	}

	private final static class ViewHolder {
	    TextView countryView;
	    TextView codeView;
	}

}
