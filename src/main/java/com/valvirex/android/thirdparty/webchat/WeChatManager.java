package com.valvirex.android.thirdparty.webchat;

/**
 * Holds the listener told of the outcome of the last WeChat share.
 */
public class WeChatManager {

    private static final WeChatManager INSTANCE = new WeChatManager();

    private WeChatResultListener resultListener;

    private WeChatManager() {
    }

    public static WeChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the listener of any earlier share.
     */
    public void setResultListener(WeChatResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface WeChatResultListener {
        void onResult(boolean success);
    }
}
