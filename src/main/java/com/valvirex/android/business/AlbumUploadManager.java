/*
 * Keeps one database record for each batch of album files and uploads each batch as one signed
 * multipart POST on a private handler. addNewUploadFile and reUpload both store the record with
 * UPLOAD status, notify the business handler, then read the record back and post an
 * UploadAlbumFileJob. The job writes success or failure back to the same record through the
 * DatabaseAccessor. It reports the outcome to the business handler as a BS_UPLOAD_ALBUM_RESPONSE
 * message whose arg1 is the HTTP code and whose obj is the record ID.
 */
package com.valvirex.android.business;

import android.log.L;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.rest.model.UploadAlbumOK;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.SignUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class AlbumUploadManager {

    private DatabaseAccessor mDatabaseAccessor;

    private ThreadedHandler businessHandler;
    private static final String TAG = "AlbumUploadManager";
    /**
     * Upload jobs are posted to this handler, not to businessHandler, which only receives the
     * notices and result messages.
     */
    private ThreadedHandler handler = ThreadedHandler.create(TAG, 10, null);
    private static final Logger LOGGER = Logger.getLogger(AlbumUploadManager.class.getName());

    public AlbumUploadManager(DatabaseAccessor accessor ,ThreadedHandler businessHandler) {
        this.mDatabaseAccessor = accessor;
        this.businessHandler = businessHandler;
    }

    /**
     * Ignores a zero device ID or a null or empty file list. Otherwise the record ID is the
     * current time in milliseconds, and that ID later comes back in the result message's obj.
     */
    public void addNewUploadFile(long nemoId, String[]  fileArr) {
        if (nemoId == 0 || fileArr == null || fileArr.length == 0) {
            return;
        }
        ArrayList<String> strArr = new ArrayList<>();
        for (int i = 0; i < fileArr.length; i++) {
            strArr.add(fileArr[i]);
        }
        long uploadingId = System.currentTimeMillis();
        UploadFile newFile = new UploadFile();
        newFile.setId(uploadingId);
        newFile.setNemoId(nemoId);
        newFile.setUploadFiles(strArr);
        newFile.setStatus(UploadFile.Status.UPLOAD.getStatus());
        this.mDatabaseAccessor.createOrUpdateUploadFile(newFile);

        sendMsg2Activity();

        startupUploadThread(uploadingId);
    }

    /**
     * Expects a record for uploadingId to exist, resets it to UPLOAD and repeats the same
     * notify-then-post steps as a new upload.
     */
    public void reUpload(long uploadingId) {
            UploadFile uploadFile = this.mDatabaseAccessor.queryUploadFile(uploadingId);
            uploadFile.setStatus(UploadFile.Status.UPLOAD.getStatus());
            this.mDatabaseAccessor.createOrUpdateUploadFile(uploadFile);
            sendMsg2Activity();
            startupUploadThread(uploadingId);
    }

    private void sendMsg2Activity() {
        Message msg = Message.obtain();
        // arg1 is always 200 for this notice, whatever the later upload outcome.
        msg.what = Msg.Business.BS_NEMO_ALBUM_LOADEDING;
        msg.arg1 = HttpURLConnection.HTTP_OK;
        businessHandler.sendMessage(msg);
    }

    private void startupUploadThread(long uploadingId) {
        // The job holds the stored record, so its later status changes are saved under the same
        // ID.
        final UploadFile uploadFile = this.mDatabaseAccessor.queryUploadFile(uploadingId);
        handler.post(new UploadAlbumFileJob(uploadFile));

    }

    public void setmDatabaseAccessor(DatabaseAccessor mDatabaseAccessor) {
        this.mDatabaseAccessor = mDatabaseAccessor;
    }

    private class UploadAlbumFileJob implements Runnable {
        private UploadFile uploadFile;

        UploadAlbumFileJob(UploadFile uploadFile) {
            this.uploadFile = uploadFile;
        }

        /**
         * obj starts as this job, but the success, failure and exception paths all replace it with
         * the record ID before sending.
         */
        private Message getMessage() {
            Message message = Message.obtain();
            message.what = Msg.Business.BS_UPLOAD_ALBUM_RESPONSE;
            message.obj = this;
            return message;
        }

        @Override
        public void run() {
            executeUpload();
        }

        private void executeUpload() {
            // This runs outside the try, so an exception while building the URI produces no result
            // message and leaves the status at UPLOAD.
            URI uri = URI.create(UrlManager.getInstance().getAlbumUploadUrl(uploadFile.getNemoId()));

            try {

                // The boundary is the upper-case hex of the current time, so a time of 255 ms
                // would give "FF".
                String boundary = Long.toHexString(System.currentTimeMillis())
                    .toUpperCase();
                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder(boundary)
                    .setType(MultipartBody.FORM);


                ArrayList<String> fileList = uploadFile.getUploadFiles();
                for (int i = 0; i < fileList.size(); i++) {
                    File file = new File(fileList.get(i));
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"),file);

                    // Each path becomes a part named file0, file1 and so on in list order, using
                    // that same name as its file name.
                    requestBodyBuilder.addFormDataPart("file"+i, "file"+i, requestBody);
                }

                final MultipartBody requestBody = requestBodyBuilder.build();
                // The whole body, file contents included, is written to memory here only to take
                // its leading bytes for the signature, and OkHttp writes it again when sending.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                BufferedSink sink = Okio.buffer(Okio.sink(out));
                requestBody.writeTo(sink);
                // After the flush, out holds the full encoded body; if it is under 100 bytes,
                // Arrays.copyOf pads the signed slice with zero bytes.
                sink.flush();

                // 用请求体的前100个字节对地址签名
                URL url = SignUtil.signUri(uri, Arrays.copyOf(out.toByteArray(), 100)).toURL();
                Request httpRequest = new Request.Builder().url(url).post(requestBody).build();
                // A new client with 10-second connect, read and write timeouts is built for each
                // upload, and execute() blocks this handler until the response arrives.
                Response response = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build()
                    .newCall(httpRequest)
                    .execute();
                int retCode = response.code();
                L.i(TAG, " retCode : " + retCode);
                Message message = getMessage();
                // On 200 the body is parsed as UploadAlbumOK, and the record is saved as
                // UPLOAD_SUCCED with the returned record ID.
                if (retCode == HttpURLConnection.HTTP_OK) {
                    message.arg1 = HttpURLConnection.HTTP_OK;
                    message.obj = uploadFile.getId();
                    UploadAlbumOK resp = JsonUtils.fromJson(response.body().string(), UploadAlbumOK.class);

                    uploadFile.setStatus(UploadFile.Status.UPLOAD_SUCCED.getStatus());
                    uploadFile.setRecordid(resp.getRecordid());
                    mDatabaseAccessor.createOrUpdateUploadFile(uploadFile);
                    // The album's push may have come first and missed this record: drop it here.
                    if (mDatabaseAccessor.queryAlbumByRecordId(resp.getRecordid()) != null) {
                        mDatabaseAccessor.deleteUploadFile(uploadFile.getId());
                    }
                    LOGGER.info("upload vod: Success, uploadingId:"
                        + uploadFile.getId() + ", fname:" + uploadFile.getUploadFiles().get(0));

                } else {
                    // Any other status code is passed on in arg1, the body is closed unread, and
                    // the record is saved as UPLOAD_FAIL.
                    message.arg1 = retCode;
                    response.body().close();
                    message.obj = uploadFile.getId();
                    uploadFile.setStatus(UploadFile.Status.UPLOAD_FAIL.getStatus());
                    mDatabaseAccessor.createOrUpdateUploadFile(uploadFile);
                    LOGGER.warning("upload vod: Fail, uploadingId:"+ uploadFile.getId()
                        + ",fname:" + uploadFile.getUploadFiles().get(0) + " ret code:" + retCode);
                }

                businessHandler.sendMessage(message);
            } catch (Exception e) {

                // Any exception from encoding, sending or parsing is reported as 500, with its
                // text under the "exception" key, and the record is saved as UPLOAD_FAIL.
                Message message = getMessage();
                message.arg1 = HttpURLConnection.HTTP_INTERNAL_ERROR;
                message.obj = uploadFile.getId();
                message.getData().putString("exception", e.toString());
                uploadFile.setStatus(UploadFile.Status.UPLOAD_FAIL.getStatus());
                uploadFile.setId(uploadFile.getId());
                mDatabaseAccessor.createOrUpdateUploadFile(uploadFile);
                businessHandler.sendMessage(message);

                e.printStackTrace();
            }
        }
    }

}
