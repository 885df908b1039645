/*
 * Shows a modal dialog that either steps through a multiple-choice quiz or hosts a web page, sized
 * to 70% of the screen width and 90% of its height. builder() wires the quiz: it looks up the
 * buttons, titles and option list, attaches an adapter that reports taps back through callBack,
 * and seeds six generated questions. builderWeb() sets up only the close area and a WebView, which
 * loadUrl then drives. One builder must run before the setters, show or loadUrl, because every
 * view field stays null until then. questionResponse is the shared state: callBack toggles checked
 * flags on it, and updateListData moves through it and switches to the result panel after the last
 * question.
 */
package com.valvirex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.question.OptionCallback;
import com.valvirex.android.activity.call.question.Question;
import com.valvirex.android.activity.call.question.QuestionList;
import com.valvirex.android.activity.call.question.QuestionOption;
import com.valvirex.android.activity.call.question.QuestionOptionAdapter;
import com.jalrovik.net.util.StringUtils;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OptionCallback so that builder() can pass this class to the adapter, which routes
 * option taps into callBack.
 */
public class QuestionAlertDialog implements OptionCallback{
	private Context context;
	private Dialog dialog;
	private RelativeLayout lLayout_bg;
	/**
	 * Taken from the window manager in the constructor and used only to size the dialog
	 * background.
	 */
	private Display display;
	private RelativeLayout lLayout_close;
	private Button btn_right;
	private Button btn_left;
	private TextView titleView;
    private TextView titleContentView;
    private WebView webView;
    private ListView listView;
    private QuestionOptionAdapter adapter;
    private ImageView typeQuestion;
    private RelativeLayout lLayout_answer;
    private RelativeLayout lLayout_answer_result;

