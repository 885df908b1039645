/*
 * Groups a layout request (a description, a layout mode, two flags and a list of
 * CustomLayoutElement areas) and defines the string constants used for an element's priority and
 * quality. It parcels in a fixed order ending with the element list, which writeTypedList and
 * createTypedArrayList handle through CustomLayoutElement's own parcel code. Reso builds its
 * presets from these constants.
 */
package com.valvirex.shared.call.customlayout;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义布局信息.
 * 
 */
public class CustomLayoutInfo implements Parcelable, Serializable {

  /**
   * Priority values held in the layoutPriority field of Reso and CustomLayoutElement. They travel
   * as plain strings, so a receiver compares text rather than an enum.
   */
  public static final String PRIORITY_HIGH = "kLayoutPriorityHigh"; // 超清
  public static final String PRIORITY_NORMAL = "kLayoutPriorityNormal"; // 普通
  public static final String PRIORITY_LOW = "kLayoutPriorityLow"; // 低分
  public static final String PRIORITY_UNKNOWN = "kLayoutPriorityUnknown"; // 未知

  /**
   * Quality values for the videoQuality field, handled as plain strings in the same way as the
   * priorities.
   */
  public static final String QUALITY_HIGH = "kVideoQualityHigh"; // 超清
  public static final String QUALITY_NORMAL = "kVideoQualityNormal"; // 普通
  public static final String QUALITY_BASE = "kVideoQualityBase"; // 低分
  public static final String QUALITY_UNKNOWN = "kVideoQualityUnknown"; // 未知
  /**
   * 显示区域描述.
   */
  private String description;

  /**
   * 是否立刻生效
   */
  private boolean immediate;

  /**
   * 布局模式描述
   */
  private String layoutMode;

  /**
   * 是否强制更新
   */
  private boolean forceUpdate;

  /**
   * 自定义布局信息，数组
   */
  private List<CustomLayoutElement> layoutInfos;

  /**
   * Public, unlike the protected Parcel constructors of the other classes, so code outside the
   * package can rebuild an instance directly from a Parcel. Its read order must match
   * writeToParcel.
   */
  public CustomLayoutInfo(Parcel in) {
    description = in.readString();
    immediate = in.readByte() != 0;
    layoutMode = in.readString();
    forceUpdate = in.readByte() != 0;
    // A list written as null reads back as null, and an empty list reads back as an empty
    // ArrayList.
    layoutInfos = in.createTypedArrayList(CustomLayoutElement.CREATOR);
  }

  /**
   * Leaves both flags false and the strings and list null until they are set.
   */
  public CustomLayoutInfo() {

  }

  public static final Creator<CustomLayoutInfo> CREATOR = new Creator<CustomLayoutInfo>() {
    @Override
    public CustomLayoutInfo createFromParcel(Parcel in) {
      return new CustomLayoutInfo(in);
    }

    @Override
    public CustomLayoutInfo[] newArray(int size) {
      return new CustomLayoutInfo[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the fields in the order the Parcel constructor reads them.
    dest.writeString(description);
    dest.writeByte((byte) (immediate ? 1 : 0));
    dest.writeString(layoutMode);
    dest.writeByte((byte) (forceUpdate ? 1 : 0));
    dest.writeTypedList(layoutInfos);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isImmediate() {
    return immediate;
  }

  public void setImmediate(boolean immediate) {
    this.immediate = immediate;
  }

  public String getLayoutMode() {
    return layoutMode;
  }

  public void setLayoutMode(String layoutMode) {
    this.layoutMode = layoutMode;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }

  public void setForceUpdate(boolean forceUpdate) {
    this.forceUpdate = forceUpdate;
  }

  /**
   * Returns the stored list itself rather than a copy, so edits by the caller change this object.
   */
  public List<CustomLayoutElement> getLayoutInfos() {
    return layoutInfos;
  }

  public void setLayoutInfos(List<CustomLayoutElement> layoutInfos) {
    this.layoutInfos = layoutInfos;
  }
}
