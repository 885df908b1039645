/*
 * Sends a selected picture to the content server and shows it locally through the same listener
 * type the receiver uses. prepareSendImage posts a compress step to a background handler thread,
 * which then posts a send step using the first compressed file. That step POSTs the image under
 * the next sequence number and hands a 1x1 bitmap matrix to the listener. setCTXState runs on the
 * caller's thread and rebuilds the base URL, so mCompletedUrl is locked wherever it and mOriginSeq
 * are touched together.
 */
package com.valvirex.android.activity.call.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.business.ImageParams;
import com.valvirex.shared.call.ContentState;
import com.valvirex.shared.call.ContentStateInfo;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.util.RequestBodies;


import java.net.URI;
import java.util.List;
import java.util.logging.Logger;

import okhttp3.Request;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 辅流发送
 */
public class ContentTxProcessor {

    private static final String TAG = "ContentTxProcessor";

    private static final String CONTENT_TX_PROCESSOR_BACKGROUND_THREAD = "ContentTxProcessor";

    private static final String PUT_CONTENT_PATH = "/content_server/v1/putcontent";

    /**
     * Each setCTXState restarts numbering here, so the first image sent uses origin_seq 0.
     */
    private static final long DEFAULT_ORIGIN_SEQ = 0;

    private static final Logger LOGGER = Logger.getLogger(TAG);

    /**
     * Post-incremented under the mCompletedUrl lock by sendContent, once per image.
     */
    private volatile long mOriginSeq = DEFAULT_ORIGIN_SEQ;
    private ThreadedHandler mHandler;
    /**
     * Read only by isContentSending; it does not gate sending.
     */
    private volatile ContentState mState;

    private String mKey;
    private String mResourceId;
    private String mUrl;
    private StringBuilder mCompletedUrl;

    private Context mContext;

    private static final String METADATA_FILE_NAME = "metadata.txt";
    private static final String JPG_FILE_POSTFIX = ".jpg";
    
    private ContentRxProcessor.CRXListener mContentListener;

    private long userId;
    
    public ContentTxProcessor(Context context, ContentRxProcessor.CRXListener mContentListener) {
        mContext = context;
        mHandler = ThreadedHandler.create(CONTENT_TX_PROCESSOR_BACKGROUND_THREAD,
                android.os.Process.THREAD_PRIORITY_BACKGROUND, new ContentTxProcessorCallback());
        mState = ContentState.CONTENT_STATE_IDLE;
        mKey = "";
        mResourceId = "";
        mUrl = "";
        mCompletedUrl = new StringBuilder();
        this.mContentListener = mContentListener;
    }

    public void destroy() {
        mHandler.stop();
        mHandler = null;
    }

    /**
     * Unlike the receiver, this runs on the caller's thread and applies every call, even when the
     * state is unchanged, resetting the sequence to 0.
     */
    public void setCTXState(ContentStateInfo contentSendInfo) {
        LOGGER.info("setCTXState " + contentSendInfo);
        mState = contentSendInfo.getState();


        mKey = contentSendInfo.getKey();
        mResourceId = contentSendInfo.getResourceId();
        mUrl = contentSendInfo.getUrl();

        // The lock pairs with sendContent, so a send never reads a half-built URL or a sequence
        // from a different session.
        synchronized (mCompletedUrl) {
            mCompletedUrl.setLength(0);
            mCompletedUrl.append(mUrl);
            mCompletedUrl.append(PUT_CONTENT_PATH);
            mCompletedUrl.append("?res_id=");
            mCompletedUrl.append(mResourceId);
            mCompletedUrl.append("&user_id=").append(userId).append("&platform=android");

            mCompletedUrl.append("&origin_seq=");
            mOriginSeq = DEFAULT_ORIGIN_SEQ;
        }
    }

    /**
     * Only queued MSG_CRX_START_SENDING messages are removed. A queued MSG_CRX_SCALE_PIC still
     * runs and posts a new send, which builds its URL from the emptied base. Exceptions from that
     * are caught in sendContent. mState is not changed here.
     */
    public void stopCTX () {
        LOGGER.info("stopCTX");
        synchronized (mCompletedUrl) {
            mCompletedUrl.setLength(0);
        }
        removeMessageInHandler(ContentRxValues.MSG_CRX_START_SENDING);
    }

