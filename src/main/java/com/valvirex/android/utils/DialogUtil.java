/*
 * Builds and shows the app's sign-in, sign result, phone-join, screen-share permission and answer
 * dialogs, each a Dialog whose window is sized, positioned and filled from a layout before its
 * views are wired. Five show methods first call closeDialog, then store the new dialog in the
 * static dialog field and register releaseOnDismiss. As a result at most one tracked dialog and
 * its CountDownManager are live at a time, and both fields are cleared when that dialog goes away.
 * showSettingPermissionDialog and showAnswerResultDialog keep their dialog in a local instead, so
 * closeDialog never reaches them. Choices go back to callers through DialogCallBack or
 * ClickCallBack.
 */
package com.valvirex.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.utils.LogUtils;
import android.utils.PrefsUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.CountDownManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.ParseException;

public class DialogUtil {

    /**
     * The one dialog that closeDialog and releaseOnDismiss manage; set by the tracked show methods
     * and reset to null by its own dismiss listener.
     */
    private static Dialog dialog;
    /**
     * Timer of the tracked dialog, either the sign dialog's countdown or the result dialog's
     * auto-close; cancelled and cleared together with dialog.
     */
    private static CountDownManager countDownManager;

    /**
     * No-argument callback fired by a confirm button: in showSignDialog after the dialog is
     * dismissed, in showAnswerResultDialog before it is.
     */
    public interface DialogCallBack {
        void callBack();
    }

    /**
     * Reports which choice closed a dialog: 0 on cancel in the sign success and failure dialogs,
     * and in the permission dialog 0 for the settings action and 1 for sharing now.
     */
    public interface ClickCallBack {
        void onClickBack(int whichButton);
    }

