/*
 * Holds a circle as carried over REST, with no persistence or parcel support. Unlike NemoCircle,
 * it keeps its members in plain Lists of CommunityUser and CommunityNemo rather than ORMLite
 * foreign collections. Every field stays null or 0 until its setter runs.
 */
package com.valvirex.android.rest.model;

import java.util.List;

public class NemoCircleRestData {

    private long id;
    
    private UserDevice nemo;
    
    private UserProfile manager;
    
    private List<CommunityUser> users ;
    
    private List<CommunityNemo> nemos ;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserDevice getNemo() {
        return nemo;
    }

    public void setNemo(UserDevice nemo) {
        this.nemo = nemo;
    }

    public UserProfile getManager() {
        return manager;
    }

    public void setManager(UserProfile manager) {
        this.manager = manager;
    }

    public List<CommunityUser> getUsers() {
        return users;
    }

    public void setUsers(List<CommunityUser> users) {
        this.users = users;
    }

    public List<CommunityNemo> getNemos() {
        return nemos;
    }

    public void setNemos(List<CommunityNemo> nemos) {
        this.nemos = nemos;
    }

    @Override
    public String toString() {
        // Prints the member lists through their own toString, so large circles give long output.
        return "NemoCircleRestData [id=" + id + ", nemo=" + nemo + ", manager="
                + manager + ", users=" + users + ", nemos=" + nemos + "]";
    }
    
    
    
}
