/*
 * Drives the user wizard through each of its start modes by finding and clicking its own
 * components, then checks what reached disk, the profile list and the settings. setUp serves the
 * stubs/publisher folder on a local port and points the publisher settings at it. It creates the
 * coordinator on the event thread and waits for its listener's first event, then adds the wizard
 * to the main frame. A property listener records every WizardStatus value in status, so each test
 * can check how the wizard ended. Tests build their own profiles and a two-book catalog in the
 * temp folder before calling one of the wizard's start methods.
 */
package ipas.ui.panel;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import common.util.IniFile;

import ipas.StartSupport;
import ipas.core.AppContext;
import ipas.profile.ProductCatalog;
import ipas.profile.UserProfile;
import ipas.profile.VBookCoordinator;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The user wizard driven through its own buttons, as the plan's targets start it. */
class WizardContextTest {

    @TempDir
    File temp;

    private AppContext context;
    private VBookCoordinator coordinator;
    private WizardContext wizard;
    /**
     * Filled by the listener on the event thread and read by the test thread only after
     * invokeAndWait has returned.
     */
    private final List<String> status = new ArrayList<String>();

    @BeforeEach
    void setUp() throws Exception {
        context = StartSupport.context(new File(temp, "install"), new File(temp, "data"));
        // the publisher's starting point: the stand-in site, whose activation server always refuses
        String site = "127.0.0.1:" + StartSupport.serve(new File("stubs/publisher"));
        IniFile config = context.getSettings().getIni();
        config.setString("VBook", "PublisherStartingPointIP", site);
        config.setString("VBook", "PublisherStartingPointDomain", site);
        config.setString("VBook", "PublisherStartingPointPath", "");
        config.setString("VBook", "PywarePublisherRoot", new File(temp, "publisher").getPath() + "/");
        // Counted down by the coordinator's event listener; setUp waits up to 20 s for it.
        CountDownLatch ready = new CountDownLatch(1);
        // made on the event thread, which runs its start-up once the constructor has returned
        SwingUtilities.invokeAndWait(() -> coordinator = new VBookCoordinator(context, e -> ready.countDown()));
        assertTrue(ready.await(20, TimeUnit.SECONDS), "the coordinator starts up");
        SwingUtilities.invokeAndWait(() -> {
            wizard = coordinator.createNavigation();
            // Registered before any start method runs, so every status change the wizard fires is
            // recorded.
            wizard.addPropertyChangeListener("WizardStatus", e -> status.add((String) e.getNewValue()));
            context.getMainWindow().getFrame().getContentPane().add(wizard);
            context.getMainWindow().getFrame().validate();
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        StartSupport.close(context);
    }

    /** RemoveVBook: the ticked book leaves the saved profile, the other stays; DONE reports completed. */
    @Test
    void deleteModeRemovesTheTickedBookFromTheProfile() throws Exception {
        ProductCatalog catalog = catalog();
        // Profile kept under temp/users, so deleting or rewriting it never touches real data.
        UserProfile profile = new UserProfile(new File(temp, "users").getPath() + "/", "Ann", "Lee");
        profile.addProduct("K1", catalog.findProductByName("BOOK1"));
        profile.addProduct("K2", catalog.findProductByName("BOOK2"));
        profile.saveProfileStrict(false);

        // Start and clicks run as two event-thread tasks, so anything startDelete queues on the
        // event thread runs before the buttons are searched.
        SwingUtilities.invokeAndWait(() -> wizard.startDelete(profile));
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(nextButton().isEnabled(), "nothing ticked yet");
            // The box is found by "Book One", the first comma-separated field of BOOK1's catalog
            // entry.
            find(JCheckBox.class, b -> "Book One".equals(b.getText())).doClick();
            nextButton().doClick();
            // After the first Next the button reads DONE; nextButton matches either text, so the
            // same lookup presses it again.
            assertEquals("DONE", nextButton().getText());
            nextButton().doClick();
        });

        // Reloaded from the profile folder, so the checks see the saved file rather than the
        // in-memory profile.
        UserProfile saved = new UserProfile(profile.getProfileDir());
        assertNull(saved.findProduct("BOOK1"));
        assertNotNull(saved.findProduct("BOOK2"));
        // Exactly one status value, "completed", is expected; a second event would make the lists
        // unequal.
        assertEquals(List.of("completed"), status);
    }

