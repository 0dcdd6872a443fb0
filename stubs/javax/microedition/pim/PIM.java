// Stand-in for the phone's contact book (JSR-75 PIM), which belongs to the device and is served by
// no registry. It holds only what Backup calls: one book in memory, shared by every list opened.
package javax.microedition.pim;

import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int READ_WRITE = 3;

    private static final PIM instance = new PIM();
    private final Vector book = new Vector();

    public static PIM getInstance() {
        return instance;
    }

    public ContactList openPIMList(int pimListType, int mode) throws PIMException {
        return new ContactList(book);
    }
}
