/*
 * Drives the home screen: a grid of meeting-action tiles, a recent-calls list, a no-network banner
 * and a first-run guidance popup. onViewCreated binds the views. Once the AIDL service is
 * available, onServiceConnected pulls the meeting room, login data and call records, rebuilds the
 * tiles from CustomizationPreference flags and fills the list. Later service messages arrive
 * through the Messenger built by getMessenger, and FragmentHandler routes them to toggle the
 * banner, reload calls or rebuild tiles. Tile clicks open native activities, or
 * WebBusinessActivity on bundled HTML pages.
 */
package com.valvirex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.utils.DeviceInfo;
import android.utils.SafeHandler;
import android.utils.VersionUtil;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.AppConfig;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.adapter.RecentCallsAdapter;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.preferences.DevicePreference;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.HeaderModel;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.rest.model.WebRecentCallModel;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.NetworkState;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MainFragment extends BaseFragment implements H5PageManager.OnH5PageUpDateListener {
    private static final String TAG = "MainPageFragment";
    /**
     * Assigned only in onServiceConnected; loadRecentCalls dereferences it without a null check,
     * so it must be set before the call list is loaded.
     */
    private IServiceAIDL service;
    private ProgressBar progressBar;
    private RelativeLayout noNetworkTipView;
    private ListView recentListView;
    private RecentCallsAdapter recentAdapter;
    /**
     * Null when the service reports no cloud meeting room; userInfo then gets no meeting number,
     * id or name.
     */
    private CloudMeetingRoom meetingRoom;
    private View loadErrorView;
    private LinearLayout noviceGuidanceLayout;

    private String homeUrl = "http://devcdn.company.example/noa/home.html?1323324";
    private String offlineHomeUrl = "file:///android_asset/native/home.html";
    /**
     * Filled once by initRequestHeaders with two keys, "n-ua" and "Accept-Language".
     */
    private Map<String, String> requestHeaders = new HashMap<String, String>();//reqest 请求头中带的内容

    /**
     * Populated in onServiceConnected from the service's login response plus meeting-room and
     * version data.
     */
    private UserInfoOFWebPage userInfo = new UserInfoOFWebPage();//用户信息
    /**
     * Rebuilt on every loadRecentCalls as web models in the same newest-first order the adapter
     * shows.
     */
    private ArrayList<WebRecentCallModel> recentCalls = new ArrayList<WebRecentCallModel>();//最近通话记录
    private boolean unusedFlag = false;
    /**
     * Read only by updateRecentCall, which checks for the "recentCallUpdate" key to decide what to
     * log.
     */
    private Set<String> registeredCallbacks = new HashSet<String>();//注册的监听回调
    /**
     * Starts as an immutable empty map and is replaced as a whole, never changed in place, by
     * onServiceConnected and updateCustomState.
     */
    private Map<String, Object> uiCustomData = Collections.emptyMap();//UI定制信息
    private GridView gridView;
    private HeaderAdapter gridAdapter;
    /**
     * Backing list of HeaderAdapter; its order is the grid order, and refreshHeaderItems rebuilds
     * it.
     */
    private ArrayList<HeaderModel> headerItems = new ArrayList<HeaderModel>();
    /**
     * Six tile models created once in onViewCreated; each one's key string must match a branch in
     * onHeaderItemClick.
     */
    private HeaderModel joinMeetingHeader;
    private HeaderModel sponsorMeetingHeader;
    private HeaderModel hostMeetingHeader;
    private HeaderModel scheduleMeetingHeader;
    private HeaderModel newLiveHeader;
    private HeaderModel calendarHeader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_layout_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));

        noNetworkTipView = (RelativeLayout) view.findViewById(R.id.tip_no_network);
        loadErrorView = view.findViewById(R.id.load_error_page);

        recentListView = (ListView) view.findViewById(R.id.list_recents);
        recentAdapter = new RecentCallsAdapter(getActivity());
        recentListView.setAdapter(recentAdapter);
        // Tapping a recent call dials its number again.
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                List<CallRecord> callRecord = recentAdapter.getRecords();
                // Guards against a click position that lies outside the adapter's current record
                // list.
                if (position >= 0 && position < callRecord.size()) {
                    CallRecord currentCallRecord = callRecord.get(position);
                    // An empty room password gives true, which becomes the last argument of
                    // callWithSettings; the telephone and MR flags are always false here.
                    boolean isMeeting = TextUtils.isEmpty(currentCallRecord.getRoompwd());
                    dialNumber(currentCallRecord.getDailNumber(), false, false, isMeeting);
                }
            }
        });

        // Each tile pairs an icon, a label resource and a key string that onHeaderItemClick
        // matches on.
        joinMeetingHeader = new HeaderModel(R.drawable.join_metting_icon, R.string.join_meeting,
                "layout_join_metting");
        sponsorMeetingHeader = new HeaderModel(R.drawable.start_meeting_icon,
                R.string.sponsor_meeting, "layout_sponsor_metting");
        hostMeetingHeader = new HeaderModel(R.drawable.host_meeting_icon, R.string.host_meeting,
                "layout_host_metting");
        scheduleMeetingHeader = new HeaderModel(R.drawable.schedule_meeting_icon,
                R.string.schedule_meeting, "layout_schedule_metting");
        newLiveHeader = new HeaderModel(R.drawable.new_live_icon, R.string.new_live,
                "layout_new_live");
        calendarHeader = new HeaderModel(R.drawable.my_calendar_icon, R.string.my_calendar,
                "layout_calendar");
        // The grid stays empty until refreshHeaderItems fills headerItems after the service
        // connects.
        gridView = (GridView) view.findViewById(R.id.main_gridview);
        gridAdapter = new HeaderAdapter();
        gridView.setAdapter(gridAdapter);
        initNoviceGuidance(view);
        initRequestHeaders();
        // If the service was bound before the views existed, the connection handling runs now so
        // the tiles and list are filled; its null checks on the adapters would otherwise have
        // skipped them.
        if (getAIDLService() != null) {
            onServiceConnected(getAIDLService());
        }
    }


    /**
     * A fresh MakeCallManager is built for every dial; no call state is kept on the fragment.
     */
    private void dialNumber(String number, boolean isTelephone, boolean isMR, boolean isUI) {
        MakeCallManager makeCallManager = new MakeCallManager(getActivity());
        makeCallManager.callWithSettings(number, isTelephone, isMR, isUI);

    }

    /**
     * The null check lets handler messages that arrive before onViewCreated do nothing instead of
     * failing.
     */
    private void setNoNetworkTipHidden(boolean hidden) {
        if (noNetworkTipView != null) {
            noNetworkTipView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 初始化新手指导层
     */
    private void initNoviceGuidance(View view) {
        // The guidance flag lives in DevicePreference; the popup appears only while that flag is
        // set.
        DevicePreference preference = new DevicePreference(getActivity());
        if (view == null || preference == null) {
            return;
        }
        noviceGuidanceLayout = (LinearLayout) view.findViewById(R.id.layout_novice_guidance);
        if (preference.isNoviceGuidance()) {
            showNoviceGuidance(preference);
        }
    }

    /**
     * 显示新手指导层
     */
    public void showNoviceGuidance(final DevicePreference preference) {
        // Skips showing when the host activity is finishing, so no window is attached to an
        // activity being torn down.
        if (getActivity().isFinishing()) {
            return;
        }
        // Full-screen popup with no background; it is focusable, so it takes touches until it is
        // dismissed.
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        final View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_main, null);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(convertView);
        popupWindow.setFocusable(true);
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Formatting an int with pattern "0" and parsing it back gives the same value, e.g. 1080
        // gives "1080" and then 1080.
        popupWindow.setWidth(Integer.parseInt(new DecimalFormat("0").format(width)));
        popupWindow.setHeight(Integer.parseInt(new DecimalFormat("0").format(height)));
        // The popup is anchored to the guidance layout found in the activity's view tree, centred
        // with no offset.
        View parent = getActivity().findViewById(R.id.layout_novice_guidance);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Reports the show to the GrowingIO agent when its class check matches the PopupWindow
        // signature.
        if (VdsAgent.isRightClass("android/widget/PopupWindow", "showAtLocation", "(Landroid/view/View;III)V",
                "android/widget/PopupWindow")) {
            VdsAgent.showAtLocation(popupWindow, parent, Gravity.CENTER, 0, 0);
        }

        // Any tap on the popup clears the flag, so the guidance does not reappear on later
        // launches, and closes it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                preference.setNoviceGuidance(false);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onServiceConnected(IServiceAIDL ret) {
        L.i(TAG, "onServiceConnected called");
        // The base class handles the connection before the fragment stores the service and reads
        // from it.
        super.onServiceConnected(ret);
        service = ret;
        try {
            // Snapshot of every customization setting, serialized to JSON for the web-facing user
            // info.
            uiCustomData = (Map<String, Object>) CustomizationPreference.getInstance().getAllSettings();
            String customData = JsonUtils.toJson(uiCustomData);
            meetingRoom = service.getCmr();
            if (meetingRoom != null) {
                // Login data, meeting number, app version name and customization JSON are copied
                // into userInfo in one call.
                userInfo.copyFromLoginResponse(service.getLoginResponse(), meetingRoom.getMeetingNumber(), VersionUtil.getVersionName(getActivity()), customData);
                userInfo.setCmrId(meetingRoom.getId());
                userInfo.setCmrName(meetingRoom.getDisplayName());
            } else {
                userInfo.copyFromLoginResponse(service.getLoginResponse(), null, VersionUtil.getVersionName(getActivity()), customData);
            }
            // Tiles are rebuilt before the call records are fetched, so a RemoteException from the
            // records does not leave the grid empty.
            refreshHeaderItems();

            loadRecentCalls();
            // updateRecentCall loads the records again, then logs them only when a
            // recentCallUpdate callback is registered.
            updateRecentCall();
            NetworkState state = ret.getNetworkState();
            // A missing state or an UN_KNOWN type counts as offline. This only shows the banner;
            // hiding it is left to the WS_ACTIVE message.
            if (state == null || state.getType() == NetworkState.NetworkType.UN_KNOWN) {
                setNoNetworkTipHidden(false);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order is always join first and calendar last, with the optional tiles between them. For
     * example, if only host meeting and live creation are enabled, the grid is join, host, new
     * live, calendar.
     */
    private void refreshHeaderItems() {
        headerItems.clear();
        headerItems.add(joinMeetingHeader);
        if (headerItems != null) {
            if (CustomizationPreference.getInstance().isInviteMeetingShown()) {
                headerItems.add(sponsorMeetingHeader);
            }
            if (CustomizationPreference.getInstance().isHostMeetingShown()) {
                headerItems.add(hostMeetingHeader);
            }
            if (CustomizationPreference.getInstance().isCreateMeetingEnabled()) {
                headerItems.add(scheduleMeetingHeader);
            }
            if (CustomizationPreference.getInstance().isCreateLiveEnabled()) {
                headerItems.add(newLiveHeader);
            }
            headerItems.add(calendarHeader);
        }
        // The adapter is null before onViewCreated, so the rebuilt list is shown on the first
        // layout instead.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onUpdate() {
        // Only logs the new main page URL; nothing is reloaded.
        L.i(TAG, "h5 page update, load page url: " + H5PageManager.getInstance().getMainPageUrl());
    }

    public void loadRecentCalls()  {
        try {
            // Runs a remote call on the caller's thread; only RemoteException is caught here.
            List<CallRecord> records = service.getCallRecord();
            L.i(TAG, "getRecentCallRecord:records:" + records);
            // Cleared before the null check, so a null result leaves recentCalls empty while the
            // adapter keeps its old rows.
            recentCalls.clear();
            if (records != null) {
                // Reverses the service's list in place. The same list object goes to the adapter,
                // so both views share the reversed order.
                Collections.reverse(records);
                if (recentAdapter != null) {
                    recentAdapter.setRecords(records);
                    recentAdapter.notifyDataSetChanged();
                }
                // Each call record is converted to a web model, keeping the reversed order.
                WebRecentCallModel model = null;
                for (CallRecord record : records) {
                    model = new WebRecentCallModel();
                    model.copyFromCallRecord(record);
                    recentCalls.add(model);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Customization UI status update.
     */
    private void updateCustomState() {
        L.i(TAG, "updateCustomState called");
        // When detached, the previous uiCustomData is kept, but the tiles are still rebuilt.
        if(getActivity()!=null){
            SharedPreferences preferences = getActivity().getSharedPreferences(
                    "customizationstate", Activity.MODE_PRIVATE);
            if (preferences != null) {
                uiCustomData = (Map<String, Object>) preferences.getAll();
            }
        }
        L.i(TAG, "updateCustomState: uiCustomData:" + uiCustomData);
        refreshHeaderItems();
    }

    /**
     * Update recent call list
     */
    public void updateRecentCall() {
        L.i(TAG, "updateRecentCall called");
        loadRecentCalls();
        if (registeredCallbacks != null
                && registeredCallbacks.contains("recentCallUpdate")) {
            L.i(TAG, "getRecentCallRecord:recentCallJson:" + recentCalls);
        }
        else{
            L.i(TAG, "do nothing because no recentCallUpdate callback");
        }
    }

    /**
     * Logs the schedule message id.
     */
    public void sendScheduleMessage(String billNumber) {
        L.i(TAG, "send schedule message, id: " + billNumber);
    }



    /**
     * Init request headers.
     */
    private void initRequestHeaders() {
        DeviceInfo.DeviceData deviceInfo = DeviceInfo.getInfo();
        StringBuffer headerValue = new StringBuffer();
        headerValue.append("PL=ANDROID").append("&AV=" + VersionUtil.getVersionCode(getActivity()))//app 版本号
                .append("&DR=" + AppConfig.BUILD_NUMBER).append("&RL=" + deviceInfo.getWidth2() + "*" + deviceInfo.getHeight2())//分辩率
                .append("&MF=" + deviceInfo.getManufacturer()).append("&MO=" + deviceInfo.getModel())//品牌机型
                .append("&OS=" + deviceInfo.getRelease())//操作系统版本号
                .append("&API=" + deviceInfo.getSdkInt())//操作系统软件版本
                .append("&LCLO=" + BaiduLocationManager.instance().getBdLocation().getLongitude())//经度
                .append("&LCLA=" + BaiduLocationManager.instance().getBdLocation().getLatitude());//纬度
        requestHeaders.put("n-ua", headerValue.toString());
        // The default locale's underscore is swapped for a hyphen, e.g. zh_CN gives zh-CN.
        requestHeaders.put("Accept-Language", Locale.getDefault().toString().replace("_", "-"));//zh-CN
    }


    /**
     * 打开web业务界面
     */
    private void openWebBusiness(String url, String title) {
        Intent intent = new Intent(getActivity(), WebBusinessActivity.class);
        intent.putExtra("web_business_url", url);
        intent.putExtra("web_business_title", title);
        startActivity(intent);
    }

    @Override
    protected Messenger getMessenger() {
        FragmentHandler mHandler = new FragmentHandler(this);
        Messenger messenger;
        messenger = new Messenger(mHandler);
        return messenger;
    }

    /**
     * Reads headerItems live, so every change to that list must be followed by
     * notifyDataSetChanged, as refreshHeaderItems does.
     */
    class HeaderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return headerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return headerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the tile set changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the item layout and caches its child views in a holder on the
            // tag; recycled rows reuse the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_headeritem, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener reads the model from the clicked view's tag rather than capturing
            // position, so a recycled row always dispatches the tile it currently shows.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    HeaderModel headerModel = (HeaderModel) v.getTag();
                    onHeaderItemClick(headerModel);
                }
            });
            HeaderModel headerModel = headerItems.get(position);
            // The tag is set on every bind; this is what the click listener above reads.
            holder.itemLayout.setTag(headerModel);
            if (headerModel != null) {
                holder.iconView.setImageResource(headerModel.getImage_id());
                holder.nameView.setText(headerModel.getName_id());
                holder.name = headerModel.getName();
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout itemLayout;
            ImageView iconView;
            TextView nameView;
            String name;
        }
    }

    /**
     * Dispatches on the tile's key string; a null model or an unknown key does nothing.
     */
    public void onHeaderItemClick(HeaderModel headerModel) {
        if (headerModel == null) {
            return;
        }
        if ("layout_join_metting".equals(headerModel.getName())) {
            Intent intent = new Intent(getActivity(), JoinMeetingActivity.class);
            startActivity(intent);
        } else if ("layout_sponsor_metting".equals(headerModel.getName())) {
            Intent intent = new Intent(getActivity(), InvitationActivity.class);
            startActivity(intent);
        } else if ("layout_host_metting".equals(headerModel.getName())) {
            // Adds a random v between 0 and 9999 so each open uses a different URL, e.g.
            // Math.random() 0.4217 gives v=4217. h5versionCode stays 1.
            String url = "file:///android_asset/native/host-meeting.html?v=" + (int)(Math.random() * 10000) + "&h5versionCode=1";
            openWebBusiness(url, getString(R.string.host_meeting));
        } else if ("layout_schedule_metting".equals(headerModel.getName())) {
            String url = "file:///android_asset/native/order-meeting.html?v=" + (int)(Math.random() * 10000) + "&h5versionCode=1";
            openWebBusiness(url, getString(R.string.schedule_meeting));
        } else if ("layout_new_live".equals(headerModel.getName())) {
            String url = "file:///android_asset/native/new-live.html?v=" + (int)(Math.random() * 10000) + "&h5versionCode=1";
            openWebBusiness(url, getString(R.string.new_live));
        } else if ("layout_calendar".equals(headerModel.getName())) {
            String url = "file:///android_asset/native/my-schedule.html?v=" + (int)(Math.random() * 10000) + "&h5versionCode=1";
            openWebBusiness(url, getString(R.string.my_calendar));
        }
    }


    /**
     * Turns service messages into UI updates on the fragment that getMessenger passed in.
     */
    private static final class FragmentHandler extends SafeHandler {
        private FragmentHandler(MainFragment context) {

            super(context);
        }


        @Override
        public void handleMessage(Object act, Message msg) {
            // The object passed through is the fragment given to the constructor, so the cast
            // matches it.
            dispatchMessage((MainFragment) act, msg);
        }

        public void dispatchMessage(MainFragment fragment, Message msg) {
            switch (msg.what) {
                case Msg.Push.WS_ACTIVE:
                    fragment.setNoNetworkTipHidden(true);
                    break;
                case Msg.Push.WS_INACTIVE:
                    fragment.setNoNetworkTipHidden(false);
                    break;
                case Msg.Network.NW_CHANGED:

                    // msg.obj must be a non-null NetworkState. An active state does not hide the
                    // banner; only WS_ACTIVE does that.
                    NetworkState state = (NetworkState) msg.obj;
                    if (!state.isActive()) {// 当前state未激活，显示无网络提示
                        fragment.setNoNetworkTipHidden(false);
                    }

                    break;
                case Msg.Business.BS_QUERY_REMOTEURL_RESPONSE:
                    // Both a remote-URL response and a call-record change reload the recent-call
                    // list.
                    fragment.updateRecentCall();
                    break;
                case Msg.Business.BS_CALL_RECORD_CHANGED:
                    fragment.updateRecentCall();
                    break;
                case Msg.Business.BS_UPDATE_UICUSTOM_DATA:
                    // Rebuilds the tiles after the service reports new UI customization data.
                    fragment.updateCustomState();
                    break;
                default:
                    break;
            }
        }
    }


}
