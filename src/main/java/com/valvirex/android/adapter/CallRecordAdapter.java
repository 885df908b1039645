/*
 * Shows a list of call records, one row per record. Each row has an avatar chosen by call type, a
 * direction icon and text colours chosen by call status, a time label relative to today, and a
 * name and number, one of which may be highlighted for a search. Row views are reused: on first
 * inflation a holder with the row's child views is stored as the view's tag, and later calls read
 * it back. updateRecords swaps in a new list and asks the list view to redraw, and getCount,
 * getItem and getView all read that current list.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.CallRecordSearchModel;
import com.valvirex.android.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CallRecordAdapter extends BaseAdapter {
    private Context context;
    public ImageLoader imageLoader;
    /**
     * The shared list behind every row. getCount calls size() on it directly, so it must be
     * non-null by the time the list view asks for a count.
     */
    private List<CallRecordSearchModel> records = null;
    private Map<String, String> highlights = new HashMap<>();
    private AvatarCache imageCache;

    public CallRecordAdapter(Context con, List<CallRecordSearchModel> records) {
        context = con;

        this.records = records;
        this.imageLoader = ImageLoader.getInstance();
        imageCache = AvatarCache.getInstance();
    }

    /**
     * Keeps the given list reference as is, without copying it. notifyDataSetChanged makes the
     * list view query getCount and getView again for the visible rows.
     */
    public void updateRecords(List<CallRecordSearchModel> records, Map<String, String> highLights) {
        this.records = records;
        this.highlights = highLights;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a record when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CallRecordSearchModel record = records.get(position);
        View view = null;
        CallRecordViewHolder viewHolder = null;
        // Only a brand-new row is inflated and has its child views looked up. A recycled row gets
        // its holder back from the tag, so the code below must set every visible property again.
        if (convertView == null) {
            viewHolder = new CallRecordViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.call_record_adapter, null);
            viewHolder.stateIcon = (ImageView) view.findViewById(R.id.call_state);
            viewHolder.userPicture = (ImageView) view.findViewById(R.id.user_picture);
            viewHolder.nemoPicture = (ImageView) view.findViewById(R.id.nemo_picture);
            viewHolder.nameView = (TextView) view.findViewById(R.id.dial_name);
            viewHolder.timeView = (TextView) view.findViewById(R.id.dial_time);
            viewHolder.numberView = ((TextView) view.findViewById(R.id.dial_number));

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (CallRecordViewHolder) view.getTag();
        }

        //载入特别设定的联系人头像，无头像设为默认头像
        if (record.getCallType() == 2) {
            // Each branch sets the visibility of both image views, because a recycled row may
            // carry the other picture's state. Types 2 and 3 hide the unused view with INVISIBLE,
            // which keeps its space, and types 1 and 4 to 7 use GONE. Any other type value changes
            // neither view.
            viewHolder.userPicture.setVisibility(View.VISIBLE);
            viewHolder.nemoPicture.setVisibility(View.INVISIBLE);
            imageLoader.loadWithPlaceholder(record.getUserPictureUrl(), viewHolder.userPicture, R.drawable.ic_contact_detail_user_capture);
        } else if (record.getCallType() == 3) {
            viewHolder.nemoPicture.setVisibility(View.VISIBLE);
            viewHolder.userPicture.setVisibility(View.INVISIBLE);
            viewHolder.nemoPicture.setImageResource(R.drawable.ic_conference_pic);
        } else if (record.getCallType() == 1) {
            viewHolder.nemoPicture.setVisibility(View.VISIBLE);
            viewHolder.userPicture.setVisibility(View.GONE);
            imageCache.loadMemberAvatar(context, record.getUserPictureUrl(), viewHolder.nemoPicture, R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
        } else if (record.getCallType() == 4) {
            viewHolder.nemoPicture.setVisibility(View.VISIBLE);
            viewHolder.userPicture.setVisibility(View.GONE);
            imageLoader.loadResource(context, viewHolder.nemoPicture, R.drawable.ic_nemo_group);

        } else if (record.getCallType() == 5 || record.getCallType() == 6) {
            viewHolder.nemoPicture.setVisibility(View.VISIBLE);
            viewHolder.userPicture.setVisibility(View.GONE);
            viewHolder.nemoPicture.setImageResource(R.drawable.ic_h323_small);
        } else if (record.getCallType() == 7){
            viewHolder.nemoPicture.setVisibility(View.VISIBLE);
            viewHolder.userPicture.setVisibility(View.GONE);
            viewHolder.nemoPicture.setImageResource(R.drawable.ic_me_small);
        }
        // Drops everything up to the first '-' when that dash is not at index 0, then cuts at the
        // first "##". For example, "12-3456##7" becomes "3456##7" and then "3456". A null or empty
        // number skips both steps.
        String dailNumber = record.getDailNumber();
        if (dailNumber != null && !dailNumber.isEmpty()) {
            if (dailNumber.indexOf("-") > 0) {
                dailNumber = dailNumber.substring(dailNumber.indexOf("-") + 1, dailNumber.length());
            }
            if (dailNumber.contains("##")) {
                dailNumber = dailNumber.substring(0, dailNumber.indexOf("##"));
            }
        }
        // Statuses 1, 2 and 3 each set an icon and the name and number colours. Any other status
        // leaves what the recycled row already showed.
        switch (record.getCallStatus()) {
            case 1:
                viewHolder.stateIcon.setImageResource(R.drawable.icon_dial_out);
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.nemo_black_70));
                viewHolder.numberView.setTextColor(context.getResources().getColor(R.color.nemo_black_30));
                break;
            case 2:
                viewHolder.stateIcon.setImageResource(R.drawable.icon_dialin);
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.nemo_black_70));
                viewHolder.numberView.setTextColor(context.getResources().getColor(R.color.nemo_black_30));
                break;
            case 3:
                viewHolder.stateIcon.setImageResource(R.drawable.icon_dial_miss);
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.valvirex_red));
                viewHolder.numberView.setTextColor(context.getResources().getColor(R.color.valvirex_red));
                break;
            default:
                break;
        }
        String data = "";
        // Today and yesterday are each kept as a year and a day-of-year pair. Calendar.add rolls
        // the year, so on January 1 yesterday becomes the last day of the previous year, and the
        // year check below still matches.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DAY_OF_YEAR);
        c.add(Calendar.DAY_OF_YEAR, -1);
        int yesterdayYear = c.get(Calendar.YEAR);
        int yesterday = c.get(Calendar.DAY_OF_YEAR);
        // The same calendar is reused for the call's start time, given in milliseconds since the
        // epoch.
        c.setTime(new Date(record.getStartTime()));
        int callLogYear = c.get(Calendar.YEAR);
        int callLogDay = c.get(Calendar.DAY_OF_YEAR);
        //当天
        if (callLogYear == year && callLogDay == day) {
            // A call from today shows a time, a call from yesterday shows a fixed word, and an
            // older call shows a date. Both patterns come from string resources and are formatted
            // with Locale.US.
            data = "" + new SimpleDateFormat(context.getResources().getString(R.string.recentcall_time_format), Locale.US).format(new Date(record.getStartTime()));
            //昨天
        } else if (callLogYear == yesterdayYear && callLogDay == yesterday) {
            data = "" + context.getResources().getString(R.string.keyevent_yesterday);
            //昨天之前
        } else {
            data = "" + new SimpleDateFormat(context.getResources().getString(R.string.recentcall_date_format), Locale.US).format(new Date(record.getStartTime()));
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(record.getStartTime());
        String timestr = data;
        viewHolder.timeView.setText(timestr);
        // The search type decides which text gets highlighted with the record's match keywords,
        // using their toString form. SearchByNull shows both texts plain, and there is no default
        // branch.
        switch (record.getSearchByType()) {
            case SearchByNull:
                ViewUtils.showText(viewHolder.nameView, record.getDisplayName());
                ViewUtils.showText(viewHolder.numberView, dailNumber);
                break;
            case SearchByPhoneNumber:
                ViewUtils.showText(viewHolder.nameView, record.getDisplayName());
                ViewUtils.showTextHighlight(viewHolder.numberView, dailNumber, record.getMatchKeywords().toString());
                break;
            case SearchByName:
                ViewUtils.showTextHighlight(viewHolder.nameView, record.getDisplayName(), record.getMatchKeywords().toString());
                ViewUtils.showText(viewHolder.numberView, dailNumber);
                break;
        }

        return view;
    }

    /**
     * Holds the child views of one inflated row so that recycling skips findViewById.
     */
    private static final class CallRecordViewHolder {
        ImageView stateIcon;
        ImageView userPicture;
        ImageView nemoPicture;
        TextView nameView;
        TextView timeView;
        TextView numberView;
    }
}
