/*
 * Feeds a list view with recent call records, each row showing an avatar, the display name and a
 * start-time label. Rows whose record matches a remote in the current call are dimmed and marked.
 * The records list and the in-call layout list are held by reference and replaced through the
 * setters, each of which triggers a redraw. While the in-call list is non-null, getView recomputes
 * each record's in-calling flag as it binds the row. isEnabled reads that same flag to decide
 * whether the row can be clicked.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.IconType;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RemoteUri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecentCallAdapter extends BaseAdapter {
  private Context context;
  /**
   * Backing list, held by reference. getCount, getItem and getView all index it, so it must be
   * non-null before the list is shown.
   */
  private List<CallRecord> records = null;
  /**
   * Layouts of the current call. While this is null, getView leaves each record's in-calling flag
   * as it already is.
   */
  private List<SDKLayoutInfo> inCallInfos = null;
  private Map<String, String> nameMap = new HashMap<>();
  public ImageLoader imageLoader;
  private AvatarCache imageCache;

  /**
   * Caches a row's child views in the row's tag so a recycled row skips the findViewById lookups.
   */
  private static final class ViewHolder {
    ImageView actionButton;
    RoundedImageView headImage;
    TextView titleText;
    TextView promptText;
    TextView callTimeText;
  }

  public RecentCallAdapter(Context context, List<CallRecord> records) {
    this.context = context;
    this.records = records;
    this.imageLoader = ImageLoader.getInstance();
    this.imageCache = AvatarCache.getInstance();
  }

  /**
   * Swaps the records and the name map together and redraws once.
   */
  public void updateRecords(List<CallRecord> records,
                            Map<String, String> nameMap) {
    this.records = records;
    this.nameMap = nameMap;
    this.notifyDataSetChanged();
  }

  public void setRecords(List<CallRecord> records) {
    this.records = records;
    this.notifyDataSetChanged();
  }

  public void setInCallInfos(List<SDKLayoutInfo> inCallInfos) {
    this.inCallInfos = inCallInfos;
    this.notifyDataSetChanged();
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
    // Ids are plain positions, so they shift whenever the list changes.
    return position;
  }

  @Override
  public boolean isEnabled(int position) {
    // A record that is in the call gives a row that cannot be clicked. The flag is the one getView
    // last set from the in-call list.
    return !records.get(position).isIncalling();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    RecentCallAdapter.ViewHolder vh = null;
    if (convertView == null) {
      vh = new RecentCallAdapter.ViewHolder();
      view = LayoutInflater.from(context).inflate(R.layout.call_addmore_recent_adapter, parent, false);
      vh.actionButton = (ImageView) view.findViewById(R.id.action_button);
      vh.headImage = (RoundedImageView) view.findViewById(R.id.head_img);
      vh.titleText = (TextView) view.findViewById(R.id.title);
      vh.callTimeText = (TextView) view.findViewById(R.id.call_time);
      vh.promptText = (TextView) view.findViewById(R.id.prompt_in_calling);
      view.setTag(vh);
    } else {
      view = convertView;
      vh = (ViewHolder) convertView.getTag();
    }
    CallRecord record = records.get(position);

    // The label comes from comparing the year and day-of-year of the start time with today and
    // yesterday, in the default time zone. Going back one day with add crosses year boundaries, so
    // on the first day of a year, yesterday is the previous year's day 365 or 366.
    Calendar dateAndTime = Calendar.getInstance();
    dateAndTime.setTime(new Date());

    int nowYear = dateAndTime.get(Calendar.YEAR);
    int nowDate = dateAndTime.get(Calendar.DAY_OF_YEAR);

    dateAndTime.add(Calendar.DAY_OF_YEAR, -1);
    int yesterdayYear = dateAndTime.get(Calendar.YEAR);
    int yesterdayDate = dateAndTime.get(Calendar.DAY_OF_YEAR);

    dateAndTime.setTime(new Date(record.getStartTime()));

    int previousYear = dateAndTime.get(Calendar.YEAR);
    int previousDate = dateAndTime.get(Calendar.DAY_OF_YEAR);

    Calendar previousCalendar = Calendar.getInstance();
    previousCalendar.setTimeInMillis(record.getStartTime());

    String timeStr = "";
    // Same day shows a time of day from the recentcall_time_format pattern, and yesterday shows a
    // fixed string. Anything older shows a date from recentcall_date_format. Both patterns use
    // Locale.US, so they do not follow the device locale.
    if (previousYear == nowYear && previousDate == nowDate) {
      SimpleDateFormat simpleDateFormat =
              new SimpleDateFormat(context.getResources().getString(R.string.recentcall_time_format),
                      Locale.US);
      timeStr += simpleDateFormat.format(new Date(record.getStartTime()));
    } else if (previousYear == yesterdayYear && previousDate == yesterdayDate) {
      timeStr += context.getResources().getString(R.string.keyevent_yesterday);
    } else {
      SimpleDateFormat simpleDateFormat =
              new SimpleDateFormat(context.getResources().getString(R.string.recentcall_date_format),
                      Locale.US);
      timeStr += simpleDateFormat.format(new Date(record.getStartTime()));
    }

    // Pending AvatarCache work is cancelled first, so it cannot overwrite the picture set for
    // this recycled view.
    imageCache.cancel(vh.headImage);
    // A negative device type means the icon is chosen by call type. Otherwise IconType maps the
    // device type to a resource, which is also used as the placeholder. In every branch the view
    // goes through imageLoader, either with a URL or with the view alone, before any fixed icon is
    // set.
    if (record.getDeviceType() < 0) {
      if (record.getCallType() == CallRecord.CALL_TYPE_APP) {
        vh.headImage.setOval(true);
        imageLoader.loadWithPlaceholder(record.getUserPictureUrl(), vh.headImage,R.drawable.ic_contact_big);
      } else if (record.getCallType() == CallRecord.CALL_TYPE_BRUCE) {
        imageLoader.load(vh.headImage);
        vh.headImage.setOval(false);
        vh.headImage.setImageResource(R.drawable.ic_me_small);
      } else if (record.getCallType() == CallRecord.CALL_TYPE_H323) {
        imageLoader.load(vh.headImage);
        vh.headImage.setOval(false);
        vh.headImage.setImageResource(R.drawable.ic_h323_small);
      } else if (record.getCallType() == CallRecord.CALL_TYPE_TVBOX) {
        imageLoader.load(vh.headImage);
        vh.headImage.setOval(false);
        vh.headImage.setImageResource(R.drawable.ic_ce_small);
      } else {
        imageLoader.load(vh.headImage);
        vh.headImage.setOval(false);
        // Passes the same drawable for both resource arguments of loadMemberAvatar.
        imageCache.loadMemberAvatar(context, record.getUserPictureUrl(),vh.headImage, R.drawable.ic_nemo_circle_nemo,R.drawable.ic_nemo_circle_nemo);
      }
    } else {
      int iconResID = IconType.getIcon(record.getDeviceType());
      // User entries get an oval picture loaded from the record's URL. The fixed-icon kinds get a
      // square static resource.
      if (IconType.isUser(record.getDeviceType())) {
        vh.headImage.setOval(true);
        imageLoader.loadWithPlaceholder(record.getUserPictureUrl(), vh.headImage,iconResID);
      } else if (IconType.isBruce(record.getDeviceType())) {
        imageLoader.load(vh.headImage);
        vh.headImage.setOval(false);
        vh.headImage.setImageResource(iconResID);
      } else if(IconType.isH323(record.getDeviceType())) {
        imageLoader.load(vh.headImage);
        vh.headImage.setOval(false);
        vh.headImage.setImageResource(iconResID);
      } else if (IconType.isTVBox(record.getDeviceType())) {
        imageLoader.load(vh.headImage);
        vh.headImage.setOval(false);
        vh.headImage.setImageResource(iconResID);
      } else {
        imageLoader.load(vh.headImage);
        vh.headImage.setOval(false);
        imageCache.loadMemberAvatar(context, record.getUserPictureUrl(),vh.headImage, iconResID,iconResID);
      }
    }

    // Builds two keys to match against each remote id. For app calls both keys are the device id.
    // For other calls the name key is the device id, and the dial key is the dialed number with
    // "**" and the room password appended when a password is set. For example, number 1234 with
    // room password 99 gives the dial key 1234**99.
    if (inCallInfos != null) {
      String dial = null, name = null;
      if (record.getCallType() == CallRecord.CALL_TYPE_APP) {
        name = String.valueOf(record.getDeviceId());
        dial = String.valueOf(record.getDeviceId());
      } else {
        if (record.getRoompwd() == null) {
          dial = record.getDailNumber();
          name = String.valueOf(record.getDeviceId());
        } else {
          dial = record.getDailNumber() + "**"
                  + record.getRoompwd();
          name = String.valueOf(record.getDeviceId());
        }
      }
      // Either key matching a remote URI, ignoring case, marks the record in-call. The flag is
      // cleared first and set to true only on a match.
      record.setIncalling(false);
      outter: for (SDKLayoutInfo info : inCallInfos) {
        if (dial != null) {
          if (dial.equalsIgnoreCase(RemoteUri
                  .getUriValue(info.getRemoteID()))) {
            // dial in calling
            record.setIncalling(true);
            break outter;
          }
        }
        if (name != null) {
          if (name.equalsIgnoreCase(RemoteUri
                  .getUriValue(info.getRemoteID()))) {
            record.setIncalling(true);
            break outter;
          }
        }
      }
    }

    // An in-call row shows the prompt instead of the time, and its avatar is drawn at alpha 150 of
    // 255 and half saturation. The other branch restores full alpha and removes the filter, so a
    // recycled row does not keep the dimmed look.
    if (record.isIncalling()) {
      vh.promptText.setVisibility(View.VISIBLE);
      vh.callTimeText.setVisibility(View.GONE);
      vh.headImage.setAlpha(150);
      ColorMatrix cm = new ColorMatrix();
      cm.setSaturation(0.5f);// 设置饱和度
      vh.headImage.setColorFilter(new ColorMatrixColorFilter(cm));
    } else {
      vh.promptText.setVisibility(View.GONE);
      vh.callTimeText.setVisibility(View.VISIBLE);
      vh.headImage.setAlpha(255);
      vh.headImage.clearColorFilter();
      view.setEnabled(true);
    }

    // An in-call row always shows its action button selected. Other rows mirror the record's check
    // status.
    if (vh.promptText.getVisibility() == View.VISIBLE) {
      vh.actionButton.setSelected(true);
    } else {
      vh.actionButton.setSelected(record.isCheckstatus());
    }

    vh.titleText.setText(record.getDisplayName());
    vh.callTimeText.setText(timeStr);

    return view;
  }
}
