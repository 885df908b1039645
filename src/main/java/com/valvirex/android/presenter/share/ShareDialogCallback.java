/*
 * Handles the settings-permission dialog shown by ShareContentPresenter: choice 1 starts screen
 * capture on the presenter, any other choice opens the device's permission settings for the
 * presenter's activity.
 */
package com.valvirex.android.presenter.share;

import com.valvirex.android.utils.DialogUtil;

import vulture.module.DeviceHelper;

final class ShareDialogCallback implements DialogUtil.ClickCallBack{

	private final ShareContentPresenter presenter;

	private ShareDialogCallback(ShareContentPresenter presenter){
		this.presenter = presenter;
	}
	
	public static DialogUtil.ClickCallBack create(ShareContentPresenter presenter) {
		return new ShareDialogCallback(presenter);
	}

	@Override
	public void onClickBack(int which) {  
        if(which == 1) {
			presenter.startScreenCapture();
        } else {//goto permission setting
			DeviceHelper.openPermissionSetting(presenter.activity);
        }
	}
}
