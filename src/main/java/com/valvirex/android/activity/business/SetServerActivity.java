/*
 * Lets the user set the server host and the HTTP and HTTPS ports, with the fields filled from
 * ServerAddress or from defaults. On confirm, setServer checks both ports and the host, saves them
 * to ServerAddress, resets the network setup through UrlManager and RestManager, and logs out
 * through the service. The move to LoginActivity then happens in onMessage when the logout message
 * arrives, or directly if the logout call fails remotely. A menu action refills the fields with
 * defaults but does not save them.
 */
package com.valvirex.android.activity.business;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.utils.ToastUtil;
import com.valvirex.shared.Msg;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlConstants;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * set server activity
 *
 */
public class SetServerActivity  extends BaseMobileActivity  {

    public static final String FORM_INNER_PAGE = "from_inner_page";
    private String TAG = SetServerActivity.class.getSimpleName();
    private EditText serverAddress;
    private EditText httpPort;
    private EditText httpsPort;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_server);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        serverAddress = (EditText) this.findViewById(R.id.server_address);
        httpPort = (EditText) this.findViewById(R.id.server_httpport_value);
        httpsPort = (EditText) this.findViewById(R.id.server_httpsport_value);
        Button button  =(Button)this.findViewById(R.id.set_server_confirm);
        // Each field shows the saved value when there is one; otherwise the default host and the
        // ports 443 and 80 are filled in, the ports as both hint and text.
        if(ServerAddress.hasHost()){
            serverAddress.setText(ServerAddress.getHost());
        }else{
            serverAddress.setText("meeting.example");
        }
        if(TextUtils.isEmpty(ServerAddress.getHttpsPort())){
            httpsPort.setHint("443");
            httpsPort.setText("443");
        }else{
            httpsPort.setText(ServerAddress.getHttpsPort());
        }
        if(TextUtils.isEmpty(ServerAddress.getHttpPort())){
            httpPort.setHint("80");
            httpPort.setText("80");
        }else{
            httpPort.setText(ServerAddress.getHttpPort());
        }
        button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setServer();
                }
            });


    }


    /**
     * Only resets the fields; nothing is stored until setServer runs.
     */
    public void setDefaultServer(){
        serverAddress.setText("meeting.example");
        httpPort.setText(String.valueOf(UrlConstants.Ports.HTTP_PORT));
        httpsPort.setText(String.valueOf(UrlConstants.Ports.HTTPS_PORT));
    }
    public void initServer(){
        // Called from setServer after the new host and ports have been saved to ServerAddress.
        UrlManager.reset();
        RestManager.getInstance().init(this);
    }

    public void setServer(){

        String host = serverAddress.getText().toString().trim();
        String tempHttpPort = httpPort.getText().toString().trim();
        String tempHttpsPort= httpsPort.getText().toString().trim();

        // Both ports must parse as integers from 1 to 65535. For example, "0", "70000" or an empty
        // field shows the error toast, and nothing is saved.
        try{
            int port = Integer.parseInt(tempHttpPort);
            int httpsPort = Integer.parseInt(tempHttpsPort);
            if(port<=0||port>65535||httpsPort<=0||httpsPort>65535){
                ToastUtil.showToast(this, "输入的端口不正确!", 0);
                return;
            }
        }catch(NumberFormatException e){
            ToastUtil.showToast(this, "输入的端口不正确!", 0);
            return;
        }


        // Moves the cursor to the end of the host text.
        serverAddress.setSelection(serverAddress.getText().length());
        // The host is accepted if it matches either Android's domain-name pattern or the IPv4
        // check.
        if(!(checkDomain(host) || isIPAddress(host))){
            Toast.makeText(getBaseContext(), getString(R.string.illegal_server_input), Toast.LENGTH_SHORT).show();
        }else {
            ServerAddress.setHost(host);
            if(!TextUtils.isEmpty(tempHttpsPort)){
                ServerAddress.setHttpsPort(tempHttpsPort);
            }else{
                ServerAddress.setHttpsPort("443");
            }
            if(!TextUtils.isEmpty(tempHttpPort)){
                ServerAddress.setHttpPort(tempHttpPort);
            }else{
                ServerAddress.setHttpPort("80");
            }
            UrlManager.reset();
            try {
                initServer();
                L.i(TAG, "logout");
                // After a successful logout call the screen stays open until onMessage receives
                // BS_LOGOUT, and the login screen opens from there.
                getAIDLService().logout();
                hideInputMethod();
            } catch (RemoteException e) {
                e.printStackTrace();
                hideInputMethod();
                // If the service call throws, the login screen opens here instead, with the same
                // task-clearing flags.
                Intent intentLogin = new Intent(SetServerActivity.this, LoginActivity.class);
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentLogin);
                finish();
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // service disconnected after logout
        if (msg.what == Msg.Business.BS_LOGOUT) {
            hideDialog();
            Intent intentLogin = new Intent(SetServerActivity.this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
            // LoginActivity becomes the only one.
            intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentLogin);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For home, the soft keyboard of the focused view is hidden before the screen closes, so
        // it does not stay on screen.
        if ( item.getItemId() == android.R.id.home ) {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
            finish();
            return true;
        }   else if(item.getItemId() == 0x00000003){
            setDefaultServer();
        }

        // Every item is reported as handled, including ids not checked here.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0x00000003,  Menu.NONE, R.string.set_server_reset).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }


    public static boolean isIPAddress(String str) {
        Pattern pattern = Pattern
                .compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    private boolean checkDomain(CharSequence target) {
        // An empty or null host is rejected before the pattern runs.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.DOMAIN_NAME.matcher(target).matches();
        }
    }
}
