/*
 * Swing table model for the media list, holding MediaEntry rows in load order. loadList reads an
 * INI file in which each section becomes a heading row (an entry with no URL) followed by one row
 * per key. configureColumns installs renderers and editors on the JTable passed to setTable.
 * Simple mode shows five columns ending in play and folder buttons; full mode shows four, the last
 * being a progress bar. Ticking a heading cascades to its items, and synchronized methods let the
 * panel drive downloads and installs.
 */
package ipas.profile.media;

import common.util.IniFile;
import common.util.UpdateEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Data and other support for table of media that can be downloaded.
 *
 */
public class MediaListModel extends AbstractTableModel {

    /**
     * Owning panel, used for its coordinator, install log, install count, app context and row
     * selection.
     */
    MediaListPanel panel;
    JTable table;
    /**
     * In MODE_SIMPLE the columns are selection, name, size, play and folder. MODE_FULL replaces
     * the play column with a progress bar and drops the last column.
     */
    static int   MODE_SIMPLE = 0;
    static int     MODE_FULL = 1;
    private int mode = MODE_SIMPLE;
    /**
     * Column indices are fixed in the constructor and shared by both modes; COL_INSTALL exists
     * only while simple mode's fifth column does.
     */
    private int COL_SELECT, COL_NAME, COL_SIZE, COL_PROGRESS, COL_INSTALL;
            
    /**
     * Raw Vector of MediaEntry, cast back in getEntry; a row index equals its vector index.
     */
    private Vector entries = new Vector();
    private Color highlightColor = Color.cyan;
    /**
     * When false, play buttons render disabled and the play cell is not editable; nothing in this
     * class changes it.
     */
    private boolean playEnabled = true;
    
    public MediaListModel( MediaListPanel panel )
    {
        this.panel = panel;
        COL_SELECT = 0;
        COL_NAME = 1;
        COL_SIZE = 2;
        COL_PROGRESS = 3;
        COL_INSTALL = 4;
    }
    
    private MediaEntry getEntry( int row ) 
    {
        return (MediaEntry)entries.elementAt( row );
    }
    
    private boolean isRowMissing( int row )
    {
        return getEntry(row).isMissing();
    }
    
    /**
     * Reports whether the entry's file exists locally, which isCellEditable combines with
     * hasRowAction to decide whether the folder button is clickable.
     */
    private boolean isRowCacheOnly( int row )
    {
        return getEntry(row).isInstalled();
    }
    
    private boolean hasRowAction( int row )
    {
        if( getEntry(row).actionType != MediaEntry.ACTION_NONE )
            return true;
        else
            return false;
    }
    
    /**
     * Preferred widths in pixels. In simple mode the five columns total 30+500+80+50+50 = 710; in
     * full mode the four shown total 30+400+80+150 = 660.
     */
    public int getColumnWidth( int col )
    {
        if( col == COL_SELECT ) return 30;
        if( col == COL_NAME ) return mode == MODE_SIMPLE ? 500 : 400;
        if( col == COL_SIZE ) return 80;
        if( col == COL_PROGRESS ) return mode == MODE_SIMPLE ? 50 : 150;
        if( col == COL_INSTALL ) return 50;
        return 0;
    }
    
    public int getRowCount() 
    {
        return entries.size();
    }

    public int getColumnCount() 
    {
        return mode == MODE_SIMPLE ? 5 : 4;
    }
    
    public Object getValueAt( int r, int c ) 
    {
        MediaEntry en = getEntry(r);
        // Returns a Boolean through autoboxing, matching getColumnClass, so the table can use its
        // checkbox editor.
        if( c == COL_SELECT ) return en.selected;
        if( c == COL_NAME   ) return en.title;
        if( c == COL_SIZE   ) return en.sizeText;
        // The progress value is returned only in full mode. In simple mode this column and the
        // folder column yield an empty string, because their renderers read the entry directly.
        if( c == COL_PROGRESS &&
            mode == MODE_FULL ) return en.progress;
        
        return "";
    }

    private class CheckBoxRenderer implements TableCellRenderer
    {
        public CheckBoxRenderer() {}
        
