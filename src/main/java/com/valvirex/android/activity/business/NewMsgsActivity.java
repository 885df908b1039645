/*
 * Shows the user's united messages, such as friend and nemo requests, and opens a detail screen
 * for the tapped one. When the service is ready it loads the messages, the avatar map and the
 * login user from the service, drops scheduled-meeting entries and feeds the adapter. It then
 * marks all messages read and cancels the app's system notifications. Incoming service messages
 * either reload the list or report the result of agreeing to a friend request. The field list, the
 * avatar map and loginUser are shared between loadNotifications and the item click handler, which
 * reads them to pick the screen and the avatar.
 */
package com.valvirex.android.activity.business;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.NewMsgsAdapter;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.shared.Msg;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMsgsActivity extends BaseMobileActivity {

    private ListView sortListView;
    private NewMsgsAdapter adapter;
    private View emptyMessageView;
    /**
     * Maps a nemo id to its avatar URL; it is replaced on each load and read when a nemo request
     * is opened.
     */
    private Map<Long, String> nemoId2AvatarsMap = new HashMap<>();
    /**
     * Null until the first successful load; used to spot nemo requests the login user started, and
     * passed to the adapter as its id (0 when null).
     */
    private UserProfile loginUser = null;
    private List<UnitedMessage> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_msgs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The adapter starts on this local empty list; the field list is filled later by
        // loadNotifications and handed over through setData.
        List<UnitedMessage> list = new ArrayList<>();

        adapter = new NewMsgsAdapter(this, list, 0L);
        sortListView = (ListView) findViewById(R.id.new_msgs_list);
        emptyMessageView = findViewById(R.id.empty_message_view);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    UnitedMessage um = (UnitedMessage) adapter.getItem(position);
                    // A meeting entry opens the invite web page for its id; a notification entry
                    // looks up the requester's profile and opens a detail screen chosen by its
                    // type.
                    if (um.getScheduledMeeting() != null) {
                        ScheduledMeeting meeting = um.getScheduledMeeting();
                        Intent intent = new Intent(NewMsgsActivity.this, WebPageActivity.class);
                        intent.putExtra("webpageactivity.key.url", UrlManager.getInstance().getInviteMeetingUrl(meeting.getId()));
                        startActivity(intent);
                    } else if (um.getNotification() != null) {
                        Notification notification = um.getNotification();
                        try {
                            UserProfile profile = getAIDLService().getContactById(notification.getRequesterUserId());

                            // For a friend request, the profile gets state 1 if any message in the
                            // loaded list is a nemo request from the same user, and then the
                            // contact detail screen opens.
                            if (notification.getType().equalsIgnoreCase("FRIEND_REQ")) {
                                // mark the profile if the same user also sent a nemo request
                                for (UnitedMessage um2 : NewMsgsActivity.this.list) {
                                    if (um2.getNotification() != null) {
                                        Notification notification2 = um2.getNotification();
                                        if (notification2.getType().equalsIgnoreCase("NEMO_REQ")) {
                                            if (profile != null && notification2.getRequesterUserId() == profile.getId()) {
                                                profile.setState(1);
                                            }
                                        }
                                    }
                                }
                                goContactDetail(profile, notification);
                            }
                            if (notification.getType().equalsIgnoreCase("NEMO_REQ")) {
                                String avatar = nemoId2AvatarsMap.get(notification.getRequesterId());
                                // A nemo request normally shows the avatar stored for its
                                // requester id. When it has a nemo request type and the login user
                                // is the requester, the requestee device's avatar is used instead,
                                // so the user's own request shows the nemo they asked for.
                                if(!TextUtils.isEmpty(notification.getNemoRequestType())) {
                                    //owner initiate a nemo request
                                    if(loginUser != null && notification.getRequesterUserId() == loginUser.getId()) {
                                        avatar = nemoId2AvatarsMap.get(notification.getRequesteeNemoDeviceId());
                                    }
                                }
                                goNotificationDetail(profile, notification, avatar);
                            }
                        } catch (RemoteException e) {
                            L.e("NEMO_UI", "aidl error", e);
                        }
                    }
                }
            }
        });
        sortListView.setAdapter(adapter);

    }

    /**
     * Does nothing when no profile was found for the requester, so the tap is ignored.
     */
    private void goNotificationDetail(UserProfile profile, Notification notification, String nemoAvatarUrl) {
        if (profile != null) {
            Intent intent = new Intent(this, NotificationDetailActivity.class);
            intent.putExtra("m_user", (Parcelable) profile);
            intent.putExtra("m_notification", (Parcelable) notification);
            intent.putExtra("m_nemo_avatar", nemoAvatarUrl);
            startActivity(intent);
        }
    }

    private void goContactDetail(UserProfile profile, Notification notification) {
        if (profile != null) {
            Intent intent = new Intent(this, NemoNotificationDetailActivity.class);
            intent.putExtra("m_contact", (Parcelable) profile);
            intent.putExtra("m_notification", (Parcelable) notification);
            startActivity(intent);
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidlService) {
        // Messages are queried before the service is asked to mark them read; cancelAll then
        // removes every notification this app has posted.
        loadNotifications();
        setNotificationToRead();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void setNotificationToRead() {
        try {
            getAIDLService().updateUnitedMsgsToHasRead();
        } catch (RemoteException e) {
            L.e("NEMO_UI", "aidl error", e);
        }
    }

    /**
     * On a RemoteException, fields assigned before the failing call keep their new values and the
     * rest keep their old ones; the filter and the adapter update still run on whatever list is
     * held.
     */
    private void loadNotifications() {
        try {
            nemoId2AvatarsMap = getAIDLService().queryNemoAvatarsByNemoId();
            list = getAIDLService().getAllUnitedMsgs();
            L.e("load notification, size: " + list.size());
            loginUser = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            L.e("NEMO_UI", "aidl error", e);
        }

        // Walks backwards so that removing an index does not shift entries not yet checked; e.g.
        // [note, meeting, note] is checked at 2, 1 and 0 and ends as [note, note].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getScheduledMeeting() != null) {
                list.remove(i);
            }
        }
        adapter.setData(list, loginUser != null ? loginUser.getId() : 0L, nemoId2AvatarsMap);
        // The empty-state view shows only when no non-meeting messages remain.
        emptyMessageView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home marks messages read before closing; any other menu item asks the service to clear
        // notifications, and a failure there is ignored. Returning true marks every selection as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            setNotificationToRead();
            finish();
        } else {
            try {
                getAIDLService().clearNotifications();
            } catch (RemoteException e) {
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // setFactory may be called only once per inflater, so the factory is installed only when
        // none is set.
        if (getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(new LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    // Only action menu item views are built here, so their text can be set to
                    // white; returning null for other names, or after a failed build, lets normal
                    // inflation create the view.
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                        View view = null;
                        try {
                            view = LayoutInflater.from(context).createView(name, null, attrs);
                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(getResources().getColor(R.color.valvirex_white));
                            }
                        } catch (InflateException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        return view;
                    }
                    return null;
                }
            });
        }
        inflater.inflate(R.menu.clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void handleAgreeFriendResponse(Message message) {
        // arg1 carries the response status: 200 reloads the list, 400 maps the RestMessage error
        // code in obj to a message, and any other value shows a generic agree error.
        if (message.arg1 == 200) {
            loadNotifications();
        } else {
            if (message.arg1 == 400) {
                int errorCode = ((RestMessage) message.obj).getErrorCode();
                switch (errorCode) {
                    case 2062:
                        Toast.makeText(this, "No valid friend request.", Toast.LENGTH_SHORT).show();
                        break;
                    case 3061:
                        Toast.makeText(this, "Invalid user id.", Toast.LENGTH_SHORT).show();
                        break;
                    case 7003:
                        AlertUtil.toastText(getString(R.string.error_7003));
                        break;
                    default:
                        AlertUtil.toastText(R.string.error_op);
                        break;
                }
            } else {
                Toast.makeText(this, "Agree error.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // New notifications and scheduled-meeting responses both trigger a full reload of the
            // list.
            case Msg.Business.BS_REAL_NOTIFICATION:
                loadNotifications();
                break;
            case Msg.Business.BS_QUERY_SCHEDULED_MEETINGS_RESPONSE:
                loadNotifications();
                break;
            case Msg.Business.BS_AGREE_FRIEND_RESPONSE:
                handleAgreeFriendResponse(msg);
                break;
            default:
                break;
        }
    }
}
