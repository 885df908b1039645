/*
 * Relays the position chosen in a PopupUpSelect popup, unchanged, to the activity's
 * onPopupItemSelected; each instance is tied to the one activity passed to create.
 */
package com.valvirex.android.activity.login;

import com.valvirex.android.utils.PopupUpSelect;

final class FillUserInfoSelectListener implements PopupUpSelect.PopupSelectListener {
    private final FillUserInfoActivity activity;

    private FillUserInfoSelectListener(FillUserInfoActivity activity) {
        this.activity = activity;
    }

    public static PopupUpSelect.PopupSelectListener create(FillUserInfoActivity activity) {
        return new FillUserInfoSelectListener(activity);
    }

    @Override
    public void onSelect(int position) {
        activity.onPopupItemSelected(position);
    }

}
