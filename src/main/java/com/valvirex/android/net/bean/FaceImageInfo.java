/*
 * Write-only holder for who a face image belongs to. Callers set the enterprise and user ids and
 * names, then toJSON turns the object into JSON through JsonUtils.
 */
package com.valvirex.android.net.bean;

import com.valvirex.json.JsonUtils;

/**
 * Who a collected face image belongs to; sent as JSON beside the image.
 */
public class FaceImageInfo {
    private String enterpriseId;
    private String enterpriseName;
    private String userId;
    private String userName;

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Builds the JSON from the field values at the moment of the call, so call it after every
     * setter. Any field not set is still null then.
     */
    public String toJSON() {
        return JsonUtils.toJson(this);
    }
}
