/*
 * Groups questions under a list id. The questions field stays null until setQuestions is called.
 */
package com.valvirex.android.activity.call.question;

import java.util.List;

public class  QuestionList {

  private int id;
  private List<Question> questions;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public List<Question> getQuestions() {
    return questions;
  }

  public void setQuestions(List<Question> questions) {
    this.questions = questions;
  }
}
