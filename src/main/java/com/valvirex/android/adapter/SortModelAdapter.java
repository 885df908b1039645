/*
 * Fills the contacts list with three kinds of SortModel row: actions, contacts and nemo circles.
 * getView picks a layout by the model's runtime type. It shows one block and hides the other, and
 * sets a section label only on the first row of each type. Action rows can show a text badge,
 * followed by GrowingIO VdsAgent checks. Circle rows show a member count built from the circle's
 * nemos and users. isFirstInType and getSortLetterAt read the same list that getView binds.
 */
package com.valvirex.android.adapter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.model.ActionSortModel;
import com.valvirex.android.model.ContactSortModel;
import com.valvirex.android.model.NemoCircleSortModel;
import com.valvirex.android.model.SortModel;
import com.valvirex.android.view.BadgeView;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.List;

/**
 * 通讯录界面中联系人列表的适配器
 */
public class SortModelAdapter extends BaseAdapter {
    private Context context;
    private List<SortModel> list = null;

    public ImageLoader imageLoader;
    final int defaultAvatarRes = R.drawable.ic_contact_detail_user_capture;

    /**
     * Read once from resources in the constructor and added after each circle count.
     */
    private String countLabel = null;

    public SortModelAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
        this.imageLoader = ImageLoader.getInstance();
        this.countLabel = context.getString(R.string.count_label);
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void setSortModels(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Assumes list is not null; neither the constructor nor setSortModels guards against null.
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final SortModel sortModel = list.get(position);
        SortModelViewHolder holder =null;
        // A new row inflates contact_item_adapter and looks up the views for both the
        // action/contact block and the circle block. A BadgeView is placed centre-left over the
        // text-and-badge container. The holder tag lets recycled rows reuse all of these.
        if (view == null) {
            holder = new SortModelViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.contact_item_adapter, null);
            holder.actionOrContactLayout = view.findViewById(R.id.action_or_contact_layout);
            holder.nemoCircleLayout = view.findViewById(R.id.nemo_circle_layout);
            holder.contactFirstLabel = view.findViewById(R.id.contact_first_label);
            holder.nemoFirstLabel = view.findViewById(R.id.nemo_first_label);
            holder.nemoCircleTitle = (TextView) view.findViewById(R.id.nemo_circle_title);
            holder.nemoCircleCount = (TextView) view.findViewById(R.id.nemo_circle_count);
            holder.headImage = (ImageView) view.findViewById(R.id.head_img);
            holder.nemoCircleManagerImage = (ImageView) view.findViewById(R.id.nemo_circle_manager_image);
            holder.title = (TextView) view.findViewById(R.id.title);
            View badgeParent = view.findViewById(R.id.text_and_badge_container);
            holder.badge = new BadgeView(context, badgeParent, false);
            holder.badge.setBadgePosition(BadgeView.POSITION_CENTER_LEFT);
            view.setTag(holder);
        } else {
            holder = (SortModelViewHolder) view.getTag();
            // A recycled row may have shown an action badge, so the badge is hidden before the row
            // is rebound to a contact or circle.
            if (!(sortModel instanceof ActionSortModel)) {
                holder.badge.hide();
            }
        }
        // Action rows never show a section label, and their picture comes from a drawable
        // resource, not a URL.
        if (sortModel instanceof ActionSortModel) {
            holder.actionOrContactLayout.setVisibility(View.VISIBLE);
            holder.nemoCircleLayout.setVisibility(View.GONE);
            holder.contactFirstLabel.setVisibility(View.GONE);
            holder.nemoFirstLabel.setVisibility(View.GONE);
            holder.headImage.setImageResource(sortModel.getProfilePictureRes());
            holder.title.setText(sortModel.getDisplayName());

            final String badge = ((ActionSortModel) sortModel).getBadge();
            // An empty or null badge string hides the badge; any other text is shown as it is.
            if (TextUtils.isEmpty(badge)) {
                holder.badge.hide();
            } else {
                holder.badge.setText(badge);
                BadgeView badgeView = holder.badge;
                badgeView.show();
                // GrowingIO tracking hooks for the show() call
                boolean tracked = false;
                if (VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V", "android/app/Dialog")) {
                    VdsAgent.showDialog((Dialog) (Object) badgeView);
                    tracked = true;
                }
                // Each later check runs only while tracked is false, so at most one VdsAgent
                // report is made per show().
                if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                        "android/widget/Toast")) {
                    VdsAgent.showToast((Toast) (Object) badgeView);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                        "android/app/TimePickerDialog")) {
                    VdsAgent.showDialog((TimePickerDialog) (Object) badgeView);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                        "android/widget/PopupMenu")) {
                    VdsAgent.showPopupMenu((PopupMenu) (Object) badgeView);
                }
            }
        } else if (sortModel instanceof ContactSortModel) {
            holder.actionOrContactLayout.setVisibility(View.VISIBLE);
            holder.nemoCircleLayout.setVisibility(View.GONE);
            // Only the first contact in the list shows the contact section label.
            boolean isFirst = isFirstInType(position);
            holder.contactFirstLabel.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            // An empty or null picture URL uses the default avatar drawable. Otherwise the image
            // loader fetches it into the row with placeholder 0.
            if (TextUtils.isEmpty(sortModel.getProfilePicture())) {
                holder.headImage.setImageResource(defaultAvatarRes);
            } else {
                imageLoader.loadWithPlaceholder(sortModel.getProfilePicture(), holder.headImage, 0);
            }
            holder.title.setText(sortModel.getDisplayName());
        } else if (sortModel instanceof NemoCircleSortModel) {
            holder.actionOrContactLayout.setVisibility(View.GONE);
            holder.nemoCircleLayout.setVisibility(View.VISIBLE);

            boolean isFirst = isFirstInType(position);
            holder.nemoFirstLabel.setVisibility(isFirst ? View.VISIBLE : View.GONE);

            NemoCircleSortModel model = (NemoCircleSortModel) sortModel;
            holder.nemoCircleTitle.setText(model.getDisplayName());
            // The count adds the circle's nemos, its users and one more. For example, 2 nemos and
            // 3 users show "6" followed by countLabel.
            final int countInt = model.getNemoCircle().getNemos().size() + model.getNemoCircle().getUsers().size() + 1;
            holder.nemoCircleCount.setText(String.valueOf(countInt) + countLabel);

            if (TextUtils.isEmpty(sortModel.getProfilePicture())) {
                holder.nemoCircleManagerImage.setImageResource(defaultAvatarRes);
            } else {
                imageLoader.loadWithPlaceholder(sortModel.getProfilePicture(), holder.nemoCircleManagerImage, 0);
            }
        }
        return view;

    }


    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSortLetterAt(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans from the top for the first row whose type is non-null and equal to the type at
     * position, and returns whether that row is this one. For example, with types ACTION, CONTACT,
     * CONTACT, position 1 gives true and position 2 gives false. A row with a null type always
     * gives false. Each call is linear in the list size.
     */
    public boolean isFirstInType(int position) {
        boolean isFirst = false;
        for (int i = 0; i < getCount(); i++) {
            final SortModel.Type type = list.get(i).getType();
            if (type != null && type == list.get(position).getType()) {
                isFirst = i == position;
                break;
            }
        }
        return isFirst;
    }

    final static class SortModelViewHolder {
        View actionOrContactLayout;
        View nemoCircleLayout;
        View contactFirstLabel;
        View nemoFirstLabel;
        TextView nemoCircleTitle;
        TextView nemoCircleCount;
        ImageView headImage;
        ImageView nemoCircleManagerImage;
        TextView title;
        BadgeView badge;
    }
}
