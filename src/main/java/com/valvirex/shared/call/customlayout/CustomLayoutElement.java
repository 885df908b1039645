/*
 * Describes one area of a custom layout: a participant id, a width and height, and priority and
 * quality strings. It parcels these in a fixed field order. setReso fills the size, priority and
 * quality together from a Reso preset, while the individual setters accept any values.
 */
package com.valvirex.shared.call.customlayout;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CustomLayoutElement implements Parcelable, Serializable {

  /**
   * 显示区域描述
   */
  private String description;

  /**
   * 对应成员Id
   */
  private int participantId;
  /**
   * Width and height use the same units as Reso.w and Reso.h, because setReso copies them straight
   * across.
   */
  private int width;
  private int height;
  private String layoutPriority;
  private String videoQuality;

  /**
   * Leaves the strings null and the ints 0 until setReso or the setters fill them in.
   */
  public CustomLayoutElement() {

  }

  /**
   * Reads in writeToParcel's order: one string, three ints, then two strings.
   */
  protected CustomLayoutElement(Parcel in) {
    description = in.readString();
    participantId = in.readInt();
    width = in.readInt();
    height = in.readInt();
    layoutPriority = in.readString();
    videoQuality = in.readString();
  }

  public static final Creator<CustomLayoutElement> CREATOR = new Creator<CustomLayoutElement>() {
    @Override
    public CustomLayoutElement createFromParcel(Parcel in) {
      return new CustomLayoutElement(in);
    }

    @Override
    public CustomLayoutElement[] newArray(int size) {
      return new CustomLayoutElement[size];
    }
  };

  /**
   * Overwrites width, height, layoutPriority and videoQuality together from the preset and leaves
   * description and participantId alone. For example, Reso.RESO_360P_BASE gives 640, 360,
   * PRIORITY_NORMAL and QUALITY_BASE. A null reso throws NullPointerException.
   */
  public void setReso(Reso reso) {
    this.width = reso.w;
    this.height = reso.h;
    this.layoutPriority = reso.layoutPriority;
    this.videoQuality = reso.videoQuality;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(description);
    dest.writeInt(participantId);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeString(layoutPriority);
    dest.writeString(videoQuality);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getParticipantId() {
    return participantId;
  }

  public void setParticipantId(int participantId) {
    this.participantId = participantId;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  /**
   * The priority and quality accessors are named getPriority, setPriority, getQuality and
   * setQuality, but they read and write the layoutPriority and videoQuality fields.
   */
  public String getPriority() {
    return layoutPriority;
  }

  public void setPriority(String layoutPriority) {
    this.layoutPriority = layoutPriority;
  }

  public String getQuality() {
    return videoQuality;
  }

  public void setQuality(String videoQuality) {
    this.videoQuality = videoQuality;
  }
}
