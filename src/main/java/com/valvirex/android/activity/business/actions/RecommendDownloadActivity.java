/*
 * Shows a QR code for the app download URL and offers three buttons that share that same URL: two
 * through ShareHelper.shareToWeChat, differing in the boolean flag and in the order of the title
 * and description strings, and one by SMS. onCreate sets up the views, the QR pixel size and the
 * click listeners. The QR image is drawn only later, in onViewAndServiceReady, after the login
 * user has been requested from the service.
 */
package com.valvirex.android.activity.business.actions;

import android.content.ActivityNotFoundException;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.utils.QRCodeUtil;
import android.view.View;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.thirdparty.ShareHelper;
import com.google.zxing.WriterException;
import com.jalrovik.net.manager.UrlManager;

import app.service.IServiceAIDL;

public class RecommendDownloadActivity extends BaseMobileActivity {

    private static final String TAG = "RecommendDownloadActivi";
    private UserProfile loginUser;
    private ImageView mProfileQRCodePicture;

    private QRCodeUtil qrcodeUtil = new QRCodeUtil();
    /**
     * Side length of the QR bitmap, starting at 230 and scaled once by the integer density in
     * onCreate.
     */
    private int dimension = 230;
    private int density;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_download);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        mProfileQRCodePicture = (ImageView) findViewById(R.id.user_profile_qrcode);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Casting to int truncates the display density, so 1.5 becomes 1 and 2.75 becomes 2; the
        // QR code is then 230 or 460 pixels wide.
        density = (int) dm.density;
        // Each new activity instance starts again from 230, so the field is scaled only once per
        // instance.
        dimension = dimension * density;

        findViewById(R.id.share_wx_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareToWeChat(RecommendDownloadActivity.this,R.drawable.ic_weixin_share, false
                        , UrlManager.getInstance().getAppDownloadUrl(),getString(R.string.app_share_title)
                        ,getString(R.string.app_share_to_friend_desc));
            }
        });
        findViewById(R.id.share_wx_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareToWeChat(RecommendDownloadActivity.this,R.drawable.ic_weixin_share,true
                        ,UrlManager.getInstance().getAppDownloadUrl()
                        ,getString(R.string.app_share_to_circle_desc)
                        ,getString(R.string.app_share_title));
            }
        });
        findViewById(R.id.share_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msgContent = getResources().getString(R.string.app_share_to_msg)
                        +UrlManager.getInstance().getAppDownloadUrl();
                // If no activity can handle the SMS intent, the failure is only printed and the
                // button does nothing visible.
                try {
                    ShareHelper.shareBySms(RecommendDownloadActivity.this,"",msgContent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // A RemoteException leaves loginUser null, but the QR code is still drawn afterwards.
        try {
            loginUser = service.getLoginUser();
        } catch (RemoteException e) {
        }
        loadAppDownloadQrCode();
    }

    private void loadAppDownloadQrCode() {
        try {
            // The bitmap is encoded from the download URL at the scaled size; a WriterException is
            // logged and the image view is left as it was.
            mProfileQRCodePicture.setImageBitmap(qrcodeUtil.encodeString(UrlManager.getInstance().getAppDownloadUrl(), dimension));
        } catch (WriterException e) {
            L.e(TAG,e);
        }
    }

}
