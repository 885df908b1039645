/*
 * Draws one dot per entry in itemIds. The dot at selectedIndex uses circle_gray2 and every other
 * dot uses circle_gray1. setSelectedIndex refreshes the list, while setItemIds only swaps the
 * array, so the caller must trigger the refresh that shows the new count.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvirex.android.R;

public class IndicatorAdapter extends BaseAdapter {

    private Context context;

    private int[] itemIds;

    /**
     * Starts at 0, so the first dot is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;

    public IndicatorAdapter(Context context, int[] itemIds) {
        this.context = context;
        this.itemIds = itemIds;
    }

    @Override
    public boolean isEmpty() {
        // A null array and a zero-length array both count as empty, which is how getCount returns
        // 0 and getItem returns null for them.
        return itemIds == null || itemIds.length == 0;
    }

    public void setItemIds(int[] itemIds) {
        this.itemIds = itemIds;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return isEmpty() ? 0 : itemIds.length;
    }

    @Override
    public Object getItem(int position) {
        return isEmpty() ? null : itemIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and sets its dot background from selectedIndex; the
        // incoming convertView is replaced rather than reused.
        IndicatorViewHolder viewHolder = new IndicatorViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(R.layout.list_indicate_item, null);
        viewHolder.dotView = (ImageView) convertView.findViewById(R.id.imageview);
        viewHolder.dotView.setBackgroundResource(selectedIndex == position ? R.drawable.circle_gray2
                : R.drawable.circle_gray1);
        return convertView;
    }

    class IndicatorViewHolder {
        ImageView dotView;
    }
}
