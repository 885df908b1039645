package com.valvirex.android.rest.model;

import java.util.List;

/**
 * A device added to or removed from a circle, with the rules it has there.
 */
public class NemoCircleAuthDevice {
    private long id;
    private String displayName;
    private String avatar;
    private String adminDisplayName;
    private String nemoNumber;
    private List<CommunityRules> authorityRules;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public List<CommunityRules> getAuthorityRules() {
        return authorityRules;
    }
}
