/*
 * Reports the option picked for a question, with that question's id.
 */
package com.valvirex.android.activity.call.question;

/**
 * 选择了结果回调
 */
public interface OptionCallback {

  public void callBack(QuestionOption answerOption, int qId);

}
