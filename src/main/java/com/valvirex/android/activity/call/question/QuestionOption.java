/*
 * One answer choice: an id, label text and a checked flag. The adapter draws the flag as a radio
 * icon and passes the option itself to OptionCallback when its icon area is tapped.
 */
package com.valvirex.android.activity.call.question;

/**
 * 选项
 */
public class QuestionOption {

  private int id;
  private String text;
  private boolean checked; //是否选中

  public QuestionOption(int id, String text, boolean checked) {
    this.id = id;
    this.text = text;
    this.checked = checked;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
