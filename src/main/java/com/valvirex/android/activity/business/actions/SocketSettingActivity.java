/*
 * Edits the stored socket proxy settings (server, port, user name, password) and whether the proxy
 * is used at all, keeping them in a SocketFiveModel saved through PrefsUtils. onCreate fills the
 * fields from the stored model, or stores a default "no agent" model when none exists. Each field
 * row opens an input dialog, and a popup picks the agent option. The OK button asks the bound AIDL
 * service to validate the values and shows a loading bar until onMessage receives the result. Save
 * writes changed values back to preferences and asks the service to reload the proxy.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.service.proxy.SocketFiveModel;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.utils.PrefsUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.LoadingBarHelper;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.utils.NemoAlertDialog;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.NetworkState;
import com.dyhdyh.widget.loading.bar.LoadingBar;

/**
 * The agent choice exists only as the text of auto_observer_text; onCreate, onClick and the save
 * path compare it with the socket_agent and socket_agent_no strings, so those two strings act as
 * the on/off flag.
 */
public class SocketSettingActivity extends BaseMobileActivity implements View.OnClickListener {


    private TextView set_server_value;
    private TextView set_port_value;
    private TextView set_username_value;
    private TextView set_pwd_value;
    private TextView auto_observer_text;
    private Button btn_socket_ok;
    private LayoutInflater mLayoutInflater;
    private LinearLayout auto_observer;
    /**
     * Built once in onCreate from socket_list_layout; its two rows send their clicks back to this
     * activity's onClick as agent_socket_layout and agent_no_layout.
     */
    private PopupWindow mPopWindow;

    /**
     * Created while the activity is constructed and used only to cancel the success loading bar
     * after a delay.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The platform requires window features to be requested before content is set, so this
        // runs ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warpped_agent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.save).setOnClickListener(this);
        mLayoutInflater = LayoutInflater.from(this);
        set_server_value = (TextView) findViewById(R.id.set_server_value);
        set_port_value = (TextView) findViewById(R.id.set_port_value);
        set_username_value = (TextView) findViewById(R.id.set_username_value);
        set_server_value = (TextView) findViewById(R.id.set_server_value);
        set_port_value = (TextView) findViewById(R.id.set_port_value);
        set_username_value = (TextView) findViewById(R.id.set_username_value);
        auto_observer_text = (TextView) findViewById(R.id.auto_observer_text);
        set_pwd_value = (TextView) findViewById(R.id.set_pwd_value);
        btn_socket_ok = (Button) findViewById(R.id.btn_socket_ok);
        auto_observer = (LinearLayout) findViewById(R.id.auto_observer);
        // The stored model is the source for both the initial field texts and the change check in
        // the save branch of onClick.
        SocketFiveModel socketModel = PrefsUtils.getInstance().loadSocketModel();
        if (socketModel != null) {
            set_server_value.setText(socketModel.getAgentIp());
            // The port is kept as text in the model; it is only parsed to an int when validating
            // through the OK button.
            set_port_value.setText(socketModel.getAgentPort());
            set_username_value.setText(socketModel.getUserName());
            set_pwd_value.setText(socketModel.getPassword());
            if(socketModel.isHasSetAgent()) {
                auto_observer_text.setText(getString(R.string.socket_agent));
            } else {
                auto_observer_text.setText(getString(R.string.socket_agent_no));
            }
        } else {
            // Storing a default model here means the save branch of onClick later finds a non-null
            // model, while the fields keep whatever text the layout gives them.
            PrefsUtils.getInstance().saveSocketModel(new SocketFiveModel(getString(R.string.socket_agent_no)));
        }

        findViewById(R.id.set_server_container).setOnClickListener(this);
        findViewById(R.id.set_port_container).setOnClickListener(this);
        findViewById(R.id.set_username_container).setOnClickListener(this);
        findViewById(R.id.set_pwd_container).setOnClickListener(this);
        findViewById(R.id.btn_socket_ok).setOnClickListener(this);
        findViewById(R.id.auto_observer).setOnClickListener(this);

        // With a null root the attach flag has no effect, and the inflated row layout itself is
        // returned as the popup content.
        ViewGroup viewGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.socket_list_layout, null, true);
        viewGroup.findViewById(R.id.agent_socket_layout).setOnClickListener(this);
        viewGroup.findViewById(R.id.agent_no_layout).setOnClickListener(this);
        // The popup is focusable, and with a background drawable plus outside touch enabled,
        // tapping outside it dismisses it.
        mPopWindow = new PopupWindow(viewGroup, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setOutsideTouchable(true);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service ){
        try {
            service.prepareSocketProxy();
        } catch (RemoteException e) {
        }
    }

    /**
     * The loading bar shown before this call is hidden in onMessage when message 4091 arrives, or
     * here when the call fails.
     */
    private void updateSocketConfig(String ip, int port, String username, String password) {
        {
            try{
                // The port arrives already parsed; onClick handles a non-numeric port before this
                // call, so only RemoteException is caught here.
                getAIDLService().sendSocketFiveValidate(ip, port, username, password);
            }catch (RemoteException e){
                L.e("aidl error");
                LoadingBarHelper.hideLoading(findViewById(R.id.parent_layout));
            }
        }
    }

