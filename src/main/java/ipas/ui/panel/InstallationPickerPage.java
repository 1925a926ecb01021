/*
 * Lets the user pick one of the installations that the InstallationManager finds, or start a new
 * install. loadInstallations builds one check box per installation and shows either the list or a
 * "No Installations Found" card. The chosen entry is the checked box rather than the JList
 * selection, and a mouse press leaves at most one box checked. Next is enabled only while a box is
 * checked, and saveSelection writes that installation's path and the manager's app name to the
 * settings. The calls must run in the order attach, then loadInstallations, then onShow.
 */
package ipas.ui.panel;

import com.toolkit.swing.layout.VerticalLayout;

import shared.text.WrappedTextArea;

import ipas.core.AppContext;
import ipas.core.InstallationManager;
import ipas.core.PageEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InstallationPickerPage extends WizardPage
{
    /**
     * Holds one check box per found installation, in findInstallations order. It is null until
     * loadInstallations runs, and the same array is the list's data.
     */
    private InstallationItem[] items;
    private AppContext context;
    private InstallationManager installs;
    private WrappedTextArea description = new WrappedTextArea();
    private JPanel descriptionPanel = new JPanel();
    private VerticalLayout mainLayout = new VerticalLayout();
    private BorderLayout descriptionLayout = new BorderLayout();
    private JPanel listPanel = new JPanel();
    private VerticalLayout listLayout = new VerticalLayout();
    private Border padding = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private InstallationPickerPage.InstallationList installList =
        new InstallationPickerPage.InstallationList();
    private JScrollPane listScroll = new JScrollPane();
    private JPanel listCards = new JPanel();
    private JButton installButton = new JButton();
    private JPanel buttonPanel = new JPanel();
    private JButton refreshButton = new JButton();
    private BorderLayout buttonLayout = new BorderLayout();
    private CardLayout cardLayout = new CardLayout();
    private JPanel emptyPanel = new JPanel();
    private JLabel emptyLabel = new JLabel();
    private VerticalLayout emptyLayout = new VerticalLayout();

    public InstallationPickerPage()
    {
        try
        {
            buildUi();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception
    {                                                                                                                     setBorder(padding);
        setOpaque(false);
        setLayout(mainLayout);

        description.setFont(new Font("Dialog", 1, 13));
        description.setForeground(Color.white);
        description.setOpaque(false);
        description.setPreferredSize(new Dimension(484, 70));
        description.setEditable(false);
        description.setText("This is the list of installations of Notewell Composer found on this computer.  Pick the installation you want to use by selecting its check box, then pressing <Next>, or choose <Install a New Notewell Composer>");
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        descriptionPanel.setLayout(descriptionLayout);

        listPanel.setLayout(listLayout);

        listPanel.setOpaque(false);
        descriptionPanel.setOpaque(false);

        // The list's own selection event only reruns updateButtonState; the mouse handler in
        // InstallationList is what changes which box is checked.
        installList.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    onSelectionChanged(e);
                }
            });

        // listCards holds two cards, the scrolling list and the empty-state panel, and
        // showEmptyState switches between them by name.
        listCards.setLayout(cardLayout);
        listCards.setBorder(BorderFactory.createEtchedBorder());
        listCards.setPreferredSize(new Dimension(264, 145));

        installButton.setFocusPainted(false);
        installButton.setText("  Install a new Notewell Composer  ");
        installButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onInstallClicked(e);
                }
            });

        refreshButton.setText("  Refresh List  ");
        refreshButton.setFocusPainted(false);
        refreshButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onRefreshClicked(e);
                }
            });
        buttonPanel.setLayout(buttonLayout);

        buttonPanel.setOpaque(false);

        emptyLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
        emptyLabel.setForeground(Color.black);
        emptyLabel.setHorizontalAlignment(0);
        emptyLabel.setText("No Installations Found");
        emptyPanel.setLayout(emptyLayout);
        emptyLayout.setAlignment(1);

        add(descriptionPanel);
        add(listPanel);
        add(buttonPanel);
        descriptionPanel.add(description, BorderLayout.CENTER);
        listPanel.add(listCards);

        // These card names are the keys that showEmptyState passes to cardLayout.show, so renaming
        // one here means renaming it there as well.
        listCards.add(listScroll, "jScrollPane1");
        listCards.add(emptyPanel, "jPanel3");
        emptyPanel.add(emptyLabel);

        listScroll.getViewport().add(installList);
        buttonPanel.add(refreshButton, BorderLayout.EAST);
        buttonPanel.add(installButton, BorderLayout.WEST);
    }

    /**
     * Next follows whether any box is checked: an index of -1 disables it and any other index
     * enables it. This reads items, so it must not run before loadInstallations.
     */
    private void updateButtonState()
    {
        host.setNextEnabled(getSelectedIndex() != -1);
    }

    private void showEmptyState(boolean show)
    {
        if (show)
            cardLayout.show(listCards, "jPanel3");
        else
            cardLayout.show(listCards, "jScrollPane1");

        repaint();
    }

    private void onInstallClicked(ActionEvent e)
    {
        // This only starts the install; the list is rebuilt from findInstallations when Refresh is
        // pressed or loadInstallations is called again.
        installs.installNew();
    }

    private void onRefreshClicked(ActionEvent e)
    {
        loadInstallations();
    }

    private void onSelectionChanged(ListSelectionEvent e)
    {
        updateButtonState();
    }

    @Override
    public void onEvent(PageEvent e)
    {
    }

    @Override
    public synchronized void onShow()
    {
        context.getHelp().setTopic("WizardPickMWT");
        host.setTitle("Notewell Composer(tm) Setup");
        // Next is enabled here and then immediately set from the real check state by
        // updateButtonState, so with nothing checked it ends up disabled.
        host.setNextEnabled(true);
        host.setBackEnabled(host.hasPrevious());

        updateButtonState();
    }

    @Override
    public synchronized void onHide()
    {
    }

    //--------------------------------------------------------------------------
    // WizardPage Overrides
    //--------------------------------------------------------------------------

    @Override
    public void attach(WizardContext host) throws Exception
    {
        super.attach(host);
        // loadInstallations needs both context and installs, so attach has to run before it.
        context = host.app;
        installs = context.getInstallationManager();
    }

    //--------------------------------------------------------------------------
    // InstallationPickerPage Local Members
    //--------------------------------------------------------------------------

    int getSelectedIndex()
    {
        // Returns the index of the first checked item, or -1 when none is checked or items is
        // empty. For example, three items with only the second checked gives 1.
        for (int i = 0; i < items.length; i++)
            if (items[i].isSelected())
                return i;

        return -1;
    }

    void loadInstallations()
    {
        // Path of the previously saved installation, or null when none has been stored.
        String selected = context.getSettings().getPreferenceString("MWTAppPath", null);

        // This local array shadows the installs field, which is why the manager is reached through
        // this.installs.
        InstallationManager.Installation[] installs = this.installs.findInstallations();
        items = new InstallationItem[installs.length];

        // Stays -1 unless a found path equals the saved one, ignoring case; if several paths
        // match, the last match wins. For example, saved "/apps/NC" with found paths "/x/NC" and
        // "/apps/nc" gives 1.
        int selectedIndex = -1;

        for (int i = 0; i < installs.length; i++)
        {
            InstallationManager.Installation install = installs[i];
            // Preselect the installation stored in the settings
            if (selected != null && selected.equalsIgnoreCase(install.getPath()))
                selectedIndex = i;

            items[i] = new InstallationItem(installs[i]);
        }

        installList.setListData(items);
        // With zero installations the empty-state card is shown; otherwise the list card is shown.
        showEmptyState(items.length == 0);

        if (selectedIndex != -1)
            items[selectedIndex].setSelected(true);

        // Next is recomputed here because a preselected entry makes getSelectedIndex non-negative.
        updateButtonState();
    }

    void saveSelection()
    {
        int selected = getSelectedIndex();
        // With nothing checked, the method returns without writing, so any earlier settings stay
        // as they were.
        if (selected == -1)
            return;

        InstallationManager.Installation installation = items[selected].install;

        // Both preferences are set before a single saveSettings call; the stored path is what
        // loadInstallations later compares against when it preselects an entry.
        context.getSettings().setPreferenceString("MWTAppPath", installation.getPath());
        context.getSettings().setPreferenceString("MWTAppName", context.getInstallationManager().getAppName());
        context.getSettings().saveSettings();
    }

    //--------------------------------------------------------------------------
    // InstallationList - Custom List
    //--------------------------------------------------------------------------

    public class InstallationList extends JList
    {
        /**
         * One-pixel empty border for rows that are not the list selection; the selected row uses
         * the look and feel's focus highlight border instead.
         */
        protected Border itemBorder = new EmptyBorder(1, 1, 1, 1);

        public InstallationList()
        {
            setCellRenderer(new InstallationCellRenderer());
            // A press anywhere in the list checks the nearest row and unchecks the rest.
            // JList.locationToIndex returns the closest cell, so a press below the last row checks
            // the last one; on an empty list it returns -1.
            addMouseListener(new MouseAdapter()
                {
                    public void mousePressed(MouseEvent e)
                    {
                        int index = locationToIndex(e.getPoint());
                        selectIndex(index);
                    }
                });

            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        /**
         * Checks only the item at index and unchecks every other item; an index of -1 matches
         * none, so every box ends up unchecked.
         */
        private void selectIndex(int index)
        {
            for (int i = 0; i < items.length; i++)
                items[i].setSelected(i == index);

            repaint();
            // the list's own selection event came before the tick, so Next follows it here
            updateButtonState();
        }

        //----------------------------------------------------------------------
        // InstallationCellRenderer - Renders a list item row
        //----------------------------------------------------------------------
        protected class InstallationCellRenderer implements ListCellRenderer
        {
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus)
            {
                // The value is the InstallationItem itself, so the check box stored in items is
                // what gets painted, showing its own checked state. The cast relies on the list
                // data being check boxes, as loadInstallations supplies.
                JCheckBox renderer = (JCheckBox)value;
                renderer.setBackground(isSelected ? getSelectionBackground() : getBackground());
                renderer.setForeground(isSelected ? getSelectionForeground() : getForeground());
                renderer.setEnabled(isEnabled());
                renderer.setFont(getFont());
                renderer.setFocusPainted(false);

                renderer.setBorderPainted(true);
                renderer.setBorder((isSelected) ? UIManager.getBorder("List.focusCellHighlightBorder") :
                                   itemBorder);

                return renderer;
            }
        }
    }

    /**
     * Check box that carries its Installation and is labelled with that installation's path; its
     * checked state is the page's record of the user's choice.
     */
    private class InstallationItem extends JCheckBox
    {
        InstallationManager.Installation install;

        public InstallationItem(InstallationManager.Installation install)
        {
            this.install = install;
            setText(install.getPath());
        }
    }
}
