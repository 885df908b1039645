/*
 * Wraps one enterprise directory entry that is a user, a nemo or a group, chosen by the type
 * field. Only the matching one of user, nemo or group is filled. Each database-row constructor
 * sets the id and the type, builds the matching inner object from that row, and copies the
 * enterprise id onto both the inner object and this wrapper. The getWrapped* methods read display
 * text from whichever inner object the type selects and fall back to "" or "#" when no type
 * matches. Instances travel between components as a single Java-serialized Parcelable, and they
 * also carry UI state in the checked and inCall flags.
 */
package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.db.po.EnterpriseContactGroup;
import com.valvirex.android.db.po.EnterpriseContactNemo;
import com.valvirex.android.db.po.EnterpriseContactType;
import com.valvirex.android.db.po.EnterpriseContactUser;
import com.valvirex.android.rest.model.UserProfile;

import java.io.Serializable;

public class EnterpriseContact implements Parcelable, Serializable {

    /**
     * Copied from the source row's id by each database-row constructor.
     */
    private String id;

    private String enterpriseId;

    /**
     * {@link EnterpriseContactType}
     */
    private EnterpriseContactType type;

    /**
     * snapshot, add or remove
     */
    private String op;

    /**
     * Filled only when type is CONTACT_USER, either by the user constructor or by setUser. The
     * nemo and group fields follow the same rule for their own types.
     */
    private EnterpriseUser user;

    private EnterpriseNemo nemo;

    private EnterpriseGroup group;

    /**
     * Indicate if a contact is checked when user add group member
     */
    private boolean checked;

    /**
     * Indicate if a contact is in call. The flag will be change along with the
     * call status.
     */
    private boolean inCall;

    /**
     * The Flag of H323 call
     */
    public static final String H323_FLAG = "##";

    /**
     * Leaves every field null or false, so callers must call setType and the matching setter
     * before using any getWrapped* method.
     */
    public EnterpriseContact() {

    }

    /**
     * Builds a user contact from a database row by copying the name, the pinyin forms, the country
     * code, the phone, the uId, the picture and the enterprise id into a new EnterpriseUser.
     */
    public EnterpriseContact(EnterpriseContactUser enterpriseContactUser) {
        this.id = enterpriseContactUser.getId();
        this.type = EnterpriseContactType.CONTACT_USER;
        EnterpriseUser entUser = new EnterpriseUser();
        entUser.setDisplayName(enterpriseContactUser.getDisplayName());
        entUser.setDisplayNamePinYin(enterpriseContactUser.getDisplayNamePinYin());
        entUser.setDisplayNamePinYinFL(enterpriseContactUser.getDisplayNamePinYinFL());
        entUser.setcCode(enterpriseContactUser.getcCode());
        entUser.setPhone(enterpriseContactUser.getPhone());
        entUser.setuId(enterpriseContactUser.getuId());
        entUser.setPic(enterpriseContactUser.getPic());
        entUser.setEnterpriseId(enterpriseContactUser.getEnterpriseId());
        this.setEnterpriseId(enterpriseContactUser.getEnterpriseId());
        this.user = entUser;
    }

    /**
     * Builds a nemo contact, copying the system id, type, call URI, admin name, avatar and number
     * along with the name and pinyin fields.
     */
    public EnterpriseContact(EnterpriseContactNemo enterpriseContactNemo) {
        this.id = enterpriseContactNemo.getId();
        this.type = EnterpriseContactType.CONTACT_NEMO;
        EnterpriseNemo entNemo = new EnterpriseNemo();
        entNemo.setDisplayName(enterpriseContactNemo.getDisplayName());
        entNemo.setDisplayNamePinYin(enterpriseContactNemo.getDisplayNamePinYin());
        entNemo.setDisplayNamePinYinFL(enterpriseContactNemo.getDisplayNamePinYinFL());
        entNemo.setSystemId(enterpriseContactNemo.getSystemId());
        entNemo.setType(enterpriseContactNemo.getType());
        entNemo.setCallUri(enterpriseContactNemo.getCallUri());
        entNemo.setAdminName(enterpriseContactNemo.getAdminName());
        entNemo.setAvatar(enterpriseContactNemo.getAvatar());
        entNemo.setNumber(enterpriseContactNemo.getNumber());
        entNemo.setEnterpriseId(enterpriseContactNemo.getEnterpriseId());
        this.setEnterpriseId(enterpriseContactNemo.getEnterpriseId());
        this.nemo = entNemo;
    }

    /**
     * Builds a group contact, copying only the names, the conference number and the enterprise id,
     * so the new EnterpriseGroup keeps its default id of 0.
     */
    public EnterpriseContact(EnterpriseContactGroup enterpriseContactGroup) {
        this.id = enterpriseContactGroup.getId();
        this.type = EnterpriseContactType.CONTACT_GROUP;
        EnterpriseGroup entGroup = new EnterpriseGroup();
        entGroup.setDisplayName(enterpriseContactGroup.getDisplayName());
        entGroup.setDisplayNamePinYin(enterpriseContactGroup.getDisplayNamePinYin());
        entGroup.setDisplayNamePinYinFL(enterpriseContactGroup.getDisplayNamePinYinFL());
        entGroup.setConfNumber(enterpriseContactGroup.getConfumber());
        entGroup.setEnterpriseId(enterpriseContactGroup.getEnterpriseId());
        this.setEnterpriseId(enterpriseContactGroup.getEnterpriseId());
        this.group = entGroup;
    }

