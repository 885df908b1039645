/*
 * Puts a single "more" image on the action bar that, when tapped, opens a dropdown menu showing
 * the current user's name and profile picture. A "1" badge appears on the settings entry when
 * VersionPrefs reports a new version. onCreateActionView must run before onClick, because it sets
 * the inflater that onClick reuses. Each tap builds a new popup and keeps it in mPopWindow, and
 * every direct child of the item container gets clickListener, which only dismisses that popup.
 * VdsAgent calls report the clicks and shows to GrowingIO alongside the real work.
 */
package com.valvirex.android.activity.business.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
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

public class MainActionNotificationProvider extends ActionProvider implements View.OnClickListener {

  public ImageLoader imageLoader;
  private Context mContext;
  /**
   * Set only in onCreateActionView; onClick dereferences it, so a click before the action view
   * exists would fail.
   */
  private LayoutInflater mLayoutInflater;
  /**
   * Replaced on every tap of the action view, so clickListener always dismisses the most recently
   * created popup.
   */
  private PopupWindow mPopWindow;

  private VersionPrefs mVersionPrefs;


  public MainActionNotificationProvider(Context context) {
    super(context);
    mContext = context;
    mVersionPrefs = new VersionPrefs(mContext);
    imageLoader = ImageLoader.getInstance();
  }

  @Override
  public View onCreateActionView() {
    // Inflate the action view to be shown on the action bar.
    mLayoutInflater = LayoutInflater.from(mContext);
    // Inflated with a null parent, so the layout's root layout_* attributes are not applied here;
    // the action bar supplies the params when it adds the view.
    View view = mLayoutInflater.inflate(R.layout.main_action_provider, null);
    ImageView buttonNewContact = (ImageView) view.findViewById(R.id.menu_more);
    buttonNewContact.setImageResource(R.drawable.action_item_more);
    buttonNewContact.setOnClickListener(this);
    return view;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    // With a null root the attach flag has no effect, and the call returns the inflated layout
    // root, which is cast to ViewGroup.
    ViewGroup menuView = (ViewGroup)mLayoutInflater.inflate(R.layout.main_more_layout, null, true);

    // With no profile, the name and picture keep whatever the layout defines.
    UserProfile profile = MainActivity.getInstance().getUserProfile();
    if (profile != null) {
      String userName = profile.getDisplayName();
      TextView nameTxtView = (TextView) menuView.findViewById(R.id.action_item_name_tv);
      nameTxtView.setText(userName);
      String url = profile.getProfilePicture();
      // A null URL leaves the picture view as inflated rather than loading a placeholder.
      if(url != null) {
        ImageView imageView = (ImageView)menuView.findViewById(R.id.action_item_profile_pic);
        imageLoader.loadWithPlaceholder(url, imageView, 0);
      }
    }

    if(mVersionPrefs.hasNewVersion()){
      final TextView muser = (TextView) menuView.findViewById(R.id.action_item_setting_text);
      BadgeView badge = new BadgeView(mContext, muser, true);
      badge.setText("1");
      badge.setBadgePosition(6);
      badge.show();
      // GrowingIO tracking of the shown badge
      boolean tracked = false;
      // The tracked flag chains these checks so at most one of the four VdsAgent show calls runs
      // for the badge.
      if (VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V", "android/app/Dialog")) {
        VdsAgent.showDialog((Dialog) (Object) badge);
        tracked = true;
      }
      if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V", "android/widget/Toast")) {
        VdsAgent.showToast((Toast) (Object) badge);
        tracked = true;
      }
      if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V", "android/app/TimePickerDialog")) {
        VdsAgent.showDialog((TimePickerDialog) (Object) badge);
        tracked = true;
      }
      if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V", "android/widget/PopupMenu")) {
        VdsAgent.showPopupMenu((PopupMenu) (Object) badge);
      }
    }

    // The fourth argument makes the popup focusable, and the size wraps whatever the menu layout
    // measures.
    mPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    // A transparent background, together with outside touchability, lets a tap outside the menu
    // close it without drawing any frame around the layout.
    mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    mPopWindow.setOutsideTouchable(true);
    mPopWindow.showAsDropDown(v);
    if (VdsAgent.isRightClass("android/widget/PopupWindow", "showAsDropDown", "(Landroid/view/View;)V", "android/widget/PopupWindow")) {
      VdsAgent.showAsDropDown(mPopWindow, v);
    }

    // Listeners are attached after showing and only to direct children, so views nested deeper in
    // an item get no dismiss handling of their own.
    LinearLayout container = (LinearLayout) menuView.findViewById(R.id.action_item_layout_container);
    for(int i=0; i< container.getChildCount(); i++){
      container.getChildAt(i).setOnClickListener(clickListener);
    }
  }

  /**
   * Only closes the menu and performs no per-item action; it relies on mPopWindow having been set
   * by the onClick that showed this menu.
   */
  public View.OnClickListener clickListener = new View.OnClickListener(){

    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      mPopWindow.dismiss();
    }
  };
}
