/*
 * Groups a device record with its CommunityRules, its number, its display name and the admin's
 * display name. The class only holds these values, through getters and setters without checks, and
 * rules stays null until set.
 */
package com.valvirex.android.rest.model;

import java.util.List;

public class CommunityNemo {

    private UserDevice nemo;
    /**
     * setRules stores the caller's list and getRules returns that same list, so a change made
     * through either reference is seen by both.
     */
    private List<CommunityRules> rules;
    private String nemoNumber;
    private String displayName;
    private String adminDisplayName;

    public UserDevice getNemo() {
        return nemo;
    }

    public void setNemo(UserDevice nemo) {
        this.nemo = nemo;
    }

    public List<CommunityRules> getRules() {
        return rules;
    }

    public void setRules(List<CommunityRules> rules) {
        this.rules = rules;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public void setAdminDisplayName(String adminDisplayName) {
        this.adminDisplayName = adminDisplayName;
    }
}
