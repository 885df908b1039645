/*
 * Shows an image guide in a ViewPager with a dot indicator, and on the last page reveals a button
 * that leads to the login-or-meeting screen. Each page is a plain ImageView built from one
 * GUIDE_IMAGES drawable. The activity is registered as the page-change listener on both the pager
 * and the indicator. onPageSelected moves the indicator to the selected page and switches the
 * buttons. Once the service is bound, it asks whether login is needed and stores the answer in
 * needLogin, which onPageSelected only logs.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.base.widget.PagerIndicator;
import com.valvirex.android.adapter.ViewPagerAdapter;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class LaunchUserGuideActivity extends BaseMobileActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private List<View> pages;
    /**
     * The number of entries sets the page count. onPageSelected treats index 2 as the last page,
     * so changing the count here needs a matching change there.
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.bg_user_guide_1, R.drawable.bg_user_guide_2,
            R.drawable.bg_user_guide_3};

    private LinearLayout buttonLayout;
    private Button loginButton;
    private Button registerButton;
    private Button goMainButton;
    private PagerIndicator indicator;
    /**
     * Stays false if the service call in onViewAndServiceReady throws.
     */
    private boolean needLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The translucent status bar flag is set before super.onCreate and setContentView, and
        // only on API 19 (KitKat) and above.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_user_guide);
        enableHomeButton(false);
        this.buttonLayout = (LinearLayout)findViewById(R.id.button_layout);
        this.registerButton = (Button)findViewById(R.id.register_button);
        this.loginButton = (Button)findViewById(R.id.login_button);
        this.goMainButton = (Button)findViewById(R.id.go_main_button);
        pages = new ArrayList<View>();
        // One params object is shared by all the page ImageViews, and each fills the pager.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < GUIDE_IMAGES.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(GUIDE_IMAGES[i]);
            pages.add(imageView);
        }

        viewPager = (ViewPager)findViewById(R.id.user_guide);
        pagerAdapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        // The same listener is registered with both the pager and the indicator.
        viewPager.setOnPageChangeListener(this);
        indicator = (PagerIndicator)findViewById(R.id.xcircleindicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Finishes after starting the next screen, so Back does not return to the guide.
                // The register and go-main buttons do the same.
                Intent intent = new Intent(LaunchUserGuideActivity.this,
                        LoginOrMeetingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(LaunchUserGuideActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.go_main_button).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(LaunchUserGuideActivity.this, LoginOrMeetingActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        L.d("LaunchUserGuideActivity, onViewAndServiceReady");
        try {
            // Only logged here. A RemoteException leaves needLogin at its previous value.
            needLogin = getAIDLService().checkNeedLogin();
            L.d("LaunchUserGuideActivity, needLogin:"+needLogin);
        } catch (RemoteException e) {
            L.e("onViewAndServiceReady error", e);
        }

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int select) {
        L.d("LaunchUserGuideActivity, onPageSelected, select:"+select + ",needLogin:"+needLogin);
        indicator.setCurrentItem(select);
        // Index 2 is the third and last page. There the row is shown with only the go-main button,
        // and login and register are hidden. Any other page hides the whole row, for example when
        // swiping back from 2 to 1.
        if (select == 2) {
            buttonLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            goMainButton.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
