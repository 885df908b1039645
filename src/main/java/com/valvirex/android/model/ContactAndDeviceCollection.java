/*
 * Keeps three lists for a combined view: actions, device circles and contacts. updateContacts and
 * updateNemoCircle replace a list's contents under a shared lock. getModels copies all three lists
 * under that lock into one new list, ordered actions, then circles, then contacts. Lookups scan
 * one list and return the first entry whose id matches, or null.
 */
package com.valvirex.android.model;

import java.util.ArrayList;
import java.util.List;

public class ContactAndDeviceCollection {
    
    /**
     * Guards the clear-and-refill in the update methods against a concurrent copy in getModels.
     */
    private Object lock = new Object();
    private List<ContactSortModel> _contacts;
    private List<NemoCircleSortModel> _nemoCircle;
    private List<ActionSortModel> _actions;
    
    
    public ContactAndDeviceCollection(){
        this._contacts = new ArrayList<>();
        this._nemoCircle = new ArrayList<>();
        this._actions = new ArrayList<>();
        
    }

    public boolean actionsFilled(){
        // Returns true when the action list is null or empty.
        return (_actions == null || _actions.size() == 0);
    }


    public void updateContacts(List<ContactSortModel> contacts){
        synchronized (lock){
            this._contacts.clear();
            // Contents are copied in, so later changes to the caller's list do not show here.
            this._contacts.addAll(contacts);
        }
    }

    public void updateNemoCircle(List<NemoCircleSortModel> devices){
        synchronized (lock){
            this._nemoCircle.clear();
            this._nemoCircle.addAll(devices);
        }
    }

    public ContactSortModel getContactModel(long contactId){
        for(ContactSortModel contact : this._contacts){
            // If two entries share an id, the first one in the list wins.
            if(contact.getContact().getId() == contactId){
                return contact;
            }
        }
        return null;
    }

    public NemoCircleSortModel getNemoCircleModel(long managerId){
        for(NemoCircleSortModel device : this._nemoCircle){
            if(device.getManagerId() == managerId){
                return device;
            }
        }
        return null;
    }

    public void updateActions(List<ActionSortModel> actions){
        this._actions.clear();
        this._actions.addAll(actions);
    }
    
    public List<SortModel> getModels(){
        synchronized (lock){
            // A fresh list on each call, so callers can change it without touching the stored
            // lists.
            List<SortModel> models = new ArrayList<>();
            models.addAll(this._actions);
            models.addAll(this._nemoCircle);
            models.addAll(this._contacts);
            return models;
        }
    }



}
