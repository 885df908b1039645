/*
 * Lets the user save a recorded event to the circle album, either shared or saved only, and
 * remembers that choice for next time. onCreate reads the event and user id from the intent,
 * restores the last choice from LocalConfigPreference and shows the thumbnail, while the two
 * selector images flip mShareBoolean. The save button formats the event's start time and calls
 * SetFavorities, which stores the choice and sends the request through the service. The reply
 * arrives in onMessage, and onSetFavoriteResult toasts and closes the screen depending on its
 * code.
 */
package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.manager.UrlManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveToNemoCircleAlbum extends BaseMobileActivity {

    public static final String M_SHARE_DATA = "m_sharedata";
    private KeyNemoEvent mKeyEvent;
    private ImageView mEventThumbnail;
    private ImageView mSelectShare;
    private ImageView mSelectSaveOnly;
    private Button mSaveButton;
    /**
     * Defaults to sharing; only a stored SAVE_ONLY mode or a tap on the save-only option turns it
     * off.
     */
    private Boolean mShareBoolean = true;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private long m_userId;
    private LocalConfigPreference localConfigPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveto_nemocircle_album);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        localConfigPreference = new LocalConfigPreference(this);
        // The account id is written before the event check, as -1 when the extra is missing, so it
        // is stored even when the screen closes at once.
        m_userId = getIntent().getLongExtra("nemo_event_user_id", -1);
        localConfigPreference.setAccountId(m_userId);
        mKeyEvent = getIntent().getParcelableExtra(M_SHARE_DATA);
        // Without an event there is nothing to save, so the screen closes before any click handler
        // is attached.
        if (mKeyEvent == null) {
            finish();
            return;
        }
        mEventThumbnail = (ImageView) findViewById(R.id.key_event_thumbnail);
        mSelectShare = (ImageView) findViewById(R.id.select_share);
        mSelectSaveOnly = (ImageView) findViewById(R.id.select_save_only);
        // The two handlers keep the selector icons and mShareBoolean in step as a pair of
        // exclusive options.
        mSelectShare.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mShareBoolean = true;
                mSelectShare.setImageResource(R.drawable.icon_nemo_circle_select_mem_check);
                mSelectSaveOnly.setImageResource(R.drawable.icon_nemo_circle_select_mem_uncheck);
            }

        });
        mSelectSaveOnly = (ImageView) findViewById(R.id.select_save_only);
        mSelectSaveOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mShareBoolean = false;
                mSelectShare.setImageResource(R.drawable.icon_nemo_circle_select_mem_uncheck);
                mSelectSaveOnly.setImageResource(R.drawable.icon_nemo_circle_select_mem_check);
            }
        });

        // Restores the last stored mode; for any other stored value the flag stays true and the
        // icons keep whatever the layout sets.
        if(localConfigPreference.getRecordingMode() == LocalConfigPreference.SaveRecodingMode.SHARE.getType()) {
            mSelectShare.setImageResource(R.drawable.icon_nemo_circle_select_mem_check);
            mSelectSaveOnly.setImageResource(R.drawable.icon_nemo_circle_select_mem_uncheck);
        }
        else if(localConfigPreference.getRecordingMode() == LocalConfigPreference.SaveRecodingMode.SAVE_ONLY.getType()) {
            mShareBoolean = false;
            mSelectShare.setImageResource(R.drawable.icon_nemo_circle_select_mem_uncheck);
            mSelectSaveOnly.setImageResource(R.drawable.icon_nemo_circle_select_mem_check);
        }

        mSaveButton = (Button) findViewById(R.id.share_circle_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The start time is read as epoch milliseconds and formatted with the resource
                // pattern in Locale.US, so the text does not follow the device locale.
                String timeFormat = getString(R.string.vod_file_date_format);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat,
                        Locale.US);
                Date date = new Date(mKeyEvent.getStartTime());
                String dateTimeStr = simpleDateFormat.format(date);
                SetFavorities(mKeyEvent, dateTimeStr);
            }
        });
        // UrlManager builds the thumbnail URL from the thumbnail and file id; with no thumbnail
        // the placeholder drawable is set directly.
        if (mKeyEvent.getThumbnail() != null) {
            mImageLoader.loadWithPlaceholder(UrlManager.getInstance().getEncodedThumbnailUrl(mKeyEvent.getThumbnail(), mKeyEvent.getFileId()),
                    mEventThumbnail, R.drawable.bg_cell_state_small);
        } else {
            mEventThumbnail.setImageResource(R.drawable.bg_cell_state_small);
        }
    }

    private void SetFavorities(KeyNemoEvent mKeyEvent, String dateTimeStr) {

        // The choice is stored before the request is sent, so it is remembered even if the remote
        // call throws.
        localConfigPreference.setRecordingMode((mShareBoolean ? LocalConfigPreference.SaveRecodingMode.SHARE : LocalConfigPreference.SaveRecodingMode.SAVE_ONLY ).getType());
        long cloudId = mKeyEvent.getId();
        long send_device_id = mKeyEvent.getDevice();
        try {
            // The result is delivered later to onMessage as BS_SET_FAVORITY_RESPONSE, with the
            // status in arg1.
            getAIDLService().requestFavorities(send_device_id, cloudId, dateTimeStr, mShareBoolean);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewAndServiceReady(app.service.IServiceAIDL aidl) {
        super.onViewAndServiceReady(aidl);
    }

    private void onSetFavoriteResult(Message msg) {
        // 200 and 3900 each toast and close; every other code except 40001 shows the
        // already-shared toast and closes, while 40001 leaves the screen open with no message.
        if (msg.arg1 == 200) {
            AlertUtil.toastText(R.string.save_success_to_album);
            finish();
        } else if (msg.arg1 == 3900) {
            AlertUtil.toastText(R.string.vod_already_shared);
            finish();
        } else if (msg.arg1 != 40001){
            AlertUtil.toastText(R.string.vod_already_shared);
            finish();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == Msg.Business.BS_SET_FAVORITY_RESPONSE) {
            onSetFavoriteResult(msg);
        }
        // Every message, handled here or not, is passed on to the base class afterwards.
        super.onMessage(msg);
    }
}
