package com.valvirex.android.rest.model;

import java.util.List;

/**
 * A user of a circle with the rules it has there.
 */
public class CommunityUser {
    private UserProfile user;
    private List<CommunityRules> rules;

    public UserProfile getUser() {
        return user;
    }

    public List<CommunityRules> getRules() {
        return rules;
    }
}
