package vulture.sharing.message;

/**
 * Asks for the board's pages; they come back as a page list.
 */
public class GetPagesMessage extends BaseMessage {
    public GetPagesMessage() {
        super(6);
    }
}
