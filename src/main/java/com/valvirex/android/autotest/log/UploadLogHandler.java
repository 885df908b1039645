/*
 * Runs a log-upload command. It clears the stored upload result, asks AutoTest to start the upload
 * with message 4042, and then polls every two seconds until a result string appears. It replies
 * through sendResult with either the extracted URL or a failure text.
 */
package com.valvirex.android.autotest.log;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.command.Command;

/**
 * 上传日志命令处理
 */
public class UploadLogHandler extends CmdHandler {

    private static final String TAG = "AUTO_TEST";

    @Override
    public void execute(int fromSN, Command cmd, Handler autoTestHandler) {

        if (autoTestHandler == null) {
            L.e(TAG, "<UploadLogHandler>autoTestHandler is null!");
            return;
        }

        String ret = "failure"; // 失败的情况下
        try {

            // Clearing first keeps a result left from an earlier upload from ending the poll at
            // once.
            AutoTest.clearUploadResult();
            AutoTest.getInstance().sendMessageWhat(4042); // 触发上传日志

            boolean commondResultFlag = false;

            do {

                /**
                 * sleep一段时间, 不让循环检查的过于频繁.
                 */
                Thread.sleep(2000);

                String result  = AutoTest.getUploadResult();


                // The loop ends only once a non-null result is read, and any exception, including
                // an interrupt during sleep, ends it with "failure".
                if (result != null) {
                    commondResultFlag = true; // 表示已经获取到了结果. 可以跳出循环了
                    /**
                     * 如果没有返回url, 则为失败, 并回传上传结果的描述.
                     */
                    if (result.contains("\"url\":")) {
                        // Strips the JSON wrapper, so {"url": "abc"} becomes abc.
                        ret = result.replace("{\"url\": \"", "").replace("\"}", "");
                    } else {
                        ret = "uploadlog failed, " + result;
                    }
                }

            } while (!commondResultFlag);

        } catch (Exception e) {

            L.w("failure with Exception, ", e);

            ret = "failure";
        }

        sendResult(fromSN, ret, autoTestHandler);
    }
}