    /** PROXY: the stored proxy user and password are shown and kept, and Cancel is off. */
    @Test
    void copyModeKeepsTheStoredProxyUser() throws Exception {
        // The third and fourth entries, "bob" and "secret", are the values expected in the user
        // and password fields.
        context.getSettings().setProxySettings(new String[] { "proxy.local", "8080", "bob", "secret" });

        SwingUtilities.invokeAndWait(() -> wizard.startCopy());
        SwingUtilities.invokeAndWait(() -> {
            assertNotNull(find(JTextComponent.class, f -> "bob".equals(f.getText()) && f.isShowing()));
            assertNotNull(find(JPasswordField.class, f -> "secret".equals(new String(f.getPassword())) && f.isShowing()));
            assertFalse(find(JButton.class, b -> "Cancel".equals(b.getText())).isEnabled());
        });
    }

    /** Settings: Home, Delete this user, confirm: the user's folder is gone and DONE reports userDeleted. */
    @Test
    void openModeDeletesTheUser() throws Exception {
        UserProfile profile = new UserProfile(new File(temp, "users").getPath() + "/", "Ann", "Lee");
        profile.saveProfileStrict(false);
        // Registered with the coordinator so the test can see the deletion take it off the sign-in
        // list.
        coordinator.getProfiles().addProfile(profile);

        SwingUtilities.invokeAndWait(() -> wizard.startOpen(profile));
        SwingUtilities.invokeAndWait(() -> {
            find(AbstractButton.class, b -> "Delete this user".equals(b.getText())).doClick();
            // Next stays disabled until the "Yes, delete" box is ticked.
            assertFalse(nextButton().isEnabled(), "not yet confirmed");
            find(JCheckBox.class, b -> b.getText().startsWith("Yes, delete")).doClick();
            nextButton().doClick();
            nextButton().doClick();
        });

        assertFalse(new File(profile.getProfileDir()).exists());
        assertNull(coordinator.getProfiles().findProfile("Ann", "Lee"));
        assertEquals(List.of("userDeleted"), status);
    }

    /** AddUser without e-mail: the new user picks a book; its activation is refused and Next stays off; Cancel adds no user. */
    @Test
    void normalModeStopsWhenTheActivationIsRefused() throws Exception {
        // Hands the coordinator the two-book catalog, so the book list on a later page has entries
        // to select.
        coordinator.setServices(catalog(), null);

        SwingUtilities.invokeAndWait(() -> wizard.startNormal());
        SwingUtilities.invokeAndWait(() -> {
            nextButton().doClick();
            find(AbstractButton.class, b -> "I do not want to use email.".equals(b.getText())).doClick();
            nextButton().doClick();
            // All showing text components in depth-first order; the test relies on indexes 1 and 2
            // being the first-name and last-name fields on this page.
            List<JTextComponent> fields = all(JTextComponent.class);
            type(fields.get(1), "Bo");
            type(fields.get(2), "Reed");
            nextButton().doClick();
            // Selects the first product, BOOK1, in the catalog list.
            find(javax.swing.JList.class, l -> true).setSelectedIndex(0);
            // The product-key field is found as the one editable text component that is still
            // empty.
            type(find(JTextComponent.class, f -> f.isEditable() && f.getText().isEmpty()), "PK-1");
            nextButton().doClick();
        });

        // The refusal arrives after Next's task has returned, so it is polled for outside the
        // event thread.
        awaitRefusal();
        SwingUtilities.invokeAndWait(() -> assertFalse(nextButton().isEnabled()));
        // Reads the wizard's publication field directly, which the test can do from the same
        // package.
        assertFalse(new File(wizard.publication.getProfileFile()).exists(), "nothing is saved for a refused book");
        SwingUtilities.invokeAndWait(() -> find(JButton.class, b -> "Cancel".equals(b.getText())).doClick());
        // Cancel after a refused activation must leave no "Bo Reed" profile in the coordinator's
        // list.
        assertNull(coordinator.getProfiles().findProfile("Bo", "Reed"), "the sign-in list has no cancelled user");
    }

