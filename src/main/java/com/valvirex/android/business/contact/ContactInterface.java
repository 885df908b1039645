/*
 * Callbacks a contact screen implements so a presenter can report enterprise changes, import
 * results, the enterprise name and the member list to show.
 */
package com.valvirex.android.business.contact;

import com.valvirex.android.data.DepartmentsMumber;

import java.util.List;

public interface ContactInterface {

    void addEnterprise();

    void deleteEnterpris();

    void instertcontactDataToDb();

    void instertContactDataTodbFailed();

    void refreshListView();

    void showEntName(String enterpriseName);

    void updateListData(List<DepartmentsMumber> departmentsMumberList);
}
