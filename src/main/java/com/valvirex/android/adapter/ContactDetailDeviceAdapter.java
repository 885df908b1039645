/*
 * Shows one row per device, with the seen prompt, the device name and a slide switch, and keeps
 * each model's checked flag in step with its switch. getView points each row's switch at the model
 * it is bound to, and getCheckedDeviceIds gathers the checked device ids for the caller. When a
 * switch change leaves no device checked, a toast tells the user.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.model.ContactDetailDeviceModel;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.SlipButton;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailDeviceAdapter extends BaseAdapter {
    private Context context;

    public ImageLoader imageLoader;

    /**
     * Held by reference without copying, so switch changes write straight into the caller's
     * models.
     */
    private List<ContactDetailDeviceModel> devices = null;

    private String seenPrompt = null;

    public ContactDetailDeviceAdapter(Context context,
                                   List<ContactDetailDeviceModel> devices){
        this.context = context;
        this.devices = devices;
        this.imageLoader = ImageLoader.getInstance();
        this.seenPrompt = context.getString(R.string.prompt_nemo_seen);
    }

    /**
     * Replaces the list and redraws right away.
     */
    public void setDevices(List<ContactDetailDeviceModel> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return devices.size();
    }

    /**
     * Returns the ids of checked devices in list order; a null list or no checked devices gives an
     * empty array.
     */
    public long[] getCheckedDeviceIds() {
        List<Long> deviceIdList = new ArrayList<>();
        if(devices != null) {
            for(ContactDetailDeviceModel deviceModel : devices) {
                if(deviceModel.isChecked()) {
                    deviceIdList.add(deviceModel.getDevice().getId());
                }
            }
        }

        long[] result = new long[deviceIdList.size()];
        for(int i=0; i<deviceIdList.size(); ++i) {
            result[i] = deviceIdList.get(i);
        }

        return result;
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.contact_detail_nemo_list_adapter, null);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.nemo_check_text);
            viewHolder.checkButton = (SlipButton) convertView
                    .findViewById(R.id.nemo_check_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContactDetailDeviceModel model = devices.get(position);

        // Recycled rows reuse the switch, so its listener is replaced on every bind to write into
        // the model now shown.
        viewHolder.checkButton
                .setOnChangedListener(new SlipButton.OnChangedListener() {
                    public void onChanged(boolean CheckState) {
                        model.setChecked(CheckState);
                        if(getCheckedDeviceIds().length == 0) {
                            AlertUtil.toastText(R.string.invit_with_no_nemo);
                        }
                    }
                });

        viewHolder.checkButton.setChecked(model.isChecked());

        String nemoName = model.getDevice().getDisplayName();
        // The prompt and the name are joined directly, with no separator added.
        viewHolder.nameText.setText(seenPrompt+nemoName);

        return convertView;
    }

    private static final class ViewHolder {
        TextView nameText;
        SlipButton checkButton;
    }
}