    /** Teacher's address: two different addresses are cleared and Next goes off, so no empty address passes. */
    @Test
    void openModeTeacherAddressMismatchTurnsNextOff() throws Exception {
        UserProfile profile = new UserProfile(new File(temp, "users").getPath() + "/", "Ann", "Lee");
        profile.setTeacherEmail("teacher@school.example");
        profile.saveProfileStrict(false);

        SwingUtilities.invokeAndWait(() -> wizard.startOpen(profile));
        SwingUtilities.invokeAndWait(() -> {
            find(AbstractButton.class, b -> "Change my Teacher's email address".equals(b.getText())).doClick();
            // Typing an address that differs from the stored one makes the two address fields
            // disagree.
            type(find(JTextComponent.class, f -> f.isEditable() && "teacher@school.example".equals(f.getText())), "other@school.example");
            nextButton().doClick();
            // After the mismatch both fields are cleared, and Next must go off so that an empty
            // address cannot be submitted.
            assertFalse(nextButton().isEnabled(), "both fields are empty again");
        });
    }

    /** Mic check on the stand-in device: it is listed with a live level, and the ticked one becomes the microphone. */
    @Test
    void resumeModeStoresTheChosenMicrophone() throws Exception {
        // assumeTrue skips the test instead of failing it when the mic service finds no device.
        assumeTrue(context.getMicService().getQualifiedDevices().length > 0, "no capture device (stubs/ not on the class path)");
        String device = context.getMicService().getQualifiedDevices()[0].getName();

        SwingUtilities.invokeAndWait(() -> wizard.startResume());
        // A fixed 1.5 s pause lets the scan fill the table and the meter record a level before the
        // table is read.
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTable table = find(javax.swing.JTable.class, t -> true);
            // Read through the table model, so columns 0, 1 and 2 are model columns whatever order
            // the view shows them in.
            assertEquals(device, table.getModel().getValueAt(0, 1));
            assertTrue((Integer) table.getModel().getValueAt(0, 2) > 0, "the level moves");
            table.getModel().setValueAt(Boolean.TRUE, 0, 0);
            nextButton().doClick();
            nextButton().doClick();
        });

        assertEquals(device, context.getSettings().getPreferenceString("Microphone", null));
        // assertSame requires the very object from the qualified list, not just a device with the
        // same name.
        assertSame(context.getMicService().getCurrentDevice(), context.getMicService().getQualifiedDevices()[0]);
        assertEquals(List.of("completed"), status);
    }

    /** AddVBook: the user's book is registered again; the refused activation leaves the profile as it was. */
    @Test
    void extendModeStopsWhenTheActivationIsRefused() throws Exception {
        ProductCatalog catalog = catalog();
        coordinator.setServices(catalog, null);
        UserProfile profile = new UserProfile(new File(temp, "users").getPath() + "/", "Ann", "Lee");
        profile.addProduct("K1", catalog.findProductByName("BOOK1"));
        profile.saveProfileStrict(false);
        // The file's modification time; an unchanged value afterwards shows the profile was never
        // rewritten.
        long saved = new File(profile.getProfileFile()).lastModified();

        SwingUtilities.invokeAndWait(() -> wizard.startExtend(profile));
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JList<?> books = find(javax.swing.JList.class, l -> true);
            // The user already holds BOOK1, so the first entry is expected to be marked
            // "registered".
            assertTrue(books.getModel().getElementAt(0).toString().contains("registered"));
            books.setSelectedIndex(0);
            type(find(JTextComponent.class, f -> f.isEditable() && f.getText().isEmpty()), "PK-2");
            nextButton().doClick();
        });

        awaitRefusal();
        SwingUtilities.invokeAndWait(() -> assertFalse(nextButton().isEnabled()));
        assertEquals(saved, new File(profile.getProfileFile()).lastModified());
        // No status at all, because a refused activation leaves the wizard unfinished.
        assertTrue(status.isEmpty());
    }

    /** Composer picker: the installation found in the searched folder is ticked and saved as the program's. */
    @Test
    void createModeSavesTheTickedInstallation() throws Exception {
        File apps = new File(temp, "apps");
        // The folder is named "Notewell Composer 2", yet the stored MWTAppName is expected to be
        // "Notewell Composer" while MWTAppPath keeps the full folder path.
        File install = new File(apps, "Notewell Composer 2");
        assertTrue(install.mkdirs());
        // The apps folder is the only search path, so exactly one installation should be listed.
        context.getSettings().setPreferenceStrings("MWTSearchPaths", new String[] { apps.getPath() });

        SwingUtilities.invokeAndWait(() -> wizard.startCreate());
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JList<?> list = find(javax.swing.JList.class, l -> true);
            assertEquals(1, list.getModel().getSize());
            java.awt.Rectangle cell = list.getCellBounds(0, 0);
            // A mouse press 5 px inside the first cell's bounds, rather than setSelectedIndex, so
            // the list's own mouse handling ticks the entry.
            list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false));
            nextButton().doClick();
            nextButton().doClick();
        });

        assertEquals(install.getAbsolutePath(), context.getSettings().getPreferenceString("MWTAppPath", null));
        assertEquals("Notewell Composer", context.getSettings().getPreferenceString("MWTAppName", null));
        assertEquals(List.of("completed"), status);
    }

    /**
     * Polls up to 100 times 100 ms apart, about 10 s, searching on the event thread each time for
     * text that shows the activation was refused.
     */
    private void awaitRefusal() throws Exception {
        JTextComponent result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(100);
            final JTextComponent[] shown = new JTextComponent[1];
            SwingUtilities.invokeAndWait(() -> shown[0] = find(wizard, JTextComponent.class,
                    t -> t.getText().contains("could not be activated.\n\nREFUSED: this is the stand-in")));
            result = shown[0];
        }
        assertNotNull(result, "the stand-in's refusal is shown");
    }

    private ProductCatalog catalog() throws Exception {
        // The catalog is written as an INI file in the temp folder and loaded back through its
        // file URL.
        File catalogFile = new File(temp, "publisher.settings.ini");
        IniFile ini = new IniFile(catalogFile.getPath());
        // TotalProducts matches the two entries under Products.
        ini.setInt("Security", "TotalProducts", 2);
        ini.setString("Products", "BOOK1", "Book One,Band,book1.zip");
        ini.setString("Products", "BOOK2", "Book Two,Band,book2.zip");
        // The Password Email and Teacher Email sections get "-" as their content and subject.
        ini.setString("Password Email", "Content", "-");
        ini.setString("Password Email", "Subject", "-");
        ini.setString("Teacher Email", "Content", "-");
        ini.setString("Teacher Email", "Subject", "-");
        ini.save();
        return new ProductCatalog(catalogFile.toURI().toURL());
    }

    /**
     * setText alone fires no key listeners. The KEY_RELEASED event carrying the last character
     * lets listeners that watch typing update the page. text must be non-empty, since charAt(-1)
     * would throw.
     */
    private static void type(JTextComponent field, String text) {
        field.setText(text);
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
    }

    private <T extends Component> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(wizard, type, found);
        return found;
    }

    /**
     * Collects every showing component of the type in depth-first order, recursing into each
     * container.
     */
    private static <T extends Component> void collect(Container container, Class<T> type, List<T> found) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && child.isShowing()) found.add(type.cast(child));
            if (child instanceof Container) collect((Container) child, type, found);
        }
    }

    private JButton nextButton() {
        // Matches both the Next button and the DONE button that replaces it on a wizard's final
        // page.
        return find(JButton.class, b -> b.getText().startsWith("Next") || b.getText().equals("DONE"));
    }

    private <T extends Component> T find(Class<T> type, Predicate<T> test) {
        T found = find(wizard, type, test);
        assertNotNull(found, "no such " + type.getSimpleName() + " on the wizard");
        return found;
    }

    /**
     * Same depth-first search as in MicCheckPanelTest: the first showing match wins, so controls
     * on hidden pages are never returned.
     */
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && child.isShowing() && test.test(type.cast(child))) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
