/*
 * Wraps an Android CountDownTimer that ticks once a second for a given number of milliseconds, in
 * one of two modes. The first constructor rewrites a TextView with the time remaining on each tick
 * and shows 00:00 at the end. The second does nothing on ticks and calls a CallBack when time runs
 * out. Nothing runs until timerStart is called, and timerCancel stops it.
 */
package com.valvirex.android.business;

import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.utils.DateUtils;

public class CountDownManager {

    private CountDownTimer timer;

    /**
     * A conference type selects the answer_left_time string and any other type selects
     * sign_time_left. The remaining milliseconds go through DateUtils.formatTime into that string,
     * which is then parsed as HTML.
     */
    public CountDownManager(final TextView time_left, final int type, int time){
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(time_left != null){
                    time_left.setText(Html.fromHtml(MobileApplication.getAppContext()
                            .getString(type == CallRecord.CALL_TYPE_CONFERENCE ?
                                    (R.string.answer_left_time) : (R.string.sign_time_left),
                                    DateUtils.formatTime(millisUntilFinished))));
                }
            }

            @Override
            public void onFinish() {
                if(time_left != null) {
                    time_left.setText(Html.fromHtml(MobileApplication.getAppContext()
                            .getString(type == CallRecord.CALL_TYPE_CONFERENCE ?
                                    (R.string.answer_left_time) : (R.string.sign_time_left),
                                    "00:00")));
                }
            }
        };
    }

    public CountDownManager(int time, final CallBack callBack ){
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Cancels first and then notifies; a null callBack means the timer simply ends.
                timerCancel();
                if(callBack != null){
                    callBack.countDownFinish();
                }
            }
        };
    }

    public void timerCancel(){
        if(timer != null){
            timer.cancel();
        }

    }

    public void timerStart(){
        if(timer != null){
            timer.start();
        }
    }

    public interface CallBack {
        void countDownFinish();
    }

}