        public Component getTableCellRendererComponent(
                                JTable table, 
                                Object  value, 
                                boolean isSelected, 
                                boolean hasFocus,
                                int row, int column) 
        {
            // Rows flagged noCheckBox get an empty label in place of a checkbox, so their stored
            // selection value is not shown.
            JComponent cb;
            MediaEntry me = getEntry(row);
            if( me.noCheckBox )
                cb = new JLabel();
            else
            {
                cb = new JCheckBox();
                ((JCheckBox)cb).setHorizontalAlignment( JCheckBox.CENTER );
                ((JCheckBox)cb).setSelected( (Boolean)value );
            }
            
            cb.setOpaque(true);
            // Heading rows are painted in the highlight color regardless of table selection.
            if( isRowMissing(row) )
                cb.setBackground( highlightColor );
            else if (isSelected) 
            {
                cb.setForeground( table.getSelectionForeground() );
                cb.setBackground( table.getSelectionBackground() );
            } 
            else 
            {
                cb.setForeground( table.getForeground() );
                cb.setBackground( table.getBackground() );
            }
            
            // The checkbox is disabled for entries installed into the file system and for
            // cache-only entries whose file already exists; setValueAt also leaves installed rows
            // unchanged.
            if( me.installed | (me.isInstalled() && me.isCacheOnly()) )
                cb.setEnabled(false);
            
            return cb;
        }
    }

    private class BoldCellRenderer extends DefaultTableCellRenderer
    {
        public BoldCellRenderer() 
        {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, 
                                                    Object value, 
                                                    boolean isSelected, 
                                                    boolean hasFocus, 
                                                    int row, int column) 
        {

            Component comp = super.getTableCellRendererComponent(table, value, 
                                             isSelected, hasFocus, row, column);

            // Heading titles are drawn bold at 16 points on the highlight color, marking section
            // breaks in the list.
            if( isRowMissing(row) )
            {
                comp.setFont( comp.getFont().deriveFont( Font.BOLD, 16 ) );
                comp.setBackground( highlightColor );
            }
            else if (isSelected) 
                comp.setBackground( table.getSelectionBackground() );
            else 
                comp.setBackground(Color.white );


            return comp;
        }
    }
    
    /**
     * Starting just below a heading, copies its new state to each row until the next heading or
     * the end of the list, skipping installed rows but still repainting them. For example, with a
     * heading at row 0, items at rows 1 to 3 and a heading at row 4, rows 1 to 3 are updated and
     * the walk stops at 4.
     */
    private void selectFollowingRows( int row, boolean state )
    {
        row++;
        while( row < getRowCount() )
        {
            MediaEntry me = getEntry( row );
            if( me.isMissing() )
                break;
            else
            {
                if( !me.installed )
                    me.selected = state;
                this.fireTableRowsUpdated( row, row );
            }
            row++;
        }
    }
    
    /**
     * Walks upward from an item row, repainting each item up to the nearest heading, whose
     * selected flag is cleared once any item under it is changed by hand. Rows above the first
     * heading are only repainted.
     */
    private void deselectPrecedingRows( int row )
    {
        row--;
        while( row >= 0 )
        {
            MediaEntry me = getEntry( row );
            if( me.isMissing() )
            {
                me.selected = false;
                break;
            }
            else
                this.fireTableRowsUpdated( row, row );
            row--;
        }
    }
    
    @Override
    public void setValueAt( Object value, int row, int col ) 
    {
        if( col == COL_SELECT )
        {
            boolean bval = ((Boolean)value).booleanValue();
            MediaEntry en = getEntry(row);
            // Installed rows keep their current flag, but the cascade below still runs with the
            // requested value.
            if( !en.installed )
                en.selected = bval; // toggle!
            this.fireTableRowsUpdated( row, row );
            
            // Heading rows push the value down to their items, while item rows clear their
            // heading's flag.
            if( en.isMissing() )
                selectFollowingRows( row, bval );
            else
                deselectPrecedingRows( row );
        }
    }

