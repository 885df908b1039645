package vulture.sharing.types;

/**
 * Whiteboard state from the call: action "start" with the board's socket url, or "stop".
 */
public class ResourcecShareStartData {

    private String action;

    private String url;

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ResourcecShareStartData{action=" + action + ", url=" + url + "}";
    }
}
