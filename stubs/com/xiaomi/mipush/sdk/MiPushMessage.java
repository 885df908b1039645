// Stand-in for the Xiaomi push SDK's message (not rebuilt).
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {
    private String topic;
    private String alias;
    private Map<String, String> extra;

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{topic=" + topic + ", alias=" + alias + ", extra=" + extra + "}";
    }
}
