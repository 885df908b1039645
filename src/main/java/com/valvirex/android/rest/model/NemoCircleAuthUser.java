package com.valvirex.android.rest.model;

import java.util.List;

/**
 * A user added to or removed from a circle, with the rules it has there.
 */
public class NemoCircleAuthUser {
    private long id;
    private String displayName;
    private String picture;
    private List<CommunityRules> authorityRules;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPicture() {
        return picture;
    }

    public List<CommunityRules> getAuthorityRules() {
        return authorityRules;
    }
}
