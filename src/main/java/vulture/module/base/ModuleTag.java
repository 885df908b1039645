package vulture.module.base;

/**
 * Names each module of the container; messages are addressed by tag.
 */
public enum ModuleTag {
    ACTIVITY_PROXY_MODULE,
    AUDIO_MODULE,
    BUSINESS_MODULE,
    CALL_MODULE,
    FLOATING_WINDOW_MODULE,
    NETWORK_MODULE,
    PUSH_MODULE,
    SHARING_MODULE
}