    /**
     * Returns true only when the service is bound and reports a MOBILE network; a missing service,
     * a RemoteException or a null state all give false.
     */
    private boolean isMobileNetType(){
        if(getAIDLService()!=null){
            NetworkState networkState = null;
            try {
                networkState = getAIDLService().getNetworkState();
            } catch (RemoteException e) {
            }
            if(networkState!=null && networkState.getType()== NetworkState.NetworkType.MOBILE){
                return true;
            }
        }
        return false;
    }

    /**
     * Kept in a field so the input callback can dismiss the dialog it belongs to; each new dialog
     * replaces the reference.
     */
    private DialogFragment mDisplayNameInputDialog;

    /**
     * id selects which TextView seeds the dialog and later receives the typed value; for any other
     * id the dialog opens with a null value and its callback changes nothing.
     */
    private void showInputDisplayNameDialog(final int id, int title, int inputType) {
        String origName = null;
        switch (id) {
            case R.id.set_server_container:
                origName = set_server_value.getText().toString();
                break;
            case R.id.set_port_container:
                origName = set_port_value.getText().toString();
                break;
            case R.id.set_username_container:
                origName = set_username_value.getText().toString();
                break;
            case R.id.set_pwd_container:
                origName = set_pwd_value.getText().toString();
                break;
            default:
                break;
        }
        mDisplayNameInputDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), new NemoInputDialog.InputCallback() {
            @Override
            public void onCallback(String value) {
                // The dialog is dismissed before the text is applied, so the matching row shows
                // the new value as soon as the dialog closes.
                mDisplayNameInputDialog.dismiss();
                if (id == R.id.set_server_container) {
                    set_server_value.setText(value);
                } else if (id == R.id.set_port_container) {
                    set_port_value.setText(value);
                } else if (id == R.id.set_username_container) {
                    set_username_value.setText(value);
                } else if (id == R.id.set_pwd_container) {
                    set_pwd_value.setText(value);
                }
            }
        }, origName, title, inputType, 1, 20);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the activity's rows and buttons and the two rows inside the popup.
        int id = v.getId();
        switch (id) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.save: {
                // The save flow does nothing when no model is stored and simply finishes the
                // activity.
                SocketFiveModel socketModel = PrefsUtils.getInstance().loadSocketModel();
                if (socketModel != null) {
                    // Any one of the five stored values differing from the screen text counts as a
                    // change; for example, if the port is "1080" in both and everything else also
                    // matches, the activity finishes without saving.
                    if (!socketModel.getAgentName().equals(auto_observer_text.getText().toString()) || !socketModel.getAgentIp().equals(set_server_value.getText().toString()) || !socketModel.getAgentPort().equals(set_port_value.getText().toString()) || !socketModel.getUserName().equals(set_username_value.getText().toString()) || !socketModel.getPassword().equals(set_pwd_value.getText().toString())) {
                        // Choosing "no agent" clears all four fields and replaces the stored model
                        // with a fresh default, discarding the old server and credentials.
                        if (getString(R.string.socket_agent_no).equals(auto_observer_text.getText().toString())) {
                            set_server_value.setText("");
                            set_port_value.setText("");
                            set_username_value.setText("");
                            set_pwd_value.setText("");
                            socketModel = new SocketFiveModel(getString(R.string.socket_agent_no));
                            PrefsUtils.getInstance().saveSocketModel(socketModel);
                        } else {
                            // Any label other than the two popup options stops the save with a
                            // prompt to choose the agent.
                            if (!auto_observer_text.getText().toString().equals(getString(R.string.socket_agent))) {
                                Toast.makeText(getApplicationContext(), getString(R.string.set_socket_agent), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (TextUtils.isEmpty(set_server_value.getText().toString().trim())) {
                                Toast.makeText(getApplicationContext(), getString(R.string.tip_ip_notnull), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The port is only checked for being non-blank; it is stored as text
                            // without parsing, unlike the OK button path.
                            if (TextUtils.isEmpty(set_port_value.getText().toString().trim())) {
                                Toast.makeText(getApplicationContext(), getString(R.string.tip_port_notnull), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Reloading and mutating the stored model keeps any of its other
                            // properties; a fresh default is used only if the stored model has
                            // vanished.
                            socketModel = PrefsUtils.getInstance().loadSocketModel();
                            if (socketModel == null) {
                                socketModel = new SocketFiveModel(getString(R.string.socket_agent_no));
                            }
                            socketModel.setAgentIp(set_server_value.getText().toString());
                            socketModel.setAgentPort(set_port_value.getText().toString());
                            socketModel.setUserName(set_username_value.getText().toString());
                            socketModel.setPassword(set_pwd_value.getText().toString());
                            socketModel.setAgentName(auto_observer_text.getText().toString());
                            // onCreate reads this flag to show the socket_agent label the next
                            // time the screen opens.
                            socketModel.setHasSetAgent(true);
                            PrefsUtils.getInstance().saveSocketModel(socketModel);
                        }
                        try {
                            // The reload runs after either branch, so the service picks up the new
                            // model; the activity stays open after a changed save.
                            getAIDLService().reloadSocketProxy();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            }
            case R.id.auto_observer: {
                if (mPopWindow != null) {
                    // The choice list drops down under the agent row itself.
                    mPopWindow.showAsDropDown(auto_observer);
                }
                break;
            }
            case R.id.set_server_container: {
                showInputDisplayNameDialog(R.id.set_server_container, R.string.update_ip, 0);
                break;
            }
            case R.id.set_port_container: {
                showInputDisplayNameDialog(R.id.set_port_container, R.string.update_port, 0);
                break;
            }
            case R.id.set_username_container: {
                showInputDisplayNameDialog(R.id.set_username_container, R.string.update_name, 0);
                break;
            }
            case R.id.set_pwd_container: {
                showInputDisplayNameDialog(R.id.set_pwd_container, R.string.update_pwd, 0);
                break;
            }
            case R.id.btn_socket_ok: {
                // Checks run in order: agent enabled, then server non-blank, then port non-blank;
                // only the first failing check shows its toast.
                if(!auto_observer_text.getText().toString().equals(getString(R.string.socket_agent))){
                    Toast.makeText(getApplicationContext(), getString(R.string.set_socket_agent), Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(set_server_value.getText().toString().trim())){
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_ip_notnull), Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(set_port_value.getText().toString().trim())){
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_port_notnull), Toast.LENGTH_SHORT).show();
                }else {
                    // The loading bar is hidden by one of three paths: the NumberFormatException
                    // handler below, the RemoteException handler in updateSocketConfig, or the
                    // completion message in onMessage.
                    LoadingBarHelper.showLoading(findViewById(R.id.parent_layout), R.layout.loading_process_dialog);
                    try {
                        // All four values are trimmed; a port of " 1080 " becomes 1080, while
                        // "10a", or a number beyond int range, throws and is reported with the
                        // same port tip as an empty port.
                        updateSocketConfig( set_server_value.getText().toString().trim(), Integer.parseInt(set_port_value.getText().toString().trim()), set_username_value.getText().toString().trim(), set_pwd_value.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        LoadingBarHelper.hideLoading(findViewById(R.id.parent_layout));
                        Toast.makeText(getApplicationContext(), getString(R.string.tip_port_notnull), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.agent_socket_layout: {
                // Picking an option only changes the label and closes the popup; nothing is stored
                // until save is pressed.
                auto_observer_text.setText(getString(R.string.socket_agent));
                if(mPopWindow !=null){
                    mPopWindow.dismiss();
                }
                break;
            }
            case R.id.agent_no_layout: {
                auto_observer_text.setText(getString(R.string.socket_agent_no));
                if(mPopWindow !=null){
                    mPopWindow.dismiss();
                }
                break;
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what){
            // NEW_TASK together with CLEAR_TASK starts LoginActivity as the only activity in a new
            // task, and this screen also finishes itself.
            case Msg.Business.BS_LOGOUT:{
                hideDialog();
                Intent intent = new Intent(this,LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            }
            case Msg.Business.BS_SOCKSPROXY_COMPLETED:{
                LoadingBarHelper.hideLoading(findViewById(R.id.parent_layout));
                // The outcome is read as a string under the "socket_proxy" key; a null or empty
                // value takes the generic failure dialog at the end.
                String result = (String) msg.getData().get("socket_proxy");
                if(!TextUtils.isEmpty(result)){
                    if(result.equals("OK")){
                        // On "OK" the success layout replaces the loading layout, and
                        // LoadingBar.cancel runs on the same parent 2000 ms later.
                        LoadingBarHelper.showLoading(findViewById(R.id.parent_layout), R.layout.loading_process_dialog_success);
                        // The delayed cancel looks up parent_layout again when it runs, 2000 ms
                        // later, rather than reusing a captured view.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingBar.cancel(findViewById(R.id.parent_layout));
                            }
                        },2000);
                    } else if(result.equals("SOCK_ERROR_NETWORK")){
                        // Each known error code maps to its own message in the same alert layout
                        // and button text; a non-empty code matching none of them only hides the
                        // loading bar.
                        NemoAlertDialog.showPopDialog(getSupportFragmentManager(), R.layout.dialog_alert_content, getString(R.string.sock_error_network), R.string.bind_nemo_succeed_dialog);
                    } else if(result.equals("SOCK_ERROR_AUTH_METHOD")){
                        NemoAlertDialog.showPopDialog(getSupportFragmentManager(), R.layout.dialog_alert_content, getString(R.string.sock_error_auth_method), R.string.bind_nemo_succeed_dialog);
                    } else if(result.equals("SOCK_ERROR_USER_PASSWORD")){
                        NemoAlertDialog.showPopDialog(getSupportFragmentManager(), R.layout.dialog_alert_content, getString(R.string.sock_error_user_password), R.string.bind_nemo_succeed_dialog);
                    } else if(result.equals("SOCK_ERROR_SERVER_REFUSED")){
                        NemoAlertDialog.showPopDialog(getSupportFragmentManager(), R.layout.dialog_alert_content, getString(R.string.sock_error_server_refused), R.string.bind_nemo_succeed_dialog);
                    } else if(result.equals("SOCK_ERROR_TIMEOUT")){
                        NemoAlertDialog.showPopDialog(getSupportFragmentManager(), R.layout.dialog_alert_content, getString(R.string.sock_error_timeout), R.string.bind_nemo_succeed_dialog);
                    } else if(result.equals("SOCK_ERROR_UNKNOWN")){
                        NemoAlertDialog.showPopDialog(getSupportFragmentManager(), R.layout.dialog_alert_content, getString(R.string.sock_error_unknown), R.string.bind_nemo_succeed_dialog);
                    }
                }else {
                    NemoAlertDialog.showPopDialog(getSupportFragmentManager(), R.layout.dialog_alert_content, getString(R.string.tips_setagent_failure), R.string.bind_nemo_succeed_dialog);
                }
                break;
            }
        }
    }

}
