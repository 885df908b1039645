package vulture.sharing.message;

/**
 * Asks for the lines of the current page; they come back as line messages.
 */
public class GetLinesMessage extends BaseMessage {
    public GetLinesMessage() {
        super(3);
    }
}
