/*
 * Reads phone contacts from the Android contacts provider and supports contact screens with
 * presence display and hardware-number lists. readAllContacts queries every contact, then that
 * contact's phone rows, producing one name-and-number model per number. updateDeviceState maps a
 * member's state string to a colored dot and a label, and getHardDeviceIds joins the numbers of
 * hardware members with commas. The methods are static and independent.
 */
package com.valvirex.android.business.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.po.UserPhoneContactModel;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.shared.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {

    /**
     * These state values are compared against a member's lowercased state in updateDeviceState, so
     * they must stay lowercase to ever match.
     */
    public static final String ONLINE = "idle";
    public static final String INCALL = "incall";
    public static final String OFFLINE = "offline";

    /**
     * userContact
     **/
    public static List<UserPhoneContactModel> userPhoneContact = new ArrayList<>();

    /**
     * Needs contacts read permission; any failure in the outer query is logged and the models
     * built so far are returned. A contact with several numbers yields several models that share
     * its name.
     */
    public static List<UserPhoneContactModel> readAllContacts(Context context) {
        List<UserPhoneContactModel> result = new ArrayList<>();
        Cursor cursor = null;
        Cursor pCursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            String contactId;
            String name;
            String phoneNumber;
            int idColumn = 0;
            int nameColumn = 0;
            int phoneNumberColumn = 0;
            if (cursor != null && cursor.getCount() > 0) {
                idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                nameColumn = cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            }
            while (cursor != null && cursor.moveToNext()) {
                contactId = cursor.getString(idColumn);
                name = cursor.getString(nameColumn);
                try {
                    pCursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=" + contactId, null, null);
                    if (pCursor == null) {
                        // A null phone cursor ends the whole read and returns null, dropping the
                        // models already collected, so callers must handle null.
                        return null;
                    }
                    if (pCursor != null && pCursor.getCount() > 0) {
                        phoneNumberColumn = pCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    }
                    while (pCursor != null && pCursor.moveToNext()) {
                        phoneNumber = pCursor.getString(phoneNumberColumn);
                        if (phoneNumber != null) {
                            // Strips spaces and hyphens only: for example "555 123-4567" becomes
                            // "5551234567", while other characters such as parentheses or a
                            // leading + remain.
                            String phoneNumer = phoneNumber.replaceAll(" ", "")
                                    .replaceAll("-", "");
                            UserPhoneContactModel model = new UserPhoneContactModel(name, phoneNumer);
                            result.add(model);
                        }
                    }
                } catch (Exception e) {
                    // skip this contact's numbers
                } finally {
                    // Each contact's phone cursor is closed before the next contact's query
                    // replaces it.
                    if (pCursor != null) {
                        pCursor.close();
                        pCursor = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                    cursor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns without change if any argument is null or the state is empty, leaving the views
     * showing whatever they had. The match ignores case, so "IDLE" shows green online. A state
     * that matches none of the three constants is shown as offline, like OFFLINE itself.
     */
    public static void updateDeviceState(DepartmentsMumber mumber, ImageView state, TextView stateTextView) {
        if (mumber == null || state == null || stateTextView == null) {
            return;
        }

        if (!TextUtils.isEmpty(mumber.getState())) {

            if (mumber.getState().toLowerCase().equals(OFFLINE)) {
                state.setBackgroundResource(R.drawable.circle_state_gray);
                stateTextView.setText(MobileApplication.getInstance().getString(R.string.offline) + " /");
            } else if (mumber.getState().toLowerCase().equals(ONLINE)) {
                state.setBackgroundResource(R.drawable.circle_state_green);
                stateTextView.setText(MobileApplication.getInstance().getString(R.string.online) + " /");
            } else if (mumber.getState().toLowerCase().equals(INCALL)) {
                state.setBackgroundResource(R.drawable.circle_state_red);
                stateTextView.setText(MobileApplication.getInstance().getString(R.string.incall) + " /");
            } else {
                state.setBackgroundResource(R.drawable.circle_state_gray);
                stateTextView.setText(MobileApplication.getInstance().getString(R.string.offline) + " /");
            }
        }
    }

    //获取硬件设备号
    public static String getHardDeviceIds(List<DepartmentsMumber> member) {
        if (member != null && member.size() > 0) {
            StringBuffer hardDevice = new StringBuffer();
            for (DepartmentsMumber m : member) {
                // Only members whose client type is HARD, BRUCE or TVBOX are included; all other
                // members are skipped.
                if (m.getClientType() == DeviceType.HARD.getValue() || m.getClientType() == DeviceType.BRUCE.getValue() || m.getClientType() == DeviceType.TVBOX.getValue()) {
                    // Uses the number, falling back to the phone when the number is null or empty.
                    hardDevice.append(TextUtils.isEmpty(m.getNumber()) ? m.getPhone() : m.getNumber());
                    hardDevice.append(",");
                }
            }
            // Removes the trailing separator: two matches "a" and "b" build "a,b," and return
            // "a,b". With no match the buffer stays empty and "" is returned, the same as for a
            // null or empty list.
            if (hardDevice.toString().contains(",")) {
                hardDevice.deleteCharAt(hardDevice.lastIndexOf(","));
            }
            return hardDevice.toString();
        }
        return "";
    }
}
