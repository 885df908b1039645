/*
 * Holds roster-level state (a call mode string, four ints and three flags) together with a list of
 * RosterElement entries, and moves it across a Parcel or through Java serialization. writeToParcel
 * and the Parcel constructor share one field order, with the list last. That list is written by
 * writeTypedList and rebuilt by createTypedArrayList through RosterElement.CREATOR, so each entry
 * follows RosterElement's own field order inside this one. All fields are plain mutable state, set
 * without checks.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class RosterInfo implements Parcelable, Serializable {

  private String callMode;
  private int activeSpeakerPid;
  private int contentSenderPid;
  /**
   * Stored on its own, and neither derived from nor checked against the size of rosterElements.
   */
  private int participantsNum;
  private int subscribeSequence;
  private boolean hasOtherParticipants;
  private boolean recvingPictureContent;
  private boolean recvingVideoContent;
  /**
   * May be null. writeTypedList writes a null list as a length of -1 and createTypedArrayList
   * returns null for it, while an empty list comes back as an empty ArrayList.
   */
  private List<RosterElement> rosterElements;

  /**
   * Reads in writeToParcel's order with the typed list last, matching where it is written. Any
   * change to one method must be mirrored in the other.
   */
  protected RosterInfo(Parcel in) {
    callMode = in.readString();
    activeSpeakerPid = in.readInt();
    contentSenderPid = in.readInt();
    participantsNum = in.readInt();
    subscribeSequence = in.readInt();
    hasOtherParticipants = in.readByte() != 0;
    recvingPictureContent = in.readByte() != 0;
    recvingVideoContent = in.readByte() != 0;
    rosterElements = in.createTypedArrayList(RosterElement.CREATOR);
  }

  public static final Creator<RosterInfo> CREATOR = new Creator<RosterInfo>() {
    @Override
    public RosterInfo createFromParcel(Parcel in) {
      return new RosterInfo(in);
    }

    @Override
    public RosterInfo[] newArray(int size) {
      return new RosterInfo[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(callMode);
    dest.writeInt(activeSpeakerPid);
    dest.writeInt(contentSenderPid);
    dest.writeInt(participantsNum);
    dest.writeInt(subscribeSequence);
    dest.writeByte((byte) (hasOtherParticipants ? 1 : 0));
    dest.writeByte((byte) (recvingPictureContent ? 1 : 0));
    dest.writeByte((byte) (recvingVideoContent ? 1 : 0));
    // Writes the element count and then each element through its own writeToParcel, keeping list
    // order.
    dest.writeTypedList(rosterElements);
  }

  public String getCallMode() {
    return callMode;
  }

  public void setCallMode(String callMode) {
    this.callMode = callMode;
  }

  public int getActiveSpeakerPid() {
    return activeSpeakerPid;
  }

  public void setActiveSpeakerPid(int activeSpeakerPid) {
    this.activeSpeakerPid = activeSpeakerPid;
  }

  public int getContentSenderPid() {
    return contentSenderPid;
  }

  public void setContentSenderPid(int contentSenderPid) {
    this.contentSenderPid = contentSenderPid;
  }

  public int getParticipantsNum() {
    return participantsNum;
  }

  public void setParticipantsNum(int participantsNum) {
    this.participantsNum = participantsNum;
  }

  public int getSubscribeSequence() {
    return subscribeSequence;
  }

  public void setSubscribeSequence(int subscribeSequence) {
    this.subscribeSequence = subscribeSequence;
  }

  public boolean isHasOtherParticipants() {
    return hasOtherParticipants;
  }

  public void setHasOtherParticipants(boolean hasOtherParticipants) {
    this.hasOtherParticipants = hasOtherParticipants;
  }

  public boolean isRecvingPictureContent() {
    return recvingPictureContent;
  }

  public void setRecvingPictureContent(boolean recvingPictureContent) {
    this.recvingPictureContent = recvingPictureContent;
  }

  public boolean isRecvingVideoContent() {
    return recvingVideoContent;
  }

  public void setRecvingVideoContent(boolean recvingVideoContent) {
    this.recvingVideoContent = recvingVideoContent;
  }

  /**
   * Returns the stored list itself, so a caller's changes show up in this object and in any later
   * parcel.
   */
  public List<RosterElement> getRosterElements() {
    return rosterElements;
  }

  public void setRosterElements(List<RosterElement> rosterElements) {
    this.rosterElements = rosterElements;
  }
}
