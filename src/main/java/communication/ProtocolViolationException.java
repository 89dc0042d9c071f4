/*
 * Checked exception thrown when incoming bytes do not fit the message format.
 */
package communication;

public class ProtocolViolationException extends Exception {

    public ProtocolViolationException() {
        super();
    }

    public ProtocolViolationException(String msg) {
        super(msg);
    }
}
