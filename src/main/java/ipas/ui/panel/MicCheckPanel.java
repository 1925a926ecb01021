/*
 * Lists the microphones the mic service reports as qualified and shows a live input level for
 * each. The user picks one through a radio-style check column before the wizard moves on. Showing
 * the page releases the service's input, rescans devices and starts a one-shot 500 ms timer; its
 * handler builds one MicLine per device, opens each capture line except on Mac, and selects the
 * row matching the current device. Each open line's listener turns captured samples into a 0–100
 * level and repaints the table. On Mac the lines start closed, and a fourth column of toggle
 * buttons opens one line at a time. Hiding the page releases the lines and restores the service's
 * input, and useSelectedMic hands the chosen or default device to the service.
 */
package ipas.ui.panel;

import com.toolkit.swing.layout.VerticalLayout;

import lib.audio.CaptureLine;
import lib.audio.event.CaptureAdapter;
import lib.audio.event.CaptureEvent;
import lib.media.mic.MicDevice;
import shared.text.WrappedTextArea;
import common.util.PlatformInfo;

import ipas.AppConstants;
import ipas.core.AppContext;
import ipas.core.MicService;
import ipas.core.PageEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MicCheckPanel extends WizardPage {

    /**
     * When true, the test column is shown on every platform and the constructor prints a notice;
     * when false, the column count depends on the platform alone.
     */
    private boolean testLikeMac = false;

    private AppContext services;
    private MicService micService;

    /**
     * Holds the table rows, one per qualified device, in the order the service returned them. The
     * model and renderers index it by row number, so it is replaced as a whole, never resized.
     */
    private MicLine[] lines = new MicLine[0];
    private MicTableModel tableModel = new MicTableModel();
    private WrappedTextArea description = new WrappedTextArea();

    private JPanel tablePanel = new JPanel();
    private VerticalLayout tablePanelLayout = new VerticalLayout();
    private BorderLayout tableBorderLayout = new BorderLayout();

    private JPanel centerPanel = new JPanel();
    private VerticalLayout centerLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private Border innerBorder = BorderFactory.createEmptyBorder(0, 40, 0, 0);

    private JScrollPane scrollPane = new JScrollPane();
    private JTable table = new JTable();

    private JPanel tableHolder = new JPanel();
    private BorderLayout holderLayout = new BorderLayout();

    private JPanel buttonPanel = new JPanel();
    private JButton refreshButton = new JButton();
    private BorderLayout buttonLayout = new BorderLayout();

    /**
     * Fires once per start because the constructor turns repeats off. Each start from onShow or
     * the refresh button gives one populateTable call on the Swing event thread, 500 ms after the
     * rescan was requested.
     */
    private Timer refreshTimer = new Timer(500, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // the page may have been left before the timer fired; its lines stay closed then
            if (!isVisible()) return;
            populateTable();
            // Re-enables the controls that onShow or showRefreshHelp disabled before the rescan.
            scrollPane.setEnabled(true);
            refreshButton.setEnabled(true);
        }

    });

    // <editor-fold defaultstate="collapsed" desc="  UI Builder  ">
    public MicCheckPanel() {
        // Any failure while building the UI is printed and swallowed, which leaves a partly built
        // page.
        try {
            buildUi();
            refreshTimer.setRepeats(false);
            if (testLikeMac) {
                System.out.println("NOTICE: PnlMicCheck.TEST_LIKE_MAC=true");
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        setBorder(outerBorder);
        setOpaque(false);
        // The page stacks three children vertically: the description, the indented table holder
        // and the refresh button panel.
        setLayout(tablePanelLayout);

        description.setFont(new java.awt.Font("Dialog", 1, 13));
        description.setForeground(Color.white);
        description.setOpaque(false);
        description.setEditable(false);
        description.setText("All input devices (such as microphones) currently connected and/or enabled on your computer are listed below. To test a microphone, simply play a note into the microphone. You should see a change in volume level to the right of the microphone listed.\n\nIf you have plugged in a microphone during this Microphone Check you will need to wait a minute, and then click the \"Refresh List\" button to add the microphone to the list.\n");
        description.setLineWrap(true);
        description.setWrapStyleWord(true);

        tablePanel.setLayout(tableBorderLayout);

        // Without a header, the name and level columns show no titles.
        table.setTableHeader(null);
        table.setFont(new java.awt.Font("Tahoma", 1, 14));
        table.setModel(tableModel);
        table.setRowHeight(24);
        table.setShowHorizontalLines(true);
        table.setShowVerticalLines(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        centerPanel.setLayout(centerLayout);
        centerPanel.setBorder(innerBorder);
        centerPanel.setOpaque(false);
        tablePanel.setOpaque(false);

        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // With 24-pixel rows, a height of 115 pixels shows about four and a half rows before
        // scrolling is needed.
        scrollPane.setPreferredSize(new Dimension(10, 115));

        tableHolder.setLayout(holderLayout);
        tableHolder.setBorder(BorderFactory.createRaisedBevelBorder());

        refreshButton.setText("  Refresh List  ");
        refreshButton.setFocusPainted(false);
        refreshButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                showRefreshHelp(ae);
            }

        });

        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setOpaque(false);

        add(tablePanel);
        add(centerPanel);
        add(buttonPanel);

        tablePanel.add(description, BorderLayout.CENTER);

        centerPanel.add(tableHolder);

        scrollPane.getViewport().add(table);
        scrollPane.setBorder(null);

        tableHolder.add(scrollPane, BorderLayout.CENTER);

        // EAST places the button at the right edge of the full-width panel.
        buttonPanel.add(refreshButton, BorderLayout.EAST);
    }
    // </editor-fold>

    private void openLineAt(int lineIndex) {
        for (int i = 0; i < lines.length; i++) {
            MicLine line = lines[i];
            if (i == lineIndex) {
                if (line.open) {
                    line.closeLine();
                } else {
                    line.openLine();
                }
            } else {
                line.closeLine();
            }
        }
    }

    /**
     * Reads the devices that onShow or showRefreshHelp had the service rescan and replaces lines
     * with fresh MicLine objects. Outside Mac each line is opened at once; a device whose line
     * fails to open still gets a row, with open false.
     */
    private void populateTable() {
        MicDevice[] validLines = micService.getQualifiedDevices();
        System.out.println("BUILDING TABLE WITH " + validLines.length + " QUIALIFIED MIC LINES");
        // Widths and renderers are set again on every rebuild. This relies on the column model
        // that setModel in buildUi created from getColumnCount.
        tableModel.configureColumns();
        Vector<MicLine> v = new Vector<MicLine>();
        for (int i = 0; i < validLines.length; i++) {
            MicLine line = new MicLine(validLines[i]);
            v.add(line);
            // on Mac the lines are opened one at a time from the test column
            if (!PlatformInfo.isMac()) {
                line.openLine();
            }
        }
        lines = new MicLine[v.size()];
        v.copyInto(lines);
        // The row holding the same object as the current device becomes selected. If nothing
        // matches, indexOfLine gives -1 and no row is selected.
        markSelected(indexOfLine(micService.getCurrentDevice()));
    }

    /**
     * Closes each line, detaches its listener and drops its references, then empties the array so
     * the model reports zero rows. It runs before a rescan, on hide, and after useSelectedMic has
     * read the selected device.
     */
    private void clearLines() {
        for (int i = 0; i < lines.length; i++) {
            lines[i].release();
        }
        lines = new MicLine[0];
    }

    /**
     * Rescans and rebuilds the list, except on Mac, where only this message is shown: there a
     * restart is needed.
     */
    private void showRefreshHelp(ActionEvent ae) {
        // Outside Mac this mirrors onShow. Controls are disabled, the old lines are released
        // before the service gives up its input and rescans, and the timer later rebuilds the rows
        // and re-enables the controls.
        if (!PlatformInfo.isMac()) {
            refreshButton.setEnabled(false);
            scrollPane.setEnabled(false);
            clearLines();
            micService.releaseInput();
            micService.rescanDevices();
            refreshTimer.start();
            return;
        }
        services.getDialogs().showMessage("Refresh List",
                "The \"Refresh List\" option is used to display microphones that have been added or removed while running" +
                " the microphone check." + "\n\n" +
                "On this Operating System, the list can not be refreshed with this option.  To refresh the list with any microphones that" +
                " you have added or removed during the use of the program, you must restart the program.",
                null);
    }

    /**
     * Returns the device of the first row flagged selected, or null when no row is flagged or the
     * list is empty. setValueAt and markSelected keep at most one flag set.
     */
    private MicDevice selectedLine() {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].selected) {
                return lines[i].device;
            }
        }
        return null;
    }

    /**
     * Sets the flag at lineIndex and clears all others, so -1 or any out-of-range index deselects
     * every row. The data-changed event then repaints all rows.
     */
    private void markSelected(int lineIndex) {
        for (int i = 0; i < lines.length; i++) {
            lines[i].selected = i == lineIndex;
        }
        tableModel.fireTableDataChanged();
    }

    /**
     * Compares by reference, not equals, so only the same MicDevice instance the service handed
     * out will match. Returns -1 when nothing matches or the list is empty.
     */
    private int indexOfLine(MicDevice device) {
        for (int i = 0; i < lines.length; i++) {
            MicLine line = lines[i];
            if (line.device == device) {
                return i;
            }
        }
        return -1;
    }

    private void onSelectionChanged() {
    }

    void onBack() {
    }

    @Override
    public void onEvent(PageEvent e) {
        // Every page event recolours the viewport to a darker shade of the host's background, so
        // the empty space below the rows follows the host's colour.
        scrollPane.getViewport().setBackground(host.getBackground().darker());
    }

    /**
     * Relies on attach having set services and micService. The row list fills only when the timer
     * fires, so the refresh button and the table stay disabled until then.
     */
    @Override
    public synchronized void onShow() {
        services.getHelp().setTopic("WizardMicCheck");
        host.setTitle("Microphone Check");
        host.setPageIcon(host.getDefaultPageIcon());
        host.setNavigationEnabled(true);
        refreshButton.setEnabled(false);
        scrollPane.setEnabled(false);
        micService.releaseInput();
        micService.rescanDevices();
        refreshTimer.start();
    }

    /**
     * Reverses onShow: every capture line is closed and released first, and then the service gets
     * its input back.
     */
    @Override
    public synchronized void onHide() {
        clearLines();
        micService.restoreInput();
    }

    /**
     * Must run before onShow or useSelectedMic, since both use the services and micService fields
     * it fills from host.app.
     */
    @Override
    public void attach(WizardContext host) throws Exception {
        super.attach(host);
        services = host.app;
        micService = services.getMicService();
    }

    /**
     * The selection is read before clearLines because release nulls each line's device. With no
     * selection, a message names the default device, or NONE when there is none, and that default,
     * possibly null, is passed to useDevice.
     */
    void useSelectedMic() {
        MicDevice selectedLine = selectedLine();
        clearLines();
        if (selectedLine != null) {
            micService.useDevice(selectedLine);
        } else {
            MicDevice defaultLine = micService.getDefaultDevice();
            String defaultName = "NONE";
            if (defaultLine != null) {
                defaultName = defaultLine.getName();
            }
            String message = "You did not select a microphone, therefore the default microphone will be used if found.\n\nDefault Microphone Found: " + defaultName;
            services.getDialogs().showMessage("No Microphone Selected", message, null);
            micService.useDevice(defaultLine);
        }
    }

    /**
     * One table row: a device paired with its own capture line in the app's mic format, plus a
     * listener that feeds captured samples back into level. The model and renderers read open and
     * selected; the line stays closed until openLine is called.
     */
    private class MicLine {

        boolean open = false;
        int level = 0;
        private MicDevice device;
        private LineListener listener;
        private CaptureLine dataLine;
        boolean selected;

        public MicLine(MicDevice device) {
            listener = new LineListener(this);
            dataLine = new CaptureLine(AppConstants.MIC_FORMAT);
            selected = false;
            this.device = device;
            dataLine.addListener(listener);
        }

        /**
         * After release the line cannot be reopened, because dataLine, listener and device are
         * nulled. Closing comes first so capture stops before the listener is removed and
         * detached.
         */
        public synchronized void release() {
            closeLine();
            dataLine.removeListener(listener);
            dataLine = null;
            listener.detach();
            listener = null;
            device = null;
        }

        /**
         * Level is the largest positive sample scaled to 0..100. A peak of 16384 gives
         * 16384*100/32767 = 50, a peak of 32767 gives 100, and a buffer with no positive sample
         * gives 0. Every buffer fires a full data change so the bar redraws.
         */
        public void updateLevel(short[] pcm) {
            int peak = 0;
            for (int i = 0; i < pcm.length; i++) {
                peak = Math.max(peak, pcm[i]);
            }
            level = (int) (peak * 100 / 32767);
            tableModel.fireTableDataChanged();
        }

        public String deviceName() {
            return device.getName();
        }

        /**
         * Returns true without reopening when the line is already open. On any exception it logs
         * and leaves open false, so the row's check box renders disabled.
         */
        public synchronized boolean openLine() {
            if (open) {
                return true;
            }
            try {
                System.out.println("Opening line: " + device);
                dataLine.open(device.getLineInfo());
                dataLine.start();
                open = true;
                return true;
            } catch (Exception x) {
                System.out.println("FAILED TO OPEN LINE: " + x.getMessage());
                open = false;
                return false;
            }
        }

        /**
         * Does nothing when the line is already closed, which lets openLineAt and clearLines call
         * it on every line. Stop comes before close.
         */
        public synchronized void closeLine() {
            if (!open) {
                return;
            }
            System.out.println("Closing line: " + device);
            dataLine.stop();
            dataLine.close();
            open = false;
        }
    }

    /**
     * Takes the name from lines[row] rather than from the passed value, and paints a white
     * background unless the row is selected.
     */
    private class LineNameRenderer extends DefaultTableCellRenderer {

        public LineNameRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int col) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            if (isSelected) {
                c.setBackground(table.getSelectionBackground());
            } else {
                c.setBackground(Color.white);
            }
            ((JLabel) c).setText(lines[row].deviceName());
            return c;
        }
    }

    /**
     * Column 0 holds the selected flag, 1 the device name and 2 the level. Column 3, the test
     * toggle, exists only on Mac or when testLikeMac is set.
     */
    private class MicTableModel extends AbstractTableModel {

        private int selectColumn = 0;
        private int nameColumn = 1;
        private int levelColumn = 2;
        private int testColumn = 3;

        // <editor-fold defaultstate="collapsed" desc="  AbstractTableModel Interface  ">
        @Override
        public int getRowCount() {
            return lines.length;
        }

        @Override
        public int getColumnCount() {
            return (PlatformInfo.isMac() | testLikeMac) ? 4 : 3;
        }

        @Override
        public Object getValueAt(int row, int col) {
            MicLine line = lines[row];
            if (col == selectColumn) {
                return line.selected;
            } else if (col == nameColumn) {
                return line.deviceName();
            } else if (col == levelColumn) {
                // This Integer is what LevelBarRenderer receives as its value.
                return line.level;
            } else {
                // test column
                return "";
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Only column 0 is stored. The incoming value is ignored and the clicked row becomes
            // the only selected row, so clicking a checked box leaves it checked. The test
            // editor's null value for column 3 is dropped here.
            if (col == 0) {
                // making radio behavior
                for (int i = 0; i < lines.length; i++) {
                    lines[i].selected = i == row;
                }
                onSelectionChanged();
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Name and level are read-only. Column 3 is editable so that SelectEditor receives the
            // clicks.
            if (col == selectColumn) {
                return true;
            } else if (col == testColumn) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Class getColumnClass(int col) {
            if (col == selectColumn) {
                // Boolean gives column 0 JTable's default check box editor, whose commit calls
                // setValueAt.
                return Boolean.class;
            } else if (col == levelColumn) {
                return Integer.class;
            } else {
                return String.class;
            }
        }
        // </editor-fold>

        public int columnWidth(int col) {
            // Preferred widths in pixels; any other index gets 0.
            if (col == selectColumn) {
                return 40;
            } else if (col == nameColumn) {
                return 400;
            } else if (col == levelColumn) {
                return 150;
            } else if (col == testColumn) {
                return 50;
            } else {
                return 0;
            }
        }

        /**
         * Sets a preferred width for each column present and installs the renderers. The test
         * column's renderer and SelectEditor are attached only when that column exists.
         */
        void configureColumns() {
            for (int i = 0; i < getColumnCount(); i++) {
                table.getColumnModel().getColumn(i).setPreferredWidth(columnWidth(i));
            }

            table.getColumnModel().getColumn(selectColumn).setCellRenderer(new CheckBoxRenderer());
            table.getColumnModel().getColumn(nameColumn).setCellRenderer(new LineNameRenderer());
            table.getColumnModel().getColumn(levelColumn).setCellRenderer(new LevelBarRenderer());
            if (PlatformInfo.isMac() | testLikeMac) {
                TableColumn testColumn = table.getColumnModel().getColumn(this.testColumn);
                testColumn.setCellRenderer(new TestButtonRenderer());
                testColumn.setCellEditor(new SelectEditor());
            }
        }

    }

    /**
     * Creates a new centred check box on each call, shows the row's selected flag and uses the
     * table's normal or selection colours.
     */
    private class CheckBoxRenderer implements TableCellRenderer {

        public CheckBoxRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int col) {
            JCheckBox chk = new JCheckBox();

            chk.setOpaque(true);
            chk.setHorizontalAlignment(SwingConstants.CENTER);

            chk.setSelected((Boolean) value);

            if (isSelected) {
                chk.setForeground(table.getSelectionForeground());
                chk.setBackground(table.getSelectionBackground());
            } else {
                chk.setForeground(table.getForeground());
                chk.setBackground(table.getBackground());
            }
            // An unopened line shows a greyed check box, as on Mac until the line is tested.
            if (!lines[row].open) {
                chk.setEnabled(false);
            }
            return chk;
        }
    }

    /**
     * One button instance paints every test cell. It shows the test icon, or the stop icon when
     * the row's line is open, since setSelected follows open. Its text is the model's empty
     * string.
     */
    private class TestButtonRenderer extends JButton implements TableCellRenderer {

        public TestButtonRenderer() {
            this.setHorizontalAlignment(CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            setText(value.toString());
            setIcon(host.app.getMainWindow().getIcon("test.sm.png"));
            setSelectedIcon(host.app.getMainWindow().getIcon("stop.sm.png"));
            setSelected(lines[row].open);
            return this;
        }

    }

    /**
     * A click toggles the line of the remembered row through openLineAt, which closes the others,
     * and then ends editing. The editor's value is null, which setValueAt ignores for this column.
     */
    private class SelectEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

        private JToggleButton toggle;
        private int row;

        public SelectEditor() {
            toggle = new JToggleButton();
            toggle.setFocusPainted(false);
            toggle.addActionListener(this);
        }

        @Override
        public Object getCellEditorValue() {
            return null;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column) {
            // The row is stored here because actionPerformed has no other way to know which row
            // was clicked.
            this.row = row;
            toggle.setSelected(lines[row].open);
            return toggle;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            openLineAt(row);
            fireEditingStopped();
        }
    }

    /**
     * Forwards each captured buffer to its MicLine; detach drops that back-reference during
     * release.
     */
    private class LineListener extends CaptureAdapter {

        private MicLine line;

        public LineListener(MicLine line) {
            this.line = line;
        }

        @Override
        public void dataCaptured(CaptureEvent evt) {
            line.updateLevel(evt.getBuffer().getSamples());
        }

        @Override
        public void captureStarted(CaptureEvent evt) {
        }

        @Override
        public void captureStopped(CaptureEvent evt) {
        }

        @Override
        public void captureClosed(CaptureEvent evt) {
        }

        public void detach() {
            line = null;
        }
    }

    /**
     * The renderer is itself the progress bar, and JProgressBar's default 0..100 range matches the
     * scale from updateLevel. Each call sets the value from the model's Integer.
     */
    private class LevelBarRenderer extends JProgressBar implements TableCellRenderer {

        private final JProgressBar bar;

        public LevelBarRenderer() {
            bar = new JProgressBar(0, 100);
            setOpaque(true);
            bar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            setValue((Integer) (value));
            return this;
        }
    }
}
