/*
 * Shares through three routes. The WeChat and Weibo SDKs send a web page with a title, a
 * description and a thumbnail. Android intents handle SMS and e-mail, and the system clipboard
 * takes plain text. Both SDK routes first register with their app id or key, and stop with a
 * centred toast when the target app is missing or cannot take the request. Thumbnails come from
 * loadThumbnail, which tries a file, then a drawable, then a blank bitmap, and scales the result
 * to 150 by 150 pixels. All methods are static and keep no state between calls.
 */
package com.valvirex.android.thirdparty;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.thirdparty.webchat.WeChatImageUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Shares a link to WeChat or Weibo, or text by SMS, e-mail or the clipboard.
 */
public class ShareHelper {

    private static final String TAG = "ShareHelper";
    /**
     * Used both to create the WeChat API object and to register the app with it.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Side length in pixels of every share thumbnail and of the blank fallback bitmap.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Shares the page to a WeChat chat, or to the timeline when toCircle is set, with the icon as
     * its thumbnail.
     */
    public static void shareToWeChat(Activity activity, int iconRes, boolean toCircle, String url,
                                     String title, String description) {
        // A null file makes loadThumbnail use the icon resource directly.
        shareToWeChatWithThumbnail(activity, iconRes, null, toCircle, url, title, description);
    }

    /**
     * As shareToWeChat, with the picture in thumbnailFile as the thumbnail when it can be read.
     */
    public static void shareToWeChatWithThumbnail(Activity activity, int iconRes, String thumbnailFile,
                                                  boolean toCircle, String url, String title, String description) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID);
        api.registerApp(WECHAT_APP_ID);
        // Checked before any message is built, so nothing is sent when WeChat is absent or does
        // not support the API; the user sees only the toast.
        if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
            showToast(activity, R.string.vod_share_no_weixin);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Passing true recycles the scaled thumbnail once its PNG bytes are taken, since nothing
        // else uses it afterwards.
        msg.thumbData = WeChatImageUtil.bmpToByteArray(loadThumbnail(activity, iconRes, thumbnailFile), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction label made from the kind of object shared plus the current time in
        // milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Timeline posts to the user's moments; Session sends to a chat.
        req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Shares the page to Weibo; the picture in thumbnailFile, downloaded from thumbnailUrl, is its
     * thumbnail when it can be read.
     */
    public static void shareToWeibo(Activity activity, String title, String description, String url,
                                    String thumbnailUrl, String thumbnailFile) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, WEIBO_APP_KEY);
        api.registerApp();
        // As for WeChat, a missing or unsupported Weibo app ends the share with a toast and sends
        // nothing.
        if (!api.isWeiboAppInstalled() || !api.isWeiboAppSupportAPI()) {
            showToast(activity, R.string.vod_share_no_weibo);
            return;
        }
        L.i(TAG, "share to weibo, thumbnail " + thumbnailUrl);
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = description;
        message.textObject = textObject;
        WebpageObject webpage = new WebpageObject();
        // A fresh GUID for each share identifies this page object.
        webpage.identify = Utility.generateGUID();
        webpage.title = title;
        webpage.description = description;
        webpage.actionUrl = url;
        // The WeChat share icon serves as the fallback thumbnail here, used when thumbnailFile is
        // null or cannot be decoded.
        webpage.setThumbImage(loadThumbnail(activity, R.drawable.ic_weixin_share, thumbnailFile));
        message.mediaObject = webpage;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Only the time in milliseconds labels this transaction.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        api.sendRequest(activity, request);
    }

    /**
     * Opens the messaging app with the text; number may be empty.
     */
    public static void shareBySms(Context context, String number, String content) {
        // With an empty number the URI is just "smsto:" and the messaging app opens without a
        // recipient. If no app handles the intent, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }

    /**
     * Opens the mail app with the subject and text; address may be empty.
     */
    public static void shareByEmail(Context context, String address, String subject, String content) {
        // ACTION_SENDTO with a mailto URI targets mail apps; the address goes in the URI, and the
        // subject and text go as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Tries the decoded file, then iconRes, then a blank ARGB bitmap, so the result is never null.
     * createScaledBitmap can return its own input, so the source is recycled only when a new
     * bitmap was made: a 300 by 300 file is scaled down to 150 and the original is freed.
     */
    private static Bitmap loadThumbnail(Context context, int iconRes, String thumbnailFile) {
        Bitmap bitmap = thumbnailFile == null ? null : BitmapFactory.decodeFile(thumbnailFile);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        }
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }

    private static void showToast(Context context, int textRes) {
        // Centred on screen, with no offset, instead of the toast's default position.
        Toast toast = Toast.makeText(context, context.getString(textRes), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
