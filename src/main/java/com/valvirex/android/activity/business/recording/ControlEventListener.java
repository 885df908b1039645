/*
 * Event codes that ControlBar sends its owner; param carries a seek position, a share-type
 * ordinal, or 0.
 */
package com.valvirex.android.activity.business.recording;

public interface ControlEventListener {
  int EVENT_PLAY = 0;
  int EVENT_PAUSE = 1;
  int EVENT_STOP = 2;
  int EVENT_PROGRESS_START = 3;
  int EVENT_PROGRESS_STOP = 4;
  int EVENT_PROGRESS_DRAGING = 5;
  int EVENT_SHARE = 6;
  int EVENT_RELOAD = 7;

  void onControlEvent(int type, int param);

}