    @Override
    public boolean isCellEditable( int row, int col ) 
    {
        // The checkbox column is tested before the heading check, so heading checkboxes stay
        // editable in simple mode and every checkbox is read-only in full mode.
        if( col == COL_SELECT )
            if( mode == MODE_SIMPLE )
                return true;
            else
                return false;
        else if( isRowMissing(row) )
            return false;
        else if( col == COL_PROGRESS )
        {
            // The play cell accepts clicks only in simple mode, with play enabled, for entries
            // that have a player action; the editor then decides whether a button is shown.
            if( mode == MODE_SIMPLE && playEnabled )
                return hasRowAction( row );
            else
                return false;
        }
        else if( col == COL_INSTALL )
        {
            // The renderer shows the folder button for installed rows, but clicks reach the editor
            // only when the entry also has a player action and its file exists locally.
            if( hasRowAction(row) && isRowCacheOnly(row) )
                return true;
            else
                return false;
        }
        else
            return false;
    }
    
    @Override
    public Class getColumnClass( int col ) 
    {
        if( col == COL_SELECT ) return Boolean.class;
        // Integer in full mode lets the progress renderer cast the value; in simple mode the
        // column is typed as text.
        if( col == COL_PROGRESS ) return mode == MODE_SIMPLE ? String.class : Integer.class;
        return String.class;
    }
    
    /**
     * Replace the table contents with the given entries.
     */
    void setEntries( MediaEntry mes[] )
    {
        // The given entries replace the current rows in array order, and the whole table is
        // refreshed once.
        entries.removeAllElements();
        for( int i = 0; i < mes.length; i++ )
            entries.add( mes[i] );
        this.fireTableDataChanged();
    }
    
    /**
     * The renderer is itself the bar, using JProgressBar's default 0 to 100 range. Each call sets
     * the entry's progress as its value in full mode and returns this same component for every
     * cell.
     */
    private class ProgressRenderer extends JProgressBar
                                   implements TableCellRenderer
    {
        private final JProgressBar bar;
        public ProgressRenderer()
        {
            super();
            bar = new JProgressBar( 0, 100 );
            setOpaque( true );
            bar.setBorder( BorderFactory.createEmptyBorder(1,1,1,1) );
        }
        
        public Component getTableCellRendererComponent(
                                        JTable table, 
                                        Object value,
                                        boolean isSelected, 
                                        boolean hasFocus,
                                        int row, int column) 
        {
            if( mode == MODE_FULL )
                setValue( (Integer)value );
            return this;
        }
    }
    
    /**
     * This renders the play button for a media. If an unplayable media,
     * then just an empty JLabel is shown.
     */
    private class PlayButtonRenderer extends JButton 
                                     implements TableCellRenderer
    {
        public PlayButtonRenderer()
        {
            this.setHorizontalAlignment( JButton.CENTER );
        }

        public java.awt.Component getTableCellRendererComponent(
                                            JTable table,
                                            Object value,
                                            boolean isSelected,
                                            boolean hasFocus,
                                            int row,
                                            int column) 
        {
            MediaEntry me = getEntry(row);
            // Panel-played entries always show the play button; external-player entries show it
            // only when their file exists locally.
            if( me.actionType == MediaEntry.ACTION_OPEN_PANEL )
            {
                this.setText( null );
                setIcon( panel.coordinator.getSettings().getMainWindow().getIcon("play.sm.png") );
                this.setEnabled( playEnabled );
                return this;
            }
            else if( me.actionType == MediaEntry.ACTION_EXTERNAL &&
                     me.isInstalled() )
            {
                this.setText( null );
                setIcon( panel.coordinator.getSettings().getMainWindow().getIcon("play.sm.png") );
                this.setEnabled( playEnabled );
                return this;
            }
            else if( me.isMissing() )
            {
                // Heading rows get an opaque highlighted label; other rows without a play button
                // get a blank transparent one.
                JLabel lab = new JLabel();
                lab.setOpaque(true);
                lab.setBackground( highlightColor );
                return lab;
            }
            else
            {
                JLabel lab = new JLabel();
                lab.setOpaque(false);
                lab.setBackground( Color.white );
                return lab;
            }
        } 
    }
    
