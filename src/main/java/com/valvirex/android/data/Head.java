/*
 * Plain mutable bean pairing an enterprise id with the needInc flag and two int counters, the
 * contact-list version and the rule version. Unlike the other models here, it is neither
 * Parcelable nor Serializable.
 */
package com.valvirex.android.data;

public class Head {
    
    /**
     * Has only a getter and a setter and no default value, so it stays null until setEnterpriseId
     * is called.
     */
    private String enterpriseId;

    /**
     * 强制更新标志，用于版本号溢出
     **/
    private boolean needInc;

    /**
     * 通讯录版本
     **/
    private int version;

    /**
     * 规则版本
     **/
    private int ruleVersion;

    public boolean isNeedInc() {
        return needInc;
    }

    public void setNeedInc(boolean needInc) {
        this.needInc = needInc;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getRuleVersion() {
        return ruleVersion;
    }

    public void setRuleVersion(int ruleVersion) {
        this.ruleVersion = ruleVersion;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
    }
}
