package vulture.sharing.message;

import com.valvirex.json.JsonUtils;

/**
 * An operation on a board: url names the board (e.g. "wb/0"), op what to do (1 open), size the
 * board's resolution (e.g. "1280x720").
 */
public class WhiteBoardOpMessage extends BaseMessage {

    private String url;

    private int op;

    private String size;

    public WhiteBoardOpMessage(String url, int op, String size) {
        super(0);
        this.url = url;
        this.op = op;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
