/*
 * A member change in a circle, with plain getters and setters for the device id, the member id,
 * the member type and the member's rules.
 */
package com.valvirex.android.rest.model;

/**
 * The member added to a circle, or whose rules changed: memberType is "user" or "nemo".
 */
public class NemoCircleOptRestData {
    private long nemoId;
    private long memberId;
    /**
     * Held as free text, and nothing here limits it to "user" or "nemo".
     */
    private String memberType;
    /**
     * Null until set. setRules keeps the array it is given, not a copy, so later changes to that
     * array show here.
     */
    private CommunityRules[] rules;

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public CommunityRules[] getRules() {
        return rules;
    }

    public void setRules(CommunityRules[] rules) {
        this.rules = rules;
    }
}