    /**
     * Remembers the entry of the cell being edited and returns the button only in the cases where
     * the renderer draws one; a click plays that entry and ends editing.
     */
    private class PlayButtonEditor extends AbstractCellEditor
                                   implements TableCellEditor,
                                              ActionListener
    {
        private JButton button;
        private MediaEntry entry;
        
        public PlayButtonEditor()
        {
            this.button = new JButton();
            button.setFocusPainted( false );
            button.addActionListener( this );
        }
        
        /**
         * Get the value in this cell.
         * 
         * @return the current value of this cell
         */
        public Object getCellEditorValue() 
        {
            // setValueAt handles only the checkbox column, so this null result is never stored.
            return null;
        }

        /**
         * Get the cell edit component.
         * 
         * @return the component used to edit this cell
         */
        public Component getTableCellEditorComponent(
                                    JTable table,
                                    Object value,
                                    boolean isSelected,
                                    int row, int column) 
        {
            entry = getEntry( row );
            
            if( entry.actionType == MediaEntry.ACTION_OPEN_PANEL )
                return button;
            else if( entry.actionType == MediaEntry.ACTION_EXTERNAL &&
                     entry.isInstalled() )
                return button;
            else
                return new JLabel();
        }
        
        public void actionPerformed( ActionEvent e ) 
        {
            entry.play();
            this.fireEditingStopped();
        }    
    }
    
    /**
     * Applies the alignment given to the constructor, which configureColumns uses to right-align
     * the size column, with the same background rules as the name column but without the bold
     * font.
     */
    private class CenteredTextRenderer extends DefaultTableCellRenderer
    {
        public CenteredTextRenderer( int justify )
        {
            super();
            this.setHorizontalAlignment( justify );
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if( isRowMissing(row) )
                comp.setBackground( highlightColor );
            else if (isSelected) 
                comp.setBackground( table.getSelectionBackground() );
            else 
                comp.setBackground(Color.white );
            return comp;
        }
    }
    
    private class InstallButtonRenderer extends JButton implements TableCellRenderer
    {
        public InstallButtonRenderer() 
        {
            this.setHorizontalAlignment( JButton.CENTER );
        }
        
        public java.awt.Component getTableCellRendererComponent(
                                            JTable table,
                                            Object value,
                                            boolean isSelected,
                                            boolean hasFocus,
                                            int row, int column) 
        {
            // Only rows installed into the file system, and never headings, get the folder button;
            // other rows get a plain label colored like the rest of the row.
            if( isRowMissing(row) | !getEntry(row).installed )
            {
                JLabel lab = new JLabel();
                lab.setOpaque(true);
                if( isRowMissing(row) )
                    lab.setBackground( highlightColor );
                else
                    lab.setBackground( Color.white );
                return lab;
            }
            else 
            {
                // The icon is fetched from the main window on each paint.
                setIcon( panel.coordinator.getSettings().getMainWindow().getIcon("find.sm.png") );
                return this;
            }
        } 
    }
    
    
    
    private class InstallButtonEditor extends AbstractCellEditor
                                     implements TableCellEditor,
                                                ActionListener
    {
        private JButton button;
        private MediaEntry entry;
        
        public InstallButtonEditor()
        {
            super();
            button = new JButton();
            button.setFocusPainted( false );
            button.addActionListener( this );
        }

        /**
         * Get the value in this cell.
         * 
         * @return the current value of this cell
         */
        public Object getCellEditorValue() 
        {
            // setValueAt ignores this column, so the returned button text is not stored anywhere.
            return button.getText();
        }

        /**
         * Get the cell edit component.
         * 
         * @return the component used to edit this cell
         */
        public Component getTableCellEditorComponent(  JTable table,
                                    Object value,
                                    boolean isSelected,
                                    int row, int column) 
        {
            entry = getEntry( row );
            return button;
        }
        
        public void actionPerformed( ActionEvent e ) 
        {
            // Opens the install folder of the entry captured in getTableCellEditorComponent, then
            // stops editing so the cell renders as a button again.
            entry.openPage();
            this.fireEditingStopped();
        }
    }
    
