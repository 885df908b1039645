/*
 * Shows the options of one question as rows. Each row has the option text placed into a formatted
 * string and a radio-style icon for the option's checked flag. A tap on a row's icon area goes to
 * the OptionCallback with the option and the question id. The adapter changes no option state
 * itself, so the callback must update the flags and then have the list redrawn.
 */
package com.valvirex.android.activity.call.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 选项列表
 */
public class QuestionOptionAdapter extends BaseAdapter {

  private Question question;
  private Context context;
  private OptionCallback callback;

  public QuestionOptionAdapter(Context context, OptionCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  /**
   * Does not notify the list, so notifyDataSetChanged must follow before the new question appears.
   */
  public void setQuestion(Question question) {
    this.question = question;
  }

  @Override
  public boolean isEmpty() {
    return question == null
      || question.getOptions() == null
      || question.getOptions().size() == 0;
  }


  @Override
  public int getCount() {
    if (isEmpty()) {
      return 0;
    }
    return question.getOptions().size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, not the option.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    ViewHolder vh = null;
    if (convertView == null) {
      vh = new ViewHolder();
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_listitem_question, parent, false);
      view.setTag(vh);
      vh.checkIcon = (ImageView)view.findViewById(R.id.check_icon);
      vh.content = (TextView) view.findViewById(R.id.content);
      vh.checkIconLayout = (RelativeLayout) view.findViewById(R.id.check_icon_layout);
    } else {
      view = convertView;
      vh = (ViewHolder) view.getTag();
    }

    final QuestionOption option = question.getOptions().get(position);
    // The option text is the format argument of the alert_answer_title string resource.
    vh.content.setText(context.getString(R.string.alert_answer_title, option.getText()));
    vh.checkIcon.setBackgroundResource(option.isChecked() ? R.drawable.radio_checked : R.drawable.radio_unchecked);

    // A new listener is attached on each bind, so a recycled row reports its current option rather
    // than the one it showed first.
    vh.checkIconLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (callback != null) {
          callback.callBack(option, question.getId());
        }
      }
    });

    return view;
  }

  class ViewHolder {
    ImageView checkIcon;
    TextView content;
    RelativeLayout checkIconLayout;
  }
}
