/*
 * Static converters that copy fields from incremental contact-sync beans into ContactNumber,
 * GroupDepart and Department database objects. Each result is stamped with the finalVersion passed
 * in.
 */
package com.valvirex.android.business;

import android.support.annotation.NonNull;

import com.valvirex.android.data.UpdateContactData;
import com.valvirex.android.db.po.ContactNumber;
import com.valvirex.android.db.po.Department;
import com.valvirex.android.db.po.GroupDepart;

public class BusinessHelper {

  /**
   * Builds a contact row whose ID joins the member ID and client type as text, so ID 123 with
   * client type 2 gives "1232". The same member under different client types therefore gets
   * different row IDs.
   */
  @NonNull
  static ContactNumber toContactNumber(int finalVersion, UpdateContactData.DataBean.IncMemberBean.ChangeResultBean changeResult) {
    ContactNumber contactNumber = new ContactNumber();
    contactNumber.setPhone(changeResult.getPhone());
    contactNumber.setEmail(changeResult.getEmail());
    contactNumber.setName(changeResult.getName());
    // User Database ID
    contactNumber.setId(String.valueOf(changeResult.getId()) + String.valueOf(changeResult.getClientType()));
    // User ID
    contactNumber.setMemberId(String.valueOf(changeResult.getId()));
    contactNumber.setAvatar(changeResult.getAvatar());
    contactNumber.setNamePinyin(changeResult.getNamePinyin());
    contactNumber.setType(changeResult.getType());
    contactNumber.setClientType(changeResult.getClientType());
    contactNumber.setNumber(changeResult.getNumber());
    contactNumber.setVersion(finalVersion);
    contactNumber.setCallUri(changeResult.getCallUri());
    // Client type 0 gives isDevice 0, and every other value, negatives included, gives 1.
    if(contactNumber.getClientType() == 0){
      contactNumber.setIsDevice(0);
    } else{
      contactNumber.setIsDevice(1);
    }
    return contactNumber;
  }

  /**
   * Copies the ID, name, callable flag and visible flag of an added group; no field is checked or
   * changed.
   */
  static GroupDepart toGroupDepart(int finalVersion, UpdateContactData.DataBean.IncGroupBean.AddResultsBeanX addResults) {
    GroupDepart groupDepart = new GroupDepart();
    groupDepart.setId(addResults.getId());
    groupDepart.setVersion(finalVersion);
    groupDepart.setName(addResults.getName());
    groupDepart.setCallable(addResults.isCallable());
    groupDepart.setVisible(addResults.isVisible());
    return groupDepart;
  }

  /**
   * Copies level, parent ID, name, ID and order of an added department as they are, with nothing
   * checked.
   */
  static Department toDepartment(int finalVersion, UpdateContactData.DataBean.IncDepartmentBean.AddResultsBean addResultsBean) {
    Department department = new Department();
    department.setLevel(addResultsBean.getLevel());
    department.setPid(addResultsBean.getPid());
    department.setName(addResultsBean.getName());
    department.setVersion(finalVersion);
    department.setId(addResultsBean.getId());
    department.setOrderId(addResultsBean.getOrderId());
    return department;
  }

}