    /**
     * Check every media link when the MediaListLinks option is set.
     */
    private void runLinkTest()
    {
        // Runs only when the MediaListLinks test setting is enabled. Each entry's URL is checked,
        // failures are gathered, and a dot is printed as progress for entries 0, 10, 20 and so on.
        if( !panel.appContext.getSettings().isTestEnabled("MediaListLinks") ) return;

        System.out.println();
        System.out.println("[Testing] MediaListLinks=true");
        System.out.print("    one moment");
        StringBuffer edefer = new StringBuffer();
        for( int i =0; i < entries.size(); i++ )
        {
            MediaEntry me = getEntry(i);
            
            try {
                me.clearCache();
            }
            catch( Exception e )
            {
                // Failures are appended without separators and shown together in one dialog and on
                // the console.
                edefer.append( "    "+me.title+" "+e.getMessage() );
            }
            if( i % 10 == 0 ) System.out.print('.');
        }
        System.out.println();
        
        if( edefer.length() > 0 )
        {
            panel.appContext.getDialogs().showMessage( "Link Problems in media.list.ini", 
                                   edefer.toString(),
                                   null );
            System.out.println( edefer );
        }
        else
            System.out.println("MediaListLinks test: PASSED");
        
        System.out.println();
    }
    
    /**
     * Load the given URL, parsing, it to replenish the table.
     */
    void loadList( URL url )
    {
        if( url == null ) return;
        
        // Existing rows are dropped before reading. Each section name becomes a heading entry and
        // each key in it an item entry, so the row order follows the file.
        IniFile lfile = new IniFile( url );
        
        entries.removeAllElements();
        
        String   sects[] = lfile.getSectionNames();

        for( int i = 0; i < sects.length; i++ )
        {
            String sect = sects[i];
            
            String keys[] = lfile.getKeys( sect );
            // A failed entry is reported with the number of rows loaded so far and then skipped,
            // and loading continues with the next line. For example, a bad key after a heading and
            // two items reports line #3.
            try
            {
                MediaEntry me = new MediaEntry( this, sect, null );
                entries.add( me );
            }
            catch( Exception e2 )
            { panel.appContext.getDialogs().showMessage( "Online media.list.ini Syntax Error.", 
                                     "Problem parsing line #"+entries.size()+" ["+sect+"]", 
                                      null ); }

            for( int kch = 0; kch < keys.length; kch++ )
            {
                String key = keys[kch];
                // The key's values arrive as a string array passed to MediaEntry, which reads from
                // it the path, install mode, size, and an optional height and width.
                String vals[] = lfile.getStrings( sect, key );

                try
                {
                    MediaEntry me = new MediaEntry( this, key, vals );
                    entries.add( me );
                }
                catch( Exception e2 )
                {
                   panel.appContext.getDialogs().showMessage( 
                           "Online media.list.ini Syntax Error.", 
                           "Problem parsing line #"+entries.size()+" ["+sect+"] "+key, 
                           null );
                }
            }
        }
        // The table is notified of the new rows before the optional link test runs.
        this.fireTableDataChanged();
        
        runLinkTest();
        
    }
    
    /**
     * fireTableStructureChanged makes the JTable rebuild its columns when it creates them from the
     * model, which is its default, and that discards the renderers and editors; configureColumns
     * must therefore run afterwards.
     */
    synchronized void setMode( int nmode )
    {
        if( mode == nmode ) return;
        mode = nmode;
        fireTableStructureChanged();
        configureColumns();
    }
    
