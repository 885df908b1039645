package com.valvirex.android.data.ent;

/**
 * Content of a notification that the user joined or left an enterprise.
 */
public class UpdateUserEnterpriseStatus {
    private String enterpriseId;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    @Override
    public String toString() {
        return "UpdateUserEnterpriseStatus{enterpriseId=" + enterpriseId + "}";
    }
}