    /**
     * Returns the inner object's display name, which may itself be null. It returns "" only when
     * type is null or matches none of the three kinds, and it throws NullPointerException if type
     * is set but the matching inner object is null.
     */
    public String getWrappedName() {
        if (isEnterpriseContactUser()) {
            return user.getDisplayName();
        } else if (isEnterpriseContactNemo()) {
            return nemo.getDisplayName();
        } else if (isEnterpriseContactGroup()) {
            return group.getDisplayName();
        }

        return "";
    }

    /**
     * Get the string to show firstly, this displayName is the pinyin
     * corresponding to user displayName show in client
     */
    public String getWrappedNameCode() {
        // Returns the stored pinyin as is, which may be null, and falls back to "#" only when the
        // type matches nothing.
        if (isEnterpriseContactUser()) {
            return user.getDisplayNamePinYin();
        } else if (isEnterpriseContactNemo()) {
            return nemo.getDisplayNamePinYin();
        } else if (isEnterpriseContactGroup()) {
            return group.getDisplayNamePinYin();
        }

        return "#";
    }

    /**
     * Get first Letter of the firstly to show string. This displayName is the
     * first letter of corresponding pinyin to user displayName show in client
     * 
     * @return first Letter or #
     */
    public String getWrappedNameCodeFirstLetter() {
        // Uppercases the first character of the pinyin, so "zhang" gives "Z". A null or
        // whitespace-only pinyin such as "  " skips the return and falls through to "#".
        if (isEnterpriseContactUser()) {
            if (user.getDisplayNamePinYin() != null && user.getDisplayNamePinYin().trim().length() > 0)
                return user.getDisplayNamePinYin().substring(0, 1).toUpperCase();
        } else if (isEnterpriseContactNemo()) {
            if (nemo.getDisplayNamePinYin() != null && nemo.getDisplayNamePinYin().trim().length() > 0)
                return nemo.getDisplayNamePinYin().substring(0, 1).toUpperCase();
        } else if (isEnterpriseContactGroup()) {
            if (group.getDisplayNamePinYin() != null && group.getDisplayNamePinYin().trim().length() > 0)
                return group.getDisplayNamePinYin().substring(0, 1).toUpperCase();
        }

        return "#";
    }

    /**
     * This dispayNamePinYinFirstLetters is the first letter of every word of
     * one displayName
     */
    public String getWrappedNameCodeFirstLetters() {
        // Returns the stored first-letters string unchanged, including an empty one, and falls
        // back to "#" only when it is null or the type matches nothing.
        if (isEnterpriseContactUser()) {
            if (user.getDisplayNamePinYinFL() != null)
                return user.getDisplayNamePinYinFL();
        } else if (isEnterpriseContactNemo()) {
            if (nemo.getDisplayNamePinYinFL() != null)
                return nemo.getDisplayNamePinYinFL();
        } else if (isEnterpriseContactGroup()) {
            if (group.getDisplayNamePinYinFL() != null)
                return group.getDisplayNamePinYinFL();
        }

        return "#";
    }

    /**
     * Compares with ==, which relies on the type values being unique instances. A null type makes
     * all three of these checks false.
     */
    public boolean isEnterpriseContactUser() {
        return type == EnterpriseContactType.CONTACT_USER;
    }

    public boolean isEnterpriseContactGroup() {
        return type == EnterpriseContactType.CONTACT_GROUP;
    }

    public boolean isEnterpriseContactNemo() {
        return type == EnterpriseContactType.CONTACT_NEMO;
    }

    /**
     * Valid only for user contacts, because it dereferences user. It copies the uId, name, phone
     * and picture into a new UserProfile and leaves every other profile field at its default.
     */
    public UserProfile constructSimpleUserProfile() {
        UserProfile userProfile = new UserProfile();
        userProfile.setId(user.getuId());
        userProfile.setDisplayName(user.getDisplayName());
        userProfile.setCellPhone(user.getPhone());
        userProfile.setProfilePicture(user.getPic());
        return userProfile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EnterpriseContactType getType() {
        return type;
    }

    public void setType(EnterpriseContactType type) {
        this.type = type;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public EnterpriseUser getUser() {
        return user;
    }

    public void setUser(EnterpriseUser user) {
        this.user = user;
    }

    public EnterpriseNemo getNemo() {
        return nemo;
    }

    public void setNemo(EnterpriseNemo nemo) {
        this.nemo = nemo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public EnterpriseGroup getGroup() {
        return group;
    }

    public void setGroup(EnterpriseGroup group) {
        this.group = group;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes this object together with the inner user, nemo or group it refers to, so
        // every object reachable from these fields must be serializable or the write fails.
        dest.writeSerializable(this);
    }

    public static final Parcelable.Creator<EnterpriseContact> CREATOR = new Parcelable.Creator<EnterpriseContact>() {
        @Override
        public EnterpriseContact createFromParcel(Parcel in) {
            return (EnterpriseContact) in.readSerializable();
        }

        @Override
        public EnterpriseContact[] newArray(int size) {
            return new EnterpriseContact[size];
        }
    };
}
