// Stand-in for the phone's contact book (JSR-75 PIM): one contact, each field's values with their
// attributes in the order added. It joins the book when committed.
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

public class Contact {
    public static final int ADDR = 100;
    public static final int EMAIL = 103;
    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
    public static final int NOTE = 108;
    public static final int ORG = 109;
    public static final int PHOTO_URL = 111;
    public static final int TEL = 115;
    public static final int TITLE = 116;
    public static final int UID = 117;
    public static final int URL = 118;
    public static final int ATTR_NONE = 0;

    private final Vector book;
    private final Hashtable values = new Hashtable();
    private final Hashtable attributes = new Hashtable();

    Contact(Vector book) {
        this.book = book;
    }

    private Vector field(Hashtable table, int field) {
        Vector v = (Vector) table.get(Integer.valueOf(field));
        if (v == null) {
            v = new Vector();
            table.put(Integer.valueOf(field), v);
        }
        return v;
    }

    private void add(int field, int attrs, Object value) {
        field(values, field).addElement(value);
        field(attributes, field).addElement(Integer.valueOf(attrs));
    }

    public int countValues(int field) {
        return field(values, field).size();
    }

    public String getString(int field, int index) {
        return (String) field(values, field).elementAt(index);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) field(values, field).elementAt(index);
    }

    public int getAttributes(int field, int index) {
        return ((Integer) field(attributes, field).elementAt(index)).intValue();
    }

    /**
     * Any field and value are taken, unlike JSR-75, where a field that is not a string field gives
     * IllegalArgumentException.
     */
    public void addString(int field, int attributes, String value) {
        add(field, attributes, value);
    }

    public void addStringArray(int field, int attributes, String[] value) {
        add(field, attributes, value);
    }

    /**
     * Commit only joins the in-memory book, where JSR-75 writes the contact to the device's store.
     */
    public void commit() throws PIMException {
        if (!book.contains(this))
            book.addElement(this);
    }
}
