/*
 * Models one selectable entry in a contact picker, wrapping either a user profile or a device. The
 * two constructors copy id, display name and picture into a ProfileInfo or DeviceInfo and set type
 * to match. The name and picture getters dispatch on type, so type and the filled info object must
 * agree. Selection and check state are two separate flags held on the item.
 */
package com.valvirex.android.activity.call.addmore.contact;

import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;

/**
 * 选择联系人列表项对象
 *
 */
public class AddMoreItem {

  /**
   * Type codes. A default-constructed item has type 0, which matches neither code.
   */
  public static final int TYPE_DEVICE = 1;
  public static final int TYPE_PROFILE = 2;

  //类型
  private int type;

  //是否被选中
  private boolean selected;

  //是否被勾选
  private boolean checked;

  private ProfileInfo profileInfo;
  private DeviceInfo deviceInfo;

  private String displayName;

  public boolean isProfile() {
    return type == TYPE_PROFILE;
  }

  public boolean isDevice() {
    return type == TYPE_DEVICE;
  }

  /**
   * Returns the wrapped object's name, or an empty string when type is neither code. It throws if
   * type names an info object that is still null, as happens after the no-arg constructor followed
   * by setType alone.
   */
  public String getDisplayName() {
    String displayName = "";
    if (this.isProfile()) {
      displayName = this.profileInfo.getDisplayName();
    } else if (this.isDevice()) {
      displayName = this.deviceInfo.getDisplayName();
    }
    return displayName;
  }

  /**
   * Returns the profile picture for profiles and the avatar for devices, otherwise an empty
   * string.
   */
  public String getPictureUrl() {
    if (this.isProfile()) {
      return this.profileInfo.getProfilePicture();
    } else if (this.isDevice()) {
      return this.deviceInfo.getAvatar();
    }
    return "";
  }

  /**
   * Leaves type at 0 and both info objects null. A caller must set a type and the matching info
   * object before the name or picture getters return anything but an empty string.
   */
  public AddMoreItem() {

  }

  public AddMoreItem(UserProfile userProfile) {
    this.type = TYPE_PROFILE;
    ProfileInfo info = new ProfileInfo();
    info.setId(userProfile.getId());
    info.setDisplayName(userProfile.getDisplayName());
    info.setProfilePicture(userProfile.getProfilePicture());
    this.profileInfo = info;
  }

  public AddMoreItem(UserDevice userDevice) {
    this.type = TYPE_DEVICE;
    DeviceInfo info = new DeviceInfo();
    info.setId(userDevice.getId());
    info.setDisplayName(userDevice.getDisplayName());
    info.setAvatar(userDevice.getAvatar());
    this.deviceInfo = info;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public ProfileInfo getProfileInfo() {
    return profileInfo;
  }

  public void setProfileInfo(ProfileInfo profileInfo) {
    this.profileInfo = profileInfo;
  }

  public DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  public void setDeviceInfo(DeviceInfo deviceInfo) {
    this.deviceInfo = deviceInfo;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  /**
   * Copy of the profile fields the picker reads.
   */
  public static class ProfileInfo {
    private long id;

    private String displayName;

    private String profilePicture;

    public long getId() {
      return id;
    }

    public void setId(long id) {
      this.id = id;
    }

    public String getDisplayName() {
      return displayName;
    }

    public void setDisplayName(String displayName) {
      this.displayName = displayName;
    }

    public String getProfilePicture() {
      return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
      this.profilePicture = profilePicture;
    }
  }

  /**
   * Copy of the device fields the picker reads. The avatar here is what getPictureUrl returns for
   * devices.
   */
  public static class DeviceInfo {
    private long id;

    private String displayName;
    private String avatar;

    public long getId() {
      return id;
    }

    public void setId(long id) {
      this.id = id;
    }

    public String getDisplayName() {
      return displayName;
    }

    public void setDisplayName(String displayName) {
      this.displayName = displayName;
    }

    public String getAvatar() {
      return avatar;
    }

    public void setAvatar(String avatar) {
      this.avatar = avatar;
    }
  }
}