    /**
     * 压缩选中的图片后发送
     *
     */
    public void prepareSendImage(ImageParams imageSelector){
        // Posted so that compression runs on the background thread and not on the caller's.
        Message msg = Message.obtain();
        msg.what = ContentRxValues.MSG_CRX_SCALE_PIC;
        msg.obj = imageSelector;
        sendMessage2Handler(msg, 0);
    }

    /**
     * The path is carried in msg.obj, and the handler does both the upload and the local display.
     */
    private void startSendImage(String imagePath) {
        Message msg = Message.obtain();
        msg.what = ContentRxValues.MSG_CRX_START_SENDING;
        msg.obj = imagePath;
        sendMessage2Handler(msg, 0);
    }

    /**
     * Runs on the handler thread. BitmapFactory.decodeFile returns null for an unreadable file, so
     * the single cell may be null.
     */
    private void output2mainCall(String imageName) {
        if (this.mContentListener == null) {
          return;
        }

        Bitmap[][] bitmaps = new Bitmap[1][1];
        bitmaps[0][0] = BitmapFactory.decodeFile(imageName);
        ContentFrame contentFrame = ContentTxUtils.buildContentFrame(imageName);
        this.mContentListener.onContentBitmapReady(contentFrame, bitmaps);
    }

    /**
     * The base URL and sequence are read together under the lock. Example: a base ending
     * "&origin_seq=" and seq 0 give "...&origin_seq=0&securityKey=<key>", and the next call uses
     * 1. The log line omits the key. The response is ignored, and errors get only
     * DefaultHttpObserver's default handling.
     */
    private void sendContent(String imageName) {
        try {
            final String baseUrl;
            final long seq;
            synchronized (mCompletedUrl) {
                baseUrl = mCompletedUrl.toString();
                seq = mOriginSeq++;
            }
            URI url = new URI(baseUrl + seq + "&securityKey=" + RestManager.getSecurityKey());
            LOGGER.info("send content url: " + baseUrl + seq);
            Request request = new Request.Builder().url(url.toURL())
                .header("SignKey", mKey).post(RequestBodies.toRequestBody(ContentTxUtils.buildOneImgData(seq, imageName))).build();
            CustomRestAccessor.getInstance().uploadBody(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Object>(request.url().toString()) {
                    @Override
                    public void onNext(Object response, boolean silent) {
                    }
                });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private class ContentTxProcessorCallback implements Handler.Callback {
        /**
         * Sending happens before the local display for the same path. Unknown codes return false,
         * and exceptions are caught so the thread keeps running.
         */
        @Override
        public boolean handleMessage(Message msg) {
            boolean bRet = true;
            try {
                switch (msg.what) {
                    case ContentRxValues.MSG_CRX_SCALE_PIC: // 压缩图片
                        ImageParams selector = (ImageParams) msg.obj;
                        List<String> paths = ContentTxUtils.smallJpeg(mContext, selector);
                        // A null or empty result from compression sends nothing. Only the first
                        // path is used.
                        if(paths!=null && paths.size()>0) {
                            startSendImage(paths.get(0));
                        }
                        break;
                    case ContentRxValues.MSG_CRX_START_SENDING: // 执行发送
                        String imagePath = (String) msg.obj;
                        sendContent(imagePath); // 向服务器发送压缩图片
                        output2mainCall(imagePath); // 本地显示该图片
                        break;
                    default:
                        bRet = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bRet = false;
            }
            return bRet;
        }
    }

    /**
     * After destroy the handler is null and the message is dropped. A delay of 0 posts
     * immediately.
     */
    private void sendMessage2Handler(Message msg, long delayMillis) {
        try {
            if (mHandler != null) {
                if (delayMillis == 0) {
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendMessageDelayed(msg, delayMillis);
                }
            }
        } catch (Exception e) {
            LOGGER.warning("sendMessage2Handler fail " + e.toString());
        }
    }

    private void removeMessageInHandler(int what) {
        try {
            if (mHandler != null) {
                mHandler.removeMessages(what);
            }
        } catch (Exception e) {
            LOGGER.warning("sendMessage2Handler fail " + e.toString());
        }
    }

    /**
     * False while mState is null or any state other than CONTENT_STATE_SENDING.
     */
    public boolean isContentSending() {
        return this.mState != null ? this.mState == ContentState.CONTENT_STATE_SENDING : false;
    }


    /**
     * Read only when setCTXState builds the URL, so it must be set before that call.
     */
    public void setUserId(long userId){
        this.userId = userId;
    }
}
