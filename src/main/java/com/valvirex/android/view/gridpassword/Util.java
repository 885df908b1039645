package com.valvirex.android.view.gridpassword;

import com.valvirex.android.utils.UITools;

/**
 * Click helper of the password grid; the app's fast-click rule is UITools.isFastDoubleClick.
 */
public class Util {

    /**
     * True within 500 ms of the last accepted click.
     */
    public static boolean isFastClick() {
        return UITools.isFastDoubleClick();
    }
}
