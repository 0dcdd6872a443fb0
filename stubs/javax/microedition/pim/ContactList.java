// Stand-in for the phone's contact book (JSR-75 PIM): a list opened on the one book in memory.
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class ContactList {
    private static final int[] supportedFields = { Contact.ADDR, Contact.EMAIL, Contact.FORMATTED_NAME,
            Contact.NAME, Contact.NOTE, Contact.ORG, Contact.PHOTO_URL, Contact.TEL, Contact.TITLE,
            Contact.UID, Contact.URL };
    private final Vector book;

    ContactList(Vector book) {
        this.book = book;
    }

    public int[] getSupportedFields() {
        return (int[]) supportedFields.clone();
    }

    public boolean isSupportedField(int field) {
        for (int i = 0; i < supportedFields.length; i++)
            if (supportedFields[i] == field)
                return true;
        return false;
    }

    // The book as it stands now, so removing contacts while enumerating misses none.
    public Enumeration items() {
        return ((Vector) book.clone()).elements();
    }

    public Contact createContact() {
        return new Contact(book);
    }

    public void removeContact(Contact contact) throws PIMException {
        if (!book.removeElement(contact))
            throw new PIMException("Contact is not in the list");
    }

    public void close() {
    }
}
