/*
 * Lists UserDevice entries, and each row shows one fixed drawable and a label made from the
 * device's id and display name. The device list is held by reference and swapped by setData, which
 * triggers a redraw. Rows reuse their views through a ViewHolder kept in the view's tag.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.UserDevice;

import java.util.List;
import java.util.Locale;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; it must be non-null, since getCount and getView read it
     * directly.
     */
    private List<UserDevice> devices = null;
    private Context context;

    final int iconRes = R.drawable.ic_list_nemo;
    /**
     * The %d requires an integral id; id 7 with display name "Office" gives "[7]Office".
     */
    private static final String DEVICE_LABEL_FORMAT = "[%d]%s";

    public DeviceListAdapter(Context context, List<UserDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setData(List<UserDevice> devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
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
            // Inflation happens only when the list view has no view to recycle; the holder then
            // lives in the view's tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.device_list_adapter, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserDevice device = devices.get(position);
        
        holder.iconView.setImageResource(iconRes);
        // Locale.US keeps the formatted id in ASCII digits whatever the device's locale is.
        holder.nameView.setText(String.format(Locale.US, DEVICE_LABEL_FORMAT, device.getId(), device.getDisplayName()));
        return convertView;
    }

    private final static class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
