/*
 * Carries one device entry for a monitoring list: the device, a privacy flag, its list of key
 * events and a flag named haveNettooleAdvice. Every field is set through a setter after
 * construction.
 */
package com.valvirex.android.model;

import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.UserDevice;

import java.util.List;

public class MonitorDeviceListModel {
    
    private UserDevice userDevice;
    /**
     * False until setPrivacy is called.
     */
    private boolean privacy = false;
    /**
     * Null until setEventList is called; the list is stored as given, not copied.
     */
    private List<KeyNemoEvent> eventList;
    private boolean haveNettooleAdvice;

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public boolean getPrivacy() {
        return privacy;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public List<KeyNemoEvent> getEventList() { return eventList; }

    public void setEventList(List<KeyNemoEvent> eventList) { this.eventList = eventList; }

    public boolean isHaveNettooleAdvice() {
        return haveNettooleAdvice;
    }

    public void setHaveNettooleAdvice(boolean haveNettooleAdvice) {
        this.haveNettooleAdvice = haveNettooleAdvice;
    }

    @Override
    public String toString() {
        // Prints the event list through its own toString, so a long list gives a long string.
        return "MonitorDeviceListModel [userDevice=" + userDevice + ", privacy=" + privacy + ", eventList=" + eventList +
                ", haveNettooleAdvice=" + haveNettooleAdvice + "]";
    }
}
