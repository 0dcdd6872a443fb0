/*
 * Drives the Backup MIDlet through its screens and checks the contact book and the book.csv it
 * leaves. The class setup points user.home at a fresh temporary directory, under which the
 * emulator keeps its root c:. Before each test, start empties the shared contact book, deletes
 * book.csv and launches a new Backup. Every user step goes through act, which waits for the
 * threads the step started and for the display queue before it reads the current screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

// Starts Backup in MicroEmulator without a window, as the host does, and presses what a user presses.
public class BackupTest {
    /**
     * Folder c:/other where Backup reads and writes book.csv; the error test deletes it, so start
     * recreates it.
     */
    private static File other;
    private static File csv;
    /**
     * Opens the same book Backup uses, because every list the PIM returns wraps one shared vector
     * that outlives each test.
     */
    private ContactList book;

    @BeforeClass
    public static void home() throws Exception {
        File home = Files.createTempDirectory("backup-home").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        other = new File(home, ".microemulator/filesystem/c:/other");
        csv = new File(other, "book.csv");
    }

    @Before
    public void start() throws Exception {
        other.mkdirs();
        // Deleted so that a file written by an earlier test cannot satisfy this one.
        csv.delete();
        book = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        for (Enumeration e = book.items(); e.hasMoreElements();)
            book.removeContact((Contact) e.nextElement());
        // Each call launches a new Backup instance; the exit test calls start a second time after
        // the first instance is destroyed.
        Headless.main(new String[] { "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
                "Backup" });
    }

    private static DisplayAccess display() {
        // Looked up on every call because the current MIDlet changes after a relaunch; act checks
        // the result for null.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // Does what the user does, waits for the threads that it starts, then for the screens they set.
    private static Displayable act(Runnable action) throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        // Two passes: a thread joined in the first pass may set a screen after the first callback
        // ran, and the second callback waits for that screen.
        for (int pass = 0; pass < 2; pass++) {
            CountDownLatch shown = new CountDownLatch(1);
            if (display() != null)
                display().getDisplay().callSerially(shown::countDown);
            shown.await(5, TimeUnit.SECONDS); // never counted down once the MIDlet is destroyed
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
                    thread.join(5000);
        }
        return display() == null ? null : display().getCurrent();
    }

    private static Displayable press(String label) throws Exception {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label))
                return act(() -> display().commandAction(command, display().getCurrent()));
        }
        fail("no command " + label + " on " + display().getCurrent().getTitle());
        return null;
    }

    private static Displayable choose(int entry) throws Exception {
        ((List) display().getCurrent()).setSelectedIndex(entry, true);
        int fire = DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.FIRE);
        // Taken before the step because choosing Exit destroys the MIDlet, after which a fresh
        // display() lookup could no longer reach this screen for the key release.
        DisplayAccess screen = display();
        return act(() -> {
            screen.keyPressed(fire);
            screen.keyReleased(fire);
        });
    }

    // MicroEmulator queues the progress form that Backup shows first but shows an alert at once, so
    // now and then the form comes after the error alert and hides it: the test then puts the menu
    // back and runs the job again.
    private static Alert error(List menu, Callable<Displayable> job) throws Exception {
        for (int i = 0; i < 10; i++) {
            Displayable shown = job.call();
            if (shown instanceof Alert)
                return (Alert) shown;
            // Puts the menu back so that the next attempt starts from the same screen as the
            // first.
            act(() -> display().setCurrent(menu));
        }
        throw new AssertionError("no error alert");
    }

    /**
     * Committed with only a formatted name; fields the tests add afterwards go into this same
     * object, already in the book, so they are exported without a second commit.
     */
    private Contact contact(String name) throws Exception {
        Contact c = book.createContact();
        c.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, name);
        c.commit();
        return c;
    }

    private int count() {
        int n = 0;
        for (Enumeration e = book.items(); e.hasMoreElements(); e.nextElement())
            n++;
        return n;
    }

    private static byte[] cp1251(String text) throws Exception {
        return text.getBytes("windows-1251");
    }

    @Test
    public void startShowsAboutThenMenu() throws Exception {
        Alert about = (Alert) display().getCurrent();
        assertEquals("PBTools", about.getTitle());
        assertNotNull(about.getImage());
        assertEquals("Phone book tools\r\nВерсия от 15/11/2007\r\nПетров П.П.\r\nг.Энск,2007", about.getString());
        List menu = (List) press("OK");
        assertEquals("Функции", menu.getTitle());
        String[] entries = { "Экспорт", "Импорт", "Очистка", "О программе...", "Выход" };
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
            assertNotNull(menu.getImage(i));
        }
    }

    @Test
    public void exportWritesOneCp1251LinePerContact() throws Exception {
        Contact ivan = contact("Иван Ёлкин");
        ivan.addString(Contact.UID, Contact.ATTR_NONE, "u1");
        ivan.addString(Contact.TEL, 16 | 128, "+79001112233");
        // The number with attributes 8 comes out in column 8 and the one with 16 | 128 in column
        // 9, so columns follow attributes, not the order added.
        ivan.addString(Contact.TEL, 8, "4951234567");
        ivan.addStringArray(Contact.NAME, Contact.ATTR_NONE, new String[] { "Ёлкин", "Иван", null, null, "г-н" });
        ivan.addStringArray(Contact.ADDR, 8, new String[] { null, null, "ул. Мира 1", "Энск", null, "123456", "Россия" });
        // Export turns the semicolon into a comma and the CR and the LF each into a space, giving
        // the two spaces in the expected note.
        ivan.addString(Contact.NOTE, Contact.ATTR_NONE, "друг;сосед\r\nпо даче");
        Contact anna = contact("Anna");
        anna.addString(Contact.TEL, 512, "111");
        anna.addString(Contact.TEL, 256, "222");
        // Both numbers with attributes 512 are written: the first (111) to column 13 and the
        // second (333) to column 5.
        anna.addString(Contact.TEL, 512, "333");
        anna.addString(Contact.TEL, Contact.ATTR_NONE, "444");
        anna.addString(Contact.EMAIL, Contact.ATTR_NONE, "anna@example.org");
        // A thousand zero bytes already in the file check that export replaces it rather than
        // writing over its start.
        Files.write(csv.toPath(), new byte[1000]);
        List menu = (List) press("OK");
        assertSame(menu, choose(0));
        assertArrayEquals(cp1251("PHONE;1;Иван Ёлкин;u1;;;;4951234567;+79001112233;;;;;Ёлкин;Иван;;;г-н;"
                + ";;ул. Мира 1;Энск;;123456;Россия;;;;;друг,сосед  по даче;;\r\n"
                + "PHONE;2;Anna;;333;;;;;444;;222;111;;;;;;;;;;;;;;;anna@example.org;;;;\r\n"), Files.readAllBytes(csv.toPath()));
    }

    @Test
    public void importReplacesTheBookWithTheFileAndNoKeepsIt() throws Exception {
        // The second record has every column empty and still becomes a contact, as the later count
        // of 2 shows.
        byte[] file = cp1251("PHONE;1;Пётр;u7;1;2;3;4;89001234567;6;7;8;555;Петров;Пётр;;;;"
                + ";;ул. Ленина 5;Энск;;;;ООО Ёж;директор;p@example.org;;заметка;;\r\n"
                + "PHONE;2;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;\r\n");
        Files.write(csv.toPath(), file);
        contact("старый");
        List menu = (List) press("OK");
        Form confirm = (Form) choose(1);
        assertEquals("Подтверждение", confirm.getTitle());
        assertSame(menu, press("Нет"));
        assertEquals(1, count());
        choose(1);
        assertSame(menu, press("Да"));
        assertEquals(2, count());
        choose(0);
        // Exporting the imported book gives back the same bytes, so each field read is written to
        // the same column.
        assertArrayEquals(file, Files.readAllBytes(csv.toPath()));
    }

    @Test
    public void clearYesEmptiesTheBook() throws Exception {
        contact("Один");
        contact("Два");
        List menu = (List) press("OK");
        choose(2);
        assertSame(menu, press("Да"));
        assertEquals(0, count());
    }

    @Test
    public void aboutShowsTheAlertThenMenu() throws Exception {
        List menu = (List) press("OK");
        Alert about = (Alert) choose(3);
        assertEquals("PBTools", about.getTitle());
        assertSame(menu, press("OK"));
    }

    @Test
    public void exitEntryAndCommandDestroyTheMidlet() throws Exception {
        Backup first = (Backup) MIDletBridge.getCurrentMIDlet();
        press("OK");
        press("Выход");
        assertNull(MIDletBridge.getMIDletContext(first));
        // Relaunches, which also clears the book and the file, to test the Exit menu entry on a
        // fresh instance.
        start();
        Backup second = (Backup) MIDletBridge.getCurrentMIDlet();
        press("OK");
        choose(4);
        assertNull(MIDletBridge.getMIDletContext(second));
    }

    @Test
    public void resumeShowsTheScreenShownBeforePause() throws Exception {
        press("OK");
        Form confirm = (Form) choose(2);
        // Pauses, then lets another screen take the display as a call would; on resume Backup must
        // show the confirm form again.
        MIDletBridge.getMIDletAccess().pauseApp();
        act(() -> display().setCurrent(new Form("Входящий вызов")));
        assertSame(confirm, act(() -> {
            try {
                MIDletBridge.getMIDletAccess().startApp();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
    }

    @Test
    public void errorsShowAnAlertAndReturnToTheMenu() throws Exception {
        contact("Один");
        List menu = (List) press("OK");
        // Import with no book.csv leaves the book as it was.
        choose(1);
        assertSame(menu, press("Да"));
        assertEquals(1, count());
        // A record with fewer than 31 columns stops the import after the book is cleared.
        Files.write(csv.toPath(), cp1251("PHONE;1;Иван;\r\n"));
        error(menu, () -> {
            choose(1);
            return press("Да");
        });
        assertEquals(0, count());
        assertSame(menu, press("OK"));
        // Export fails when c:/other is missing.
        csv.delete();
        // Succeeds only because book.csv was deleted first, since File.delete removes only empty
        // directories.
        other.delete();
        Alert error = error(menu, () -> choose(0));
        assertTrue(error.getString(), error.getString().startsWith("IOException: "));
        assertNotNull(error.getImage());
        assertSame(menu, press("OK"));
    }
}
