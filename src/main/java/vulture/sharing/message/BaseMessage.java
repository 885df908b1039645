package vulture.sharing.message;

/**
 * A whiteboard message, sent as JSON. Its type says what it is: 0 board operation, 1 line,
 * 2 clear, 3 get lines, 6 get pages, 7 page list.
 */
public class BaseMessage {

    protected int type;

    public BaseMessage() {
    }

    protected BaseMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