    /**
     * Requires table to be set. Sizes every column present in the current mode and attaches the
     * renderers, choosing the play button or the progress bar for column 3.
     */
    void configureColumns()
    {
        for( int i = 0; i < getColumnCount(); i++ )
        {
            table.getColumnModel().getColumn(i).
                          setPreferredWidth( getColumnWidth(i) );
        }

        table.getColumnModel().getColumn( COL_SELECT ).
              setCellRenderer( new CheckBoxRenderer() );

        // size
        table.getColumnModel().getColumn( COL_SIZE ).
              setCellRenderer( 
                new CenteredTextRenderer( JLabel.RIGHT ) );

        // name
        table.getColumnModel().getColumn( COL_NAME ).setCellRenderer( 
                              new BoldCellRenderer() );
        
        // progress
        TableColumn psCol = table.getColumnModel().getColumn( COL_PROGRESS );
        if( mode == MODE_SIMPLE )
        {
           psCol.setCellRenderer( new PlayButtonRenderer() );
           psCol.setCellEditor( new PlayButtonEditor() );
        }
        else
            psCol.setCellRenderer( new ProgressRenderer() );
        
        // install
        if( mode != MODE_SIMPLE ) return;
        // Reached only in simple mode, where the fifth column exists; in full mode the column
        // model has no index 4.
        TableColumn insCol = table.getColumnModel().getColumn( COL_INSTALL );
        insCol.setCellRenderer( new InstallButtonRenderer() );
        insCol.setCellEditor( new InstallButtonEditor() );
    }
    
    /**
     * Must be called before any mode change, since configureColumns dereferences table.
     */
    void setTable( JTable table )
    {
        this.table = table;
        configureColumns();
    }
    
    /**
     * True if any row's flag is set, headings included, whereas getSelectedEntries returns only
     * ticked item rows.
     */
    synchronized boolean hasSelection()
    {
        for( int i =0; i < entries.size(); i++ )
            if( getEntry(i).selected )
                return true;
        return false;
    }
    
    /**
     * Collects ticked rows in list order, dropping headings whose flag was set by the cascade.
     */
    synchronized MediaEntry[] getSelectedEntries()
    {
        Vector selList = new Vector();
        for( int i =0; i < entries.size(); i++ )
        {
            MediaEntry me = getEntry(i);
            if( me.selected )
                if( !me.isMissing() )
                    selList.add( me );
        }
        MediaEntry mes[] = new MediaEntry[selList.size()];
        selList.copyInto( mes );
        return mes;
    }
    
    /**
     * Find the next entry that has not been downloaded
     * yet and select it.
     */
    synchronized void selectNextPending()
    {
        // Skips headings and any entry whose progress is nonzero, then asks the panel to select
        // the first remaining table row; the entry's selected flag is not changed.
        for( int i =0; i < entries.size(); i++ )
        {
            MediaEntry me = getEntry(i);
            if( me.isMissing() || me.progress != 0 )
                continue;
            panel.selectRows( i, i );
            break;
        }
    }
    
    synchronized void updateProgress( UpdateEvent ev )
    {
        URL url = ev.getUrl();
        for( int i =0; i < entries.size(); i++ )
        {
            MediaEntry me = getEntry(i);
            if( me.matchesUrl(url) )
            {
                // Only the first entry with an equal URL is updated, with the progress rounded;
                // for example, 42.6 becomes 43.
                me.setProgress( Math.round( ev.getProgress() ) );
                break;
            }
        }
    }
    
    synchronized MediaEntry findEntry( URL url )
    {
        for( int i = 0; i < entries.size(); i++ )
        {
            MediaEntry me = getEntry(i);
            if( me.matchesUrl(url) )
                return me;
        }
        // Headings never match because matchesUrl rejects entries without a URL; null means no row
        // has this URL.
        return null;
    }
    
    synchronized void installEntry( MediaEntry me )
    {
        // Runs the entry's install while holding the model's lock, so it does not overlap the
        // other synchronized methods.
        me.install();
    }
    
    synchronized void clearSelection()
    {
        for( int i = 0; i < entries.size(); i++ )
            getEntry(i).selected = false;
        // Clears every row's flag, headings and installed rows included, then repaints the whole
        // table.
        this.fireTableDataChanged();
    }
    
    void refreshEntry( MediaEntry me )
    {
        // Repaints the single row holding this entry, found with indexOf.
        int row = entries.indexOf( me );
        fireTableRowsUpdated(row, row );
    }
    
    
}
