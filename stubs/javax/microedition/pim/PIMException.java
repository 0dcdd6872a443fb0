// Stand-in for the phone's contact book (JSR-75 PIM): the error its calls throw.
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String detailMessage) {
        super(detailMessage);
    }
}
