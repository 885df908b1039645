/*
 * Polls a content server for frames while the state is CONTENT_STATE_RECEIVING and hands the
 * decoded slice bitmaps to a listener. Every step runs as a message on one background handler
 * thread. A state change posted by setCRXState either builds the request URL and schedules the
 * first download, or clears it. downloadContent performs an RxJava GET whose callbacks only post a
 * completed or failure message back to that thread. A completed zip is split into metadata and
 * .jpg slices, merged by SliceBitmapMgr and passed to the listener. The next download then uses
 * the frame's seq and keeps starts at least 300 ms apart, while failures reset the seq to -1 and
 * retry after 300 ms.
 */
package com.valvirex.android.activity.call.view.content;

import android.graphics.Bitmap;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.utils.ThreadedHandler;

import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.call.ContentState;
import com.valvirex.shared.call.ContentStateInfo;
import com.jalrovik.net.http.DefaultHttpObserver;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;

import retrofit2.HttpException;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ContentRxProcessor {

    private static final String TAG = "ContentRxProcessor";

    private static final String CONTENT_RX_PROCESSOR_BACKGROUND_THREAD = "ContentRxProcessor";
    /**
     * Appended to the server base URL taken from ContentStateInfo before the query string.
     */
    private static final String GET_CONTENT_PATH = "/content_server/v1/getcontent";

    /**
     * Minimum spacing in milliseconds between the starts of consecutive downloads, enforced by
     * triggerNextDownload.
     */
    private static final long DOWNLOAD_DEFAULT_DELAY = 300;
    /**
     * Delay in milliseconds before the first download after startCRX and before each retry after a
     * failure.
     */
    private static final long DOWNLOAD_INITED_DEALY = 300;
    /**
     * Sent as origin_seq on the first request and after any failure or rejected frame.
     */
    private static final long DEFAULT_ORIGIN_SEQ = -1;

    private static final Logger LOGGER = Logger.getLogger(CONTENT_RX_PROCESSOR_BACKGROUND_THREAD);

    private static final String METADATA_FILE_NAME = "metadata.txt";
    private static final String JPG_FILE_POSTFIX = ".jpg";

    /**
     * Appended to mCompletedUrl on each request; after an accepted frame it holds that frame's
     * metadata seq.
     */
    private volatile long mOriginSeq = DEFAULT_ORIGIN_SEQ;
    /**
     * Start time of the most recent download, in elapsedRealtime milliseconds, used for pacing.
     */
    private long downloadBeginTime = SystemClock.elapsedRealtime();
    private ThreadedHandler mHandler;
    /**
     * Only CONTENT_STATE_RECEIVING lets downloads, retries and frame handling proceed.
     */
    private volatile ContentState mState;

    private String mKey;
    private String mResourceId;
    private String mUrl;
    /**
     * Base request URL ending in "&origin_seq=", so the sequence can be concatenated directly;
     * emptied when receiving stops.
     */
    private StringBuilder mCompletedUrl;

    /**
     * Scratch buffer of 1024 bytes reused for every zip entry read; touched only on the handler
     * thread.
     */
    private byte[] mZipReadBuffer;
    /**
     * Accumulates slices across frames; its bitmap matrix is what the listener receives.
     */
    private SliceBitmapMgr mSliceBitmapMgr;
    /**
     * Cleared by parseContentFrameMetadata when the metadata type is not "frames", and set back to
     * true on every non-idle state change.
     */
    private boolean mValidContentType;

    /**
     * Read only when startCRX builds the URL, so it must be set before receiving starts; it
     * defaults to 0.
     */
    private long userId;
    
    private CRXListener mContentListener;

    /**
     * Both callbacks are invoked from handleContentData, on the background handler thread.
     */
    public interface CRXListener {
      void onContentTypeUnkown();
      void onContentBitmapReady(ContentFrame contentFrame, Bitmap[][] bitmaps);
    }
    
    public ContentRxProcessor(CRXListener mContentListener) {
        // Every message handled by ContentRxProcessorCallback runs on this single
        // background-priority thread, which serializes all state changes.
        mHandler = ThreadedHandler.create(CONTENT_RX_PROCESSOR_BACKGROUND_THREAD,
                android.os.Process.THREAD_PRIORITY_BACKGROUND, new ContentRxProcessorCallback());
        mState = ContentState.CONTENT_STATE_IDLE;
        mKey = "";
        mResourceId = "";
        mUrl = "";
        mCompletedUrl = new StringBuilder();
        mSliceBitmapMgr = new SliceBitmapMgr();
        this.mContentListener = mContentListener;
        this.mZipReadBuffer = new byte[1024];
        this.mValidContentType = true;
    }

    /**
     * After this, sendMessage2Handler and removeMessageInHandler see a null handler and silently
     * drop their work, including results of requests still in flight.
     */
    public void destroy() {
        mHandler.stop();
        mHandler = null;
    }

    /**
     * Callable from any thread; the state info is handled in posting order on the handler thread.
     */
    public void setCRXState(ContentStateInfo contentRecvInfo) {
        Message msg = Message.obtain();
        msg.what = ContentRxValues.MSG_CRX_STATE;
        msg.obj = contentRecvInfo;
        sendMessage2Handler(msg, 0);
    }

    /**
     * A null info or an unchanged state is ignored, so repeated RECEIVING notifications do not
     * restart polling or reset the sequence. IDLE stops polling, and any other state starts it.
     */
    private void handleCRXState(ContentStateInfo contentRecvInfo) {
        LOGGER.info("handleCRXState " + contentRecvInfo);
        if (contentRecvInfo == null) {
            LOGGER.warning("ContentRecvInfo is null");
            return;
        }

        if (mState == contentRecvInfo.getState()) {
            LOGGER.info("ContentRecvInfo state is not changed!");
            return;
        }

        mState = contentRecvInfo.getState();
        if (ContentState.CONTENT_STATE_IDLE == contentRecvInfo.getState()) {
            stopCRX();
        } else {
            startCRX(contentRecvInfo);
            this.mValidContentType = true; 
        }
    }

    /**
     * A request already in flight still posts its result, but handleContentData and
     * handleDownloadFailure drop it when the state is no longer RECEIVING.
     */
    private void stopCRX() {
        LOGGER.info("stopCRX");
        mCompletedUrl.setLength(0);
        removeMessageInHandler(ContentRxValues.MSG_CRX_START_DOWNLOAD);
    }

    /**
     * Example: url "U", resource "R" and userId 7 give
     * "U/content_server/v1/getcontent?res_id=R&user_id=7&platform=android&origin_seq=", to which
     * downloadContent appends -1 for the first request.
     */
    private void startCRX(ContentStateInfo contentRecvInfo) {
        L.i("startCRX " + contentRecvInfo);
        mKey = contentRecvInfo.getKey();
        mResourceId = contentRecvInfo.getResourceId();
        mUrl = contentRecvInfo.getUrl();

        mCompletedUrl.setLength(0);
        mCompletedUrl.append(mUrl);
        mCompletedUrl.append(GET_CONTENT_PATH);
        mCompletedUrl.append("?res_id=");
        mCompletedUrl.append(mResourceId);
        mCompletedUrl.append("&user_id=").append(userId).append("&platform=android");

        mCompletedUrl.append("&origin_seq=");
        mOriginSeq = DEFAULT_ORIGIN_SEQ;

        // Pending start messages are removed first, so a restart leaves a single polling chain.
        removeMessageInHandler(ContentRxValues.MSG_CRX_START_DOWNLOAD);
        Message msg = Message.obtain();
        msg.what = ContentRxValues.MSG_CRX_START_DOWNLOAD;
        sendMessage2Handler(msg, DOWNLOAD_INITED_DEALY);
    }

    /**
     * Runs on the handler thread. The network call runs on the io scheduler, and its callbacks
     * arrive on the main thread, where they only post messages back. Exceptions while building the
     * URI or request go down the same failure path as HTTP errors.
     */
    private void downloadContent() {
        try {
            downloadBeginTime = SystemClock.elapsedRealtime();
            URI url = new URI(mCompletedUrl.toString() + mOriginSeq);
            Request request = new Request.Builder().url(url.toURL())
                .header("SignKey", mKey).get().build();
            CustomRestAccessor.getInstance().sendRequest(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Response>(url.toString()) {
                    @Override
                    public void onException(Throwable throwable) {
                        onDownloadFailure();
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String reason, boolean isChinese) {
                        super.onHttpError(httpException, reason, isChinese);
                        onDownloadFailure();
                    }

                    @Override
                    public void onNext(Response response, boolean silent) {
                        try {
                            // The whole response body is read into memory before it is handed
                            // over.
                            ByteBuffer Byte = ByteBuffer.wrap(response.body().bytes());
                            onDownloadCompleted(Byte);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            onDownloadFailure();
                        }
                    }
                });

        } catch(Exception ex) {
            ex.printStackTrace();
            onDownloadFailure();
        }
    }

    /**
     * A delay of 0 posts immediately; otherwise the message is delayed. Exceptions are logged and
     * swallowed.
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

    private void onDownloadCompleted(ByteBuffer buffer) {
        Message msg = Message.obtain();
        msg.what = ContentRxValues.MSG_CRX_DOWNLOAD_COMPLETED;
        // wrap() means array() is the full body with no offset, so the receiver gets exactly the
        // downloaded bytes.
        msg.obj = buffer.array();
        sendMessage2Handler(msg, 0);
    }

    private void onDownloadFailure() {
        Message msg = Message.obtain();
        msg.what = ContentRxValues.MSG_CRX_DOWNLOAD_FAILURE;
        sendMessage2Handler(msg, 0);
    }

    /**
     * There is no backoff or retry limit: it retries every DOWNLOAD_INITED_DEALY ms while the
     * state stays RECEIVING, always restarting from origin_seq -1.
     */
    private void handleDownloadFailure() {
        mOriginSeq = DEFAULT_ORIGIN_SEQ;
        if (mState == ContentState.CONTENT_STATE_RECEIVING) {
            Message msg = Message.obtain();
            msg.what = ContentRxValues.MSG_CRX_START_DOWNLOAD;
            sendMessage2Handler(msg, DOWNLOAD_INITED_DEALY);
        } else {
            LOGGER.info("handleDownloadFailure on idle state, ignore");
        }
    }

    /**
     * There are three outcomes. An unsupported type stops polling and notifies the listener. An
     * invalid frame or failed slice merge resets the seq to -1 and polls again. Success notifies
     * the listener and polls again from the frame's seq.
     */
    private void handleContentData(byte[] rxData) {
        if (mState != ContentState.CONTENT_STATE_RECEIVING) {
            LOGGER.info("handleContentData frame data is not valid");
            return;
        }

        ContentFrame contentFrame = unzip(rxData);
        // This is checked before the null or invalid test because a wrong type still yields a
        // non-null frame, whose metadata was set to null.
        if (!this.mValidContentType) {
          LOGGER.info("unsupport content Type");
          // The state is set directly, without stopCRX, so a later RECEIVING notification counts
          // as a change and restarts polling.
          this.mState = ContentState.CONTENT_STATE_IDLE;
          if (this.mContentListener != null) {
              this.mContentListener.onContentTypeUnkown();
          }
          return;
        } else if (contentFrame == null || !contentFrame.checkValid()) {
            LOGGER.info("handleContentData frame info is not valid");
        } else if (!processContentData(contentFrame)) {
            LOGGER.info("handleContentData fail to process content slices");
        } else {
            // hand the assembled bitmaps to the listener
            if (this.mContentListener != null) {
              this.mContentListener.onContentBitmapReady(contentFrame, this.mSliceBitmapMgr.getmMatrix());
            }
            // The next request asks from this frame's sequence instead of -1.
            mOriginSeq = contentFrame.getMetadata().getSeq();
            triggerNextDownload();
            return;
        }

        mOriginSeq = DEFAULT_ORIGIN_SEQ;
        triggerNextDownload();
    }

    /**
     * Reads every zip entry. metadata.txt becomes the frame metadata, and each .jpg entry is
     * stored in the data map under its entry name. Other entries are skipped. Any exception makes
     * the whole result null. A missing or unparsable metadata.txt leaves the metadata null, which
     * is then judged by checkValid.
     */
    private ContentFrame unzip(byte[] rxData) {
        ContentFrame contentFrame = null;
        ZipInputStream cis = null;
        try {
            contentFrame = new ContentFrame();
            contentFrame.setData(new HashMap<String, byte[]>());

            ByteArrayInputStream bais = new ByteArrayInputStream(rxData);
            cis = new ZipInputStream(bais);
            ZipEntry ze ;
            while ((ze = cis.getNextEntry()) != null) {
                String fileName = ze.getName();
                if (fileName.equals(METADATA_FILE_NAME)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int bytesRead;
                    // read returns -1 at the end of the current entry, which ends the loop for
                    // that entry only.
                    while((bytesRead = cis.read(mZipReadBuffer, 0, mZipReadBuffer.length)) > 0) {
                        baos.write(mZipReadBuffer, 0, bytesRead);
                    }

                    ContentFrameMetadata contentFrameMetadata = parseContentFrameMetadata(baos.toByteArray());
                    // Stays null when parsing fails or the type is rejected.
                    contentFrame.setMetadata(contentFrameMetadata != null ? new InternalContentFrameMetadata(contentFrameMetadata) : null);
                } else if (fileName.endsWith(JPG_FILE_POSTFIX)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int bytesRead;
                    while((bytesRead = cis.read(mZipReadBuffer, 0, mZipReadBuffer.length)) > 0) {
                        baos.write(mZipReadBuffer, 0, bytesRead);
                    }

                    contentFrame.getData().put(fileName, baos.toByteArray());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            contentFrame = null;
        } finally {
            try {
                if (cis != null) {
                    cis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return contentFrame;
    }

    /**
     * The outer JSON is parsed into Metadata. Its content field is a JSON string parsed a second
     * time into ContentFrameMetadata. Exceptions are swallowed, so a null getType() returns null
     * without clearing mValidContentType.
     */
    private ContentFrameMetadata parseContentFrameMetadata(byte[] metadata) {
        ContentFrameMetadata contentFrameMetadata = null;
        try {
            Metadata trueMetadata = JsonUtils.fromByteBuffer(ByteBuffer.wrap(metadata), Metadata.class);
            if (trueMetadata == null) {
                return contentFrameMetadata;
            }
            if (!trueMetadata.getType().equals("frames")) {
                LOGGER.info("invalid content type " + trueMetadata.getType());
                this.mValidContentType = false;
                return null;
            }
            if (trueMetadata.getContent() != null)  {
                contentFrameMetadata = JsonUtils.fromJson(trueMetadata.getContent(), ContentFrameMetadata.class);
            }
            LOGGER.info("metadata " + contentFrameMetadata);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contentFrameMetadata;
    }

    private boolean processContentData(ContentFrame contentFrame) {
        // Because of &&, checkValid is consulted only after update succeeds.
        return mSliceBitmapMgr.update(contentFrame) && mSliceBitmapMgr.checkValid();
    }

    /**
     * Example: the last start was at 1000 and now is 1120, so the delta is 120 and the delay is
     * 300 - 120 = 180 ms. A delta of 450, or a clock that has not advanced, gives 1 ms.
     * downloadContent later overwrites downloadBeginTime with the actual start time.
     */
    private void triggerNextDownload() {
        if (mState != ContentState.CONTENT_STATE_RECEIVING) {
            return;
        }

        long curTime = SystemClock.elapsedRealtime();
        long nextDelayMillis = 1;
        if (curTime > downloadBeginTime) {
            long deltaTime = curTime - downloadBeginTime;
            if (deltaTime < DOWNLOAD_DEFAULT_DELAY) {
                nextDelayMillis = DOWNLOAD_DEFAULT_DELAY - deltaTime;
            }
        }

        downloadBeginTime = curTime;

        Message msg = Message.obtain();
        msg.what = ContentRxValues.MSG_CRX_START_DOWNLOAD;
        sendMessage2Handler(msg, nextDelayMillis);
    }

    /**
     * Takes effect only at the next startCRX, since the URL is built there.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    //===============================================================================================================
    //=========== inner class ========================================================================================
    //===============================================================================================================
    private class ContentRxProcessorCallback implements Handler.Callback {
        /**
         * Returns false for unknown codes. Exceptions from any handler are caught here, so one bad
         * message does not stop the handler thread.
         */
        @Override
        public boolean handleMessage(Message msg) {
            boolean bRet = true;
            try {
                switch (msg.what) {
                    case ContentRxValues.MSG_CRX_STATE:
                        // msg.obj may be null; handleCRXState ignores that case.
                        ContentStateInfo contentRecvInfo = (ContentStateInfo) msg.obj;
                        handleCRXState(contentRecvInfo);
                        break;

                    case ContentRxValues.MSG_CRX_START_DOWNLOAD:
                        downloadContent();
                        break;

                    case ContentRxValues.MSG_CRX_DOWNLOAD_COMPLETED:
                        byte[] rxData = (byte[]) msg.obj;
                        handleContentData(rxData);
                        break;

                    case ContentRxValues.MSG_CRX_DOWNLOAD_FAILURE:
                        handleDownloadFailure();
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

}
