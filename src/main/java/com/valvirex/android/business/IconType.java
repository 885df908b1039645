/*
 * Sorts raw device type codes from DeviceType into icon categories and picks a drawable for each.
 * Each isX test compares against one or more DeviceType values. getIcon tries the categories in a
 * fixed order and falls back to the circle icon, which therefore covers both the isNemo types and
 * any unmatched code. None of these methods compares against the integer constants declared here.
 */
package com.valvirex.android.business;

import android.support.annotation.DrawableRes;

import com.valvirex.android.R;
import com.valvirex.shared.DeviceType;

public class IconType {
    //可设置不同的设备类型
    public static final int NEMO=0;
    public static final int USER=1;
    public static final int H323=2;
    public static final int BRUCE=3;
    public static final int TVBOX=4;
    public static final int CONFERENCE=5;
    public static final int GROUP=6;

    /**
     * Five device types count as this category.
     */
    public static boolean isNemo(int type){
        return type==DeviceType.HARD.getValue() || type==DeviceType.BROWSER.getValue()||
                type==DeviceType.PSTN.getValue()||type==DeviceType.SHTL.getValue()||
                type==DeviceType.NEMONO.getValue();
    }

    public static boolean isUser(int type){
        return type==DeviceType.SOFT.getValue()||type==DeviceType.PEOPLE.getValue()||type==DeviceType.DESK.getValue();
    }

    public static boolean isH323(int type){
        return type==DeviceType.H323.getValue();
    }

    public static boolean isBruce(int type){
        return type==DeviceType.BRUCE.getValue();
    }

    public static boolean isTVBox(int type){
        return type==DeviceType.TVBOX.getValue();
    }

    public static boolean isConference(int type){
        return type==DeviceType.CONFNO.getValue();
    }

    public static boolean isGroup(int type){
        return type==DeviceType.GROUP.getValue();
    }

    @DrawableRes
    public static int getIcon(int type){
        // The first match wins, so a code in no category gets the final icon.
        if(isUser(type)){
            return R.drawable.ic_contact_detail_user_capture;
        }else if(isBruce(type)){
            return R.drawable.ic_me_small;
        }else if(isTVBox(type)){
            return R.drawable.ic_ce_small;
        }else if(isConference(type)){
            return R.drawable.ic_conference_pic;
        }else if(isGroup(type)){
            return R.drawable.ic_nemo_group;
        }else if(isH323(type)){
            return R.drawable.ic_h323_small;
        }else{
            return R.drawable.ic_nemo_circle_nemo;
        }
    }
}
