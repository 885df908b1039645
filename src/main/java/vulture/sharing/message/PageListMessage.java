package vulture.sharing.message;

import java.util.List;

/**
 * The board's pages (p) and the index of the current one (c).
 */
public class PageListMessage extends BaseMessage {

    private List<String> p;

    private int c;

    public PageListMessage() {
        super(7);
    }

    public List<String> getP() {
        return p;
    }

    public int getC() {
        return c;
    }
}
