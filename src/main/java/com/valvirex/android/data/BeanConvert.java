/*
 * Maps a network-layer login response into the app's own LoginResponse model by copying each field
 * by hand. The top-level response, its nested user profile, its user device and that device's
 * config are each built as new app objects and linked together, so the result holds no references
 * to the network beans' objects. The conversion is stateless and static, and the method can be
 * called from anywhere without setup.
 */
package com.valvirex.android.data;

import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.jalrovik.net.bean.response.NetConfig;
import com.jalrovik.net.bean.response.NetLoginResponse;

public class BeanConvert {
    
    /**
     * Requires a non-null argument whose getUserProfile(), getUserDevice() and the device's
     * getConfig() are all non-null, because each is dereferenced directly and a null would throw
     * NullPointerException partway through building the result. The response-level security key
     * and the device-level security key come from different sources and are copied separately.
     */
    public static LoginResponse toLoginResponse(NetLoginResponse netLoginResponse) {
        LoginResponse response = new LoginResponse();
        response.setFramerate(netLoginResponse.getFramerate());
        response.setIndentity(netLoginResponse.getIndentity());
        response.setResolution(netLoginResponse.getResolution());
        response.setRxResolution(netLoginResponse.getRxResolution());
        response.setRxFramerate(netLoginResponse.getRxFramerate());
        response.setSecurityKey(netLoginResponse.getSecurityKey());
        
        UserProfile userProfile = new UserProfile();
        userProfile.setCellPhone(netLoginResponse.getUserProfile().getCellPhone());
        userProfile.setDebug(netLoginResponse.getUserProfile().isDebug());
        userProfile.setDisplayName(netLoginResponse.getUserProfile().getDisplayName());
        userProfile.setEmail(netLoginResponse.getUserProfile().getEmail());
        userProfile.setProfilePicture(netLoginResponse.getUserProfile().getProfilePicture());
        userProfile.setValidate(netLoginResponse.getUserProfile().isValidate());  
        response.setUserProfile(userProfile);
        
        UserDevice userDevice =  new UserDevice();
        userDevice.setAvatar(netLoginResponse.getUserDevice().getAvatar());
        // The network bean's first-bind time is what populates the app model's bind time.
        userDevice.setBindTime(netLoginResponse.getUserDevice().getFirstBindTime());
        userDevice.setDeviceSN(netLoginResponse.getUserDevice().getDeviceSN());
        userDevice.setNemoNumber(netLoginResponse.getUserDevice().getNemoNumber());
        userDevice.setExpirationTime(netLoginResponse.getUserDevice().getExpirationTime());
        userDevice.setSecurityKey(netLoginResponse.getUserDevice().getSecurityKey());
        userDevice.setType(netLoginResponse.getUserDevice().getType());
        userDevice.setUserProfileID(netLoginResponse.getUserDevice().getUserProfileID());
        // The app model stores presence as text, so the network value is turned into a string with
        // String.valueOf.
        userDevice.setPresence(String.valueOf(netLoginResponse.getUserDevice().getPresence()));
        
        // The config is read from the network device, not from the top-level response, and is
        // attached to the app device before that device is attached to the response.
        Config config = new Config();
        NetConfig netConfig = netLoginResponse.getUserDevice().getConfig();
        config.setAutoRecord(netConfig.getAutoRecord());
        config.setDisableRecordWhenMonitor(netConfig.isDisableRecordWhenMonitor());
        config.setContactObserverOnly(netConfig.isContactObserverOnly());
        config.setAutoRecord(netConfig.getAutoRecord());
        config.setDisableReminderIncall(netConfig.isDisableReminderIncall());
        config.setEnableAutoRecord(netConfig.getEnableAutoRecord());
        config.setHasObserverPermission(netConfig.isHasObserverPermission());
        config.setNemoType(netConfig.getNemoType());
        config.setNumInCircle(netConfig.getNumInCircle());
        config.setNumInMultipleCall(netConfig.getNumInMultipleCall());
        config.setObserverAutoMute(netConfig.isObserverAutoMute());
        config.setReceiveCallNemoNotification(netConfig.getReceiveCallNemoNotification());
        config.setUseMode(netConfig.getUseMode());
        config.setReceiveWatchNemoNotification(netConfig.getReceiveWatchNemoNotification());
        userDevice.setConfig(config);
        response.setUserDevice(userDevice);
        return response;
    }
}
