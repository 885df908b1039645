/*
 * Supplies the main screen's "more" action button and the dropdown it opens. onCreateActionView
 * inflates the button and creates the LayoutInflater. Each click inflates a fresh menu, fills in
 * the current user's name and picture from MainActivity, and adds a "1" badge to the settings
 * entry when VersionPrefs reports a new version. The menu is then shown as a dropdown under the
 * button. Every direct child of the menu's item container gets clickListener, which only closes
 * the popup.
 */
package com.valvirex.android.activity.business.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.utils.imagecache.ImageLoader;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.preferences.VersionPrefs;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.view.BadgeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class MainActionMoreProvider extends ActionProvider implements View.OnClickListener{
    private Context mContext;
    /**
     * Created in onCreateActionView and reused by onClick, so a click can only be handled after
     * the action view has been created.
     */
    private LayoutInflater mLayoutInflater;
    public ImageLoader imageLoader;
    /**
     * Replaced on each click; clickListener dismisses whichever popup was opened last.
     */
    private PopupWindow mPopWindow;
    private VersionPrefs mVersionPrefs;

    public MainActionMoreProvider(Context context) {
        super(context);
        mContext = context;
        mVersionPrefs = new VersionPrefs(mContext);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateActionView() {
        mLayoutInflater = LayoutInflater.from(mContext);
        View view = mLayoutInflater.inflate(R.layout.main_action_provider, null);
        ImageView menuMore = (ImageView)view.findViewById(R.id.menu_more);
        menuMore.setImageResource(R.drawable.action_item_more);
        menuMore.setOnClickListener(this);
        return view;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // A new menu view is inflated per click, so the name, picture and badge reflect the state
        // at the moment of the tap.
        ViewGroup contentView = (ViewGroup)mLayoutInflater.inflate(R.layout.main_more_layout, null, true);
        UserProfile userProfile = MainActivity.getInstance().getUserProfile();
        // With no profile, the name and picture keep whatever the layout defines.
        if (userProfile != null){
            String displayName = userProfile.getDisplayName();
            TextView nameView = (TextView)contentView.findViewById(R.id.action_item_name_tv);
            nameView.setText(displayName);
            String imageUrl = userProfile.getProfilePicture();
            if (imageUrl != null){
                ImageView headImage = (ImageView)contentView.findViewById(R.id.action_item_profile_pic);
                // The third argument, 0, is passed to loadWithPlaceholder as the placeholder.
                imageLoader.loadWithPlaceholder(imageUrl, headImage, 0);
            }
        }
        if(mVersionPrefs.hasNewVersion()){
            TextView textView = (TextView) contentView.findViewById(R.id.action_item_setting_text);
            BadgeView badge = new BadgeView(mContext, textView, true);
            badge.setText("1");
            badge.setBadgePosition(6);
            badge.show();
            // GrowingIO tracking of the shown badge
            boolean tracked = false;
            // Only the first matching class gets a tracking call; tracked skips the remaining
            // checks.
            if (VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) (Object) badge);
                tracked = true;
            }
            if (!tracked
                    && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) badge);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) badge);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) badge);
            }
        }
        // The last argument makes the popup focusable, so it takes input while shown.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Color 0 is fully transparent, so the menu layout supplies all of the visible background.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopWindow.setOutsideTouchable(true);
        PopupWindow popWindow = mPopWindow;
        popWindow.showAsDropDown(v);
        // Popup tracking runs after the popup has already been shown.
        if (VdsAgent.isRightClass("android/widget/PopupWindow", "showAsDropDown", "(Landroid/view/View;)V",
                "android/widget/PopupWindow")) {
            VdsAgent.showAsDropDown(popWindow, v);
        }
        LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.action_item_layout_container);
        // Listeners are attached after the popup is shown; each direct child of the container gets
        // the same listener, while nested views get none.
        for (int i = 0; i<layout.getChildCount();i++){
            layout.getChildAt(i).setOnClickListener(clickListener);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            mPopWindow.dismiss();
        }
    };

}
