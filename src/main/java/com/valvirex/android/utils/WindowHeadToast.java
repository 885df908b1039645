package com.valvirex.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valvirex.android.R;

/**
 * The notice at the top of the screen that the screen is being shared while the app is in the
 * background.
 */
public class WindowHeadToast {

    private final Context context;

    public WindowHeadToast(Context context) {
        this.context = context;
    }

    public void showCustomToast() {
        Toast toast = Toast.makeText(context, R.string.screen_sharing_in_background, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
