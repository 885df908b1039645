/*
 * Holds one question: its id, a type code and its answer options, which QuestionOptionAdapter
 * renders. The options list is kept by reference, so changes to the options' checked flags show
 * through it.
 */
package com.valvirex.android.activity.call.question;

import java.util.List;

/**
 * 问题及其选项
 */
public class Question {

  private int id;
  public int type;
  private List<QuestionOption> options;

  public Question(int id, int type, List<QuestionOption> options) {
    this.id = id;
    this.type = type;
    this.options = options;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public List<QuestionOption> getOptions() {
    return options;
  }

  public void setOptions(List<QuestionOption> options) {
    this.options = options;
  }
}