    /**
     * Shows the non-cancelable sign-in dialog with a countdown driven by CountDownManager. The
     * only exits are the confirm button, which runs callBack, and the close icon, shown for flag 3
     * only, which does not. timeLeft is HTML, and resId is a string resource used as the button
     * text.
     */
    public static void showSignDialog(
            Activity parent,
            int flag,
            String title,
            final String content,
            String timeLeft,
            int countDown,
            int resId,
            final DialogCallBack callBack
    ) {
        // Cancels the previous timer and dismisses any previous tracked dialog before the field is
        // overwritten; without this the old dialog would stay on screen untracked.
        closeDialog();
        dialog = new Dialog(parent, R.style.SignDialogStyle);
        // Registered before show so that every way this dialog closes clears the shared fields.
        releaseOnDismiss(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Reports the show to the GrowingIO VdsAgent when its class check passes; the dialog is
        // already visible either way.
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // dip2px converts density-independent units to pixels, so the box is 280 by 320 dp on any
        // screen density.
        lp.width = DisplayUtil.dip2px(280); // 宽度
        lp.height = DisplayUtil.dip2px(320); // 高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setContentView(R.layout.dialog_alert_sign);
        ImageView iconClose = (ImageView) dialogWindow.findViewById(R.id.icon_close);
        // With any flag other than 3 the close icon is gone and the confirm button is the only way
        // out.
        if (flag == 3) {
            iconClose.setVisibility(View.VISIBLE);
        } else {
            iconClose.setVisibility(View.GONE);
        }
        // Cancels the countdown and dismisses without running callBack.
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (countDownManager != null) {
                    countDownManager.timerCancel();
                }
                dialog.dismiss();
            }
        });
        TextView tvTitle = (TextView) dialogWindow.findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        TextView tvSignTime = (TextView) dialogWindow.findViewById(R.id.sign_time_left);
        // With no positive countdown the time line is hidden, but the timer below is still created
        // and started.
        if (countDown <= 0) {
            tvSignTime.setVisibility(View.GONE);
        } else {
            tvSignTime.setVisibility(View.VISIBLE);
        }
        // The Html.fromHtml overload with a mode flag exists only from API 24 (N); older releases
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //FROM_HTML_MODE_COMPACT：html块元素之间使用一个换行符分隔
            //FROM_HTML_MODE_LEGACY：html块元素之间使用两个换行符分隔
            tvSignTime.setText(Html.fromHtml(timeLeft,
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvSignTime.setText(Html.fromHtml(timeLeft));
        }

        TextView tvContent = (TextView) dialogWindow.findViewById(R.id.content);
        if (tvContent != null) {
            tvContent.setText(content);
        }

        final Button btnSure = (Button) dialogWindow.findViewById(R.id.btn_sure);
        btnSure.setText(resId);
        // The timer gets the same time view, the flag and countDown multiplied by 1000, so 60
        // becomes 60000.
        countDownManager = new CountDownManager(tvSignTime, flag, countDown * 1000);
        countDownManager.timerStart();
        // Dismisses, then disables the button so a second tap cannot run callBack again; callBack
        // runs last, after the timer is cancelled.
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (countDownManager != null) {
                    countDownManager.timerCancel();
                }
                dialog.dismiss();
                btnSure.setEnabled(false);
                if (callBack != null) {
                    callBack.callBack();
                }
            }
        });

        // Consuming every back key event makes back do nothing; with cancel and outside-touch
        // cancel also off, only the buttons close this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i,
                                 KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Shows a bottom-anchored, cancelable success notice whose content is HTML; only cancelling
     * reports 0 to clickCallBack.
     */
    public static void showSignSuccessDialog(Activity parent, String content, final ClickCallBack clickCallBack) {
        closeDialog();
        dialog = new Dialog(parent, R.style.SignDialogStyle);
        releaseOnDismiss(dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtil.dip2px(280); // 宽度
        lp.height = DisplayUtil.dip2px(320); // 高度
        // Anchored at the bottom center, unlike the centered sign dialog.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialogWindow.setAttributes(lp);
        dialogWindow.setContentView(R.layout.dialog_alert_sign_success);
        TextView tvSignTime = (TextView) dialogWindow.findViewById(R.id.sign_time_left);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //FROM_HTML_MODE_COMPACT：html块元素之间使用一个换行符分隔
            //FROM_HTML_MODE_LEGACY：html块元素之间使用两个换行符分隔
            tvSignTime.setText(Html.fromHtml(content,
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvSignTime.setText(Html.fromHtml(content));
        }

        // Back is consumed, so although the dialog is cancelable only an outside touch reaches the
        // cancel listener below.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i,
                                 KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Runs on an outside touch or cancel(), not on dismiss(), so the confirm button below
        // closes the dialog without any callback.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (clickCallBack != null) {
                    clickCallBack.onClickBack(0);
                }
            }
        });
        // dialog here is the static field, which is null once this dialog's dismiss listener has
        // run, hence the check.
        final View sureButton = dialogWindow.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Same as the success dialog but with the failure layout and no button wired here, so apart
     * from closeDialog or another show call, an outside touch closes it and reports 0.
     */
    public static void showSignFailureDialog(Activity parent, String content, final ClickCallBack clickCallBack) {
        closeDialog();
        dialog = new Dialog(parent, R.style.SignDialogStyle);
        releaseOnDismiss(dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtil.dip2px(280); // 宽度
        lp.height = DisplayUtil.dip2px(320); // 高度
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialogWindow.setAttributes(lp);
        dialogWindow.setContentView(R.layout.dialog_alert_sign_failure);
        TextView tvSignTime = (TextView) dialogWindow.findViewById(R.id.sign_time_left);
        tvSignTime.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //FROM_HTML_MODE_COMPACT：html块元素之间使用一个换行符分隔
            //FROM_HTML_MODE_LEGACY：html块元素之间使用两个换行符分隔
            tvSignTime.setText(Html.fromHtml(content,
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvSignTime.setText(Html.fromHtml(content));
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i,
                                 KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (clickCallBack != null) {
                    clickCallBack.onClickBack(0);
                }
            }
        });

    }

    /**
     * Shows the non-cancelable sign result, which closes through the confirm button or when its
     * own CountDownManager finishes. millis of 0 hides the time line; otherwise millis is
     * formatted with the HH:mm:ss pattern by DateUtils and put into the placeholder of
     * signResultTime.
     */
    public static void showResultDialog(Activity parent, String title, long millis, String signResultTime, String content) {
        closeDialog();

        dialog = new Dialog(parent, R.style.SignDialogStyle);
        releaseOnDismiss(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtil.dip2px(280); // 宽度
        lp.height = DisplayUtil.dip2px(320); // 高度
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialogWindow.setAttributes(lp);
        dialogWindow.setContentView(R.layout.dialog_alert_sign_result);
        TextView tvTitle = (TextView) dialogWindow.findViewById(R.id.title);
        tvTitle.setText(title);
        TextView tvSignTime = (TextView) dialogWindow.findViewById(R.id.sign_time_left);
        if (millis == 0) {
            tvSignTime.setVisibility(View.GONE);
        } else {
            tvSignTime.setVisibility(View.VISIBLE);
            String formatTime = null;
            try {
                // On ParseException the trace is printed and the view stays visible with the
                // layout's own text.
                formatTime = DateUtils.longToString(millis, "HH:mm:ss");
                tvSignTime.setText(String.format(signResultTime, formatTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        TextView tvContent = (TextView) dialogWindow.findViewById(R.id.content);
        // Null or empty content leaves the content view with whatever the layout set.
        if (!TextUtils.isEmpty(content)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //FROM_HTML_MODE_COMPACT：html块元素之间使用一个换行符分隔
                //FROM_HTML_MODE_LEGACY：html块元素之间使用两个换行符分隔
                tvContent.setText(Html.fromHtml(content,
                        Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvContent.setText(Html.fromHtml(content));
            }
        }
        final View sureButton = dialogWindow.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Returning false leaves back to the default handling, which does nothing because the
        // dialog is not cancelable.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i,
                                 KeyEvent keyEvent) {
                return false;
            }
        });
        // Replaces the countDownManager field; its finish callback dismisses the dialog, which in
        // turn clears both fields through releaseOnDismiss.
        countDownManager = new CountDownManager(5000, new CountDownManager.CallBack() {
            @Override
            public void countDownFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        countDownManager.timerStart();
    }

    /**
     * Shows a cancelable prompt to join by phone; confirming opens the dialer with phoneNum filled
     * in, and the HTML content is re-wrapped and colored once it is laid out.
     */
    public static void showPhoneGoMeetingDialog(final Activity parent, final String phoneNum, String content) {
        closeDialog();

        dialog = new Dialog(parent, R.style.SignDialogStyle);
        releaseOnDismiss(dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int screenHight = DisplayUtil.getScreenHeight(MobileApplication.getAppContext());
        // Scales against a 1920 px tall screen, so the height in pixels is screenHight times
        // (1 - 900/1920), about 0.53 of it. A 1920 px screen gets 1020 and a 2340 px screen
        // about 1243.
        float dentycy = screenHight / 1920f;
        lp.width = DisplayUtil.dip2px(320); // 宽度
        lp.height = (int) (screenHight - 900f * dentycy); // 高度
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The log's dentycy label prints DisplayUtil.density(), while the local dentycy is printed
        // as scale.
        LogUtils.i("showPhoneGoMeetingDialog  screenHight:" + screenHight + "  lp.height:" + lp.height + "  dentycy:" + DisplayUtil.density() + " scale:" + dentycy);
        dialogWindow.setAttributes(lp);
        dialogWindow.setContentView(R.layout.dialog_phone_gomeeting);
        TextView tvContent = (TextView) dialogWindow.findViewById(R.id.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //FROM_HTML_MODE_COMPACT：html块元素之间使用一个换行符分隔
            //FROM_HTML_MODE_LEGACY：html块元素之间使用两个换行符分隔
            tvContent.setText(Html.fromHtml(content,
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvContent.setText(Html.fromHtml(content));
        }
        // Runs after layout, when the view has a real width, to hard-wrap the text and color its
        // quoted part.
        OnTvGlobalLayoutListener globalListener = new OnTvGlobalLayoutListener(tvContent);
        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(globalListener);

        final View goMeetingId = dialogWindow.findViewById(R.id.btn_sure);
        goMeetingId.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (dialog != null) {
                    dialog.dismiss();
                    // ACTION_DIAL only opens the dialer with the tel: number filled in; it places
                    // no call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    parent.startActivity(intent);
                }
            }
        });

        final View cancelButton = dialogWindow.findViewById(R.id.btn_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Returning false keeps default back handling, so back cancels this cancelable dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i,
                                 KeyEvent keyEvent) {
                return false;
            }
        });
    }

    /**
     * 手动设置information dialog.
     */
    public static void showSettingPermissionDialog(final Activity parent, final ClickCallBack clickCallBack) {
        // A local dialog rather than the static field, so closeDialog and releaseOnDismiss do not
        // track it. clickCallBack is called without a null check and must not be null.
        final Dialog dialog = new Dialog(parent, R.style.PermissionDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtil.dip2px(360); // 宽度
        lp.height = DisplayUtil.dip2px(320); // 高度
        lp.gravity = 8;
        dialogWindow.setAttributes(lp);
        dialogWindow.setContentView(R.layout.dialog_alert_req_permission);

        TextView actionsetting = (TextView) dialogWindow.findViewById(R.id.action_settings);
        actionsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
                clickCallBack.onClickBack(0);
            }
        });

        TextView nowsharing = (TextView) dialogWindow.findViewById(R.id.now_sharing);
        TextView contentTips = (TextView) dialogWindow.findViewById(R.id.content_tip);
        TextView contentTip1 = (TextView) dialogWindow.findViewById(R.id.content_tip1);
        TextView contentTip2 = (TextView) dialogWindow.findViewById(R.id.content_tip2);
        TextView contentTip3 = (TextView) dialogWindow.findViewById(R.id.content_tip3);

        // The four tip strings are resources rendered as HTML with the one-argument fromHtml on
        // every API level.
        contentTips.setText(Html.fromHtml(parent.getString(R.string.sharescreen_tips1)));
        contentTip1.setText(Html.fromHtml(parent.getString(R.string.sharescreen_tips2)));
        contentTip2.setText(Html.fromHtml(parent.getString(R.string.sharescreen_tips3)));
        contentTip3.setText(Html.fromHtml(parent.getString(R.string.sharescreen_tips4)));

        nowsharing.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
                clickCallBack.onClickBack(1);
            }
        });
        // The preference stores the opposite of the box, so ticking it records false and unticking
        // records true.
        CheckBox noTipsCheckBox = (CheckBox) dialogWindow.findViewById(R.id.no_tips_checkbox);
        noTipsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                PrefsUtils.getInstance().setDialogShown(parent, !isChecked);
            }
        });

        // Back is consumed, so only an outside touch cancels, and that path reports nothing to
        // clickCallBack.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i,
                                 KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Both fields keep their values until the dismiss listener clears them, so a call before then
     * repeats the cancel and dismiss on the same objects.
     */
    public static void closeDialog() {
        if (countDownManager != null) {
            countDownManager.timerCancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Dialog delivers its dismiss listener through a posted message, so an older dialog's listener
     * can run after a newer one is stored. The identity check lets only the current dialog cancel
     * and clear the timer and both fields.
     */
    private static void releaseOnDismiss(final Dialog shown) {
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialog == shown) {
                    if (countDownManager != null) {
                        countDownManager.timerCancel();
                    }
                    countDownManager = null;
                    dialog = null;
                }
            }
        });
    }

    /**
     * Non-cancelable confirm dialog held in a local, so closeDialog cannot close it. The button
     * disables itself, runs callBack and then dismisses, the reverse of the order in
     * showSignDialog; the close icon only dismisses.
     */
    public static void showAnswerResultDialog(Activity parent, final DialogCallBack callBack) {
        final Dialog dialog = new Dialog(parent, R.style.SignDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtil.dip2px(280); // 宽度
        lp.height = DisplayUtil.dip2px(320); // 高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setContentView(R.layout.dialog_alert_publish_answer);
        final Button btnSure = (Button) dialogWindow.findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                btnSure.setEnabled(false);
                if (callBack != null) {
                    callBack.callBack();
                }
                dialog.dismiss();
            }
        });
        ImageView iconClose = (ImageView) dialogWindow.findViewById(R.id.icon_close);
        iconClose.setVisibility(View.VISIBLE);
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        // Back is consumed, so the button and the close icon are the only exits.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i,
                                 KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Re-wraps a TextView after layout. It inserts hard line breaks by measuring characters,
     * colors the text from the first double quote to each @, and sets the result back as HTML.
     */
    private static class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private TextView mText;

        public OnTvGlobalLayoutListener(TextView tv) {
            mText = tv;
        }

        @Override
        public void onGlobalLayout() {
            // Removed first because the setText below triggers another layout pass, which would
            // otherwise run this again on the already wrapped text.
            mText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // 自动换行
            final String newText = autoSplitText(mText);

            // 使用新的字符串替换掉原来的字符串
            if (!TextUtils.isEmpty(newText)) {
                // For example Join "Room@ now becomes Join <font color=#44b5ff>"Room"</font> now,
                // so the @ marks where the colored quote ends.
                String textSpanned = newText.replaceFirst("\"","<font color=#44b5ff>\"").replace("@","\"</font>");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //FROM_HTML_MODE_COMPACT：html块元素之间使用一个换行符分隔
                    //FROM_HTML_MODE_LEGACY：html块元素之间使用两个换行符分隔
                    mText.setText(Html.fromHtml(textSpanned,
                            Html.FROM_HTML_MODE_COMPACT));
                } else {
                    mText.setText(Html.fromHtml(textSpanned));
                }
            }
        }

        /**
         * Inserts a newline before the first character that would overflow the view's inner width.
         * Each source line is measured whole first and copied unchanged when it fits.
         */
        private String autoSplitText(final TextView tv) {
            final String rawText = tv.getText().toString(); //原始文本
            final Paint tvPaint = tv.getPaint();            //paint，包含字体等信息
            final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

            //将原始文本按行拆分
            String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
            StringBuilder sbNewText = new StringBuilder();
            for (String rawTextLine : rawTextLines) {
                if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                    //如果整行宽度在控件可用宽度之内，就不处理了
                    sbNewText.append(rawTextLine);
                } else {
                    //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                    float lineWidth = 0;
                    // With 100 px of width and 30 px per character, ABCDE keeps A, B, C (90). D
                    // would make 120, so a newline is added, the width reset and cnt stepped back
                    // so D is measured again, giving ABC then DE.
                    for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                        char ch = rawTextLine.charAt(cnt);
                        lineWidth += tvPaint.measureText(String.valueOf(ch));
                        if (lineWidth <= tvWidth) {
                            sbNewText.append(ch);
                        } else {
                            sbNewText.append("\n");
                            lineWidth = 0;
                            --cnt;
                        }
                    }
                }
                // Every source line gets a newline, including the last; that one is removed below
                // unless the raw text ended with one.
                sbNewText.append("\n");
            }

            // 把结尾多余的\n去掉
            if (!rawText.endsWith("\n")) {
                // Empty raw text yields a lone newline that this deletes, so the result is empty
                // and onGlobalLayout leaves the view unchanged.
                sbNewText.deleteCharAt(sbNewText.length() - 1);
            }

            return sbNewText.toString();
        }

    }
}
