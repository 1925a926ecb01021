/*
 * Tests the microphone-check page that the wizard opens in startResume mode, with every Swing read
 * and click run through SwingUtilities.invokeAndWait. setUp builds an app context in temp folders,
 * points the publisher settings at a local address, adds the coordinator's navigation wizard to
 * the main frame and drains the start-up messages. Each test starts the page and polls with
 * waitForRows until a scan has finished. It then checks the device table, the stored Microphone
 * preference and the mic service's current device. Tests that hide the device set the
 * sound.standin property, and tearDown clears it again.
 */
package ipas.ui.panel;

import static org.junit.jupiter.api.Assertions.*;

import common.util.IniFile;

import ipas.StartSupport;
import ipas.core.AppContext;
import ipas.profile.VBookCoordinator;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lib.media.mic.MicDevice;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The microphone check (the wizard's startResume mode) over javax.sound.sampled; this machine has
 * no sound card, so the device is the sound stand-in of stubs/, and sound.standin=off takes it away.
 */
class MicCheckPanelTest {

    /**
     * Mixer name the tests look up through AudioSystem and expect in column 1 of the device table.
     */
    private static final String STAND_IN = "Stand-in Sound Device";

    @TempDir
    File temp;

    private AppContext context;
    private WizardContext wizard;

    @BeforeEach
    void setUp() throws Exception {
        context = StartSupport.context(new File(temp, "install"), new File(temp, "data"));
        // the publisher's starting point on this machine, where nothing answers
        IniFile config = context.getSettings().getIni();
        config.setString("VBook", "PublisherStartingPointIP", "127.0.0.1:9");
        config.setString("VBook", "PublisherStartingPointDomain", "127.0.0.1:9");
        config.setString("VBook", "PublisherStartingPointPath", "");
        config.setString("VBook", "PywarePublisherRoot", new File(temp, "publisher").getPath() + "/");
        // The listener ignores the coordinator's events, so setUp does not wait for its start-up
        // before building the wizard.
        VBookCoordinator coordinator = new VBookCoordinator(context, e -> { });
        SwingUtilities.invokeAndWait(() -> {
            wizard = coordinator.createNavigation();
            context.getMainWindow().getFrame().getContentPane().add(wizard);
            context.getMainWindow().getFrame().validate();
        });
        // Drops anything shown during start-up, so a later takeMessages().isEmpty() check covers
        // only the test's own steps.
        StartSupport.takeMessages();
    }

    @AfterEach
    void tearDown() throws Exception {
        // Cleared before the context closes, so a test that hid the device cannot hide it from the
        // next test's scans.
        System.clearProperty("sound.standin");
        StartSupport.close(context);
    }

    /** The device is listed with a moving level; ticking it and Next make it the program's microphone. */
    @Test
    void listsTheDeviceWithAMovingLevelAndStoresTheChoice() throws Exception {
        // Counts the mixer's open target lines before the page opens its meter lines; the end
        // check expects exactly one more, the program's input on the chosen device.
        int openBefore = standInMixer().getTargetLines().length;
        SwingUtilities.invokeAndWait(() -> wizard.startResume());
        JTable table = waitForRows(1);
        // A TreeSet keeps distinct levels sorted, so first() is the smallest reading and size()
        // counts distinct values.
        TreeSet<Integer> levels = new TreeSet<Integer>();
        // Twelve samples 100 ms apart span about 1.2 s. Readings {4, 9, 17} pass, while {0, 5, 8}
        // fails because the smallest is 0.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                assertEquals(STAND_IN, table.getValueAt(0, 1));
                levels.add((Integer) table.getValueAt(0, 2));
            });
        }
        assertTrue(levels.first() > 0 && levels.size() >= 3, "level moves: " + levels);

        SwingUtilities.invokeAndWait(() -> {
            // Ticking and clicking Next in one event-thread task means no other event can change
            // the row in between.
            table.setValueAt(Boolean.TRUE, 0, 0);
            nextButton().doClick();
        });

        assertEquals(STAND_IN, context.getSettings().getPreferenceString("Microphone", null));
        MicDevice current = context.getMicService().getCurrentDevice();
        assertNotNull(current);
        assertEquals(STAND_IN, current.getName());
        // the page's meter lines are closed; the program's input is back on the chosen device
        assertEquals(openBefore + 1, standInMixer().getTargetLines().length);
        // Passes only when no message was shown after setUp drained the start-up ones.
        assertTrue(StartSupport.takeMessages().isEmpty());
    }

    /** With no device the list stays empty and Next says no microphone was found; nothing is stored. */
    @Test
    void withNoDeviceThePageSaysSo() throws Exception {
        // Set before startResume, so the very first scan already finds no device.
        System.setProperty("sound.standin", "off");
        SwingUtilities.invokeAndWait(() -> wizard.startResume());
        JTable table = waitForRows(0);
        // A short pause gives a late scan result time to add a row before the count is checked
        // again.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(0, table.getRowCount());
            nextButton().doClick();
        });
        // The message is polled rather than taken once, because it can arrive after the click's
        // task has returned.
        List<String> messages = waitForMessages();
        assertTrue(messages.get(0).contains("Default Microphone Found: NONE"), messages.toString());
        assertNull(context.getSettings().getPreferenceString("Microphone", null));
        assertNull(context.getMicService().getCurrentDevice());
    }

    /** Refresh List rescans: a device that appears while the page is up is listed. */
    @Test
    void refreshListsADeviceAddedMeanwhile() throws Exception {
        // The device is hidden only for the first scan; clearing the property afterwards means
        // only the rescan started by Refresh List can list it.
        System.setProperty("sound.standin", "off");
        SwingUtilities.invokeAndWait(() -> wizard.startResume());
        waitForRows(0);
        System.clearProperty("sound.standin");
        SwingUtilities.invokeAndWait(() -> find(JButton.class, b -> b.getText().contains("Refresh List")).doClick());
        JTable table = waitForRows(1);
        SwingUtilities.invokeAndWait(() -> assertEquals(STAND_IN, table.getValueAt(0, 1)));
        assertTrue(StartSupport.takeMessages().isEmpty());
    }

    /** Waits until the page's table, enabled again after the scan, has the given number of rows. */
    private JTable waitForRows(int rows) throws Exception {
        // One-element arrays let the lambda on the event thread hand results back to the test
        // thread once invokeAndWait returns.
        JTable[] table = new JTable[1];
        boolean[] ready = new boolean[1];
        // Up to 50 polls 100 ms apart, about 5 s in all.
        for (int i = 0; i < 50 && !ready[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                table[0] = find(JTable.class, t -> true);
                JButton refresh = find(JButton.class, b -> b.getText().contains("Refresh List"));
                // The enabled Refresh List button marks a finished scan; a row count of 0 alone
                // would also match before the scan has begun.
                ready[0] = refresh.isEnabled() && table[0].getRowCount() == rows;
            });
        }
        assertTrue(ready[0], "the list never showed " + rows + " rows");
        return table[0];
    }

    /**
     * Polls takeMessages up to 50 times 100 ms apart and returns the first non-empty batch.
     */
    private static List<String> waitForMessages() throws Exception {
        for (int i = 0; i < 50; i++) {
            List<String> messages = StartSupport.takeMessages();
            if (!messages.isEmpty()) return messages;
            Thread.sleep(100);
        }
        // fail always throws; its generic return type only lets the call stand as the return
        // value.
        return fail("no message shown");
    }

    /**
     * Linear search of the installed mixers by exact name; the test fails if none matches.
     */
    private static Mixer standInMixer() {
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(STAND_IN)) return AudioSystem.getMixer(info);
        }
        return fail("the stand-in is not on the class path");
    }

    private JButton nextButton() {
        return find(JButton.class, b -> b.getText().startsWith("Next"));
    }

    /**
     * Wraps the recursive search in an assertion, so callers always get a non-null component.
     */
    private <T extends Component> T find(Class<T> type, Predicate<T> test) {
        T found = find(wizard, type, test);
        assertNotNull(found, "no such " + type.getSimpleName() + " on the wizard");
        return found;
    }

    /**
     * Depth-first in component order, returning the first match. Only showing components can
     * match, so controls on hidden wizard pages are skipped.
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