    /**
     * Holds the question set that updateListData, getQuestionModel and the selection methods read
     * and mutate; builder() fills it through initListData.
     */
    private QuestionList questionResponse;
	public QuestionAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public QuestionAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_question, null);

		// 获取自定义Dialog布局中的控件
        lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
        lLayout_answer = (RelativeLayout) view.findViewById(R.id.lLayout_answer);
        lLayout_answer_result = (RelativeLayout) view.findViewById(R.id.lLayout_answer_result);

        // The quiz starts on the answer panel; submit() later swaps it for the result panel.
        lLayout_answer.setVisibility(View.VISIBLE);
        lLayout_answer_result.setVisibility(View.GONE);

        // 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
				.getWidth() * 0.7), (int) (display.getHeight() * 0.9)));

        lLayout_close = (RelativeLayout) view.findViewById(R.id.close);
        btn_left= (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        titleView = (TextView) view.findViewById(R.id.title);
        titleContentView = (TextView) view.findViewById(R.id.title_content);
        typeQuestion = (ImageView) view.findViewById(R.id.type_question);
        listView = (ListView) view.findViewById(R.id.answer_list);
        // The adapter receives this class as its callback, so option taps reach callBack.
        adapter = new QuestionOptionAdapter(context,this);
        listView.setAdapter(adapter);
        // Must run after the title views are found and the adapter is set, because it writes both.
        initListData();

		return this;
	}

	/**
	 * Inflates the same layout but looks up only the close area and the web view, so the buttons,
	 * titles and list stay unset in this mode.
	 */
	public QuestionAlertDialog builderWeb() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_question, null);

		// 获取自定义Dialog布局中的控件
		lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
				.getWidth() * 0.7), (int) (display.getHeight() * 0.9)));

        lLayout_close = (RelativeLayout) view.findViewById(R.id.close);
        webView= (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With wide viewport on, the page's viewport meta tag controls the layout width.
        webSettings.setUseWideViewPort(true);
		return this;
	}

    /**
     * Does nothing unless builderWeb() ran first, but still returns this for chaining.
     */
    public QuestionAlertDialog loadUrl(String url){
        if(webView != null){
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!StringUtils.isEmpty(url)) {
                        if (url.contains("closePublishAnswer")) {
                            disMiss();
                        } else {
                            webView.loadUrl(url);
                            // The VdsAgent call runs only when its isRightClass check matches the
                            // WebView loadUrl signature.
                            if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                                    "android/webkit/WebView")) {
                                VdsAgent.loadUrl((View) webView, url);
                            }
                        }
                    }
                    return true;
                }
            });
            webView.loadUrl(url);
            if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                    "android/webkit/WebView")) {
                VdsAgent.loadUrl((View) webView, url);
            }
        }

        return this;
    }

    public void setTitle(String content){
        // Puts the caller's text into the alert_answer_title resource; callers in this class pass
        // the 1-based question number as a string.
        titleView.setText(context.getString(R.string.alert_answer_title,content));
    }

    public void setTitleContent(String content){
        titleContentView.setText(context.getString(R.string.alert_answer_title_content,content));
    }

    public void setQuestionType(Question question){
        // Type 0 gets the single-select icon; any other type, including 1, gets the multi-select
        // icon.
        int typeResId = R.drawable.single_select_type;
        switch (question.getType()) {
            case 0: {
                typeResId = R.drawable.single_select_type;
                break;
            }
            default: {
                typeResId = R.drawable.more_select_type;
                break;
            }
        }
        typeQuestion.setBackgroundResource(typeResId);
    }

    /**
     * Builds six questions with ids 0 to 5 and shows the first one. Its title is "1", because 0 +
     * 1 is added as ints before the string concatenation. Its title content is "6", the question
     * count.
     */
    private void initListData() {
        questionResponse = new QuestionList();
        List<Question> questions = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Question question = initListData(i);
            questions.add(question);
        }
        questionResponse.setQuestions(questions);
        final Question question = questionResponse.getQuestions().get(0);
        setTitle(question.getId() + 1 + "");
        setTitleContent(questionResponse.getQuestions().size() + "");
        setQuestionType(question);
        adapter.setQuestion(question);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a question with six unchecked options, ids 0 to 5 labelled "i=0" to "i=5". Its type
     * is id % 2, so even ids are single-select and odd ids multi-select. Because each question id
     * equals its list index, the id lookups and index lookups agree.
     */
    public Question initListData(int id) {
        List<QuestionOption> options = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            QuestionOption option = new QuestionOption(i, "i=" + i, false);
            options.add(option);
        }
        return new Question(id, id % 2, options);
    }

    /**
     * index is the question to show and resId is the id of the clicked button. With six questions,
     * index 0 grays the left button, index 5 labels the right button "submit", and index 6 from
     * the right button opens the result panel.
     */
    public void updateListData(int index,int resId) {
        if(questionResponse == null || questionResponse.getQuestions() == null || questionResponse.getQuestions().size() == 0){
            return;
        }
        if(index >= questionResponse.getQuestions().size()){
            if(resId == R.id.btn_right){
                submit();
            }
            return;
        }
        // A negative index, such as going back from the first question, is ignored.
        if(index < 0){
            return;
        }
        if(index == 0){
            setLeftButtonBackground(R.drawable.round_corner_gray_e1e2e5);
        }else{
            setLeftButtonBackground(R.drawable.btn_selected_green);
        }
        // The last question relabels the right button to submit; earlier ones read as next
        // question.
        if(index >= questionResponse.getQuestions().size() -1 ){
            setRightButton(context.getString(R.string.submit));
        }else {
            setRightButton(context.getString(R.string.next_question));
        }
        Question question = questionResponse.getQuestions().get(index);
        setTitle(index+1+"");
        setQuestionType(question);
        adapter.setQuestion(question);
        adapter.notifyDataSetChanged();
    }

    /**
     * Swaps only the two panels; the dialog stays open.
     */
    public void submit(){
        lLayout_answer.setVisibility(View.GONE);
        lLayout_answer_result.setVisibility(View.VISIBLE);
    }

	public QuestionAlertDialog setCloseButton(View.OnClickListener listener) {
		lLayout_close.setOnClickListener(listener);
        return this;
	}

	public QuestionAlertDialog setRightButton(String text,View.OnClickListener listener) {
        btn_right.setText(text);
        btn_right.setOnClickListener(listener);
        return this;
    }

    public QuestionAlertDialog setRightButton(String text) {
        btn_right.setText(text);
        return this;
    }

    public QuestionAlertDialog setLeftButton(String text,View.OnClickListener listener) {
        btn_left.setText(text);
        btn_left.setOnClickListener(listener);
        return this;
    }

    private QuestionAlertDialog setLeftButtonBackground(int resId) {
        btn_left.setBackgroundResource(resId);
        return this;
    }

	/**
	 * The isShowing guard keeps a repeated call from showing the dialog again or reporting it
	 * twice to VdsAgent.
	 */
	public void show() {
        if(!dialog.isShowing()){
            dialog.show();
            if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(dialog);
            }
        }
	}

	public void disMiss(){
        // The null check lets disMiss run even if no builder has created the dialog.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void callBack(final QuestionOption option, final int questionId) {
        Question questionModel = getQuestionModel(questionId);
        if (questionModel.getOptions() != null && questionModel.getOptions().size() > 0) {
            if (questionModel.getType() == 0) {
                updateSingleSelectedData(option, questionId);
            }else if(questionModel.getType() == 1){
                updateMoreSelectedData(option, questionId);
            }
        }
        adapter.setQuestion(questionModel);
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by id; returns null when no question matches.
     */
    public Question getQuestionModel(int questionId ) {
        for (Question questionModel : questionResponse.getQuestions()) {
            if (questionModel.getId() == questionId) {
                return questionModel;
            }
        }
        return null;

    }

    /**
     * Toggles the tapped option and clears all others, so at most one option stays checked.
     * Tapping option 2 while option 4 is checked leaves only 2 checked, and tapping 2 again leaves
     * none checked.
     */
    public void updateSingleSelectedData(QuestionOption option,int questionId) {
        Question questionModel = getQuestionModel(questionId);
        if (option == null || questionModel == null || questionModel.getOptions() == null
                || questionModel.getOptions().size() == 0) {
            return;
        }
        for (QuestionOption questionOption : questionModel.getOptions()) {
            if(option.getId() == questionOption.getId()){
                questionOption.setChecked(!questionOption.isChecked());
            }else{
                questionOption.setChecked(false);
            }
        }
    }

    /**
     * Toggles only the tapped option and leaves the others as they are, so any number can be
     * checked.
     */
    public void updateMoreSelectedData(QuestionOption option , int questionId) {
        Question questionModel = getQuestionModel(questionId);
        if (option == null || questionModel == null || questionModel.getOptions() == null
                || questionModel.getOptions().size() == 0) {
            return;
        }
        for (QuestionOption questionOption : questionModel.getOptions()) {
            if(option.getId() == questionOption.getId()){
                questionOption.setChecked(!questionOption.isChecked());
            }
        }
    }

}
