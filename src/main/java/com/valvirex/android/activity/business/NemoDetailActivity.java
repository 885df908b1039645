/*
 * Shows the details of one nemo passed in the launching intent and lets the user ask to add it
 * when it is not yet in their circle. onCreate reads the nemo, the requester id and the request
 * type from the intent, fills the labels and avatars, and wires the add button to an input dialog.
 * The text typed in that dialog is sent with the stored requester data to the background service.
 * The reply arrives later through onMessage, which hides the loading dialog and then either
 * confirms and leaves or reports the error.
 */
package com.valvirex.android.activity.business;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.utils.CommonUtils2;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.RequestNemoUtils;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.shared.Msg;
import com.bumptech.glide.request.RequestOptions;

public class NemoDetailActivity extends BaseMobileActivity {

    public enum CodeType{
        NEMO_ID_ONLY,
        NEMO_ID_AND_ACTIVE_CODE;
    }

    /**
     * Nemo read from the M_NEMO extra and non-null once onCreate passes its check; its number is
     * both sent in the request and compared against the reply.
     */
    private SimpleNemoInfo mNemo;

    private ImageView nemoAvatarImageView;

    private ImageView nemoAvatarBgImageView;

    private ImageLoader imageLoader;

    private AvatarCache nemoAvatarLoader;

    private TextView mNemoName;

    private TextView mNemoNumber;

    private TextView mNemoAdminDisplayName;

    private Button mAddNemoButton;

    /**
     * Kept in a field so the input callback can dismiss the same dialog it belongs to.
     */
    private DialogFragment inputDialog;

    /**
     * Read from the intent with a default of 0 and forwarded unchanged to addNemoByNumber,
     * together with mRequestType, which is null when that extra is absent.
     */
    private long mRequesterId;

    private String mRequestType;

    public static final String M_NEMO_DEVICE = "m_nemo_device";
    public static final String M_NEMO = "m_nemo";
    public static final String M_CODE_TYPE = "m_code_type";
    public static final String M_CIRCLE_ID = "m_circle_id";
    public static final String M_USERDEVICE = "m_user_devcie";
    public static final String M_REQUESTER_ID = "m_requester_id";
    public static final String M_REQUEST_TYPE = "m_request_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemo_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mNemo = getIntent().getParcelableExtra(M_NEMO);
        // Without a nemo nothing can be shown, so the activity closes and the return skips all
        // view setup.
        if (mNemo == null) {
            finish();
            return;
        }
        imageLoader = ImageLoader.getInstance();
        nemoAvatarLoader = AvatarCache.getInstance();
        mRequesterId = getIntent().getLongExtra(M_REQUESTER_ID, 0);
        mRequestType = getIntent().getStringExtra(M_REQUEST_TYPE);
        setTitle(R.string.prompt_send_requst_bind_nemo_title);
        mNemoName = (TextView) findViewById(R.id.nemo_circle_name);
        mNemoNumber = (TextView) findViewById(R.id.nemo_circle_number);
        mNemoAdminDisplayName = (TextView) findViewById(R.id.nemo_circle_manager);
        mAddNemoButton = (Button) findViewById(R.id.optButton);
        mNemoName.setText(mNemo.getCircleName());
        mNemoNumber.setText(mNemo.getNemoNumber());
        mNemoAdminDisplayName.setText(mNemo.getAdmin());
        nemoAvatarImageView = (ImageView) findViewById(R.id.nemo_avatar);
        nemoAvatarBgImageView = (ImageView) findViewById(R.id.bg_Operation_background_black);

        // Both avatar views are loaded only for a non-blank avatar URL; otherwise neither loader
        // is called.
        if (!CommonUtils2.isBlank(mNemo.getNemoAvatar())) {
            nemoAvatarLoader.loadBigAvatar(this, mNemo.getNemoAvatar(), nemoAvatarImageView, R.drawable.ic_nemo_big,
                    R.drawable.ic_nemo_big);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.bg_contact_top_gray)
                    .error(R.drawable.bg_contact_top_gray);
            // The extra transformation is applied only above API 17; on older devices the
            // background image is loaded without it, with the same gray placeholder and error
            // image.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                options.transform(imageLoader.createTransformation());
            }
            imageLoader.loadWithOptions(mNemo.getNemoAvatar(), nemoAvatarBgImageView, options);
        }
        // The add button is offered only for nemos not already in the user's circle.
        if (mNemo.isExistInMyNemoCircle()) {
            mAddNemoButton.setVisibility(View.GONE);
        } else {
            mAddNemoButton.setVisibility(View.VISIBLE);
        }

        mAddNemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });
    }

    private void showInputDialog() {
        // The dialog's callback dismisses it and passes the entered text as the request reason;
        // the nemo number comes from mNemo, and the requester id and type come from the intent.
        inputDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), new NemoInputDialog.InputCallback() {
            @Override
            public void onCallback(String data) {
                inputDialog.dismiss();
                requestAddNemo(mRequesterId, data, mNemo.getNemoNumber(), mRequestType);
            }
        }, null, R.string.prompt_apply_for_verification_title,  R.string.prompt_apply_nemo_for_verification_content, 1);
    }


    /**
     * The loading dialog appears only if addNemoRequest returns without a RemoteException. On that
     * exception the generic error toast is shown instead. The dialog is hidden again when message
     * 4109 arrives.
     */
    private void requestAddNemo(long id, final String reason, String number, String requestType) {
        try {
            getAIDLService().addNemoByNumber(id, reason, number, requestType, null);
            popupDialog(R.string.loading);
        } catch (RemoteException e) {
            Toast.makeText(this, getString(R.string.error_op), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only on a successful reply: it confirms with a toast and leaves through goMainActivity.
     */
    private void addNemoSent() {
        AlertUtil.toastText(R.string.prompt_add_friend_request_sent);
        goMainActivity();
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidlService) {
        super.onViewAndServiceReady(aidlService);
    }

    @Override
    public void onMessage(Message msg) {
        // Every reply of this type hides the loading dialog first, whatever its outcome.
        if (Msg.Business.BS_ADD_NEMO_BY_NUMBER == msg.what) {
            hideDialog();
            // Success means the reply object is the nemo number, matched by identity or equals;
            // e.g. obj "1001" with number "1001" counts as sent.
            if (msg.obj == mNemo.getNemoNumber() || (msg.obj != null && msg.obj.equals(mNemo.getNemoNumber()))) {
                addNemoSent();
            } else {
                // Any other reply that is a RestMessage is mapped by error code to a toast or, for
                // 4108, to a dialog with the scan_error_4108 text; any other object, including
                // null, gets the generic error toast.
                if (msg.obj instanceof RestMessage) {
                    RestMessage restMessage = (RestMessage) msg.obj;
                    if (restMessage != null) {
                        int errorCode = restMessage.getErrorCode();
                        switch (errorCode) {
                            case 8003:
                                Toast.makeText(this, "Already be friends", Toast.LENGTH_SHORT).show();
                                break;
                            case 8004:
                                Toast.makeText(this, "Invalid request type", Toast.LENGTH_SHORT).show();
                                break;
                            case 4108:
                                RequestNemoUtils.alertDialogForCrossWorld(this, getSupportFragmentManager(), getString(R.string.scan_error_4108));
                                break;
                            default:
                                Toast.makeText(this, getString(R.string.error_op), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_op), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
