/*
 * Shows one row per circle, with the seen prompt, the circle's device name and a slide switch, and
 * keeps each model's checked flag in step with its switch. getView points each row's switch at the
 * model it is bound to, and getCheckedNemoIds and getUncheckedNemoIds split the circles' device
 * ids by that flag. containsUser answers whether a user id belongs to any circle. When a switch
 * change leaves nothing checked, a toast tells the user.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.model.ContactDetailNemoCircleModel;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.SlipButton;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailNemoCircleAdapter extends BaseAdapter {

    private Context context;
    private Button button;

    public ImageLoader imageLoader;

    /**
     * Held by reference without copying, so switch changes write straight into the caller's
     * models.
     */
    private List<ContactDetailNemoCircleModel> circles = null;

    private String seenPrompt = null;

    public ContactDetailNemoCircleAdapter(Context context,
            List<ContactDetailNemoCircleModel> circles){
        this.context = context;
        this.circles = circles;
        this.imageLoader = ImageLoader.getInstance();
        this.seenPrompt = context.getString(R.string.prompt_nemo_seen);
    }

    /**
     * Replaces the list and redraws right away.
     */
    public void setCircles(List<ContactDetailNemoCircleModel> circles) {
        this.circles = circles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return circles.size();
    }

    /**
     * Scans every circle's users for the id; inside one circle the scan stops at the first user
     * entry with a null user, so any later entries of that circle are not checked. A null list
     * gives false.
     */
    public boolean containsUser(long userId) {
        boolean result = false;
        if(circles != null) {
            for(ContactDetailNemoCircleModel ncModel : circles) {
                for (UserNemoCircle userNemoCircle : ncModel.getCircle().getUsers()) {
                    if(userNemoCircle.getUser() == null) {
                        break;
                    }
    
                    if(userNemoCircle.getUser().getId() == userId) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Ids come in list order; a null list or no checked circles gives an empty array.
     */
    public long[] getCheckedNemoIds() {
        List<Long> nemoIdList = new ArrayList<>();
        if(circles != null) {
            for(ContactDetailNemoCircleModel ncModel : circles) {
                if(ncModel.isChecked()) {
                    nemoIdList.add(ncModel.getCircle().getNemo().getId());
                }
            }    
        }
        
        long[] result = new long[nemoIdList.size()];
        for(int i=0; i<nemoIdList.size(); ++i) {
            result[i] = nemoIdList.get(i);
        }
        
        return result;
    }

    /**
     * For the same list this holds exactly the ids that getCheckedNemoIds leaves out, so the two
     * together cover every circle.
     */
    public long[] getUncheckedNemoIds() {
        List<Long> nemoIdList = new ArrayList<>();
        if(circles != null) {
            for(ContactDetailNemoCircleModel ncModel : circles) {
                if(!ncModel.isChecked()) {
                    nemoIdList.add(ncModel.getCircle().getNemo().getId());
                }
            }    
        }
        
        long[] result = new long[nemoIdList.size()];
        for(int i=0; i<nemoIdList.size(); ++i) {
            result[i] = nemoIdList.get(i);
        }
        
        return result;
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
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
                    R.layout.contact_detail_nemo_circle_list_adapter, null);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.nemo_check_text);
            viewHolder.checkButton = (SlipButton) convertView
                    .findViewById(R.id.nemo_check_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContactDetailNemoCircleModel model = circles.get(position);

        // Recycled rows reuse the switch, so its listener is replaced on every bind to write into
        // the model now shown.
        viewHolder.checkButton
                .setOnChangedListener(new SlipButton.OnChangedListener() {
                    public void onChanged(boolean CheckState) {
                        model.setChecked(CheckState);
                        if(getCheckedNemoIds().length == 0) {
                            AlertUtil.toastText(R.string.invit_with_no_nemo);
                        }
                    }
                });

        viewHolder.checkButton.setChecked(model.isChecked());

        // The row label is the prompt joined directly to the circle's device name, with no
        // separator.
        String nemoName = model.getCircle().getNemo().getDisplayName();
        viewHolder.nameText.setText(seenPrompt+nemoName);

        return convertView;
    }

    private static final class ViewHolder {
        TextView nameText;
        SlipButton checkButton;
    }
}
