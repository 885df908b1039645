/*
 * Shows the signed-in user's name, profile picture and a QR code built from the user's cell phone
 * number. Once the AIDL service is ready, the login response supplies the profile. The phone
 * number is formatted into a query template, AES-encrypted with a key from AesUtil.padKey,
 * Base64-encoded and placed into a URL that uses UrlManager's scheme. That URL is then rendered as
 * a bitmap whose size is scaled by screen density.
 */
package com.valvirex.android.activity.business.actions;

import android.graphics.Bitmap;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.utils.AesUtil;
import android.utils.QRCodeUtil;
import android.utils.imagecache.ImageLoader;
import android.widget.ImageView;
import android.widget.TextView;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserProfile;
import com.google.zxing.WriterException;
import com.jalrovik.net.manager.UrlManager;

public class UserProfileQRCodeActivity extends BaseMobileActivity {

    private ImageView mProfilePicture;
    private ImageView mProfileQRCodePicture;
    private TextView mProfileName;
    private ImageLoader imageLoader;

    private QRCodeUtil qrcodeUtil = new QRCodeUtil();
    private String qrcodeUrl;
    private byte[] encryptKey; //密钥
    private String encryptObj; //需要加密的对象

    /**
     * A size in density-independent units; onCreate multiplies it by the density to get pixels.
     */
    private int dimension = 230;
    private int density;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile_qrcode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mProfileName = (TextView) findViewById(R.id.user_profile_name);
        mProfilePicture = (ImageView) findViewById(R.id.user_profile_picture);
        mProfileQRCodePicture = (ImageView) findViewById(R.id.user_profile_qrcode);
        imageLoader = ImageLoader.getInstance();

        encryptKey = AesUtil.padKey();
        encryptObj = "cellphone=%s";
        // The cast truncates the density, so 1.5 gives 1 and a size of 230, while 3.0 gives 690.
        density = (int) getResources().getDisplayMetrics().density;
        dimension = dimension * density;
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // The profile comes from the bound service, so loading waits until it is ready rather than
        // running in onCreate.
        loadUserInfo();
    }

    private void loadUserInfo() {
        if (getAIDLService() != null) {
            LoginResponse response = null;
            try {
                response = getAIDLService().getLoginResponse();
            } catch (RemoteException e) {
                L.e("Load login response error", e);
            }
            // If there is no response, whether none is stored or the call failed, the views stay
            // as the layout left them.
            if (response != null) {
                UserProfile userProfile = response.getUserProfile();
                mProfileName.setText(userProfile.getDisplayName());
                if (userProfile.getProfilePicture() != null) {
                    imageLoader.loadWithPlaceholder(userProfile.getProfilePicture(), mProfilePicture, 0);
                }

                // The template is formatted into a local copy, so every call substitutes the
                // current cell phone.
                String plainObj = String.format(encryptObj, userProfile.getCellPhone());
                try {
                    // NO_WRAP keeps the encoded cipher text on a single line, without line breaks,
                    // so it fits into the query parameter.
                    String encrtScene = Base64.encodeToString(AesUtil.encrypt(encryptKey, plainObj.getBytes()), Base64.NO_WRAP);
                    qrcodeUrl = UrlManager.getScheme() + "://www.qrcode.example/app?obj=%s";
                    // qrcodeUrl is only assigned when encryption succeeds; otherwise it keeps its
                    // earlier value when the QR code is encoded.
                    qrcodeUrl = String.format(qrcodeUrl, encrtScene);
                } catch (Exception e) {
                    L.e("QR encrypt error", e);
                }

                try {
                    // The bitmap is encoded at the pixel size computed in onCreate; on a
                    // WriterException the error is logged and the image view is left unchanged.
                    Bitmap currentBitmap = qrcodeUtil.encodeString(qrcodeUrl, dimension);
                    mProfileQRCodePicture.setImageBitmap(currentBitmap);
                } catch (WriterException e) {
                    L.e("QR encode error", e);
                }
            }
        }
    }

}
